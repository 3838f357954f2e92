/*
 * Connects AdvancedSettingsConfigurationFragment to its inflated layout in the constructor and
 * releases that link in unbind. The constructor writes fifteen view fields on the fragment and
 * keeps its own references to the fourteen views it gives ButterKnife click listeners, eight of
 * them also fragment fields and six the check box containers, which the fragment never stores.
 * unbind nulls the fragment fields and uses those kept references to detach every listener. The
 * constructor must run after the layout is inflated, and unbind only once, before the fragment's
 * views are dropped.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.advancedSettings;

import android.support.annotation.CallSuper;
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
 * Wires the fragment's view fields and click handlers from the inflated layout. Each lookup throws
 * if the id is missing or the view has the wrong type. As in the activity's binding, the check
 * box rows take the clicks on their containers.
 */
public class AdvancedSettingsConfigurationFragment_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and non-null until unbind, which uses null as its "already cleared"
     * marker.
     */
    private AdvancedSettingsConfigurationFragment target;

    /**
     * Views that got a listener, kept so unbind can detach it even after the fragment fields are
     * nulled; the container views exist only here.
     */
    private View dateView;
    private View timeView;
    private View radio12View;
    private View radio24View;
    private View radioManualView;
    private View radioAutoView;
    private View radioEnglishView;
    private View radioMetricView;
    private View priorityContainerView;
    private View alertsContainerView;
    private View vacationContainerView;
    private View valveContainerView;
    private View heaterContainerView;
    private View manualHeatContainerView;

    public AdvancedSettingsConfigurationFragment_ViewBinding(final AdvancedSettingsConfigurationFragment target, View source) {
        this.target = target;

        View view;
        // The description string is used in the exception message if the id is missing or the view
        // has the wrong type.
        view = Utils.findRequiredView(source, R.id.date, "field 'date' and method 'dateClick'");
        target.date = Utils.castView(view, R.id.date, "field 'date'", TextView.class);
        dateView = view;
        // ButterKnife's debouncing listener ignores further clicks on debounced views until the
        // main thread has handled the current one, so a quick double tap calls dateClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The handler calls the final constructor parameter rather than this.target, so it
                // would still reach the fragment after unbind; that is why unbind removes every
                // listener.
                target.dateClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.time, "field 'time' and method 'timeClick'");
        target.time = Utils.castView(view, R.id.time, "field 'time'", TextView.class);
        timeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.timeClick();
            }
        });
        // Each radio button gets its own handler; nothing here links the buttons of a pair, so
        // their exclusion is left to the layout or the fragment.
        view = Utils.findRequiredView(source, R.id.radio_12, "field 'radio12' and method 'radio12Click'");
        target.radio12 = Utils.castView(view, R.id.radio_12, "field 'radio12'", RadioButton.class);
        radio12View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.radio12Click();
            }
        });
        view = Utils.findRequiredView(source, R.id.radio_24, "field 'radio24' and method 'radio24Click'");
        target.radio24 = Utils.castView(view, R.id.radio_24, "field 'radio24'", RadioButton.class);
        radio24View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.radio24Click();
            }
        });
        view = Utils.findRequiredView(source, R.id.radio_manual, "field 'radioManual' and method 'radioManual'");
        target.radioManual = Utils.castView(view, R.id.radio_manual, "field 'radioManual'", RadioButton.class);
        radioManualView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.radioManual();
            }
        });
        view = Utils.findRequiredView(source, R.id.radio_auto, "field 'radioAuto' and method 'radioAuto'");
        target.radioAuto = Utils.castView(view, R.id.radio_auto, "field 'radioAuto'", RadioButton.class);
        radioAutoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.radioAuto();
            }
        });
        view = Utils.findRequiredView(source, R.id.radio_english, "field 'radioEnglish' and method 'radioEnglish'");
        target.radioEnglish = Utils.castView(view, R.id.radio_english, "field 'radioEnglish'", RadioButton.class);
        radioEnglishView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.radioEnglish();
            }
        });
        view = Utils.findRequiredView(source, R.id.radio_metric, "field 'radioMetric' and method 'radioMetric'");
        target.radioMetric = Utils.castView(view, R.id.radio_metric, "field 'radioMetric'", RadioButton.class);
        radioMetricView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.radioMetric();
            }
        });
        // The check boxes are bound as fields only, with no listener, so no reference is kept for
        // unbind.
        target.priorityCheckbox = Utils.findRequiredViewAsType(source, R.id.priority_checkbox, "field 'priorityCheckbox'", CheckBox.class);
        target.alertsCheckbox = Utils.findRequiredViewAsType(source, R.id.alerts_checkbox, "field 'alertsCheckbox'", CheckBox.class);
        target.vacationCheckbox = Utils.findRequiredViewAsType(source, R.id.vacation_checkbox, "field 'vacationCheckbox'", CheckBox.class);
        target.valveCheckbox = Utils.findRequiredViewAsType(source, R.id.valve_checkbox, "field 'valveCheckbox'", CheckBox.class);
        target.heaterCheckbox = Utils.findRequiredViewAsType(source, R.id.heater_checkbox, "field 'heaterCheckbox'", CheckBox.class);
        target.manHeatCheckbox = Utils.findRequiredViewAsType(source, R.id.manual_heat_checkbox, "field 'manHeatCheckbox'", CheckBox.class);
        // Field only; the fragment sets up the list's adapter itself.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        // The description names only the method because a container has no fragment field.
        view = Utils.findRequiredView(source, R.id.priority_container, "method 'priorityClick'");
        priorityContainerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.priorityClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.alerts_container, "method 'alertsClick'");
        alertsContainerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.alertsClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.vacation_container, "method 'vacationClick'");
        vacationContainerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.vacationClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.valve_container, "method 'valveClick'");
        valveContainerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.valveClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.heater_container, "method 'heaterClick'");
        heaterContainerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.heaterClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.manual_heat_container, "method 'manHeatClick'");
        manualHeatContainerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.manHeatClick();
            }
        });
    }

    /**
     * May run once; a second call throws. Nulls the fragment's view fields and detaches the
     * listeners.
     */
    @Override
    @CallSuper
    public void unbind() {
        // Read into a local so the fragment fields can still be cleared after this.target is set
        // to null.
        AdvancedSettingsConfigurationFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the fields, so a second unbind call hits the exception above.
        this.target = null;

        // After this, fragment code that touches these views gets null instead of views that
        // outlive its layout.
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
        target.vacationCheckbox = null;
        target.valveCheckbox = null;
        target.heaterCheckbox = null;
        target.manHeatCheckbox = null;
        target.recyclerView = null;

        // Removing the listeners breaks the link from each view back to the fragment, which every
        // listener holds through the captured target.
        dateView.setOnClickListener(null);
        dateView = null;
        timeView.setOnClickListener(null);
        timeView = null;
        radio12View.setOnClickListener(null);
        radio12View = null;
        radio24View.setOnClickListener(null);
        radio24View = null;
        radioManualView.setOnClickListener(null);
        radioManualView = null;
        radioAutoView.setOnClickListener(null);
        radioAutoView = null;
        radioEnglishView.setOnClickListener(null);
        radioEnglishView = null;
        radioMetricView.setOnClickListener(null);
        radioMetricView = null;
        priorityContainerView.setOnClickListener(null);
        priorityContainerView = null;
        alertsContainerView.setOnClickListener(null);
        alertsContainerView = null;
        vacationContainerView.setOnClickListener(null);
        vacationContainerView = null;
        valveContainerView.setOnClickListener(null);
        valveContainerView = null;
        heaterContainerView.setOnClickListener(null);
        heaterContainerView = null;
        manualHeatContainerView.setOnClickListener(null);
        manualHeatContainerView = null;
    }
}
