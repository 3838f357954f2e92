/*
 * Binds ScheduleConfigurationActivity's view fields and input handlers through ButterKnife. The
 * constructor finds each view by id in a source view and writes it into the activity's fields. It
 * also attaches listeners that pass check changes and clicks on to activity methods. Views that
 * carry a listener are also kept in this object's own fields, so that unbind can detach those
 * listeners later. unbind may run only once: it nulls the activity fields and removes the
 * listeners, and a second call throws.
 */
package com.garvovex.nextgen.presentation.settings.schedules;

import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.presentation.view.DaysPickerView;

public class ScheduleConfigurationActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null here means the bindings are already
   * cleared.
   */
  private ScheduleConfigurationActivity target;

  /**
   * Kept only so that unbind can remove the listener attached to each of these views. The four day
   * buttons are held nowhere else, since the activity has no field for them.
   */
  private View viewRadioOnce;
  private View viewRadioRepeat;
  private View viewWeekdays;
  private View viewWeekends;
  private View viewEveryDays;
  private View viewClearDays;

  /**
   * Searches the window's decor view, so every id below must be in the activity's current content;
   * build the binding after setContentView.
   */
  public ScheduleConfigurationActivity_ViewBinding(ScheduleConfigurationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * findRequiredView and findRequiredViewAsType throw when an id is missing from source, and the
   * quoted string names the field or method in that error. castView and findRequiredViewAsType
   * also fail when the view has another class, so renaming or retyping any of these layout views
   * breaks construction.
   */
  public ScheduleConfigurationActivity_ViewBinding(final ScheduleConfigurationActivity target,
      View source) {
    this.target = target;

    // Holds each view that needs both a field and a listener; it is stored in its own field before
    // the variable is reused for the next lookup.
    View view;
    target.startTime = Utils.findRequiredViewAsType(source, R.id.schedule_start, "field 'startTime'", TextView.class);
    target.stopTime = Utils.findRequiredViewAsType(source, R.id.schedule_stop, "field 'stopTime'", TextView.class);
    target.daysPickerView = Utils.findRequiredViewAsType(source, R.id.day_picker_view, "field 'daysPickerView'", DaysPickerView.class);
    target.circuitSpinner = Utils.findRequiredViewAsType(source, R.id.circuit_spinner, "field 'circuitSpinner'", AppCompatSpinner.class);
    target.heaterSpinner = Utils.findRequiredViewAsType(source, R.id.heater_spinner, "field 'heaterSpinner'", AppCompatSpinner.class);
    view = Utils.findRequiredView(source, R.id.radio_once, "field 'radioButtonOnce' and method 'onOnceChecked'");
    target.radioButtonOnce = Utils.castView(view, R.id.radio_once, "field 'radioButtonOnce'", RadioButton.class);
    viewRadioOnce = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean checked) {
        // The listener fires on both checking and unchecking, so the activity receives the new
        // state when this radio turns off as well as on.
        target.onOnceChecked(checked);
      }
    });
    view = Utils.findRequiredView(source, R.id.radio_repeat, "field 'radioButtonRepeat' and method 'onRepeatChecked'");
    target.radioButtonRepeat = Utils.castView(view, R.id.radio_repeat, "field 'radioButtonRepeat'", RadioButton.class);
    viewRadioRepeat = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean checked) {
        // Like the once radio, this passes on both states, so a single selection change can reach
        // both handlers if the radios share a group.
        target.onRepeatChecked(checked);
      }
    });
    target.checkBoxDontStop = Utils.findRequiredViewAsType(source, R.id.schedule_dont_stop, "field 'checkBoxDontStop'", CheckBox.class);
    target.checkBoxActive = Utils.findRequiredViewAsType(source, R.id.schedule_active, "field 'checkBoxActive'", CheckBox.class);
    target.lowMinus = Utils.findRequiredViewAsType(source, R.id.low_minus_btn, "field 'lowMinus'", ImageView.class);
    target.lowPlus = Utils.findRequiredViewAsType(source, R.id.low_plus_btn, "field 'lowPlus'", ImageView.class);
    target.lowValue = Utils.findRequiredViewAsType(source, R.id.low_value, "field 'lowValue'", EditText.class);
    target.highMinus = Utils.findRequiredViewAsType(source, R.id.high_minus_btn, "field 'highMinus'", ImageView.class);
    target.highPlus = Utils.findRequiredViewAsType(source, R.id.high_plus_btn, "field 'highPlus'", ImageView.class);
    target.highValue = Utils.findRequiredViewAsType(source, R.id.high_value, "field 'highValue'", EditText.class);
    target.valueContainer = Utils.findRequiredViewAsType(source, R.id.value_container, "field 'valueContainer'", LinearLayout.class);
    target.heatingTempContainer = Utils.findRequiredViewAsType(source, R.id.heating_temp_container, "field 'heatingTempContainer'", RelativeLayout.class);
    target.coolingTempContainer = Utils.findRequiredViewAsType(source, R.id.cooling_temp_container, "field 'coolingTempContainer'", RelativeLayout.class);
    target.buttonContainer = Utils.findRequiredViewAsType(source, R.id.buttonContainer, "field 'buttonContainer'", LinearLayout.class);
    target.startDate = Utils.findRequiredViewAsType(source, R.id.start_date, "field 'startDate'", TextView.class);
    target.startModeButton = Utils.findRequiredViewAsType(source, R.id.schedule_start_mode, "field 'startModeButton'", Button.class);
    target.stopModeButton = Utils.findRequiredViewAsType(source, R.id.schedule_stop_mode, "field 'stopModeButton'", Button.class);
    // The weekday, weekend, every-day and clear buttons have no field in the activity; only their
    // click handlers are bound.
    view = Utils.findRequiredView(source, R.id.weekdays, "method 'weekdays'");
    viewWeekdays = view;
    // ButterKnife's debouncing listener drops a click that comes before the main thread has
    // re-enabled clicks after the previous one, so a fast double tap calls weekdays once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.weekdays();
      }
    });
    view = Utils.findRequiredView(source, R.id.weekends, "method 'weekends'");
    viewWeekends = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.weekends();
      }
    });
    view = Utils.findRequiredView(source, R.id.every_days, "method 'everyDays'");
    viewEveryDays = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.everyDays();
      }
    });
    view = Utils.findRequiredView(source, R.id.clear_days, "method 'clearDays'");
    viewClearDays = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clearDays();
      }
    });
  }

  @Override
  public void unbind() {
    // The target is read into a local and the field is cleared first, so a second unbind sees null
    // and throws instead of clearing twice.
    ScheduleConfigurationActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the activity's view fields are null, so activity code that runs after unbind must
    // not touch them.
    target.startTime = null;
    target.stopTime = null;
    target.daysPickerView = null;
    target.circuitSpinner = null;
    target.heaterSpinner = null;
    target.radioButtonOnce = null;
    target.radioButtonRepeat = null;
    target.checkBoxDontStop = null;
    target.checkBoxActive = null;
    target.lowMinus = null;
    target.lowPlus = null;
    target.lowValue = null;
    target.highMinus = null;
    target.highPlus = null;
    target.highValue = null;
    target.valueContainer = null;
    target.heatingTempContainer = null;
    target.coolingTempContainer = null;
    target.buttonContainer = null;
    target.startDate = null;
    target.startModeButton = null;
    target.stopModeButton = null;

    ((CompoundButton) viewRadioOnce).setOnCheckedChangeListener(null);
    // The cast matches the constructor, which attached a CompoundButton listener; clearing it
    // stops later check changes from reaching the activity.
    viewRadioOnce = null;
    ((CompoundButton) viewRadioRepeat).setOnCheckedChangeListener(null);
    viewRadioRepeat = null;
    // Each click listener is removed before its reference is dropped, so a view that outlives this
    // binding no longer calls into the activity.
    viewWeekdays.setOnClickListener(null);
    viewWeekdays = null;
    viewWeekends.setOnClickListener(null);
    viewWeekends = null;
    viewEveryDays.setOnClickListener(null);
    viewEveryDays = null;
    viewClearDays.setOnClickListener(null);
    viewClearDays = null;
  }
}
