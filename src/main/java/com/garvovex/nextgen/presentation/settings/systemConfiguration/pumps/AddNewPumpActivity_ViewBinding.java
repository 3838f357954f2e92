/*
 * Connects AddNewPumpActivity to its layout: the constructor finds the view with id type_spinner
 * under the given root and stores it in typeSpinner, and unbind clears that field and the target
 * reference. A second unbind throws IllegalStateException.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.pumps;

import android.support.v7.widget.AppCompatSpinner;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garvovex.nextgen.R;

public class AddNewPumpActivity_ViewBinding implements Unbinder {
  private AddNewPumpActivity target;

  public AddNewPumpActivity_ViewBinding(AddNewPumpActivity target) {
    // Uses the window's decor view as the root, so the whole activity layout is searched.
    this(target, target.getWindow().getDecorView());
  }

  public AddNewPumpActivity_ViewBinding(AddNewPumpActivity target, View source) {
    this.target = target;

    target.typeSpinner = Utils.findRequiredViewAsType(source, R.id.type_spinner, "field 'typeSpinner'", AppCompatSpinner.class);
  }

  @Override
  public void unbind() {
    AddNewPumpActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.typeSpinner = null;
  }
}
