/*
 * Connects CircuitFeaturesConfigureActivity to its layout. The constructor finds each required
 * view by id, stores it in the activity's package-private fields, and wires the three option
 * containers to the activity's toggle methods. unbind reverses this by clearing the fields and the
 * listeners. An instance must be created after setContentView, as ButterKnife.bind does, and
 * unbound only once.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.circuitFeatures;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.presentation.view.ParamControllerView;

public class CircuitFeaturesConfigureActivity_ViewBinding implements Unbinder {
  private CircuitFeaturesConfigureActivity target;

  private View viewStopContainer;

  private View viewFeatureContainer;

  private View viewFreezeContainer;

  @UiThread
  public CircuitFeaturesConfigureActivity_ViewBinding(CircuitFeaturesConfigureActivity target) {
    // Searches from the window's decor view, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CircuitFeaturesConfigureActivity_ViewBinding(final CircuitFeaturesConfigureActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has the wrong type. The
    // description string names the field in that error.
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", EditText.class);
    target.hours = Utils.findRequiredViewAsType(source, R.id.hours, "field 'hours'", TextView.class);
    target.minutes = Utils.findRequiredViewAsType(source, R.id.minutes, "field 'minutes'", TextView.class);
    target.hoursController = Utils.findRequiredViewAsType(source, R.id.hours_controller, "field 'hoursController'", ParamControllerView.class);
    target.minutesController = Utils.findRequiredViewAsType(source, R.id.minutes_controller, "field 'minutesController'", ParamControllerView.class);
    target.featureCheckbox = Utils.findRequiredViewAsType(source, R.id.feature_checkbox, "field 'featureCheckbox'", CheckBox.class);
    target.freezeCheckbox = Utils.findRequiredViewAsType(source, R.id.freeze_checkbox, "field 'freezeCheckbox'", CheckBox.class);
    target.stopCheckbox = Utils.findRequiredViewAsType(source, R.id.stop_checkbox, "field 'stopCheckbox'", CheckBox.class);
    target.typeSpinner = Utils.findRequiredViewAsType(source, R.id.type_spinner, "field 'typeSpinner'", Spinner.class);
    // Tapping anywhere on the container row, not only on the checkbox, toggles the flag. The
    // debouncing listener drops a rapid repeat click, so a quick double tap does not flip the flag
    // back.
    view = Utils.findRequiredView(source, R.id.stop_container, "method 'dontStopClick'");
    viewStopContainer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.dontStopClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.feature_container, "method 'featureClick'");
    viewFeatureContainer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.featureClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.freeze_container, "method 'freezeClick'");
    viewFreezeContainer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.freezeClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CircuitFeaturesConfigureActivity target = this.target;
    // A second unbind throws rather than doing nothing, because target is cleared just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.hours = null;
    target.minutes = null;
    target.hoursController = null;
    target.minutesController = null;
    target.featureCheckbox = null;
    target.freezeCheckbox = null;
    target.stopCheckbox = null;
    target.typeSpinner = null;

    // Removes the listeners so that the container views no longer hold a reference back to the
    // activity.
    viewStopContainer.setOnClickListener(null);
    viewStopContainer = null;
    viewFeatureContainer.setOnClickListener(null);
    viewFeatureContainer = null;
    viewFreezeContainer.setOnClickListener(null);
    viewFreezeContainer = null;
  }
}
