/*
 * Builds the home screen list of pool entities from the local database and keeps that list and two
 * header lines (system time and air temperature) up to date. On the first resume, populateList
 * loads each entity group into HomeAdapter. After that, onNotifyListEvent only marks bucket types
 * as changed and sets updateUI, and a Timer started in onResume and stopped in onPause applies
 * those changes on the UI thread every two seconds. The "_5451" entity also drives the
 * firmware-update dialog, the OTA progress icon and a forced logoff in service mode. Weather is
 * requested through BackgroundService, and the button appears once both the forecast event and the
 * current-conditions event have arrived.
 */
package com.garvovex.nextgen.presentation.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.bus.BusProvider;
import com.garvovex.nextgen.application.bus.events.GetWeatherCurrentEvent;
import com.garvovex.nextgen.application.bus.events.GetWeatherEvent;
import com.garvovex.nextgen.application.bus.events.NotifyListEvent;
import com.garvovex.nextgen.application.model.AccountDetails;
import com.garvovex.nextgen.application.model.CurrentConditions;
import com.garvovex.nextgen.application.model.sockets.ObjectListMessage;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.NextGenListFragment;
import com.garvovex.nextgen.presentation.adapter.EntityBucket;
import com.garvovex.nextgen.presentation.adapter.EntityBucketType;
import com.garvovex.nextgen.presentation.adapter.HomeAdapter;
import com.garvovex.nextgen.presentation.login.AutoLogin;
import com.garvovex.nextgen.service.BackgroundService;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

public class HomeFragment extends NextGenListFragment {

    private HomeAdapter adapter = null;
    /**
     * Starts as the no-op sDummyCallbacks and returns to it on detach, so onListItemClick never
     * needs a null check.
     */
    private Callbacks mCallbacks = sDummyCallbacks;
    /**
     * Set once the weather intents are sent and never cleared, so each fragment instance asks for
     * weather at most once.
     */
    private Boolean weatherRequest = false;

    private View rootView;

    /**
     * Forecast and current conditions arrive as separate events; each handler stores its half, and
     * the button is shown only when both are present.
     */
    private GetWeatherEvent weatherEvent;
    private CurrentConditions currentConditions;
    /**
     * False until the first onResume has run populateList; later resumes only flag a refresh
     * instead of adding the rows again.
     */
    private boolean addedAllRows = false;

    // OTA Dialog
    AlertDialog.Builder builder = null;
    /**
     * Built once in onCreateView; showUpdateDialog replaces its message and shows or cancels it,
     * and its buttons answer through update5451.
     */
    AlertDialog alertDialog;

    // UI refresh timer
    private Timer uiUpdateTimer;
    private TimerTask uiUpdateTimerTask;
    /**
     * Written by the bus handler and onResume, then read and cleared by the timer task on the UI
     * thread; true means buckets were marked and the list needs notifyDataSetChanged.
     */
    private boolean updateUI = false;

    // Counts processed notify entities; not otherwise used.
    private int notifyListEventCount = 0;
    private TextView textView_current_time;
    private TextView textView_air_temperature;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter starts empty; rows are added later in onResume through populateList.
        adapter = new HomeAdapter(getActivity(), new LinkedList<EntityBucket>(), getFragmentManager());
        setListAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        // With a saved state, the weather button is restored at once through the activity; on a
        // fresh view its frame stays hidden until both weather events arrive.
        if (savedInstanceState != null) {
            ((HomeActivity)getActivity()).showWeatherButton(rootView);
        } else {
            LinearLayout frameWeatherButton = (LinearLayout)rootView.findViewById(R.id.frameWeatherAction);
            frameWeatherButton.setVisibility(View.GONE);
        }
        textView_current_time = (TextView)rootView.findViewById(R.id.textView_current_time);
        textView_air_temperature = (TextView)rootView.findViewById(R.id.textView_air_temperature);

