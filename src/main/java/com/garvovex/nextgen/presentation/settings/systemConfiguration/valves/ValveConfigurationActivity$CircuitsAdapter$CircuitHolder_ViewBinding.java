/*
 * Connects a circuit row's view to its holder: the constructor finds the row's spinner and stores
 * it in the holder, and unbind clears that reference again, so each binding serves one holder
 * once.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.valves;

import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garvovex.nextgen.R;

public class ValveConfigurationActivity$CircuitsAdapter$CircuitHolder_ViewBinding implements Unbinder {

    private ValveConfigurationActivity.CircuitsAdapter.CircuitHolder target;

    @UiThread
    public ValveConfigurationActivity$CircuitsAdapter$CircuitHolder_ViewBinding(ValveConfigurationActivity.CircuitsAdapter.CircuitHolder target, View source) {
        this.target = target;

        // Fails with an error naming field 'spinner' if the row layout has no view with that id or
        // that view is not an AppCompatSpinner.
        target.spinner = Utils.findRequiredViewAsType(source, R.id.valve_spinner, "field 'spinner'", AppCompatSpinner.class);
    }

    @Override
    public void unbind() {
        ValveConfigurationActivity.CircuitsAdapter.CircuitHolder target = this.target;
        // A second unbind call ends here with an exception instead of clearing again.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.spinner = null;
    }
}
