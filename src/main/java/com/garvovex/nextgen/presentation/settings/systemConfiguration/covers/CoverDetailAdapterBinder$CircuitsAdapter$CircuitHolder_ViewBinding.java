/*
 * Binds a circuit row holder's spinner and delete views from the row view and clears them again
 * when unbinding. A binding can be unbound only once.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.covers;

import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garvovex.nextgen.R;

public class CoverDetailAdapterBinder$CircuitsAdapter$CircuitHolder_ViewBinding implements Unbinder {
  private CoverDetailAdapterBinder.CircuitsAdapter.CircuitHolder target;

  public CoverDetailAdapterBinder$CircuitsAdapter$CircuitHolder_ViewBinding(CoverDetailAdapterBinder.CircuitsAdapter.CircuitHolder target,
      View source) {
    this.target = target;

    // The lookup fails, naming the quoted field, when the id is absent from the row view or the
    // view has another type.
    target.spinner = Utils.findRequiredViewAsType(source, R.id.circuit_spinner, "field 'spinner'", AppCompatSpinner.class);
    target.delete = Utils.findRequiredViewAsType(source, R.id.delete, "field 'delete'", ImageView.class);
  }

  @Override
  public void unbind() {
    CoverDetailAdapterBinder.CircuitsAdapter.CircuitHolder target = this.target;
    // The target is nulled before the fields, so a second unbind call finds null here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.spinner = null;
    target.delete = null;
  }
}