        // Add Firmware Update Dialog.
        builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Firmware Update")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        update5451("YES");
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        update5451("NO");
                    }
                })
                .setIcon(R.drawable.ic_info);
        alertDialog = builder.create();

        // Runs the update-dialog and service-mode checks against whatever "_5451" entity is
        // already stored, before any bus event arrives.
        checkOTAandServiceMode(getDB().getEntity("_5451"));
        return rootView;
    }
    /**
     * Shows the system time from the "_C10C" entity's MIN and DAY params, each a comma-separated
     * triple of hour,minute,second and month,date,two-digit year. Example: MIN "14,5,9" with DAY
     * "3,7,24" sets month index 2 (Calendar months are zero-based), date 7, year 2024 and
     * 14:05:09, printed as "2:05PM" when CLK24A is "AMPM" and as "14:05" otherwise. Any parse or
     * index failure is caught and the old text stays.
     */
    public void addTimeHeader() {
        Entity systemTime = getDB().getEntity("_C10C");
        if(systemTime == null) {
            textView_current_time.setText("");
            return;
        }
        try {
            String min = systemTime.getParamString("MIN");
            String day = systemTime.getParamString("DAY");
            String time = systemTime.getParamString("CLK24A");
            SimpleDateFormat dateFmt = new SimpleDateFormat("EEE, MMMM d  h:mma", Locale.US);
            // Any CLK24A value other than "AMPM" selects the 24-hour pattern.
            if(!time.equals("AMPM")){
                dateFmt = new SimpleDateFormat("EEE, MMMM d  H:mm", Locale.US);
            }

            // Null or empty params leave the current text unchanged; only a missing entity clears
            // it.
            if(min == null || day==null){
                return;
            }

            if(min.equals("") || day.equals("")){
                return;
            }
            String[] minArray = min.split(",");
            String[] dayArray = day.split(",");

            String month = dayArray[0];
            String date = dayArray[1];
            String year = dayArray[2];

            String hour = minArray[0];
            String mins = minArray[1];
            String secs = minArray[2];

            //If dateFmt is set to 24 hr the time will show
            //in 24 hr otherwise it will show in am/pm

            Calendar c = Calendar.getInstance();
            c.set(Calendar.MONTH, Integer.parseInt(month) - 1);
            // The two-digit year gets "20" in front before parsing.
            c.set(Calendar.YEAR, Integer.parseInt("20"+year));
            c.set(Calendar.DATE, Integer.parseInt(date));
            c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
            c.set(Calendar.MINUTE, Integer.parseInt(mins));
            c.set(Calendar.SECOND, Integer.parseInt(secs));
            String dateString = dateFmt.format(c.getTime());

            textView_current_time.setText(dateString);
        } catch (Exception exp) {
            // Missing or malformed time data: keep the current text
        }
    }
    /**
     * Shows the air sensor's PROBE reading with a unit chosen by the "_5451" MODE param: METRIC
     * adds °C, ENGLISH adds °F, and any other mode leaves the text as it was. A missing sensor or
     * param throws, and the handler clears the text.
     */
    public void addTempHeader() {
        Entity system = getDB().getEntity("_5451");
        if(system == null) {
            textView_air_temperature.setText("");
            return;
        }
        try {
            Entity air = getDB().getSensorAir();
            String mode = system.getParamString("MODE");
            if(mode.equals("METRIC")) {
                textView_air_temperature.setText(String.valueOf(air.getParams().get("PROBE") + "\u00B0" + "C"));
            } else if (mode.equals("ENGLISH")) {
                textView_air_temperature.setText(String.valueOf(air.getParams().get("PROBE") + "\u00B0" + "F"));
            }
        } catch (Exception exp) {
            // Missing or malformed sensor data: make the temp empty
            textView_air_temperature.setText("");
        }
    }
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Passes the clicked bucket together with the full bucket list to the host activity.
        EntityBucket entityBucket = adapter.getItem(position);

        mCallbacks.onItemSelected(entityBucket, adapter.getAllBuckets());
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            BusProvider.getInstance().register(this);
            BusProvider.getUInstance().register(this);
        } catch (Exception exp) {}

        // The first resume fills the list. Later resumes set updateUI so the timer re-marks all
        // six bucket types and redraws, which picks up changes made while unregistered from the
        // buses.
        if(addedAllRows != true) {
            populateList();
            addedAllRows = true;
        } else {
            updateUI = true;
        }
        // Rechecks the firmware progress state five seconds after resuming.
        checkOtaUpdate();
        startUIUpdateTimer();
    }

    /**
     * Creates a new Timer on each resume; the first run comes after one second, then every two
     * seconds. The task runs on the timer's own thread, so it posts to the UI thread before
     * touching the adapter. Because the work is gated by updateUI, a burst of notify events leads
     * to at most one notifyDataSetChanged per tick.
     */
    private void startUIUpdateTimer()
    {
        uiUpdateTimer = new Timer();

        //initialize the TimerTask's job
        uiUpdateTimerTask = new TimerTask()
        {
            public void run()
            {
                mActivity.runOnUiThread(() -> {
                    if(updateUI){
                        getAdapter().addUpdatedEntityType(EntityBucketType.BODY);
                        getAdapter().addUpdatedEntityType(EntityBucketType.FEATURES);
                        getAdapter().addUpdatedEntityType(EntityBucketType.LIGHTS);
                        getAdapter().addUpdatedEntityType(EntityBucketType.CHEMISTRY);
                        getAdapter().addUpdatedEntityType(EntityBucketType.PUMPS);
                        getAdapter().addUpdatedEntityType(EntityBucketType.SCHEDULES);
                        getAdapter().notifyDataSetChanged();
                        updateUI = false;
                    }
                });
            }
        };
        uiUpdateTimer.schedule(uiUpdateTimerTask, 1000, 2000);

    }
    /**
     * Cancels both the task and the timer thread; a cancelled Timer cannot be reused, so
     * startUIUpdateTimer builds a new pair on the next resume.
     */
    private void stopUIUpdateTimer() {
        if (uiUpdateTimer != null) {
            uiUpdateTimerTask.cancel();
            uiUpdateTimer.cancel();
            uiUpdateTimer.purge();
        }
    }
    @Override
    public void onPause() {
        try {
            BusProvider.getInstance().unregister(this);
            BusProvider.getUInstance().unregister(this);
        } catch (Exception exp) {}
        // Stops the timer before super.onPause so no refresh runs while the fragment is paused.
        stopUIUpdateTimer();

        super.onPause();
    }

    public HomeAdapter getAdapter()
    {
        return adapter;
    }
    /**
     * Called from onResume on the first resume. Each add method reads one group from the database
     * and appends it to the adapter, skipping null lists; the weather request and both headers
     * follow.
     */
    public void populateList()
    {
        addSensorAir();
        addBodies();
        addFeatures();
        addLights();
        addChemistry();
        addPumps();
        addSchedules();
        addWeather();
        addTimeHeader();
        addTempHeader();
    }

    /**
     * Requests weather only when the "_5451" entity has a non-empty ZIP, the activity does not
     * already hold valid weather, and no request was sent before. Two service intents go out, one
     * for the forecast and one for current conditions. Each carries the ZIP and the account token,
     * or an empty token when there is no account.
     */
    private void addWeather() {
        Entity system = getDB().getEntity("_5451");
        if ((system != null) && !system.getParamString("ZIP", "").isEmpty()) {
            if (!((HomeActivity) getParentActivity()).weatherValid) {
                if (!weatherRequest) {
                    weatherRequest = true;
                    // get the weather in a background service
                    Intent i = new Intent(this.getContext(), BackgroundService.class);
                    i.setAction("com.garvovex.nextgen.action.GET_WEATHER");
                    i.putExtra("ZIP", getDB().getEntity("_5451").getParamString("ZIP"));
                    AccountDetails accountDetails = getAccount();
                    if (accountDetails != null) {
                        i.putExtra("com.garvovex.nextgen.extra.TOKEN", getAccount().getToken());
                    } else {
                        Timber.d("No account details.. in local mode?");
                        i.putExtra("com.garvovex.nextgen.extra.TOKEN", "");
                    }
                    startService(i);

                    i = new Intent(this.getContext(), BackgroundService.class);
                    i.setAction("com.garvovex.nextgen.action.GET_WEATHER_CURRENT_CONDITIONS");
                    i.putExtra("ZIP", getDB().getEntity("_5451").getParamString("ZIP"));
                    if (accountDetails != null) {
                        i.putExtra("com.garvovex.nextgen.extra.TOKEN", getAccount().getToken());
                    } else {
                        Timber.d("No account details.. in local mode?");
                        i.putExtra("com.garvovex.nextgen.extra.TOKEN", "");
                    }
                    startService(i);
                }
            }
        }
    }
    /**
     * May be called off the UI thread, so header updates are posted to it. Sensor, "_5451",
     * "_C10C" and REMOTE entities update headers or state and skip the list refresh. BODY/HEATER,
     * CHEM, SCHED, CIRCUIT and PUMP/PMPCIRC entities mark their buckets, and every other entity,
     * matched or not, sets updateUI. An exception silently stops processing of the remaining
     * entities.
     */
    @Subscribe
    public void onNotifyListEvent(NotifyListEvent event)
    {
        try {
            for (Entity entity : event.entities) {
                notifyListEventCount++;
                // A SENSE entity re-adds the air sensor to the adapter and refreshes the
                // temperature header.
                if (entity.getObjectType().equals("SENSE")) {
                    addSensorAir();
                    mActivity.runOnUiThread(() -> addTempHeader());
                    continue;
                } else if (entity.getObjectName().equals("_5451")) {
                    checkOTAandServiceMode(entity);
                    mActivity.runOnUiThread(() -> {
                        addTempHeader();
                    });
                    continue;
                } else if (entity.getObjectName().equals("_C10C")) {
                        mActivity.runOnUiThread(() -> {
                            addTimeHeader();
                        });
                    continue;
                } else if (entity.getObjectType().equals("REMOTE")) {
                    // A REMOTE entity only hides the activity's progress indicator.
                    mActivity.runOnUiThread(() -> {
                        HomeActivity homeActivity = (HomeActivity)mActivity;
                        homeActivity.hideProgress();
                    });
                    continue;
                } else if (entity.getObjectType().equals("BODY") || entity.getObjectType().equals("HEATER")) {
                    getAdapter().addUpdatedEntityType(EntityBucketType.BODY);
                } else if (entity.getObjectType().equals("CHEM")) {
                    getAdapter().addUpdatedEntityType(EntityBucketType.CHEMISTRY);
                } else if (entity.getObjectType().equals("SCHED")) {
                    getAdapter().addUpdatedEntityType(EntityBucketType.SCHEDULES);
                } else if (entity.getObjectType().equals("CIRCUIT")) {
                    // A circuit can belong to either lights or features, so both buckets are
                    // marked.
                    getAdapter().addUpdatedEntityType(EntityBucketType.LIGHTS);
                    getAdapter().addUpdatedEntityType(EntityBucketType.FEATURES);
                } else if (entity.getObjectType().equals("PUMP") || entity.getObjectType().equals("PMPCIRC")) {
                    getAdapter().addUpdatedEntityType(EntityBucketType.PUMPS);
                }
                updateUI = true;
            }
        } catch (Exception exp){

        }

    }

    /**
     * Null is expected before the system object is loaded. An UPDATE param of "PROGRES", in any
     * case, shows the toolbar progress icon; any other UPDATE value goes to showUpdateDialog on
     * the UI thread. An IN param may cancel the dialog. A SERVICE value of MANUAL or TIMOUT
     * (default AUTO) blocks auto login and auto connect for the session and logs off.
     */
    private void checkOTAandServiceMode(Entity system) {
        if (system == null) {
            return; // no system object yet
        }
        String serviceMode = system.getParamString("SERVICE", "AUTO");
        if(system.getParam("UPDATE") != null){
            if(system.getParamString("UPDATE",  "").equalsIgnoreCase("PROGRES")){
                showOtaProgressIcon();
            } else{
                mActivity.runOnUiThread(() -> {
                    showUpdateDialog(system);
                });
            }
        }

        if(system.getParam("IN") != null){
            FWInstallDialog(system);
        }

        if (serviceMode.equals("MANUAL") || serviceMode.equals("TIMOUT")) {
            AutoLogin.DO_NOT_AUTO_LOGIN_AGAIN_IN_THIS_SESSION = true;
            AutoLogin.DO_NOT_AUTO_CONNECT_AGAIN_IN_THIS_SESSION = true;
            ((HomeActivity) getActivity()).handleLogoff("Service Mode On!!  Logged off.");
        }
    }

    /**
     * Returns quietly when the fragment is detached or when the toolbar menu or item is missing;
     * the visibility change is posted to the UI thread because callers may run elsewhere.
     */
    private void showOtaProgressIcon() {
        HomeActivity homeActivity = (HomeActivity)getActivity();
        if (homeActivity == null) {
            return; // fragment is no longer attached
        }
        if(homeActivity.toolbarMenu != null){
            MenuItem FWProgress = homeActivity.toolbarMenu.findItem(R.id.action_ota_progess);
            if(FWProgress != null) {
                homeActivity.runOnUiThread(() -> {
                    FWProgress.setVisible(true);
                });
            }
        }
    }

    /**
     * Called only when an IN param exists; a value of "NO" cancels the update dialog and other
     * values leave it alone.
     */
    public void FWInstallDialog(Entity system) {
        String showInstallMessage = system.getParamString("IN", "NO");
        if (showInstallMessage.equals("NO")) {
            alertDialog.cancel();
        }
    }

    /**
     * UPDATE is colon-separated, with the version in the second field. For example, "YES:2.1" sets
     * a message naming version 2.1 and shows the dialog; a value containing "NO" but not "YES"
     * cancels it; a value without a colon is ignored. The builder gets the same message too.
     */
    public void showUpdateDialog(Entity system) {
        String updateMessage = system.getParamString("UPDATE", "");
        String[] splitMessage = updateMessage.split(":");
        if(splitMessage.length >= 2) {
            String version = splitMessage[1];
            StringBuilder defaultResponse = new StringBuilder();
            defaultResponse.append("New Version : " + version + " Available.");
            defaultResponse.append("Do you want to Update the Firmware?");
            builder.setMessage(defaultResponse);
            alertDialog.setMessage(defaultResponse);
            if (updateMessage.contains("YES")) {
                alertDialog.show();
            } else if (updateMessage.contains("NO")) {
                alertDialog.cancel();
            }
        }
    }

    /**
     * Sends the user's answer back as the IN param of the system object, wrapped in a SETPARAMLIST
     * message that BackgroundService receives through its SEND_PARAM_UPDATE action.
     */
    public void update5451(String response) {
        String systemName = getDB().getSystem().getObjectName();
        Entity entity = new Entity(systemName);
        entity.setParam("IN", response);

        ObjectListMessage paramListMessage = new ObjectListMessage();
        paramListMessage.setCommand("SETPARAMLIST");
        paramListMessage.getObjectList().add(entity);
        Intent i = new Intent(this.getContext(), BackgroundService.class);
        i.setAction("com.garvovex.nextgen.action.SEND_PARAM_UPDATE");
        i.putExtra("com.garvovex.nextgen.extra.PARAM_LIST", paramListMessage);
        this.getContext().startService(i);
    }

    private void checkOtaUpdate() {

        // One-shot check: because the interval equals the total time, onTick does nothing useful,
        // and after five seconds onFinish shows the progress icon if UPDATE is still "PROGRES". A
        // missing system entity throws, and the exception is ignored.
        new CountDownTimer(5000, 5000){

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                try {
                    Entity fwUpdate = getDB().getSystem();
                    if(fwUpdate.getParamString("UPDATE",  "").equalsIgnoreCase("PROGRES")){
                        showOtaProgressIcon();
                    }
                } catch (Exception exp) {}
            }
        }.start();
    }

    public void addSensorAir() {
        Entity sensorAir = getDB().getSensorAir();
        if(sensorAir != null) {
            getAdapter().add(sensorAir);
        }
    }

    /**
     * Adds every body, then for each body adds its related entities from getRelatedBodyData as
     * misc entries.
     */
    public void addBodies()
    {
        List<Entity> bodies = getDB().getAllBodies();
        if(bodies != null)
        {
            getAdapter().addAll(bodies);
            addMiscBodyData(bodies);
        }
    }

    public void addMiscBodyData(List<Entity> bodies) {

        for(Entity entity:bodies) {
           addMiscBodyData(entity);
        }
    }

    public void addMiscBodyData(Entity body) {
        List<Entity> relatedEntities = getDB().getRelatedBodyData(body);
        for(Entity realatedEntity:relatedEntities) {
            getAdapter().addMiscEntity(realatedEntity);
        }
    }

    public void addFeatures()
    {
        List<Entity> features = getDB().getAllFeatures();
        if(features != null)
        {
            getAdapter().addAll(features);
        }
    }

    public void addPumps()
    {
        List<Entity> pumps = getDB().getAllPumps();
        if(pumps != null)
        {
            getAdapter().addAll(pumps);
        }
    }

    public void addLights()
    {
        List<Entity> lights = getDB().getAllLights();
        if(lights != null)
        {
            getAdapter().addAll(lights);
        }
    }

    public void addChemistry()
    {
        List<Entity> chem = getDB().getAllChemistry();
        if(chem != null)
        {
            getAdapter().addAll(chem);
        }
    }

    public void addSchedules()
    {
        List<Entity> schedules = getDB().getAllSchedules();
        if(schedules != null)
        {
            getAdapter().addAll(schedules);
        }
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks!!!!!!!");
        }
        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Resetting to the dummy stops clicks after detach from reaching the old activity.
        mCallbacks = sDummyCallbacks;
    }
    // Forecast results; the weather button is shown once current conditions are known too
    @Subscribe
    public void weatherEventAvailable(GetWeatherEvent weatherEvent) {
        // Ignores events whose request is still running. The button is shown here only if current
        // conditions already arrived; otherwise the current-conditions handler shows it.
        if (weatherEvent == null) {
            Timber.d("GetWeatherEvent is null");
        } else if(!weatherEvent.isRunning()) {
            this.weatherEvent = weatherEvent;
            if ((currentConditions != null) && (this.weatherEvent.getForecasts() != null)) {
                try {
                    ((HomeActivity)getActivity()).showWeatherButton(this.weatherEvent.getForecasts(),
                    currentConditions, rootView);
                } catch (Exception exp) {
                    // view must be gone
                }
            }
        }
    }

    /**
     * Stores current conditions from the finished event and shows the weather button if a forecast
     * is already stored, so the button appears after whichever of the two events comes second.
     * Exceptions from a detached activity or a gone view are swallowed.
     */
    @Subscribe
    public void weatherEventAvailable(GetWeatherCurrentEvent weatherCurrentEvent) {
        if (weatherCurrentEvent == null) {
            Timber.d("GetWeatherCurrentEvent is null");
        } else if(!weatherCurrentEvent.isRunning()) {
            currentConditions = weatherCurrentEvent.getWeatherCurrent()
                    .getCurrentConditionsObject().getCurrentConditions();
            if ((currentConditions != null) && (weatherEvent != null) && (weatherEvent.getForecasts() != null)) {
                try {
                    ((HomeActivity) getActivity()).showWeatherButton(weatherEvent.getForecasts(),
                            currentConditions, rootView);
                } catch (Exception exp) {
                    // view must be gone
                }
            }
        }
    }

    /**
     * A callback interfaces that all activities containing this fragment must
     * implement.
     */
    public interface Callbacks {
        void onItemSelected(EntityBucket entityBucket, List<EntityBucket> buckets);
    }

    /**
     * A dummy implementation of the {@link Callbacks} interface that does
     * nothing. Used only when this fragment is not attached to an activity.
     */
    private static Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onItemSelected(EntityBucket entityBucket, List<EntityBucket> buckets) {
        }
    };
}
