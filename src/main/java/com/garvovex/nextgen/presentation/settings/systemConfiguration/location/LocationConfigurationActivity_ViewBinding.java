/*
 * Connects LocationConfigurationActivity's view fields to the views in its layout and routes
 * clicks to its handlers. The constructor looks up each required view by id, assigns it to the
 * activity's field and attaches debouncing click listeners that call fetchLocationClick and
 * dtsClick. unbind reverses all of this. It clears the fields and listeners and can run only once.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.location;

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

public class LocationConfigurationActivity_ViewBinding implements Unbinder {
  private LocationConfigurationActivity target;

  private View fetchLocationView;
  private View dtsContainerView;

  public LocationConfigurationActivity_ViewBinding(LocationConfigurationActivity target) {
    // With only the activity given, views are looked up from its window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public LocationConfigurationActivity_ViewBinding(final LocationConfigurationActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType finds the view by id and casts it to the given class. The description
    // string names the field in the error raised when the view is absent.
    target.address = Utils.findRequiredViewAsType(source, R.id.address, "field 'address'", EditText.class);
    target.city = Utils.findRequiredViewAsType(source, R.id.city, "field 'city'", EditText.class);
    target.state = Utils.findRequiredViewAsType(source, R.id.state, "field 'state'", EditText.class);
    target.zip = Utils.findRequiredViewAsType(source, R.id.zip, "field 'zip'", EditText.class);
    target.lat = Utils.findRequiredViewAsType(source, R.id.lat, "field 'lat'", TextView.class);
    target.lon = Utils.findRequiredViewAsType(source, R.id.lon, "field 'lon'", TextView.class);
    target.countrySpinner = Utils.findRequiredViewAsType(source, R.id.country_spinner, "field 'countrySpinner'", Spinner.class);
    target.timezoneSpinner = Utils.findRequiredViewAsType(source, R.id.timezone_spinner, "field 'timezoneSpinner'", Spinner.class);
    target.dtsCheckbox = Utils.findRequiredViewAsType(source, R.id.dts_checkbox, "field 'dtsCheckbox'", CheckBox.class);
    // The fetch button is both a field and a click source, so it is looked up once, cast for the
    // field and kept in fetchLocationView for unbind.
    view = Utils.findRequiredView(source, R.id.fetch_location, "field 'fetchLocation' and method 'fetchLocationClick'");
    target.fetchLocation = Utils.castView(view, R.id.fetch_location, "field 'fetchLocation'", Button.class);
    fetchLocationView = view;
    // DebouncingOnClickListener drops clicks that arrive right after one it has just handled, so
    // one tap calls fetchLocationClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fetchLocationClick();
      }
    });
    // The listener goes on the dts_container view rather than the checkbox, so a tap anywhere in
    // that container calls dtsClick. No field receives this view.
    view = Utils.findRequiredView(source, R.id.dts_container, "method 'dtsClick'");
    dtsContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dtsClick();
      }
    });
  }

  @Override
  public void unbind() {
    LocationConfigurationActivity target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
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

    // The listeners are removed so the views no longer call into the activity.
    fetchLocationView.setOnClickListener(null);
    fetchLocationView = null;
    dtsContainerView.setOnClickListener(null);
    dtsContainerView = null;
  }
}
