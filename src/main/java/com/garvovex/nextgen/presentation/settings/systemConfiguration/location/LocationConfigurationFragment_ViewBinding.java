/*
 * Binds the fragment's view fields and click handlers to its layout for ButterKnife. The
 * constructor looks up each required view by id and assigns it to the fragment, and unbind nulls
 * those fields again. Clicks on fetch_location call fetchLocationClick and clicks on dts_container
 * call dtsClick, both through debouncing listeners. The two clicked views are kept so unbind can
 * remove their listeners.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.location;

import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garvovex.nextgen.R;

public class LocationConfigurationFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, so a second unbind throws.
     */
    private LocationConfigurationFragment target;

    private View fetchLocationView;
    private View dtsContainerView;

    public LocationConfigurationFragment_ViewBinding(final LocationConfigurationFragment target, View source) {
        this.target = target;

        View view;
        // Each lookup fails with the quoted description if the id is missing or has the wrong
        // type, so the layout must contain every one of these views.
        target.address = Utils.findRequiredViewAsType(source, R.id.address, "field 'address'", EditText.class);
        target.city = Utils.findRequiredViewAsType(source, R.id.city, "field 'city'", EditText.class);
        target.state = Utils.findRequiredViewAsType(source, R.id.state, "field 'state'", EditText.class);
        target.zip = Utils.findRequiredViewAsType(source, R.id.zip, "field 'zip'", EditText.class);
        target.lat = Utils.findRequiredViewAsType(source, R.id.lat, "field 'lat'", TextView.class);
        target.lon = Utils.findRequiredViewAsType(source, R.id.lon, "field 'lon'", TextView.class);
        target.countrySpinner = Utils.findRequiredViewAsType(source, R.id.country_spinner, "field 'countrySpinner'", Spinner.class);
        target.timezoneSpinner = Utils.findRequiredViewAsType(source, R.id.timezone_spinner, "field 'timezoneSpinner'", Spinner.class);
        target.dtsCheckbox = Utils.findRequiredViewAsType(source, R.id.dts_checkbox, "field 'dtsCheckbox'", CheckBox.class);
        // fetch_location is both a field and a click target, so it is found once and then cast to
        // Button.
        view = Utils.findRequiredView(source, R.id.fetch_location, "field 'fetchLocation' and method 'fetchLocationClick'");
        target.fetchLocation = Utils.castView(view, R.id.fetch_location, "field 'fetchLocation'", Button.class);
        fetchLocationView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.fetchLocationClick();
            }
        });
        // dts_container has no field; only its click is bound, and it toggles daylight saving
        // through dtsClick.
        view = Utils.findRequiredView(source, R.id.dts_container, "method 'dtsClick'");
        dtsContainerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.dtsClick();
            }
        });
    }

    /**
     * Clears target first so a repeat call is caught, then nulls every bound field and removes
     * both click listeners.
     */
    @Override
    @CallSuper
    public void unbind() {
        LocationConfigurationFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.address = null;
        target.city = null;
        target.state = null;
        target.zip = null;
        target.lat = null;
        target.lon = null;
        target.countrySpinner = null;
        target.timezoneSpinner = null;
        target.dtsCheckbox = null;
        target.fetchLocation = null;

        fetchLocationView.setOnClickListener(null);
        fetchLocationView = null;
        dtsContainerView.setOnClickListener(null);
        dtsContainerView = null;
    }
}
