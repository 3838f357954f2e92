/*
 * Runs the home screen of a connected property. On creation it sets the action bar title from
 * saved preferences or a system parameter and restores any cached weather. On the first resume it
 * sends a batch of one-time data requests to BackgroundService as intents: users, permits,
 * circuits, chemistry, schedules, pump circuits, remotes and weather. Connection and notification
 * events arrive through Otto bus subscriptions, which are registered in onResume and unregistered
 * in onPause, so they are handled only while the screen is in the foreground. Back with an empty
 * back stack clears the local database, marks the socket layer as logging out, finishes the
 * activity and asks the service to close the web socket.
 */
package com.garvovex.nextgen.presentation.home;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.bus.BusProvider;
import com.garvovex.nextgen.application.bus.events.LogoffMessageEvent;
import com.garvovex.nextgen.application.bus.events.NotificationMessageEvent;
import com.garvovex.nextgen.application.bus.events.WebSocketEvent;
import com.garvovex.nextgen.application.model.AccountDetails;
import com.garvovex.nextgen.application.model.CurrentConditions;
import com.garvovex.nextgen.application.model.Forecast;
import com.garvovex.nextgen.application.model.Period;
import com.garvovex.nextgen.application.model.Weather;
import com.garvovex.nextgen.application.model.sockets.ObjectListMessage;
import com.garvovex.nextgen.application.model.sockets.request.RequestObject;
import com.garvovex.nextgen.application.model.sockets.request.RequestQuery;
import com.garvovex.nextgen.application.model.sockets.request.RequestUsers;
import com.garvovex.nextgen.data.NextGenDB;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.adapter.EntityBucket;
import com.garvovex.nextgen.presentation.adapter.EntityBucketType;
import com.garvovex.nextgen.presentation.base.BaseActivity;
import com.garvovex.nextgen.presentation.login.AutoLogin;
import com.garvovex.nextgen.presentation.settings.InstallationSettingsFragment;
import com.garvovex.nextgen.presentation.settings.InstallationSettingsTabletFragment;
import com.garvovex.nextgen.presentation.settings.schedules.SchedulesActivity;
import com.garvovex.nextgen.presentation.settings.systemConfiguration.security.Security;
import com.garvovex.nextgen.presentation.tabs.TabActivity;
import com.garvovex.nextgen.service.BackgroundService;
import com.garvovex.nextgen.service.RequestBuilder;
import com.garvovex.nextgen.service.actions.WebSocketAction;
import com.garvovex.nextgen.util.Utilities;
import com.squareup.otto.Subscribe;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class HomeActivity extends BaseActivity implements HomeFragment.Callbacks {

    /**
     * Latest current conditions passed to the three-argument showWeatherButton;
     * showWeatherForecast reads them together with weather.
     */
    private CurrentConditions currentConditions;
    /**
     * Saved to and restored from the instance-state bundle under the key "weather", so the
     * forecast survives recreation without a new fetch.
     */
    private Weather weather;
    /**
     * Built in showWeatherForecast; the weather tile's click listener shows it only when it is
     * non-null.
     */
    private WeatherFragment weatherDialog;
    /**
     * Set from the stored weather's success flag; while it is true, requestWeather returns without
     * fetching.
     */
    public Boolean weatherValid = false;
    /**
     * Read from the launching intent and cleared on the first resume, so the batch of requests in
     * onResume runs at most once per instance.
     */
    private boolean requestData = true;
    /**
     * Set when the weather intents are sent and never cleared in this class, so one instance
     * starts at most one weather fetch.
     */
    private Boolean weatherRequest = false;
    /**
     * Makes the first progress display last 10 seconds; showProgressBar clears it, so later
     * displays last 500 ms.
     */
    private Boolean isStartup = true;
    /**
     * Keeps the communication-lost dialog to one showing per outage; the "responding" notification
     * resets it.
     */
    private boolean waitLogoffDialogShownOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        postCreate();
        // The notify timer started here is stopped in disconnectFromProperty.
        getDB().startNotifyTimer();

        Intent intent = getIntent();
        // Defaults to true, so a launch without the extra still fetches everything on the first
        // resume.
        requestData = intent.getBooleanExtra("RequestData", true);

        SharedPreferences prefs = getSharedPreferences("PREFS", MODE_PRIVATE);
        if (prefs != null) {
            // Title choice: the saved last_connected_property, or the home title string if no
            // value is saved. If the saved value is empty and PROPNAME is not, PROPNAME wins; if
            // both are empty, the home title is used. Example: saved "" and PROPNAME "Backyard"
            // give the title "Backyard".
            String connectedPropertyName = prefs.getString("last_connected_property", getString(R.string.title_activity_home));
            if (getDB() != null) {
                if (getDB().getSystem() != null) {
                    String propertyName = getDB().getSystem().getParamString("PROPNAME", "");
                    if (connectedPropertyName.length() == 0 && propertyName.length() > 0) {
                        //Fall back to PROPNAME.
                        connectedPropertyName = propertyName;
                    }
                    if (connectedPropertyName.length() == 0) {
                        connectedPropertyName = getString(R.string.title_activity_home);
                    }
                }
                // The title is applied whenever the database exists, even if the system entity is
                // null; in that case the saved name is used unchanged, with no fallback.
                ActionBar ab = getSupportActionBar();
                if (ab != null) {
                    ab.setTitle(connectedPropertyName);
                }
            }
        }

        // Restoring weatherValid from the saved weather stops requestWeather from fetching again
        // after a configuration change.
        if (savedInstanceState!=null) {
            weather = (Weather) savedInstanceState.getSerializable("weather");
            if (weather!=null) {
                weatherValid = weather.getSuccess();
            }
        }
    }

    /**
     * REQUEST ROLE INFO
     *
     */
    private void requestRoleInformation() {

        // Asks, as a GETPARAMLIST command, for the listed keys of every object whose OBJTYP is
        // PERMIT. The message goes to BackgroundService under the SEND_COMMAND_MESSAGE action.
        ObjectListMessage message = new ObjectListMessage();
        message.setCommand("GETPARAMLIST");
        message.setCondition("OBJTYP=PERMIT");

        List<String> keys = new ArrayList<String>();
        keys.add("OBJNAM");
        keys.add("OBJTYP");
        keys.add("SNAME");
        keys.add("ENABLE");
        keys.add("PASSWRD");
        keys.add("SHOMNU");
        keys.add("TIMOUT");

        RequestObject object = new RequestObject();
        object.setObjectName("ALL");
        object.getKeys().addAll(keys);

        message.addToObjectList(object);

        Intent intent = new Intent(this, BackgroundService.class);
        intent.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", message);
        intent.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
        try {
            // If startService throws, the exception is swallowed and this request is simply not
            // sent; nothing retries it.
            startService(intent);
        } catch (Exception e) {
            // ignore any exception
        }
    }

    private void requestUserInformation() {

        // Returns without sending anything when Security.isLocal() is true.
        if (new Security(this).isLocal()) {
            return;
        }

        // Sent under the FETCH_USERS action with the request in the PARAM_LIST extra, not as a
        // command message.
        RequestUsers requestUsers = new RequestUsers();
        requestUsers.buildUserList("email", "asc", "all", "");
        Intent intent = new Intent(this, BackgroundService.class);
        intent.setAction("com.garvovex.nextgen.action.FETCH_USERS");
        intent.putExtra("com.garvovex.nextgen.extra.PARAM_LIST", requestUsers);
        try {
            startService(intent);
        } catch (Exception e) {
            // ignore any exception
        }
    }

    private void requestParamsChem() {
        // Same command pattern as the permit request, limited by the condition
        // OBJTYP=CHEM&SUBTYP=ICHEM.
        ObjectListMessage message = new ObjectListMessage();
        message.setCommand("GETPARAMLIST");
        message.setCondition("OBJTYP=CHEM&SUBTYP=ICHEM");

        List<String> keys = new ArrayList<>();
        keys.add("SNAME");
        keys.add("OBJNAM");
        keys.add("OBJTYP");
        keys.add("PARENT");
        keys.add("SUBTYP");
        keys.add("BODY");
        keys.add("COMUART");
        keys.add("LISTORD");
        keys.add("ALK");
        keys.add("CALC");
        keys.add("CYACID");
        keys.add("PHSET");
        keys.add("PHVAL");
        keys.add("PHTNK");
        keys.add("PHLO");
        keys.add("PHHI");
        keys.add("ORPSET");
        keys.add("ORPVAL");
        keys.add("ORPTNK");
        keys.add("ORPLO");
        keys.add("ORPHI");
        keys.add("PRIM");
        keys.add("SINDEX");
        keys.add("SEC");
        keys.add("TIMOUT");
        keys.add("SUPER");
        keys.add("SALT");
        keys.add("QUALTY");
        keys.add("CHLOR");
        keys.add("BODY");

        RequestObject object = new RequestObject();
        object.setObjectName("ALL");
        object.getKeys().addAll(keys);

        message.addToObjectList(object);

        Intent intent = new Intent(this, BackgroundService.class);
        intent.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", message);
        intent.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
        try {
            startService(intent);
        } catch (Exception e) {
            // ignore any exception
        }

    }

    private void requestPumpAffects() {
        // Same command pattern, asking for every OBJTYP=PMPCIRC object with its circuit, speed and
        // boost keys.
        ObjectListMessage message = new ObjectListMessage();
        message.setCommand("GETPARAMLIST");
        message.setCondition("OBJTYP=PMPCIRC");

        List<String> keys = new ArrayList<>();
        keys.add("OBJNAM");
        keys.add("OBJTYP");
        keys.add("PARENT");
        keys.add("STATIC");
        keys.add("LISTORD");
        keys.add("CIRCUIT");
        keys.add("SPEED");
        keys.add("BOOST");
        keys.add("SELECT");

        RequestObject object = new RequestObject();
        object.setObjectName("ALL");
        object.getKeys().addAll(keys);

        message.addToObjectList(object);

        Intent intent = new Intent(this, BackgroundService.class);
        intent.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", message);
        intent.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
        try {
            startService(intent);
        } catch (Exception e) {
            // ignore any exception
        }
    }

    private void requestRemotes() {
        // Uses the query prebuilt by RequestBuilder and sends it in the REQUEST_QUERY extra under
        // the plain SEND_REQUEST action.
        RequestQuery remotesQuery = RequestBuilder.createRemotesRequest();
        Intent intent1 = new Intent(this, BackgroundService.class);
        intent1.putExtra("com.garvovex.nextgen.extra.REQUEST_QUERY", remotesQuery);
        intent1.setAction("SEND_REQUEST");
        try {
            startService(intent1);
        } catch (Exception e) {
            // ignore any exception
        }
    }

    private void requestScheduleData() {
        // Same command pattern for every OBJTYP=SCHED object.
        ObjectListMessage message = new ObjectListMessage();
        message.setCommand("GETPARAMLIST");
        message.setCondition("OBJTYP=SCHED");

        List<String> keys = new ArrayList<>();
        keys.add("OBJNAM");
        keys.add("OBJTYP");
        keys.add("LISTORD");
        keys.add("SUBTYP");
        keys.add("CIRCUIT");
        keys.add("TIME");
        keys.add("TIMOUT");
        keys.add("STATUS");
        keys.add("ACT");
        keys.add("SINGLE");
        keys.add("DNTSTP");
        keys.add("DAY");
        keys.add("VACFLO");
        keys.add("HEATER");
        keys.add("COOLING");
        keys.add("LOTMP");
        keys.add("SMTSRT");
        keys.add("SNAME");
        keys.add("START");
        keys.add("STOP");
        keys.add("GROUP");
        keys.add("MODE");

        RequestObject object = new RequestObject();
        object.setObjectName("ALL");
        object.getKeys().addAll(keys);

        message.addToObjectList(object);

        Intent intent = new Intent(this, BackgroundService.class);
        intent.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", message);
        intent.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
        try {
            startService(intent);
        } catch (Exception e) {
            // ignore any exception
        }

    }

    private void requestBodyData() {
        // Same command pattern for every OBJTYP=BODY object, asking for temperature, heater and
        // mode keys.
        ObjectListMessage message = new ObjectListMessage();
        message.setCommand("GETPARAMLIST");
        message.setCondition("OBJTYP=BODY");

        List<String> keys = new ArrayList<>();
        keys.add("TEMP");
        keys.add("LSTTMP");
        keys.add("HITMP");
        keys.add("LOTMP");
        keys.add("STATUS");
        keys.add("HEATER");
        keys.add("MANUAL");
        keys.add("PRIM");
        keys.add("SEC");
        keys.add("ACT1");
        keys.add("ACT2");
        keys.add("ACT3");
        keys.add("ACT4");
        keys.add("HTSRC");
        keys.add("HTMODE");
        keys.add("MODE");

        RequestObject object = new RequestObject();
        object.setObjectName("ALL");
        object.getKeys().addAll(keys);

        message.addToObjectList(object);

        Intent intent = new Intent(this, BackgroundService.class);
        intent.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", message);
        intent.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
        try {
            startService(intent);
        } catch (Exception e) {
            // ignore any exception
        }

    }

    private void requestCircuitData() {

        // Same command pattern for every OBJTYP=CIRCUIT object.
        ObjectListMessage message = new ObjectListMessage();
        message.setCommand("GETPARAMLIST");
        message.setCondition("OBJTYP=CIRCUIT");

        List<String> keys = new ArrayList<>();
        keys.add("STATUS");
        keys.add("MODE");
        keys.add("LISTORD");
        keys.add("USAGE");
        keys.add("ACT");
        keys.add("FREEZE");
        keys.add("LIMIT");
        keys.add("USE");
        keys.add("MANUAL");
        keys.add("FEATR");
        keys.add("DNTSTP");
        keys.add("CHILD");
        keys.add("HNAME");
        keys.add("SNAME");
        keys.add("RLY");
        keys.add("OBJNAM");
        keys.add("OBJTYP");
        keys.add("SHOMNU");
        keys.add("TIME");
        keys.add("TIMOUT");
        keys.add("SOURCE");
        keys.add("SUBTYP");
        keys.add("BODY");
        keys.add("PARENT");
        keys.add("SELECT");
        keys.add("STATIC");

        RequestObject object = new RequestObject();
        object.setObjectName("ALL");
        object.getKeys().addAll(keys);

        message.addToObjectList(object);

        Intent intent = new Intent(this, BackgroundService.class);
        intent.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", message);
        intent.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
        try {
            startService(intent);
        } catch (Exception e) {
            // ignore any exception
        }
    }

    private void requestWeather(){
        // Needs entity _5451 with a non-empty ZIP. Without one it returns before setting
        // weatherRequest, so a later call can still fetch.
        Entity system =  getDB().getEntity("_5451");
        if ((system == null) || system.getParamString("ZIP").isEmpty())
            return;


        // Skips the fetch when valid weather is already stored or a request has already gone out.
        if (weatherValid || weatherRequest) {
            return;
        }

        // Set before sending, so a repeat call cannot send a second pair of requests.
        weatherRequest = true;

        Intent intent = new Intent(this, BackgroundService.class);
        intent.setAction("com.garvovex.nextgen.action.GET_WEATHER");
        intent.putExtra("ZIP", getDB().getEntity("_5451").getParamString("ZIP"));
        // Both intents carry the account token, or an empty string when no account details exist.
        AccountDetails account = getAccount();
        if (account != null) {
            intent.putExtra("com.garvovex.nextgen.extra.TOKEN", getAccount().getToken());
        } else {
            Timber.d("No account details.. in local mode?");
            intent.putExtra("com.garvovex.nextgen.extra.TOKEN", "");
        }
        try {
            startService(intent);
        } catch (Exception e) {
            // ignore any exception
        }

        // A second, separate intent fetches current conditions with the same ZIP and token. Each
        // startService has its own try, so a failure sending the forecast intent does not stop
        // this one.
        Intent intent1 = new Intent(this, BackgroundService.class);
        intent1.setAction("com.garvovex.nextgen.action.GET_WEATHER_CURRENT_CONDITIONS");
        intent1.putExtra("ZIP", getDB().getEntity("_5451").getParamString("ZIP"));
        if (account != null) {
            intent1.putExtra("com.garvovex.nextgen.extra.TOKEN", getAccount().getToken());
        } else {
            Timber.d("No account details.. in local mode?");
            intent1.putExtra("com.garvovex.nextgen.extra.TOKEN", "");
        }
        try {
            startService(intent1);
        } catch (Exception e) {
            // ignore any exception
        }
    }

    @Override
    public void onBackPressed() {

        FragmentManager fm = getSupportFragmentManager();
        // Popped fragments, such as the tablet settings pane, are closed first; only an empty back
        // stack disconnects.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            disconnectFromProperty();
        }
    }

    private void disconnectFromProperty() {

        NextGenDB db = getDB();
        if (db != null) {
            // Drops all cached property data and stops the timer that onCreate started.
            db.clearAllTables();
            db.stopNotifyTimer();
        } else
            Timber.e("getDB() is null");

        // Static flags shared with WebSocketAction; loggingOut is set before the close request is
        // sent.
        WebSocketAction.isConnecting = false;
        WebSocketAction.loggingOut = true;
        // finish() only schedules the teardown, so the activity is still a usable context for the
        // startService call below.
        finish();
        Timber.d(">>> ----------------- CLOSING SOCKET ON BACK ----------------- <<<");
        Intent intent = new Intent(this, BackgroundService.class);
        intent.setAction("com.garvovex.nextgen.action.CLOSE_WEB_SOCKET");
        intent.putExtra("CLOSE_SOCKET_BY_HAND", true);
        // Unlike the request methods, this startService is not inside a try, so an exception here
        // propagates to the caller.
        startService(intent);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Same restore as in onCreate; onRestoreInstanceState runs only when a saved bundle
        // exists.
        weather = (Weather) savedInstanceState.getSerializable("weather");
        if (weather!=null) {
            weatherValid= weather.getSuccess();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Stores null when no weather has arrived yet; the restore code handles null.
        savedInstanceState.putSerializable("weather", weather);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the options menu on each resume, so the toolbar reflects the current state.
        invalidateOptionsMenu();
        try {
            // Subscribes to both buses; any exception from registering is ignored.
            BusProvider.getInstance().register(this);
            BusProvider.getUInstance().register(this);
        } catch (Exception e) {}
        showProgressBar();
        refreshViews();
        // The flag is cleared before the requests are sent, so a resume after pause does not
        // repeat them.
        if (requestData) {
            requestData = false;
            requestUserInformation();
            requestRoleInformation();
            requestCircuitData();
            requestParamsChem();
            requestScheduleData();
            requestPumpAffects();
            requestRemotes();
            requestWeather();
        }
        // Static flags, set on every resume, that AutoLogin reads to suppress another automatic
        // login or connect in this session.
        AutoLogin.DO_NOT_AUTO_LOGIN_AGAIN_IN_THIS_SESSION = true;
        AutoLogin.DO_NOT_AUTO_CONNECT_AGAIN_IN_THIS_SESSION = true;
    }

    private void showProgressBar() {

        long duration;

        // Example: on the first call, duration = 10 * 1000 = 10000 ms; every later call uses 500
        // ms.
        if (isStartup){
            duration = 10 * 1000;
            isStartup = false;
        } else {
            duration = 500;
        }
        try {
            showProgress();
        } catch (Exception ex) {}

        //Hide progress once the duration has elapsed.
        new CountDownTimer(duration, duration) {
            @Override
            public void onTick(long millisUntilFinished) {
            }
            @Override
            public void onFinish() {
                try {
                    hideProgress();
                } catch (Exception ex) {}
            }
        }.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            BusProvider.getInstance().unregister(this);
            BusProvider.getUInstance().unregister(this);
        } catch (Exception e) {}
    }

    /**
     * Opens the schedules screen or the tab screen for the selected bucket.
     */
    @Override
    public void onItemSelected(EntityBucket selectedItem, List<EntityBucket> allItems) {
        // A SCHEDULES bucket opens SchedulesActivity. Any other bucket opens TabActivity with the
        // selection and the list serialised to JSON by Gson.
        if (selectedItem.getEntityBucketType().equals(EntityBucketType.SCHEDULES)) {
            startActivity(new Intent(this,SchedulesActivity.class));
        }
        else {
            // SCHEDULES buckets are left out of the list passed to the tab screen. Example:
            // buckets [A, SCHEDULES, B] give [A, B].
            List<EntityBucket> buckets = new ArrayList<>();
            for (EntityBucket entityBucket : allItems) {
                if (entityBucket.getEntityBucketType().equals(EntityBucketType.SCHEDULES)) {
                    continue;
                } else {
                    buckets.add(entityBucket);
                }
            }
            Intent launchMultiOption = new Intent(this, TabActivity.class);
            launchMultiOption.putExtra("chosen_bucket", new Gson().toJson(selectedItem));
            launchMultiOption.putExtra("buckets", new Gson().toJson(buckets));
            startActivity(launchMultiOption);
        }
    }

    public void showWeatherButton(View view) {
        // Shows the tile only when stored weather exists and reports success; it uses whatever
        // currentConditions was last stored.
        if (weather!=null && weather.getSuccess()) {
            showWeatherForecast(view);
        }
    }

    public void showWeatherButton(Weather weather, CurrentConditions c, View view) {
        // Both values are stored before the checks, so they are kept even when view is null and
        // nothing is shown.
        this.weather = weather;
        this.currentConditions = c;
        if (view!=null && this.weather!=null && currentConditions!=null && this.weather.getSuccess()) {
            showWeatherForecast(view);
        }
    }

    private void showWeatherForecast(View view) {

        LinearLayout layout = (LinearLayout) view.findViewById(R.id.frameWeatherAction);
        // The tile becomes visible before any data is read, so it stays visible even if an early
        // return happens below.
        layout.setVisibility(View.VISIBLE);
        // Unit system of the installation
        String units = getDB().getEntity("_5451").getParam("MODE").toString();
        // Only the first period of the first forecast feeds the tile.
        Forecast forecast = weather.getForecasts().get(0);
        Period period = forecast.getPeriods().get(0);
        TextView txtForecast = (TextView) view.findViewById(R.id.txtForecast);
        // Shows "--" when the period has no primary weather; otherwise it shows the
        // current-conditions text, not the period's own text.
        txtForecast.setText(period.getWeatherPrimary() == null ? "--" : currentConditions.getWeather_condition());
        ImageView imgCurrentWeather = (ImageView) view.findViewById(R.id.imgCurrentWeather);
        int icon = getImageResource(currentConditions.getIcon());
        imgCurrentWeather.setImageResource(icon);
        TextView txtDay = (TextView) view.findViewById(R.id.txtDay);
        // The day label is the weekday of the period's sunrise timestamp.
        txtDay.setText(getDay(period.getSunriseISO()));
        if (units.equalsIgnoreCase("METRIC")) {
            TextView txtCurrentTemperature = (TextView) view.findViewById(R.id.txtCurrentTemperature);
            // "%.0f" rounds to a whole number, so 23.6 is shown as "24".
            txtCurrentTemperature.setText(String.format("%.0f",currentConditions.getTempC()));
        } else {
            TextView txtCurrentTemperature =  (TextView) view.findViewById(R.id.txtCurrentTemperature);
            txtCurrentTemperature.setText(String.format("%.0f",currentConditions.getTempF()));
        }

        weatherDialog = new WeatherFragment();

        final int timeZoneOffset;
        // TIMZON must parse as an integer. A non-integer or missing value logs an error and
        // returns before the dialog is configured, which leaves the tile visible but with no click
        // handler.
        String timeZone = getDB().getEntity("_5451").getParamString("TIMZON");

        try {
            timeZoneOffset = Integer.parseInt(timeZone);
        } catch (Exception ex) {
            Timber.e("ERROR: Invalid non integer TimeZone entry in System object _5451");
            return;
        }

        if (timeZone!=null && !timeZone.isEmpty()) {
            weatherDialog.setWeather(this.weather, this.currentConditions, this, units, timeZoneOffset);

            layout = (LinearLayout) view.findViewById(R.id.frameWeatherAction);

            if (layout!=null) {
                // Each click shows the same dialog instance under the tag "weather".
                layout.setOnClickListener(view1 -> {
                    if (weatherDialog!=null) {
                        weatherDialog.show(getSupportFragmentManager(), "weather");
                    }
                });
            }
        }
    }

    private String getDay(String strDate) {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.US);
        Date d = new Date();
        try {
            // If the string does not parse, the current date is kept, so the label becomes today's
            // weekday.
            d = fmt.parse(strDate);
        } catch (ParseException e) {
            // fall back to the current date
        }

        // Locale.US gives the full English weekday name, such as "Monday".
        SimpleDateFormat fmt2 = new SimpleDateFormat("EEEE", Locale.US);
        return fmt2.format(d);
    }

    private int getImageResource(String imageName) {
        // drop the last four characters (the file extension) to get the drawable name
        String trimmedImagename = String.format("%s", imageName.substring(0, imageName.length()-4));
        // Example: "sunny.png" becomes "sunny". getIdentifier returns 0 when no drawable of that
        // name exists.
        return  getResources().getIdentifier(trimmedImagename, "drawable", getPackageName());
    }

    @Override
    protected int getMenuResId() {
        return R.menu.dashboard;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() != R.id.action_settings || !Utilities.isTablet(this)){
            return super.onOptionsItemSelected(item);
        }
        final FragmentManager fm = getSupportFragmentManager();
        FragmentManager.BackStackEntry entry = null;
        int count = fm.getBackStackEntryCount();
        if(count>0){
            // Reads the top back-stack entry; if it already carries the settings tag, the base
            // class handles the item, so the pane is not pushed twice.
            entry = fm.getBackStackEntryAt(count-1);
        }
        if(entry!=null && InstallationSettingsFragment.NAME.equals(entry.getName())) {
            return super.onOptionsItemSelected(item);
        }
        FragmentTransaction transaction = fm.beginTransaction();
        Fragment fragment = new InstallationSettingsTabletFragment();
        // Puts the tablet settings pane into container_details and records it under
        // InstallationSettingsFragment.NAME; that tag lets the check above find it and lets back
        // pop it.
        transaction.replace(R.id.container_details, fragment);
        transaction.addToBackStack(InstallationSettingsFragment.NAME);
        transaction.commit();
        return true;
    }

    @Subscribe
    public void webSocketEventAvailable(WebSocketEvent event) {
        // Null or disconnected events log the user off with the reason "Disconnected"; connected
        // events are ignored.
        if (event == null || !event.isConnected()) {
            Timber.d("======= webSocketEventAvailable" + event);
            handleLogoff("Disconnected");
        }
    }

    @Subscribe
    public void logoffEvent(LogoffMessageEvent event) {
        // The event's message is passed on as the logoff reason.
        Timber.d("======= logoff event" + event.toString());
        handleLogoff(event.getMessage());
    }

    @Subscribe
    public void notificationMessageEventAvailable(NotificationMessageEvent event) {
        // Matches the not-responding message exactly; any other text falls through to the
        // "responding" check.
        String msg = "IntelliCenter is not responding.";
        if (event.getMessage().equals(msg)) {
            if (toolbarMenu != null) {
                final MenuItem waitLogoff = toolbarMenu.findItem(R.id.action_lost_communication);
                if (waitLogoff != null) {
                    // The menu change and dialog run on the UI thread. The lost-communication icon
                    // is shown on every such message, but the dialog appears only until the flag
                    // is reset.
                    runOnUiThread(() -> {
                        waitLogoff.setVisible(true);
                        //Dialog communication lost must be shown only once
                        if (waitLogoffDialogShownOnce) return;
                        waitLogoffDialogShownOnce = true;
                        communicationStatus();
                    });
                }
            }
            // Returns so the "responding" comparison is skipped for this message.
            return;
        }
        msg = "IntelliCenter is responding.";
        if (event.getMessage().equals(msg)) {
            if (toolbarMenu != null) {
                final MenuItem waitLogoff = toolbarMenu.findItem(R.id.action_lost_communication);
                if (waitLogoff != null) {
                    // Hides the icon and re-arms the dialog for the next outage. If toolbarMenu or
                    // the item is null, neither the icon nor the flag changes.
                    runOnUiThread(() -> {
                        waitLogoff.setVisible(false);
                        waitLogoffDialogShownOnce = false;
                    });
                }
            }
        }
    }
}
