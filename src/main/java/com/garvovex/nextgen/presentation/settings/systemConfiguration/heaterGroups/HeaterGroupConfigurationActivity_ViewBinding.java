/*
 * Connects HeaterGroupConfigurationActivity to its layout. The constructor finds the root, the
 * name field, the order spinner and the heater list, stores them in the activity's fields, and
 * makes the add_heater view call addHeater. unbind reverses this by clearing the fields and the
 * click listener.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.heaterGroups;

import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garvovex.nextgen.R;

public class HeaterGroupConfigurationActivity_ViewBinding implements Unbinder {

    private HeaterGroupConfigurationActivity target;

    /**
     * Kept so unbind can remove the click listener installed on it.
     */
    private View addHeaterView;

    public HeaterGroupConfigurationActivity_ViewBinding(HeaterGroupConfigurationActivity target) {
        // Without an explicit source view, the lookups search the whole decor view of the
        // activity's window.
        this(target, target.getWindow().getDecorView());
    }

    public HeaterGroupConfigurationActivity_ViewBinding(final HeaterGroupConfigurationActivity target, View source) {
        this.target = target;

        target.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", ViewGroup.class);
        target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", EditText.class);
        target.orderSpinner = Utils.findRequiredViewAsType(source, R.id.order_spinner, "field 'orderSpinner'", AppCompatSpinner.class);
        target.heatersRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_heaters, "field 'heatersRecyclerView'", RecyclerView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.add_heater, "method 'addHeater'");
        addHeaterView = view;
        // DebouncingOnClickListener ignores clicks that come in quick succession until it
        // re-enables itself on the main thread, so a rapid double tap runs addHeater once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.addHeater();
            }
        });
    }

    @Override
    public void unbind() {
        HeaterGroupConfigurationActivity target = this.target;
        // Unbinding twice throws, because the first call clears the target reference.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.root = null;
        target.name = null;
        target.orderSpinner = null;
        target.heatersRecyclerView = null;

        // Removing the listener stops the add button from calling into the activity after its
        // fields are cleared.
        addHeaterView.setOnClickListener(null);
        addHeaterView = null;
    }
}
