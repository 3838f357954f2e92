/*
 * Connects the four views of one circuit row to the fields of a CircuitsHolder, and later lets
 * them go again. The constructor finds each view by id in the row's root view and stores it in the
 * matching field. unbind nulls those fields and the stored target, so each binding can be released
 * only once.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.pumps;

import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.presentation.view.ParamControllerView;

public class PumpDetailAdapterBinder$CircuitsAdapter$CircuitsHolder_ViewBinding implements Unbinder {
  private PumpDetailAdapterBinder.CircuitsAdapter.CircuitsHolder target;

  public PumpDetailAdapterBinder$CircuitsAdapter$CircuitsHolder_ViewBinding(PumpDetailAdapterBinder.CircuitsAdapter.CircuitsHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws an exception that names the field if the id is absent or the
    // view is of another type, so a layout lacking any of these four ids fails here rather than
    // later.
    target.spinner = Utils.findRequiredViewAsType(source, R.id.circuit_spinner, "field 'spinner'", AppCompatSpinner.class);
    target.delete = Utils.findRequiredViewAsType(source, R.id.delete, "field 'delete'", ImageView.class);
    target.speed = Utils.findRequiredViewAsType(source, R.id.speed, "field 'speed'", ParamControllerView.class);
    target.rpm_gpm_button = Utils.findRequiredViewAsType(source, R.id.rpm_gpm_button, "field 'rpm_gpm_button'", Button.class);
  }

  @Override
  public void unbind() {
    PumpDetailAdapterBinder.CircuitsAdapter.CircuitsHolder target = this.target;
    // Once target has been cleared, a second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.spinner = null;
    target.delete = null;
    target.speed = null;
    target.rpm_gpm_button = null;
  }
}
