/*
 * Binds the widgets of a security configuration screen to fields of a
 * SecurityConfigurationActivity and routes taps on its permission rows to that activity's handler
 * methods. The constructor looks up every view by resource id under a root view and stores text
 * fields, layouts and checkboxes directly on the activity. It also attaches a debounced click
 * listener to each container row and keeps those rows in its own fields. unbind() reverses all of
 * this: it clears the activity's fields, detaches every row listener and drops its own references.
 * The expected order is one construction followed by at most one unbind; a second unbind throws.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.security;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garvovex.nextgen.R;

/**
 * Holds the binding between one activity instance and its views until unbind() is called;
 * implementing Unbinder lets the owner release the bindings without knowing the individual fields.
 */
public class SecurityConfigurationActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind(); unbind() uses it as the "already cleared" flag and
   * nulls it before touching anything else.
   */
  private SecurityConfigurationActivity target;

  /**
   * Container rows are kept here, not only on the activity, because unbind() must reach each one
   * to remove its click listener; pumpsContainer is the only row also exposed as an activity
   * field.
   */
  private View pumpsAccessContainerView;
  private View poolContainerView;
  private View poolTempContainerView;
  private View poolHeatContainerView;
  private View spaContainerView;
  private View spaTempContainerView;
  private View spaHeatContainerView;
  private View schedulesContainerView;
  private View vacationModeContainerView;
  private View featuresContainerView;
  private View lightsContainerView;
  private View chemistryContainerView;
  private View historyContainerView;
  private View supportContainerView;
  private View alertsNotificationContainerView;
  private View userPortalContainerView;
  private View statusContainerView;
  private View groupsContainerView;
  private View advancedSettingsContainerView;
  private View serviceModeContainerView;
  private View multiBodyDrawerContainerView;
  private View generalSettingsContainerView;

  /**
   * Uses the window's decor view as the lookup root, so it only works after the activity's content
   * view has been set; called earlier, the required-view lookups find nothing and throw.
   */
  public SecurityConfigurationActivity_ViewBinding(SecurityConfigurationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * target is final because every anonymous click listener below captures it and calls its handler
   * methods later, long after this constructor returns.
   */
  public SecurityConfigurationActivity_ViewBinding(final SecurityConfigurationActivity target, View source) {
    this.target = target;

    // One local is reused for every container row: each block looks the row up, stores it and
    // attaches a listener before the next row overwrites the local.
    View view;
    // findRequiredViewAsType throws if no view with this id exists under source or if it is not of
    // the given class; the quoted description only names the member in that error message.
    target.role = Utils.findRequiredViewAsType(source, R.id.role, "field 'role'", EditText.class);
    target.permissions = Utils.findRequiredViewAsType(source, R.id.permissions, "field 'permissions'", TextView.class);
    target.pin = Utils.findRequiredViewAsType(source, R.id.pin, "field 'pin'", EditText.class);
    target.confirmPin = Utils.findRequiredViewAsType(source, R.id.confirm_pin, "field 'confirmPin'", EditText.class);
    // The two TextInputLayout wrappers are bound separately from the EditTexts they contain, so
    // the activity can work on the layout (for example its error display) as well as on the text.
    target.pin_container = Utils.findRequiredViewAsType(source, R.id.pin_container, "field 'pin_container'", TextInputLayout.class);
    target.confirmPin_container = Utils.findRequiredViewAsType(source, R.id.confirm_pin_container, "field 'confirmPin_container'", TextInputLayout.class);
    // From here the checkboxes are bound; each has a matching container row further down whose
    // click handler is a separate method, so the checkbox itself gets no listener in this class.
    target.vacationModeCheckbox = Utils.findRequiredViewAsType(source, R.id.vacation_mode_checkbox, "field 'vacationModeCheckbox'", CheckBox.class);
    target.poolAccessCheckbox = Utils.findRequiredViewAsType(source, R.id.pool_checkbox, "field 'poolAccessCheckbox'", CheckBox.class);
    target.poolTempCheckbox = Utils.findRequiredViewAsType(source, R.id.pool_temp_checkbox, "field 'poolTempCheckbox'", CheckBox.class);
    target.poolHeatCheckbox = Utils.findRequiredViewAsType(source, R.id.pool_heat_checkbox, "field 'poolHeatCheckbox'", CheckBox.class);
    target.spaAccessCheckbox = Utils.findRequiredViewAsType(source, R.id.spa_checkbox, "field 'spaAccessCheckbox'", CheckBox.class);
    target.spaTempCheckbox = Utils.findRequiredViewAsType(source, R.id.spa_temp_checkbox, "field 'spaTempCheckbox'", CheckBox.class);
    target.spaHeatCheckbox = Utils.findRequiredViewAsType(source, R.id.spa_heat_checkbox, "field 'spaHeatCheckbox'", CheckBox.class);
    target.schedulesAccessCheckbox = Utils.findRequiredViewAsType(source, R.id.schedules_checkbox, "field 'schedulesAccessCheckbox'", CheckBox.class);
    target.featuresAccessCheckbox = Utils.findRequiredViewAsType(source, R.id.features_checkbox, "field 'featuresAccessCheckbox'", CheckBox.class);
    target.lightsAccessCheckbox = Utils.findRequiredViewAsType(source, R.id.lights_checkbox, "field 'lightsAccessCheckbox'", CheckBox.class);
    target.chemistryAccessCheckbox = Utils.findRequiredViewAsType(source, R.id.chemistry_checkbox, "field 'chemistryAccessCheckbox'", CheckBox.class);
    target.pumpsAccessCheckbox = Utils.findRequiredViewAsType(source, R.id.pumps_access_checkbox, "field 'pumpsAccessCheckbox'", CheckBox.class);
    target.historyAccessCheckbox = Utils.findRequiredViewAsType(source, R.id.history_checkbox, "field 'historyAccessCheckbox'", CheckBox.class);
    target.hwSupportMCheckbox = Utils.findRequiredViewAsType(source, R.id.hw_support_m_checkbox, "field 'hwSupportMCheckbox'", CheckBox.class);
    target.hwAlertsMCheckbox = Utils.findRequiredViewAsType(source, R.id.alerts_notification_checkbox, "field 'hwAlertsMCheckbox'", CheckBox.class);
    target.hwUserPortalMCheckbox = Utils.findRequiredViewAsType(source, R.id.user_portal_checkbox, "field 'hwUserPortalMCheckbox'", CheckBox.class);
    target.hwStatusMCheckbox = Utils.findRequiredViewAsType(source, R.id.status_checkbox, "field 'hwStatusMCheckbox'", CheckBox.class);
    target.hwGroupsCheckbox = Utils.findRequiredViewAsType(source, R.id.groups_checkbox, "field 'hwGroupsCheckbox'", CheckBox.class);
    target.hwAdvSettingsCheckbox = Utils.findRequiredViewAsType(source, R.id.advanced_settings_checkbox, "field 'hwAdvSettingsCheckbox'", CheckBox.class);
    target.hwServiceModeCheckbox = Utils.findRequiredViewAsType(source, R.id.service_mode_checkbox, "field 'hwServiceModeCheckbox'", CheckBox.class);
    target.hwBodyDrawCheckbox = Utils.findRequiredViewAsType(source, R.id.multi_body_drawer_checkbox, "field 'hwBodyDrawCheckbox'", CheckBox.class);
    target.hwGsMCheckbox = Utils.findRequiredViewAsType(source, R.id.general_settings_checkbox, "field 'hwGsMCheckbox'", CheckBox.class);
    // This row serves two bindings at once, a field and a click handler, so the description names
    // both and a missing view reports both in its error.
    view = Utils.findRequiredView(source, R.id.pumps_access_container, "field 'pumpsContainer' and method 'pumpsAccessClick'");
    // castView checks the already found view against LinearLayout instead of looking it up a
    // second time; a view of another type under this id throws here.
    target.pumpsContainer = Utils.castView(view, R.id.pumps_access_container, "field 'pumpsContainer'", LinearLayout.class);
    // Saved so unbind() can detach the listener; without this field the row would keep holding the
    // listener and, through it, the activity.
    pumpsAccessContainerView = view;
    // DebouncingOnClickListener forwards a click to doClick only while clicks are enabled, then
    // blocks further clicks until a re-enable task posted to the main thread runs. Two fast taps
    // therefore call pumpsAccessClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.pumpsAccessClick();
      }
    });
    // Unlike the pumps row, this row is bound for its click only, so it is kept in a field of this
    // class and never assigned on the activity.
    view = Utils.findRequiredView(source, R.id.pool_container, "method 'poolAccessClick'");
    poolContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.poolAccessClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.pool_temp_container, "method 'poolTempClick'");
    poolTempContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.poolTempClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.pool_heat_container, "method 'poolHeatClick'");
    poolHeatContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.poolHeatClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.spa_container, "method 'spaAccessClick'");
    spaContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.spaAccessClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.spa_temp_container, "method 'spaTempClick'");
    spaTempContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.spaTempClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.spa_heat_container, "method 'spaHeatClick'");
    spaHeatContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.spaHeatClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.schedules_container, "method 'schedulesAccessClick'");
    schedulesContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.schedulesAccessClick();
      }
    });
    // The vacation row's handler is vacationAccessClick, while its checkbox was bound earlier as
    // vacationModeCheckbox; the two are tied together only by what the activity's methods do.
    view = Utils.findRequiredView(source, R.id.vacation_mode_container, "method 'vacationAccessClick'");
    vacationModeContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.vacationAccessClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.features_container, "method 'featuresAccessClick'");
    featuresContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.featuresAccessClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.lights_container, "method 'lightsAccessClick'");
    lightsContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.lightsAccessClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.chemistry_container, "method 'chemistryAccessClick'");
    chemistryContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chemistryAccessClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.history_container, "method 'historyAccessClick'");
    historyContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.historyAccessClick();
      }
    });
    // From this row on, the container ids (support_container, alerts_notification_container and
    // others) are the link between a row and the hw-prefixed handler it calls; renaming either
    // side must keep the id and handler in step.
    view = Utils.findRequiredView(source, R.id.support_container, "method 'hwSupportMClick'");
    supportContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.hwSupportMClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.alerts_notification_container, "method 'hwAlertsMClick'");
    alertsNotificationContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.hwAlertsMClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.user_portal_container, "method 'hwUserPortalMClick'");
    userPortalContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.hwUserPortalMClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.status_container, "method 'hwStatusMClick'");
    statusContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.hwStatusMClick();
      }
    });
    // Same pattern as the rows above: a required lookup, a stored reference for unbind(), and a
    // debounced listener that calls the activity's handler.
    view = Utils.findRequiredView(source, R.id.groups_container, "method 'hwGroupsClick'");
    groupsContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.hwGroupsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.advanced_settings_container, "method 'hwAdvSettingsClick'");
    advancedSettingsContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.hwAdvSettingsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.service_mode_container, "method 'hwServiceModeClick'");
    serviceModeContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.hwServiceModeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.multi_body_drawer_container, "method 'hwBodyDrawClick'");
    multiBodyDrawerContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.hwBodyDrawClick();
      }
    });
    // Last row wired; every container stored in this constructor must appear again in unbind(), or
    // its listener stays attached after unbinding.
    view = Utils.findRequiredView(source, R.id.general_settings_container, "method 'hwGsMClick'");
    generalSettingsContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.hwGsMClick();
      }
    });
  }

  /**
   * Releases everything the constructor set up; it should run once, while the views still exist,
   * and the activity's bound fields are unusable afterwards.
   */
  @Override
  public void unbind() {
    // Copied to a local so the field can be cleared first while the body still has a reference for
    // nulling the activity's fields.
    SecurityConfigurationActivity target = this.target;
    // Guards against a double unbind: after the first call the field is null, so a second call
    // fails fast instead of dereferencing the already nulled container fields below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field the constructor assigned on the activity stops it from holding views
    // after unbinding; code in the activity that reads these fields afterwards gets null.
    target.role = null;
    target.permissions = null;
    target.pin = null;
    target.confirmPin = null;
    target.pin_container = null;
    target.confirmPin_container = null;
    target.vacationModeCheckbox = null;
    target.poolAccessCheckbox = null;
    target.poolTempCheckbox = null;
    target.poolHeatCheckbox = null;
    target.spaAccessCheckbox = null;
    target.spaTempCheckbox = null;
    target.spaHeatCheckbox = null;
    target.schedulesAccessCheckbox = null;
    target.featuresAccessCheckbox = null;
    target.lightsAccessCheckbox = null;
    target.chemistryAccessCheckbox = null;
    target.pumpsAccessCheckbox = null;
    target.historyAccessCheckbox = null;
    target.hwSupportMCheckbox = null;
    target.hwAlertsMCheckbox = null;
    target.hwUserPortalMCheckbox = null;
    target.hwStatusMCheckbox = null;
    target.hwGroupsCheckbox = null;
    target.hwAdvSettingsCheckbox = null;
    target.hwServiceModeCheckbox = null;
    target.hwBodyDrawCheckbox = null;
    target.hwGsMCheckbox = null;
    // pumpsContainer is nulled with the other activity fields because it is the only container row
    // the constructor also assigned on the activity.
    target.pumpsContainer = null;

    // Each row's listener captures the activity, so removing it breaks the
    // view-to-listener-to-activity chain; only then is the row reference dropped. The pair of
    // lines repeats for each stored row.
    pumpsAccessContainerView.setOnClickListener(null);
    pumpsAccessContainerView = null;
    poolContainerView.setOnClickListener(null);
    poolContainerView = null;
    poolTempContainerView.setOnClickListener(null);
    poolTempContainerView = null;
    poolHeatContainerView.setOnClickListener(null);
    poolHeatContainerView = null;
    spaContainerView.setOnClickListener(null);
    spaContainerView = null;
    spaTempContainerView.setOnClickListener(null);
    spaTempContainerView = null;
    spaHeatContainerView.setOnClickListener(null);
    spaHeatContainerView = null;
    schedulesContainerView.setOnClickListener(null);
    schedulesContainerView = null;
    vacationModeContainerView.setOnClickListener(null);
    vacationModeContainerView = null;
    featuresContainerView.setOnClickListener(null);
    featuresContainerView = null;
    lightsContainerView.setOnClickListener(null);
    lightsContainerView = null;
    chemistryContainerView.setOnClickListener(null);
    chemistryContainerView = null;
    historyContainerView.setOnClickListener(null);
    historyContainerView = null;
    supportContainerView.setOnClickListener(null);
    supportContainerView = null;
    alertsNotificationContainerView.setOnClickListener(null);
    alertsNotificationContainerView = null;
    userPortalContainerView.setOnClickListener(null);
    userPortalContainerView = null;
    statusContainerView.setOnClickListener(null);
    statusContainerView = null;
    groupsContainerView.setOnClickListener(null);
    groupsContainerView = null;
    advancedSettingsContainerView.setOnClickListener(null);
    advancedSettingsContainerView = null;
    serviceModeContainerView.setOnClickListener(null);
    serviceModeContainerView = null;
    multiBodyDrawerContainerView.setOnClickListener(null);
    multiBodyDrawerContainerView = null;
    // Removing the last listener completes the teardown; any row added to the constructor needs
    // the same pair of lines here.
    generalSettingsContainerView.setOnClickListener(null);
    generalSettingsContainerView = null;
  }
}
