/*
 * Binds and releases the two views of one member-heater row: the constructor finds the heater
 * spinner and the delete icon in the row view and stores them on the holder, and unbind clears
 * both. unbind works once; a second call throws because the target is already gone.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.heaterGroups;

import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garvovex.nextgen.R;

public class HeaterGroupDetailAdapterBinder$HeatersAdapter$HeaterHolder_ViewBinding implements Unbinder {
  private HeaterGroupDetailAdapterBinder.HeatersAdapter.HeaterHolder target;

  public HeaterGroupDetailAdapterBinder$HeatersAdapter$HeaterHolder_ViewBinding(HeaterGroupDetailAdapterBinder.HeatersAdapter.HeaterHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another type; the quoted
    // text names the field in that error.
    target.spinner = Utils.findRequiredViewAsType(source, R.id.heater_spinner, "field 'spinner'", AppCompatSpinner.class);
    target.delete = Utils.findRequiredViewAsType(source, R.id.delete, "field 'delete'", ImageView.class);
  }

  @Override
  public void unbind() {
    HeaterGroupDetailAdapterBinder.HeatersAdapter.HeaterHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.spinner = null;
    target.delete = null;
  }
}
