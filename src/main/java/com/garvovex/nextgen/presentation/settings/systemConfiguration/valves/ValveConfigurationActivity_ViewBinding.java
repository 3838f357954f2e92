package com.garvovex.nextgen.presentation.settings.systemConfiguration.valves;

import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garvovex.nextgen.R;

/**
 * Binds the activity's views to its fields and wires a tap on the delay container to
 * onDelayContainerClick. unbind nulls those fields and removes the click listener, and a second
 * unbind throws IllegalStateException.
 */
public class ValveConfigurationActivity_ViewBinding implements Unbinder {
    private ValveConfigurationActivity target;

    private View delayContainerView;

    @UiThread
    public ValveConfigurationActivity_ViewBinding(ValveConfigurationActivity target) {
        // With no explicit source view, the lookups search the whole window through its decor
        // view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ValveConfigurationActivity_ViewBinding(final ValveConfigurationActivity target, View source) {
        this.target = target;

        // Each lookup fails with an error naming the field when the layout has no view with that
        // id or the view has another type.
        target.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", ViewGroup.class);
        target.delayCheckbox = Utils.findRequiredViewAsType(source, R.id.delay_checkbox, "field 'delayCheckbox'", CheckBox.class);
        target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", EditText.class);
        target.typeSpinner = Utils.findRequiredViewAsType(source, R.id.type_spinner, "field 'typeSpinner'", AppCompatSpinner.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_circuits, "field 'recyclerView'", RecyclerView.class);

        View view;
        view = Utils.findRequiredView(source, R.id.delay_container, "method 'onDelayContainerClick'");
        // The view is kept so that unbind can remove its listener.
        delayContainerView = view;
        // DebouncingOnClickListener filters out rapid repeat clicks before it calls
        // onDelayContainerClick, which flips the checkbox.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onDelayContainerClick();
            }
        });
    }

    @Override
    public void unbind() {
        ValveConfigurationActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.root = null;
        target.delayCheckbox = null;
        target.name = null;
        target.typeSpinner = null;
        target.recyclerView = null;

        delayContainerView.setOnClickListener(null);
        delayContainerView = null;
    }
}
