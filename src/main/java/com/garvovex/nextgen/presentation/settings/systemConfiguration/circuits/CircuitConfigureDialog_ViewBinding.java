/*
 * Binds the dialog's view fields by id from an inflated root and connects the three container
 * views' clicks to the dialog's toggle methods. The constructor fills the dialog's package-visible
 * fields. unbind nulls those fields, removes the click listeners and can succeed only once.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.circuits;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.presentation.view.ParamControllerView;

public class CircuitConfigureDialog_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind, which is how a second call is detected.
   */
  private CircuitConfigureDialog target;

  /**
   * The clickable containers are kept so that unbind can remove their listeners.
   */
  private View featureContainerView;
  private View freezeContainerView;
  private View stopContainerView;

  public CircuitConfigureDialog_ViewBinding(final CircuitConfigureDialog target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if source has no view with that id, naming the quoted field in
    // the message.
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", EditText.class);
    view = Utils.findRequiredView(source, R.id.feature_container, "field 'featureContainer' and method 'featureClick'");
    target.featureContainer = view;
    featureContainerView = view;
    // A DebouncingOnClickListener ignores further clicks until the next frame, so a quick double
    // tap flips a toggle only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.featureClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.freeze_container, "field 'freezeContainer' and method 'freezeClick'");
    target.freezeContainer = view;
    freezeContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.freezeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.stop_container, "field 'stopContainer' and method 'dontStopClick'");
    target.stopContainer = view;
    stopContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dontStopClick();
      }
    });
    target.hoursController = Utils.findRequiredViewAsType(source, R.id.hours_controller, "field 'hoursController'", ParamControllerView.class);
    target.minutesController = Utils.findRequiredViewAsType(source, R.id.minutes_controller, "field 'minutesController'", ParamControllerView.class);
    target.featureCheckbox = Utils.findRequiredViewAsType(source, R.id.feature_checkbox, "field 'featureCheckbox'", CheckBox.class);
    target.freezeCheckbox = Utils.findRequiredViewAsType(source, R.id.freeze_checkbox, "field 'freezeCheckbox'", CheckBox.class);
    target.stopCheckbox = Utils.findRequiredViewAsType(source, R.id.stop_checkbox, "field 'stopCheckbox'", CheckBox.class);
    target.typeSpinner = Utils.findRequiredViewAsType(source, R.id.type_spinner, "field 'typeSpinner'", Spinner.class);
  }

  @Override
  public void unbind() {
    CircuitConfigureDialog target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.featureContainer = null;
    target.freezeContainer = null;
    target.stopContainer = null;
    target.hoursController = null;
    target.minutesController = null;
    target.featureCheckbox = null;
    target.freezeCheckbox = null;
    target.stopCheckbox = null;
    target.typeSpinner = null;

    // Removing the listeners drops the anonymous classes' references to the dialog.
    featureContainerView.setOnClickListener(null);
    featureContainerView = null;
    freezeContainerView.setOnClickListener(null);
    freezeContainerView = null;
    stopContainerView.setOnClickListener(null);
    stopContainerView = null;
  }
}
