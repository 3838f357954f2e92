/*
 * Looks up the circuit row's spinner, delete icon and state button by ID in the given view and
 * stores them in the holder's fields; unbind() later sets those fields back to null.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.circuitGroups;

import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garvovex.nextgen.R;

public class CircuitGroupDetailAdapterBinder$CircuitsAdapter$CircuitHolder_ViewBinding implements Unbinder {
  private CircuitGroupDetailAdapterBinder.CircuitsAdapter.CircuitHolder target;

  public CircuitGroupDetailAdapterBinder$CircuitsAdapter$CircuitHolder_ViewBinding(CircuitGroupDetailAdapterBinder.CircuitsAdapter.CircuitHolder target,
      View source) {
    this.target = target;

    // Each lookup throws with the quoted field name if the ID is missing or the view has another
    // type.
    target.spinner = Utils.findRequiredViewAsType(source, R.id.circuit_spinner, "field 'spinner'", AppCompatSpinner.class);
    target.delete = Utils.findRequiredViewAsType(source, R.id.delete, "field 'delete'", ImageView.class);
    target.state = Utils.findRequiredViewAsType(source, R.id.circuit_state_button, "field 'state'", Button.class);
  }

  @Override
  public void unbind() {
    CircuitGroupDetailAdapterBinder.CircuitsAdapter.CircuitHolder target = this.target;
    // Clearing target first means a second unbind() call throws instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.spinner = null;
    target.delete = null;
    target.state = null;
  }
}
