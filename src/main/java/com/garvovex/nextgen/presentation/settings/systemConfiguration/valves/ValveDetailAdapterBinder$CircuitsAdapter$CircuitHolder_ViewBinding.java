/*
 * Binds a CircuitHolder's spinner field to the AppCompatSpinner with id valve_spinner inside the
 * given row view, and unbind clears that field again.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.valves;

import android.support.v7.widget.AppCompatSpinner;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garvovex.nextgen.R;

public class ValveDetailAdapterBinder$CircuitsAdapter$CircuitHolder_ViewBinding implements Unbinder {
    private ValveDetailAdapterBinder.CircuitsAdapter.CircuitHolder target;

    public ValveDetailAdapterBinder$CircuitsAdapter$CircuitHolder_ViewBinding(ValveDetailAdapterBinder.CircuitsAdapter.CircuitHolder target, View source) {
        this.target = target;

        target.spinner = Utils.findRequiredViewAsType(source, R.id.valve_spinner, "field 'spinner'", AppCompatSpinner.class);
    }

    @Override
    public void unbind() {
        ValveDetailAdapterBinder.CircuitsAdapter.CircuitHolder target = this.target;
        // Unbinding works once per binding; a second call throws because the target was set to
        // null on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.spinner = null;
    }
}
