/*
 * Wires an activity's widgets to its fields and click handlers through Butter Knife, then undoes
 * that wiring on request. The constructor looks up each view under a root view, stores widgets
 * into the activity's fields and attaches debounced click listeners that call the activity's
 * handler methods. Every view that gets a listener is also kept in a field here, so unbind can
 * later detach it. Unbind nulls both the activity's fields and this object's references and may
 * run only once per binding.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.advancedSettings;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garvovex.nextgen.R;

/**
 * Unbinder lets the activity release every bound view through a single unbind call, typically when
 * it is destroyed.
 */
public class AdvancedSettingsConfigurationActivity_ViewBinding implements Unbinder {
  /**
   * Stays set from construction until unbind; unbind treats null here as "already cleared" and
   * throws.
   */
  private AdvancedSettingsConfigurationActivity target;

  /**
   * This field and the View fields that follow each keep one view that received a click listener,
   * so unbind can remove that listener; the digits in their names carry no meaning in this code.
   */
  private View view2131296462;

  private View view2131297037;

  private View view2131296815;

  private View view2131296816;

  private View view2131296819;

  private View view2131296817;

  private View view2131296818;

  private View view2131296820;

  private View view2131296791;

  private View view2131296317;

  private View view2131297101;

  private View view2131297108;

  private View view2131296564;

