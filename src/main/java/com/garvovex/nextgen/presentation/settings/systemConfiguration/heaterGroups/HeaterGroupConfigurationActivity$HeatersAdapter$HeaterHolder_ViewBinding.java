/*
 * Connects a heater row holder of the heater group editor to its views. The constructor finds the
 * heater spinner and the delete icon in the row and stores them in the holder's fields, and unbind
 * clears both fields again.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.heaterGroups;

import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garvovex.nextgen.R;

public class HeaterGroupConfigurationActivity$HeatersAdapter$HeaterHolder_ViewBinding implements Unbinder {

    private HeaterGroupConfigurationActivity.HeatersAdapter.HeaterHolder target;

    public HeaterGroupConfigurationActivity$HeatersAdapter$HeaterHolder_ViewBinding(HeaterGroupConfigurationActivity.HeatersAdapter.HeaterHolder target, View view) {
        this.target = target;
        // findRequiredViewAsType throws an exception naming the field if the row lacks the id or
        // the view has another type.
        target.spinner = Utils.findRequiredViewAsType(view, R.id.heater_spinner, "field 'spinner'", AppCompatSpinner.class);
        target.delete = Utils.findRequiredViewAsType(view, R.id.delete, "field 'delete'", ImageView.class);
    }

    @Override
    public void unbind() {
        HeaterGroupConfigurationActivity.HeatersAdapter.HeaterHolder target = this.target;
        // A second unbind throws, because the first call has already cleared the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.spinner = null;
        target.delete = null;
    }
}
