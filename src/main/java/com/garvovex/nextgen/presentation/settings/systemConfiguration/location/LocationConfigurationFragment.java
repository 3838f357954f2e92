/*
 * Edits and saves the site's postal address, country, time zone offset and daylight-saving flag,
 * and fills latitude and longitude either from a device GPS fix or by geocoding the typed address.
 * setupData loads values from the local database into the views, and saved instance state may then
 * override them. Text edits (on focus loss), spinner changes, checkbox toggles and accepted GPS
 * fixes all go through startSaveTask, which waits 3 seconds before saveAction runs. saveAction
 * either rebuilds two entities, saves them locally and sends them through BackgroundService, or
 * sends a CREATEOBJECT message when no system entity exists. Permission and GPS-start events
 * arrive over the Otto bus, and GPS fixes come back through a Handler handed to GPSService.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.location;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.api.calls.GetGTimeZone;
import com.garvovex.nextgen.application.bus.BusProvider;
import com.garvovex.nextgen.application.bus.events.GPSEventsEnum;
import com.garvovex.nextgen.application.model.GTimeZone;
import com.garvovex.nextgen.application.model.sockets.ObjectListMessage;
import com.garvovex.nextgen.application.model.sockets.request.RequestObject;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.NextGenActivity;
import com.garvovex.nextgen.presentation.NextGenToast;
import com.garvovex.nextgen.presentation.modelPresentation.LocationMapper;
import com.garvovex.nextgen.presentation.settings.systemConfiguration.BaseGeneralSettingsConfigurationFragment;
import com.garvovex.nextgen.service.BackgroundService;
import com.garvovex.nextgen.service.GPSService;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class LocationConfigurationFragment extends BaseGeneralSettingsConfigurationFragment {

    private static final String TAG = LocationConfigurationFragment.class.getSimpleName();

    EditText address;
    EditText city;
    EditText state;
    EditText zip;
    /**
     * lat and lon hold display text with a "Latitude: " or "Longitude: " prefix, which
     * updateEntityParamsS strips before saving, so every place that sets these labels must use the
     * same prefixes.
     */
    TextView lat;
    TextView lon;
    Spinner countrySpinner;
    Spinner timezoneSpinner;
    CheckBox dtsCheckbox;
    Button fetchLocation;

    /**
     * The loaded system entity; null makes saveAction create a new one instead of updating.
     */
    private Entity system;

    /**
     * The pending delayed save and the Handler it was posted on; startSaveTask cancels the old
     * runnable before posting a new one, and onDetach runs it at once.
     */
    Runnable saveRunnable;
    Handler handler;

    /**
     * Last text seen by hasSettingsChanged for each field; they start null, so the first check
     * reports a change.
     */
    private String addressString;
    private String cityString;
    private String stateString;
    private String zipString;

    private String[] countries = {"United States", "Canada", "Mexico"};
    /**
     * The spinner position is the UTC offset in hours plus 12, so positions 0 to 23 cover offsets
     * -12 to +11; for example, a stored TIMZON of -5 selects position 7, "EST".
     */
    private String[] timeZones = {"FST", "SST", "TST", "AKST", "PST", "MST", "CST", "EST", "BRT", "GST", "EGT", "GMT", "DFT", "CEST", "AST", "AMT", "PKT", "BST", "CXT", "CST", "EIT", "AEST", "BST", "FJT"};

    /**
     * Lists backing the two spinner adapters; their indexes are the spinner positions used
     * throughout.
     */
    private ArrayList<String> countriesA = new ArrayList<>();
    private ArrayList<String> timeZonesA = new ArrayList<>();

    private String currentCountry;
    /**
     * Holds a spinner position, not an offset; it is boxed so the time zone listener can tell
     * whether anything has been recorded yet.
     */
    private Integer currentTZ;
    private boolean showAsDTS;

    public static LocationConfigurationFragment newInstance() {
        return new LocationConfigurationFragment();
    }

    /**
     * These keys must match the ones read in setupBundleData.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("currentCountry", currentCountry);
        outState.putInt("currentTZ", currentTZ);
        outState.putBoolean("showAsDTS", showAsDTS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_configure_location, container, false);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);

        // Views must be bound before setupInitialData attaches adapters and listeners, and the
        // adapters must exist before setupData selects items.
        ButterKnife.bind(this, view);

        // Paired with the unregister in onDestroyView.
        BusProvider.getInstance().register(this);

        setupInitialData();

        setupData();

        // Saved state is applied after the database load, so it replaces the loaded country, time
        // zone and flag.
        setupBundleData(savedInstanceState);

        initSaves();

        return view;
    }

    private void initSaves() {
        address.setOnFocusChangeListener(new MyFocusChanged());
        city.setOnFocusChangeListener(new MyFocusChanged());
        state.setOnFocusChangeListener(new MyFocusChanged());
        zip.setOnFocusChangeListener(new MyFocusChanged());
    }

    /**
     * Schedules a save only when a text field loses focus and its text differs from the cached
     * copy; hasSettingsChanged updates the cache, so leaving a field again without editing saves
     * nothing.
     */
    private class MyFocusChanged implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean b) {
            if (!b) {
                if (hasSettingsChanged()) {
                    startSaveTask();
                }
            }
        }
    }

    private void setupBundleData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            currentCountry = savedInstanceState.getString("currentCountry");
            currentTZ = savedInstanceState.getInt("currentTZ");
            showAsDTS = savedInstanceState.getBoolean("showAsDTS");
            setValues();
        }
    }

    @Override
    public void setupData() {
        system = getDB().getSystem();

        // Holds coordinates, time zone and daylight-saving flag, while system holds the postal
        // fields and country.
        Entity location = getDB().getEntity("_C10C");

        if (system != null) {
            address.setText(system.getParamString("ADDRESS"));
            city.setText(system.getParamString("CITY"));
            state.setText(system.getParamString("STATE"));
            zip.setText(system.getParamString("ZIP"));

            currentCountry = system.getParamString("COUNTRY");
        }

        String locY = location.getParamString("LOCY", "");
        lat.setText(String.format("Latitude: %s", locY));
        String locX = location.getParamString("LOCX", "");
        lon.setText(String.format("Longitude: %s", locX));

        // A missing or non-integer TIMZON falls back to offset 0, which the shift by 12 turns into
        // position 12.
        currentTZ = 0;
        try {
            currentTZ = Integer.parseInt(location.getParamString("TIMZON"));
        } catch (NumberFormatException ignore) {
        }
        currentTZ += 12;

        showAsDTS = location.getParamBool("DLSTIM");

        setValues();
    }

    /**
     * Pushes the cached values into the views; the spinner listeners compare against these same
     * values, so a selection equal to the cached value schedules no save.
     */
    private void setValues() {
        countrySpinner.setSelection(countriesA.indexOf(currentCountry));
        timezoneSpinner.setSelection(currentTZ);
        dtsCheckbox.setChecked(showAsDTS);
    }

    private void setupInitialData() {
        // Clearing first keeps a repeated call from duplicating spinner entries.
        countriesA.clear();
        for (int i = 0; i < countries.length; i++) {
            countriesA.add(countries[i]);
        }

        countrySpinner.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item, countriesA) {
        });

        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first selection, while currentCountry is null, only records the country; a
                // later, different selection also schedules a save.
                if (currentCountry == null || !currentCountry.equals(countriesA.get(position))) {
                    if (currentCountry != null) {
                        startSaveTask();
                    }

                    currentCountry = countriesA.get(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        timeZonesA.clear();
        for (int i = 0; i < timeZones.length; i++) {
            timeZonesA.add(timeZones[i]);
        }

        timezoneSpinner.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item, timeZonesA) {
        });
        timezoneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // currentTZ is normally already set by setupData, so an initial callback at the
                // same position does nothing.
                if (currentTZ == null || currentTZ != position) {
                    if (currentTZ != null) {
                        startSaveTask();
                    }
                    currentTZ = position;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    /**
     * Flips the cached flag and sets the checkbox from it, so the checkbox always mirrors
     * showAsDTS, then schedules a save.
     */
    void dtsClick() {
        showAsDTS = !showAsDTS;
        dtsCheckbox.setChecked(showAsDTS);

        startSaveTask();
    }

    /**
     * Geocodes the typed address on the calling thread and shows the first match's coordinates; it
     * returns without a lookup when address, city and state are all blank, and zip is not part of
     * the query.
     */
    private void getLocationByAddress() {
        String address = this.address.getText().toString().trim();
        String city = this.city.getText().toString().trim();
        String state = this.state.getText().toString().trim();
        if (address.isEmpty() && city.isEmpty() && state.isEmpty()) {
            return;
        }

        // The button stays disabled until the lookup ends; it is restored below on failure or in
        // GetTimeZoneAsyncTask.onPostExecute.
        fetchLocation.setText(R.string.loading);
        fetchLocation.setEnabled(false);

        Geocoder geocoder = new Geocoder(getContext(), Locale.getDefault());

        String errorMessage = "";
        String location = "";

        // Parts go from broadest to narrowest, each followed by ", ": state "Ohio", city
        // "Columbus" and address "1 Main St" give "Ohio, Columbus, 1 Main St, ".
        if (!state.isEmpty()) {
            location += state + ", ";
        }
        if (!city.isEmpty()) {
            location += city + ", ";
        }
        if (!address.isEmpty()) {
            location += address + ", ";
        }

        List<Address> addresses = null;

        // Try to obtain the address from the Geocoder service
        try {
            addresses = geocoder.getFromLocationName(location, 1);
        } catch (IOException e) {
            errorMessage = "Service not available";
            Log.d(TAG, errorMessage, e);
        }

        // An IOException leaves "Service not available" as the message; a null or empty result
        // without one becomes "Not Found".
        if (addresses == null || addresses.size() == 0) {
            if (errorMessage.isEmpty()) {
                errorMessage = "Not Found";
                Log.d(TAG, errorMessage);
            }
            NextGenToast.makeTextError(getContext(), getString(R.string.fetch_location_error, errorMessage), Toast.LENGTH_SHORT).show();
            fetchLocation.setText(R.string.fetch_long_lat);
            fetchLocation.setEnabled(true);
        } else {
            // Address found using the Geocoder.
            for (Address a : addresses) {
                String loc = "";
                for (int i = 0; i < a.getMaxAddressLineIndex(); i++) {
                    loc += " --- " + a.getAddressLine(i);
                }
                Log.d(TAG, loc);
            }

            // Only the first match is used, and its coordinates are cut to six characters:
            // 45.123456 shows as "45.123", and -122.4194 as "-122.4".
            Address a = addresses.get(0);
            String cityLat = Double.toString(a.getLatitude());
            if (cityLat.length() > 6) {
                cityLat = cityLat.substring(0, 6);
            }
            String cityLong = Double.toString(a.getLongitude());
            if (cityLong.length() > 6) {
                cityLong = cityLong.substring(0, 6);
            }

            lat.setText("Latitude: " + cityLat);
            lon.setText("Longitude: " + cityLong);

            Log.i(TAG, "Address Found");

            // Look up the time zone for the found coordinates
            new GetTimeZoneAsyncTask().execute(a.getLatitude(), a.getLongitude());
        }
    }

    /**
     * Fetches time zone data for a coordinate pair off the UI thread and selects the matching
     * spinner entry on it; doInBackground expects two arguments, latitude then longitude.
     */
    private class GetTimeZoneAsyncTask extends AsyncTask<Double, Void, GTimeZone> {

        @Override
        protected GTimeZone doInBackground(Double... location) {
            // The current time in seconds goes with the coordinates to GetGTimeZone.
            long currTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());

            GetGTimeZone gTimeZone = new GetGTimeZone(location[0], location[1], currTime);
            gTimeZone.execute();

            return gTimeZone.getResponse();
        }

        @Override
        protected void onPostExecute(GTimeZone result) {
            // Only a response with status "OK" is used; the raw offset excludes daylight saving,
            // and toHours truncates toward zero, so -18000000 ms gives -5 and position 7, while
            // +5:30 gives 5. The new selection fires the spinner listener, which schedules a save
            // if it changed.
            if (result != null && result.getStatus().equals("OK")) {
                TimeZone tzCurrent = TimeZone.getTimeZone(result.getTimeZoneId());
                long milliseconds = tzCurrent.getRawOffset();
                long hours = TimeUnit.MILLISECONDS.toHours(milliseconds);

                timezoneSpinner.setSelection((int) hours + 12);
            } else {
                NextGenToast.makeTextError(getContext(), getString(R.string.get_timezone_error), Toast.LENGTH_SHORT).show();
            }
            // The button is restored whether or not the lookup succeeded.
            fetchLocation.setText(R.string.fetch_long_lat);
            fetchLocation.setEnabled(true);
        }
    }

    /**
     * Fills latitude and longitude from the device's location: asks for the location permission,
     * whose answer comes back through onPermissionEvent, as LocationConfigurationActivity does.
     */
    void fetchLocationClick() {
        NextGenActivity activity = (NextGenActivity) getParentActivity();
        activity.permissionType = NextGenActivity.PermissionType.LOCATION;
        activity.insertPermissionsWrapper();
    }

    /**
     * Answers to the permission request from fetchLocationClick arrive here over the bus; LOCATION
     * asks the activity for a GPS fix, while CANCEL stops GPS, restores the button and tells the
     * user.
     */
    @Subscribe
    public void onPermissionEvent(NextGenActivity.PermissionType type) {
        switch (type) {
            case LOCATION:
                ((NextGenActivity) getParentActivity()).getGPSLocation();
                break;
            case CANCEL:
                stopGPS();
                fetchLocation.setText(R.string.fetch_long_lat);
                fetchLocation.setEnabled(true);
                NextGenToast.makeText(getContext(), R.string.permission_location_err, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    /**
     * Starts GPS only for GPS_START; other GPS events are ignored here.
     */
    @Subscribe
    public void onStartGPSEvent(GPSEventsEnum event) {
        if (event == GPSEventsEnum.GPS_START) {
            startGPS();
        }
    }

    /**
     * The handler is registered before the service starts so a result has somewhere to go; the
     * button stays disabled until GPSHandler or a cancel restores it.
     */
    private void startGPS() {
        GPSService.setHandler(GPSHandler);

        startService(new Intent(getContext(), GPSService.class));

        fetchLocation.setText(R.string.loading);
        fetchLocation.setEnabled(false);
    }

    /**
     * Clears the handler given to GPSService and stops the service; called on every GPS result, on
     * a permission cancel and in onDestroyView.
     */
    private void stopGPS() {
        GPSService.setHandler(null);

        getContext().stopService(new Intent(getContext(), GPSService.class));
    }

    /**
     * Overrides dispatchMessage, so every message lands here; arg1 carries the result code and obj
     * the Location. GPS is stopped first, so one message ends the lookup.
     */
    private Handler GPSHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            stopGPS();

            Location location = (Location) msg.obj;

            if (msg.arg1 == GPSService.CODE_CANCEL) {
                NextGenToast.makeText(getContext(), R.string.gps_time_err, Toast.LENGTH_SHORT).show();
                fetchLocation.setText(R.string.fetch_long_lat);
                fetchLocation.setEnabled(true);
            } else {
                // Coordinates are shown and saved only when the activity accepts the fix and the
                // code is CODE_OK; otherwise the button is just restored.
                if (((NextGenActivity) getParentActivity()).testGetedLocation(location)) {
                    if (msg.arg1 == GPSService.CODE_OK) {
                        lat.setText("Latitude: " + location.getLatitude());
                        lon.setText("Longitude: " + location.getLongitude());
                        startSaveTask();
                    }
                }
                fetchLocation.setText(R.string.fetch_long_lat);
                fetchLocation.setEnabled(true);
            }
        }
    };

    /**
     * Builds fresh entities from the current view state instead of editing the loaded ones, saves
     * each locally and sends each in its own SETPARAMLIST message; system must be non-null, which
     * saveAction checks.
     */
    private void updateLocation() {
        Entity location = new Entity("_C10C");

        updateEntityParamsS(location);

        getDB().saveEntities(Collections.singletonList(location));

        ObjectListMessage<Entity> message = new ObjectListMessage<>();

        message.setCommand("SETPARAMLIST");
        message.getObjectList().add(location);

        Intent intent = new Intent(getContext(), BackgroundService.class);
        intent.setAction("com.garvovex.nextgen.action.SEND_PARAM_UPDATE");
        intent.putExtra("com.garvovex.nextgen.extra.PARAM_LIST", message);
        startService(intent);


        // Reuses the loaded system's object name so the update targets the same object.
        Entity sys = new Entity(system.getObjectName());

        updateEntityParams(sys);

        getDB().saveEntities(Collections.singletonList(sys));

        ObjectListMessage<Entity> message2 = new ObjectListMessage<>();

        message2.setCommand("SETPARAMLIST");
        message2.getObjectList().add(sys);

        Intent intent2 = new Intent(getContext(), BackgroundService.class);
        intent2.setAction("com.garvovex.nextgen.action.SEND_PARAM_UPDATE");
        intent2.putExtra("com.garvovex.nextgen.extra.PARAM_LIST", message2);
        startService(intent2);
    }

    /**
     * Calls hasSettingsChanged only to refresh the cached strings from the fields, ignoring its
     * result; TIMZON is the position minus 12, so position 7 stores -5.
     */
    private void updateEntityParams(Entity sys) {
        hasSettingsChanged();
        sys.setParam("ADDRESS", addressString);
        sys.setParam("CITY", cityString);
        sys.setParam("STATE", stateString);
        sys.setParam("ZIP", zipString);
        sys.setParam("COUNTRY", countries[countrySpinner.getSelectedItemPosition()]);
        sys.setParam("TIMZON", timezoneSpinner.getSelectedItemPosition() - 12);
    }

    /**
     * Coordinates are read back from the labels by removing their prefixes, so a label holding
     * only its prefix stores an empty string.
     */
    private void updateEntityParamsS(Entity sys) {
        sys.setParam("LOCX", lon.getText().toString().replace("Longitude: ", ""));
        sys.setParam("LOCY", lat.getText().toString().replace("Latitude: ", ""));
        sys.setParam("TIMZON", timezoneSpinner.getSelectedItemPosition() - 12);
        sys.setParam("DLSTIM", dtsCheckbox.isChecked());
    }

    /**
     * Sends a parameter request built by LocationMapper for the system object through
     * BackgroundService after each update.
     */
    private void requestParams() {
        ObjectListMessage<RequestObject> message = LocationMapper.createRequestParamMessage(system.getObjectName());

        Intent intent = new Intent(getContext(), BackgroundService.class);
        intent.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", message);
        intent.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
        startService(intent);
    }

    /**
     * Used when no system entity was loaded: builds a SYSTEM entity from the fields and sends it
     * as CREATEOBJECT without saving it locally; assigning system makes later saves take the
     * update path.
     */
    private void createLocation() {
        system = new Entity();
        system.setObjectType("SYSTEM");
        updateEntityParams(system);

        ObjectListMessage<Entity> message = new ObjectListMessage<>();

        message.setCommand("CREATEOBJECT");
        message.getObjectList().add(system);

        Intent intent = new Intent(getContext(), BackgroundService.class);
        intent.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
        intent.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", message);
        startService(intent);
    }

    /**
     * Checks every field, even after one has changed, and updates each cached copy as it goes, so
     * a second call with the same text returns false.
     */
    private boolean hasSettingsChanged() {
        boolean changed = false;

        String address = this.address.getText().toString();
        if (!address.equals(addressString)) {
            addressString = address;
            changed = true;
        }

        String city = this.city.getText().toString();
        if (!city.equals(cityString)) {
            cityString = city;
            changed = true;
        }

        String state = this.state.getText().toString();
        if (!state.equals(stateString)) {
            stateString = state;
            changed = true;
        }

        String zip = this.zip.getText().toString();
        if (!zip.equals(zipString)) {
            zipString = zip;
            changed = true;
        }

        return changed;
    }

    /**
     * Each call cancels any pending save and posts a fresh one 3000 ms out, so a burst of changes
     * within 3 seconds produces a single save.
     */
    private void startSaveTask() {
        if (handler != null && saveRunnable != null)
            handler.removeCallbacks(saveRunnable);

        handler = new Handler();
        saveRunnable = new SaveRunnable();
        handler.postDelayed(saveRunnable, 3000);
    }

    /**
     * Clears saveRunnable only while it is still the current one, so onDetach does not rerun a
     * save that has already fired.
     */
    private class SaveRunnable implements Runnable {
        @Override
        public void run() {
            if (saveRunnable == this)
                saveRunnable = null;
            saveAction();
        }
    }

    /**
     * Checks address, city, state and zip in that order; the first one that is blank after
     * trimming gets focus and an error, and nothing is saved.
     */
    private void saveAction() {
        if (TextUtils.isEmpty(address.getText().toString().trim())) {
            address.requestFocus();
            address.setError(getString(R.string.login_error_field_required));
            return;
        }
        if (TextUtils.isEmpty(city.getText().toString().trim())) {
            city.requestFocus();
            city.setError(getString(R.string.login_error_field_required));
            return;
        }
        if (TextUtils.isEmpty(state.getText().toString().trim())) {
            state.requestFocus();
            state.setError(getString(R.string.login_error_field_required));
            return;
        }
        if (TextUtils.isEmpty(zip.getText().toString().trim())) {
            zip.requestFocus();
            zip.setError(getString(R.string.login_error_field_required));
            return;
        }

        if (system != null) {
            updateLocation();
            requestParams();
        } else {
            createLocation();
        }
    }

    /**
     * Requests the parameters of a fixed object id; this is the refresh action.
     */
    private void requestParamList() {
        ObjectListMessage<RequestObject> message = LocationMapper.createRequestParamMessage("_5451");

        Intent intent = new Intent(getParentActivity(), BackgroundService.class);
        intent.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", message);
        intent.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
        startService(intent);
    }

    @Override
    public void refreshData() {
        requestParamList();
    }

    /**
     * Unregisters from the bus and stops any running GPS lookup so neither calls back into this
     * fragment after its views are gone.
     */
    @Override
    public void onDestroyView() {
        BusProvider.getInstance().unregister(this);
        stopGPS();
        super.onDestroyView();
    }

    /**
     * Runs a pending delayed save at once instead of dropping it; run() also clears saveRunnable.
     */
    @Override
    public void onDetach() {
        if (handler != null && saveRunnable != null) {
            handler.removeCallbacks(saveRunnable);
            saveRunnable.run();
        }
        super.onDetach();
    }
}
