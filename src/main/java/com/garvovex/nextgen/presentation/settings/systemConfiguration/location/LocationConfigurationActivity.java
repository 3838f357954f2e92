/*
 * Edits a system's address together with the "_C10C" entity's coordinates, time zone and
 * daylight-saving flag. onCreate binds the views, registers with the event bus and fills both
 * spinners before setupBundleData selects entries from the stored entities. Saving checks the four
 * text fields, then writes and sends both entities through BackgroundService and asks for the
 * system's params again. When the system entity is absent it sends a create message instead. The
 * GPS button runs GPSService, which reports back through GPSHandler. The bus registration made in
 * onCreate is undone in onDestroy, which also stops the GPS service.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.location;

import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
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
import com.garvovex.nextgen.application.bus.BusProvider;
import com.garvovex.nextgen.application.bus.events.GPSEventsEnum;
import com.garvovex.nextgen.application.model.sockets.ObjectListMessage;
import com.garvovex.nextgen.application.model.sockets.request.RequestObject;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.NextGenActivity;
import com.garvovex.nextgen.presentation.NextGenToast;
import com.garvovex.nextgen.presentation.modelPresentation.LocationMapper;
import com.garvovex.nextgen.service.BackgroundService;
import com.garvovex.nextgen.service.GPSService;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;

public class LocationConfigurationActivity extends NextGenActivity {

    /**
     * Key under which the caller passes the system Entity as a Serializable extra. Without it,
     * setupBundleData shows a toast and closes the screen.
     */
    public static final String EXTRA_ENTITY = "extra_entity";

    EditText address;
    EditText city;
    EditText state;
    EditText zip;
    TextView lat;
    TextView lon;
    Spinner countrySpinner;
    Spinner timezoneSpinner;
    CheckBox dtsCheckbox;
    Button fetchLocation;

    /**
     * Spinner positions follow this order, and the saved COUNTRY value is the entry at the
     * selected position.
     */
    private String[] countries = {"United States", "Canada", "Mexico"};
    /**
     * Indexed by offset plus 12, so position 7 stands for -5. This is the same layout that
     * LocationAdapterBinder uses for its labels.
     */
    private String[] timeZones = {"FST", "SST", "TST", "AKST", "PST", "MST", "CST", "EST", "BRT", "GST", "EGT", "GMT", "DFT", "CEST", "AST", "AMT", "PKT", "BST", "CXT", "CST", "EIT", "AEST", "BST", "FJT"};
    private String currentCountry;
    /**
     * Holds the spinner position, not the offset.
     */
    private Integer currentTZ;
    private boolean showAsDTS;
    private ArrayList<String> countriesA = new ArrayList<String>();
    private ArrayList<String> timeZonesA = new ArrayList<String>();
    /**
     * Set from the intent extra. Its object name addresses the update and the follow-up param
     * request.
     */
    private Entity system;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Written under the same keys that setupBundleData reads back.
        outState.putString("currentCountry", currentCountry);
        outState.putInt("currentTZ", currentTZ);
        outState.putBoolean("showAsDTS", showAsDTS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_location_configuration);
        // Must run before setupInitialData, which uses the spinner fields this call assigns.
        ButterKnife.bind(this);
        BusProvider.getInstance().register(this);

        setupToolbar();
        // Runs before setupBundleData because setSelection and indexOf need the adapters and
        // countriesA to be filled first.
        setupInitialData();
        setupBundleData(savedInstanceState);
    }

    private void setupToolbar() {
        Toolbar myToolbar = (Toolbar) findViewById(R.id.tool_bar);
        myToolbar.setTitle(getString(R.string.location_configuration));
        myToolbar.setTitleTextColor(getResources().getColor(R.color.connection_remote));
        setSupportActionBar(myToolbar);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_entity_configuration, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem obj) {
        int id = obj.getItemId();
        // Only the save item is handled here; every other item goes to the superclass.
        if (id != R.id.action_save) {
            return super.onOptionsItemSelected(obj);
        }
        // Returns true even when validation fails. In that case the screen stays open and shows
        // the error.
        validateData();
        return true;
    }

    private void validateData() {
        // The fields are checked in order. The first one that is empty after trimming gets focus
        // and an error, and the method returns without saving, so text made only of spaces counts
        // as empty.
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
        // An existing system gets both entities updated and a params request; without one, only a
        // create message is sent.
        if(system != null) {
            updateLocation();
            requestParams();
        }else{
            createLocation();
        }
        // Closes the screen right after queuing the service intents; the sending itself happens in
        // BackgroundService.
        finish();
    }

    /**
     * Toggles from showAsDTS rather than from the checkbox state, so both must agree.
     * setupBundleData sets them together.
     */
    void dtsClick() {
        showAsDTS = !showAsDTS;
        dtsCheckbox.setChecked(showAsDTS);
    }

    void fetchLocationClick() {
        // On SDK 23 and above this goes through the permission path, and GPS starts from the
        // LOCATION case of onPermissionEvent.
        if(android.os.Build.VERSION.SDK_INT >= 23){
            permissionType = PermissionType.LOCATION;
            insertPermissionsWrapper();
        }else{
            getGPSLocation();
        }
    }

    @Subscribe
    public void onPermissionEvent(PermissionType type) {
        switch (type) {
            case LOCATION:
                getGPSLocation();
                break;
            case CANCEL:
                stopGPS();
                fetchLocation.setText(R.string.fetch_long_lat);
                fetchLocation.setEnabled(true);
                NextGenToast.makeText(getApplicationContext(), R.string.permission_location_err, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onStartGPSEvent(GPSEventsEnum gpsEvent) {
        if(gpsEvent == GPSEventsEnum.GPS_START){
            startGPS();
        }
    }

    private void startGPS(){
        // The handler is set before the service starts so that the service has somewhere to
        // report. stopGPS clears it again.
        GPSService.setHandler(GPSHandler);
        Intent gpsIntent = new Intent(this, GPSService.class);
        startService(gpsIntent);
        // The button stays disabled while a fix is awaited, so repeat taps can't start another
        // run. The handler and the CANCEL case enable it again.
        fetchLocation.setText(R.string.loading);
        fetchLocation.setEnabled(false);
    }

    private void stopGPS(){
        GPSService.setHandler(null);
        Intent gpsIntent = new Intent(this, GPSService.class);
        stopService(gpsIntent);
    }

    /**
     * Each message first stops GPS, so a single result, whether a fix or a cancel, ends the
     * session.
     */
    private Handler GPSHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            stopGPS();

            Location loc = (Location)msg.obj;

            // The cancel code shows a timeout toast and leaves the coordinates unchanged.
            if(msg.arg1 == GPSService.CODE_CANCEL){
                //GPS cancel
                NextGenToast.makeText(getApplicationContext(), R.string.gps_time_err, Toast.LENGTH_SHORT).show();
                fetchLocation.setText(R.string.fetch_long_lat);
                fetchLocation.setEnabled(true);
            }else{
                //Update lat and lon data
                if(testGetedLocation(loc) && msg.arg1 == GPSService.CODE_OK){
                    // The "Latitude: " and "Longitude: " prefixes written here are the ones
                    // updateEntityParamsS strips when saving.
                    lat.setText("Latitude: " + loc.getLatitude());
                    lon.setText("Longitude: " + loc.getLongitude());
                }
                fetchLocation.setText(R.string.fetch_long_lat);
                fetchLocation.setEnabled(true);
            }
        }
    };

    /**
     * Builds two new entities that carry only the edited params. Each is saved locally and then
     * sent as SETPARAMLIST through the SEND_PARAM_UPDATE action: first "_C10C", then the system
     * entity.
     */
    private void updateLocation() {
        // Update location entity
        Entity entity = new Entity("_C10C");
        //Saved location
        updateEntityParamsS(entity);
        // Saved locally before the send is queued.
        getDB().saveEntities(Collections.singletonList(entity));
        // Send updated location data to server
        ObjectListMessage message = new ObjectListMessage<>();
        message.setCommand("SETPARAMLIST");
        message.getObjectList().add(entity);
        Intent serviceIntent = new Intent(getApplicationContext(), BackgroundService.class);
        serviceIntent.setAction("com.garvovex.nextgen.action.SEND_PARAM_UPDATE");
        serviceIntent.putExtra("com.garvovex.nextgen.extra.PARAM_LIST", message);
        startService(serviceIntent);

        // Update system entity
        entity = new Entity(system.getObjectName());
        //Saved location
        updateEntityParams(entity);
        // The system entity gets the address fields and TIMZON, written the same way as in
        // createLocation.
        getDB().saveEntities(Collections.singletonList(entity));
        // Send updated location data to server
        message = new ObjectListMessage<>();
        message.setCommand("SETPARAMLIST");
        message.getObjectList().add(entity);
        serviceIntent = new Intent(getApplicationContext(), BackgroundService.class);
        serviceIntent.setAction("com.garvovex.nextgen.action.SEND_PARAM_UPDATE");
        serviceIntent.putExtra("com.garvovex.nextgen.extra.PARAM_LIST", message);
        startService(serviceIntent);
    }

    /**
     * Stores the selected position minus 12 as TIMZON, so position 7 becomes -5 and position 0
     * becomes -12. COUNTRY is the countries entry at the selected position.
     */
    private void updateEntityParams(Entity entity) {
        entity.setParam("ADDRESS", address.getText().toString().trim());
        entity.setParam("CITY", city.getText().toString().trim());
        entity.setParam("STATE", state.getText().toString().trim());
        entity.setParam("ZIP", zip.getText().toString().trim());
        entity.setParam("COUNTRY", countries[countrySpinner.getSelectedItemPosition()]);
        entity.setParam("TIMZON", timezoneSpinner.getSelectedItemPosition() - 12); //Timezone - Server -12/+12,
    }

    /**
     * Recovers the numbers by removing the label from the shown text. "Longitude: -80.1" becomes
     * "-80.1", and "Latitude: " with no value stores an empty string. ZIP is also written here, so
     * it lands on both entities.
     */
    private void updateEntityParamsS(Entity entity) {
        entity.setParam("LOCX", lon.getText().toString().replace("Longitude: ",""));
        entity.setParam("LOCY", lat.getText().toString().replace("Latitude: ",""));
        entity.setParam("ZIP", zip.getText().toString().trim());
        entity.setParam("TIMZON", timezoneSpinner.getSelectedItemPosition() - 12); //Timezone - Server -12/+12,
        entity.setParam("DLSTIM", dtsCheckbox.isChecked());
    }

    /**
     * The request message comes from LocationMapper and is keyed by the system's object name. It
     * is sent through the SEND_COMMAND_MESSAGE action.
     */
    private void requestParams() {
        ObjectListMessage<RequestObject> message = LocationMapper.createRequestParamMessage(system.getObjectName());
        Intent service = new Intent(this, BackgroundService.class);
        service.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", message);
        service.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
        startService(service);
    }

    /**
     * Creates a SYSTEM-type entity holding only the address fields and TIMZON, and sends it as
     * CREATEOBJECT. The "_C10C" entity is not written on this path.
     */
    private void createLocation() {
        system = new Entity();
        system.setObjectType("SYSTEM");
        updateEntityParams(system);
        ObjectListMessage message = new ObjectListMessage<>();
        message.setCommand("CREATEOBJECT");
        message.getObjectList().add(system);
        Intent serviceIntent = new Intent(getApplicationContext(), BackgroundService.class);
        serviceIntent.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
        serviceIntent.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", message);
        startService(serviceIntent);
    }

    /**
     * Returns before touching any view when the extra is missing. Saved state is read first, and
     * the fields are then set again from the two entities.
     */
    private void setupBundleData(Bundle savedInstanceState) {
        system = (Entity) getIntent().getSerializableExtra(EXTRA_ENTITY);
        if(system == null){
            Toast.makeText(this, "Error opening system", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        if (savedInstanceState != null) {
            currentCountry = savedInstanceState.getString("currentCountry");
            currentTZ = savedInstanceState.getInt("currentTZ");
            showAsDTS = savedInstanceState.getBoolean("showAsDTS");
        }
        // Location entity holding coordinates, time zone and daylight saving
        Entity locationEntity = getDB().getEntity("_C10C");
        address.setText(system.getParamString("ADDRESS"));
        city.setText(system.getParamString("CITY"));
        state.setText(system.getParamString("STATE"));
        zip.setText(system.getParamString("ZIP"));
        currentCountry = system.getParamString("COUNTRY");
        // An unknown or null country gives -1, and the spinner keeps its first entry.
        int countryIndex = countriesA.indexOf(currentCountry);
        if (countryIndex >= 0) {
            countrySpinner.setSelection(countryIndex);
        }
        //Saved screen components
        lat.setText(String.format("Latitude: %s", locationEntity.getParamString("LOCY", "")));
        lon.setText(String.format("Longitude: %s", locationEntity.getParamString("LOCX", "")));
        int timez = 0;
        try {
            // As in LocationAdapterBinder, a missing or non-numeric TIMZON leaves 0.
            timez = Integer.parseInt(locationEntity.getParamString("TIMZON"));
        } catch (NumberFormatException ignored) {

        }
        // Reverses updateEntityParams: an offset of -5 selects position 7, and 0 selects position
        // 12.
        timezoneSpinner.setSelection(timez + 12);
        showAsDTS = locationEntity.getParamBool("DLSTIM");
        dtsCheckbox.setChecked(showAsDTS);
    }

    private void setupInitialData() {
        // Cleared first so that a second call does not duplicate the entries.
        countriesA.clear();
        for (int i = 0; i < countries.length; i++) {
            countriesA.add(countries[i]);
        }
        countrySpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, countriesA) {
            @Override
            public String getItem(int position) {
                return super.getItem(position);
            }
        });
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Tracks the selection for saved state. Saving reads the spinner position
                // directly.
                currentCountry = countriesA.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        timeZonesA.clear();
        for (int i = 0; i < timeZones.length; i++) {
            timeZonesA.add(timeZones[i]);
        }
        timezoneSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, timeZonesA) {
            @Override
            public String getItem(int position) {
                return super.getItem(position);
            }

        });
        timezoneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the position, not the offset.
                currentTZ = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the handler stops the service from reporting to a destroyed screen. The
        // unregister call matches the register call in onCreate.
        stopGPS();
        BusProvider.getInstance().unregister(this);
    }
}