  /**
   * Searches from the window's decor view, so every id below must be in this activity's window; it
   * cannot run before the window is created.
   */
  public AdvancedSettingsConfigurationActivity_ViewBinding(AdvancedSettingsConfigurationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * A missing id makes findRequiredView throw, and castView throws on a wrong widget type; the
   * quoted description appears in that error. A failure partway leaves earlier fields and
   * listeners already set, because nothing is rolled back.
   */
  public AdvancedSettingsConfigurationActivity_ViewBinding(final AdvancedSettingsConfigurationActivity target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.date, "field 'date' and method 'dateClick'");
    target.date = Utils.castView(view, R.id.date, "field 'date'", TextView.class);
    view2131296462 = view;
    // DebouncingOnClickListener ignores a click that arrives before an earlier debounced click has
    // been reset on the main loop, which blocks double-firing of dateClick. That gate is shared
    // across all such listeners.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dateClick();
      }
    });
    // Same pattern as the date view: look up, cast into the activity field, remember the view,
    // then forward debounced clicks to timeClick.
    view = Utils.findRequiredView(source, R.id.time, "field 'time' and method 'timeClick'");
    target.time = Utils.castView(view, R.id.time, "field 'time'", TextView.class);
    view2131297037 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.timeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.radio_12, "field 'radio12' and method 'radio12Click'");
    target.radio12 = Utils.castView(view, R.id.radio_12, "field 'radio12'", RadioButton.class);
    view2131296815 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.radio12Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.radio_24, "field 'radio24' and method 'radio24Click'");
    target.radio24 = Utils.castView(view, R.id.radio_24, "field 'radio24'", RadioButton.class);
    view2131296816 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.radio24Click();
      }
    });
    // Field and handler share the name radioManual; Java keeps fields and methods in separate
    // namespaces, so both resolve.
    view = Utils.findRequiredView(source, R.id.radio_manual, "field 'radioManual' and method 'radioManual'");
    target.radioManual = Utils.castView(view, R.id.radio_manual, "field 'radioManual'", RadioButton.class);
    view2131296819 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.radioManual();
      }
    });
    view = Utils.findRequiredView(source, R.id.radio_auto, "field 'radioAuto' and method 'radioAuto'");
    target.radioAuto = Utils.castView(view, R.id.radio_auto, "field 'radioAuto'", RadioButton.class);
    view2131296817 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.radioAuto();
      }
    });
    view = Utils.findRequiredView(source, R.id.radio_english, "field 'radioEnglish' and method 'radioEnglish'");
    target.radioEnglish = Utils.castView(view, R.id.radio_english, "field 'radioEnglish'", RadioButton.class);
    view2131296818 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.radioEnglish();
      }
    });
    view = Utils.findRequiredView(source, R.id.radio_metric, "field 'radioMetric' and method 'radioMetric'");
    target.radioMetric = Utils.castView(view, R.id.radio_metric, "field 'radioMetric'", RadioButton.class);
    view2131296820 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.radioMetric();
      }
    });
    // These eight views are only stored in fields and get no listener here, so they need no entry
    // in the listener cleanup of unbind.
    target.priorityCheckbox = Utils.findRequiredViewAsType(source, R.id.priority_checkbox, "field 'priorityCheckbox'", CheckBox.class);
    target.alertsCheckbox = Utils.findRequiredViewAsType(source, R.id.alerts_checkbox, "field 'alertsCheckbox'", CheckBox.class);
    target.radioYes = Utils.findRequiredViewAsType(source, R.id.radio_yes, "field 'radioYes'", RadioButton.class);
    target.radioNo = Utils.findRequiredViewAsType(source, R.id.radio_no, "field 'radioNo'", RadioButton.class);
    target.vacationCheckbox = Utils.findRequiredViewAsType(source, R.id.vacation_checkbox, "field 'vacationCheckbox'", CheckBox.class);
    target.valveCheckbox = Utils.findRequiredViewAsType(source, R.id.valve_checkbox, "field 'valveCheckbox'", CheckBox.class);
    target.heaterCheckbox = Utils.findRequiredViewAsType(source, R.id.heater_checkbox, "field 'heaterCheckbox'", CheckBox.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    // The container rows get a listener but are not stored in activity fields, which is why the
    // description names only the method; their taps call handlers such as priorityClick, not the
    // checkbox itself.
    view = Utils.findRequiredView(source, R.id.priority_container, "method 'priorityClick'");
    view2131296791 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.priorityClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.alerts_container, "method 'alertsClick'");
    view2131296317 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.alertsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.vacation_container, "method 'vacationClick'");
    view2131297101 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.vacationClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.valve_container, "method 'valveClick'");
    view2131297108 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.valveClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.heater_container, "method 'heaterClick'");
    view2131296564 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.heaterClick();
      }
    });
  }

  @Override
  public void unbind() {
    // Copying target to a local and nulling the field before any cleanup makes a second unbind
    // call fail at the check above.
    AdvancedSettingsConfigurationActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing every activity field keeps the activity from holding views after unbind; using one
    // afterwards gives a NullPointerException.
    target.date = null;
    target.time = null;
    target.radio12 = null;
    target.radio24 = null;
    target.radioManual = null;
    target.radioAuto = null;
    target.radioEnglish = null;
    target.radioMetric = null;
    target.priorityCheckbox = null;
    target.alertsCheckbox = null;
    target.radioYes = null;
    target.radioNo = null;
    target.vacationCheckbox = null;
    target.valveCheckbox = null;
    target.heaterCheckbox = null;
    target.recyclerView = null;

    // Each listener captures the activity through the constructor's final target parameter, so
    // removing it releases that reference from the view. Every remembered view is cleared this
    // way.
    view2131296462.setOnClickListener(null);
    view2131296462 = null;
    view2131297037.setOnClickListener(null);
    view2131297037 = null;
    view2131296815.setOnClickListener(null);
    view2131296815 = null;
    view2131296816.setOnClickListener(null);
    view2131296816 = null;
    view2131296819.setOnClickListener(null);
    view2131296819 = null;
    view2131296817.setOnClickListener(null);
    view2131296817 = null;
    view2131296818.setOnClickListener(null);
    view2131296818 = null;
    view2131296820.setOnClickListener(null);
    view2131296820 = null;
    view2131296791.setOnClickListener(null);
    view2131296791 = null;
    view2131296317.setOnClickListener(null);
    view2131296317 = null;
    view2131297101.setOnClickListener(null);
    view2131297101 = null;
    view2131297108.setOnClickListener(null);
    view2131297108 = null;
    view2131296564.setOnClickListener(null);
    view2131296564 = null;
  }
}
