/*
 * Shows and edits a controller's advanced settings: flag checkboxes, display units, clock format
 * and source, date and time, and a list of sensor calibration values. On creation the fragment
 * loads several entities from the local database into its fields and views, asks the background
 * service for fresh parameters, and then lets saved instance state override those fields. Each
 * user change updates a field, mirrors it in the view and calls startSaveTask with a group number.
 * update turns that group into a new Entity holding only the changed parameters, stores it locally
 * and sends it to BackgroundService as a SETPARAMLIST message. Sensor list refreshes arrive
 * through the event bus, which the fragment joins in onCreateView and leaves in onDetach.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.advancedSettings;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.bus.BusProvider;
import com.garvovex.nextgen.application.bus.events.NotifyListEvent;
import com.garvovex.nextgen.application.model.sockets.ObjectListMessage;
import com.garvovex.nextgen.application.model.sockets.request.RequestObject;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.NextGenToast;
import com.garvovex.nextgen.presentation.modelPresentation.AdvancedSettingsMapper;
import com.garvovex.nextgen.presentation.settings.systemConfiguration.BaseGeneralSettingsConfigurationFragment;
import com.garvovex.nextgen.presentation.view.ParamControllerView;
import com.garvovex.nextgen.service.BackgroundService;
import com.garvovex.nextgen.util.DUtils;
import com.squareup.otto.Subscribe;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class AdvancedSettingsConfigurationFragment extends BaseGeneralSettingsConfigurationFragment {


    /**
     * Local copies of the boolean settings. The click handlers flip them, setValues copies them
     * into the checkboxes, and onSaveInstanceState keeps them across re-creation.
     */
    private boolean asPriority;
    private boolean manHeaterFlag;
    private boolean showAsAlerts;
    private boolean asVacation;
    private boolean asValve;
    private boolean asHeater;

    /**
     * Read from the database in setupData. The system object's name is what requestParams asks for
     * and what group 1 updates, and saveAction treats a null system as needing create.
     */
    private Entity status;
    private Entity system;
    Handler handler;
    /**
     * A pending deferred save that onDetach runs at once. A SaveRunnable clears this field when it
     * is the one running.
     */
    Runnable saveRunnable;

    /**
     * Date and time of the controller clock. setupData parses it, the date and time pickers change
     * it, and its time of day seeds the time picker.
     */
    private Date dateFromEntity = new Date();
    /**
     * "AMPM" selects 12-hour text and any other value 24-hour. The empty start value tells
     * setupData to load it from the clock entity.
     */
    private String clockFormat = "";
    /**
     * Either "LOCAL", meaning date and time are edited by hand, or "URL".
     */
    private String clockSourceString = "";

    /**
     * Built on the first click and reused afterwards, so their starting values come from
     * dateFromEntity as it was at that first open.
     */
    private DatePickerDialog datePickerDialog;
    private TimePickerDialog timePickerDialog;

    /**
     * The adapter starts with the same list object as sensorsList, so sorting or shifting values
     * in one shows in the other.
     */
    private SensorsEditAdapter adapter;
    private List<Entity> sensorsList;

    CheckBox alertsCheckbox;
    CheckBox vacationCheckbox;
    CheckBox valveCheckbox;
    CheckBox heaterCheckbox;
    CheckBox manHeatCheckbox;
    CheckBox priorityCheckbox;
    RecyclerView recyclerView;
    TextView date;
    TextView time;
    RadioButton radioEnglish;
    RadioButton radioMetric;
    RadioButton radio12;
    RadioButton radio24;
    RadioButton radioManual;
    RadioButton radioAuto;


    public static AdvancedSettingsConfigurationFragment newInstance() {
        return new AdvancedSettingsConfigurationFragment();
    }

    /**
     * These keys must match the ones read in setupBundleData.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("asPriority", asPriority);
        outState.putBoolean("manHeaterFlag", manHeaterFlag);
        outState.putBoolean("showAsAlerts", showAsAlerts);
        outState.putBoolean("asVacation", asVacation);
        outState.putBoolean("asValve", asValve);
        outState.putBoolean("asHeater", asHeater);
        outState.putSerializable("dateFromEntity", dateFromEntity);
        outState.putString("clockFormat", clockFormat);
        outState.putString("clockSource", clockSourceString);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_configure_advanced_settings, container, false);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        // Views must be bound before setupData, which writes to the radio buttons, checkboxes and
        // recycler view.
        ButterKnife.bind(this, view);
        setupData();
        // requestParams reads system and sensorsList, so it needs setupData to have run first.
        requestParams();
        // Runs after setupData so that saved values override the ones just loaded from the
        // database.
        setupBundleData(savedInstanceState);
        initSaves();
        // Registered only after setupData, so onNotifyListEvent finds the adapter already built.
        BusProvider.getUInstance().register(this);
        return view;
    }

    private void setupBundleData(Bundle bundle) {
        // On a fresh start the bundle is null and the database values stay.
        if (bundle != null) {
            asPriority = bundle.getBoolean("asPriority");
            manHeaterFlag = bundle.getBoolean("manHeaterFlag");
            showAsAlerts = bundle.getBoolean("showAsAlerts");
            asVacation = bundle.getBoolean("asVacation");
            asValve = bundle.getBoolean("asValve");
            asHeater = bundle.getBoolean("asHeater");
            dateFromEntity = (Date) bundle.getSerializable("dateFromEntity");
            clockFormat = bundle.getString("clockFormat");
            clockSourceString = bundle.getString("clockSource");
            // Pushes the restored fields back into the views that setupData already filled.
            setValues();
        }
    }

    @Override
    public void setupData() {
        system = getDB().getSystem();
        status = getDB().getEntity("_57A7");
        Entity clock = getDB().getEntity("_C10C");
        Entity priority = getDB().getEntity("_CFEA");
        Entity manHeat = getDB().getEntity("_5451");
        Entity clockSource = getDB().getEntity("_C105");
        sensorsList = getDB().getAllSensors();

        // Kept if already set, so a format chosen on this instance survives a repeated setupData.
        if (clockFormat.length() == 0) {
            clockFormat = clock.getParamString("CLK24A");
        }
        try {
            // Joins the clock's DAY and MIN texts with a space for DUtils.dfi. If parsing fails,
            // dateFromEntity keeps its previous value, which is a new Date() on first load.
            String d = clock.getParamString("DAY") + " " + clock.getParamString("MIN");
            dateFromEntity = DUtils.dfi.parse(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // A missing SOURCE defaults to "URL", and any value other than "LOCAL" counts as
        // automatic, which dims and disables the date and time fields.
        if (clockSource.getParamString("SOURCE", "URL").equals("LOCAL")) {
            clockSourceString = "LOCAL";
            radioManual.setChecked(true);
            updateDTViews(true);
        } else {
            clockSourceString = "URL";
            radioAuto.setChecked(true);
            updateDTViews(false);
        }

        // Any MODE other than "ENGLISH" shows as metric.
        if (system.getParamString("MODE").equals("ENGLISH"))
            radioEnglish.setChecked(true);
        else
            radioMetric.setChecked(true);

        // The unit buttons only display the mode here; they are disabled and drawn dimmed.
        radioEnglish.setEnabled(false);
        radioEnglish.setAlpha(0.5f);
        radioMetric.setEnabled(false);
        radioMetric.setAlpha(0.5f);

        asPriority = priority.getParamBool("MANOVR");
        manHeaterFlag = manHeat.getParamBool("MANHT");
        showAsAlerts = status.getParamBool("SHOMNU");
        asVacation = system.getParamBool("AVAIL");
        asValve = system.getParamBool("VALVE");
        asHeater = system.getParamBool("HEATING");

        setValues();
        // Sorted by name before display. String.compareTo throws NullPointerException if a sensor
        // name is null.
        Collections.sort(sensorsList, new SortbyName());
        // The adapter and layout manager are set up once. Later calls hand the new list to the
        // existing adapter on the UI thread.
        if (adapter == null) {
            adapter = new SensorsEditAdapter(sensorsList, system.getParamString("MODE"));
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setAdapter(adapter);
        } else {
            getParentActivity().runOnUiThread(() -> adapter.updateList(sensorsList));
        }
    }

    /**
     * Copies the fields into the checkboxes and formats dateFromEntity into the date and time
     * texts, choosing 12- or 24-hour by clockFormat.
     */
    private void setValues() {

        alertsCheckbox.setChecked(showAsAlerts);
        vacationCheckbox.setChecked(asVacation);
        valveCheckbox.setChecked(asValve);
        heaterCheckbox.setChecked(asHeater);
        manHeatCheckbox.setChecked(manHeaterFlag);
        priorityCheckbox.setChecked(asPriority);

        String dates = DUtils.dfd.format(dateFromEntity);
        String times;
        if (clockFormat.equals("AMPM"))
            times = DUtils.dft12.format(dateFromEntity);
        else
            times = DUtils.dft24.format(dateFromEntity);
        date.setText(dates);
        time.setText(times);

        if (clockFormat.equals("AMPM"))
            radio12.setChecked(true);
        else
            radio24.setChecked(true);
    }

    /**
     * Each checkbox handler flips its field, mirrors it in the checkbox and saves at once by
     * group. Group 6 is the status alert entity, 2 the priority entity and 1 the system entity.
     */
    void alertsClick() {
        showAsAlerts = !showAsAlerts;
        alertsCheckbox.setChecked(showAsAlerts);
        startSaveTask(6);
    }

    /**
     * Sent through group 1, where updateEntityParamsSystem writes MANHT onto the system entity.
     */
    void manHeatClick() {
        manHeaterFlag = !manHeaterFlag;
        manHeatCheckbox.setChecked(manHeaterFlag);
        startSaveTask(1);
    }

    void priorityClick() {
        asPriority = !asPriority;
        priorityCheckbox.setChecked(asPriority);
        startSaveTask(2);
    }

    void vacationClick() {
        asVacation = !asVacation;
        vacationCheckbox.setChecked(asVacation);
        startSaveTask(1);
    }

    void valveClick() {
        asValve = !asValve;
        valveCheckbox.setChecked(asValve);
        startSaveTask(1);
    }

    void heaterClick() {
        asHeater = !asHeater;
        heaterCheckbox.setChecked(asHeater);
        startSaveTask(1);
    }

    /**
     * DatePickerDialog months are zero-based, so 1 is added here and taken off again in
     * updateDate.
     */
    void dateClick() {
        if (datePickerDialog == null) {
            Calendar c = Calendar.getInstance();
            c.setTime(dateFromEntity);
            datePickerDialog = new DatePickerDialog(getContext(), (view, year, monthOfYear, dayOfMonth) -> {
                updateDate(year, monthOfYear + 1, dayOfMonth);
            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        }
        datePickerDialog.show();
    }

    /**
     * The picker always opens in 24-hour mode; updateTime formats the picked time for display by
     * the chosen format.
     */
    void timeClick() {
        if (timePickerDialog == null) {
            timePickerDialog = new TimePickerDialog(getContext(), (view, hour, minutes) -> {
                updateTime(hour, minutes);
            }, dateFromEntity.getHours(), dateFromEntity.getMinutes(), true);
        }
        timePickerDialog.show();
    }

    /**
     * Returns at once if the format is already 12-hour. Otherwise it converts the shown time, e.g.
     * "14:05", into 12-hour text. If the text does not parse, it stays as it is, but the new
     * format is still saved with group 3.
     */
    void radio12Click() {
        if (clockFormat.equals("AMPM"))
            return;
        clockFormat = "AMPM";
        Date date = null;
        try {
            date = DUtils.dft24.parse(time.getText().toString());
            time.setText(DUtils.dft12.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        startSaveTask(3);
    }

    /**
     * Mirror of radio12Click. It reads the shown text as 12-hour and rewrites it as 24-hour, and
     * it saves group 3 even when parsing fails.
     */
    void radio24Click() {
        if (clockFormat.equals("HR24"))
            return;
        clockFormat = "HR24";
        Date date = null;
        try {
            date = DUtils.dft12.parse(time.getText().toString());
            time.setText(DUtils.dft24.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        startSaveTask(3);
    }

    /**
     * Shifts the adapter's values for the new unit, then saves the system entity, whose MODE is
     * taken from radioMetric's checked state.
     */
    void radioEnglish() {
        if (adapter != null)
            adapter.updateMode("ENGLISH");
        startSaveTask(1);
    }

    void radioMetric() {
        if (adapter != null)
            adapter.updateMode("METRIC");
        startSaveTask(1);
    }

    /**
     * A manual source enables the date and time fields; group 4 sends only SOURCE.
     */
    void radioManual() {
        clockSourceString = "LOCAL";
        updateDTViews(true);
        startSaveTask(4);
    }

    void radioAuto() {
        clockSourceString = "URL";
        updateDTViews(false);
        startSaveTask(4);
    }

    /**
     * Disabled fields are also drawn at half opacity, enabled ones at full opacity.
     */
    private void updateDTViews(boolean enabled) {
        date.setEnabled(enabled);
        time.setEnabled(enabled);
        if (enabled) {
            date.setAlpha(1.0f);
            time.setAlpha(1.0f);
        } else {
            date.setAlpha(0.5f);
            time.setAlpha(0.5f);
        }
    }

    private void updateTime(int hrs, int minutes) {

        // The picked values are parsed as 24-hour text and shown in the chosen format, e.g. 9 and
        // 5 give "9:05".
        try {
            Date date = DUtils.dft24.parse(hrs + ":" + minutes);
            time.setText((radio12.isChecked() ? DUtils.dft12 : DUtils.dft24).format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Only hour and minute change; the date part of dateFromEntity is kept, and the clock
        // group is sent right away.
        Calendar c = Calendar.getInstance();
        c.setTime(dateFromEntity);
        c.set(Calendar.HOUR_OF_DAY, hrs);
        c.set(Calendar.MINUTE, minutes);
        dateFromEntity = c.getTime();
        startSaveTask(3);
    }

    private void updateDate(int year, int month, int day) {
        // Month is zero-padded but day is not, and the year is cut to two digits: 2024, 3, 7 gives
        // "03/7/24".
        date.setText((month < 10 ? "0" + month : month) + "/" + day + "/" + (year - 2000));
        Calendar c = Calendar.getInstance();
        c.setTime(dateFromEntity);
        // Calendar months are zero-based, hence month - 1. The time of day already in
        // dateFromEntity is kept.
        c.set(year, month - 1, day);
        dateFromEntity = c.getTime();
        startSaveTask(3);
    }

    /**
     * Sends one settings group. Each case builds a new Entity with only that group's parameters,
     * saves it locally, wraps it in a SETPARAMLIST message and starts BackgroundService with the
     * param update action. Groups outside 1 to 6 do nothing.
     */
    private void update(int group) {
        switch (group) {
            case 1:
                Entity itemParam = new Entity(system.getObjectName());
                updateEntityParamsSystem(itemParam);
                getDB().saveEntities(Collections.singletonList(itemParam));
                ObjectListMessage<Entity> message = new ObjectListMessage<>();
                message.setCommand("SETPARAMLIST");
                message.getObjectList().add(itemParam);
                Intent intent = new Intent(getContext(), BackgroundService.class);
                intent.setAction("com.garvovex.nextgen.action.SEND_PARAM_UPDATE");
                intent.putExtra("com.garvovex.nextgen.extra.PARAM_LIST", message);
                startService(intent);
                break;
            case 2:
                Entity manual = new Entity("_CFEA");
                updateEntityParamsPriority(manual);
                getDB().saveEntities(Collections.singletonList(manual));
                ObjectListMessage<Entity> message1 = new ObjectListMessage<>();
                message1.setCommand("SETPARAMLIST");
                message1.getObjectList().add(manual);
                Intent intent1 = new Intent(getContext(), BackgroundService.class);
                intent1.setAction("com.garvovex.nextgen.action.SEND_PARAM_UPDATE");
                intent1.putExtra("com.garvovex.nextgen.extra.PARAM_LIST", message1);
                startService(intent1);
                break;
            case 3:
                Entity clock = new Entity("_C10C");
                updateEntityParamsClock(clock);
                getDB().saveEntities(Collections.singletonList(clock));
                ObjectListMessage<Entity> message2 = new ObjectListMessage<>();
                message2.setCommand("SETPARAMLIST");
                message2.getObjectList().add(clock);
                Intent intent2 = new Intent(getContext(), BackgroundService.class);
                intent2.setAction("com.garvovex.nextgen.action.SEND_PARAM_UPDATE");
                intent2.putExtra("com.garvovex.nextgen.extra.PARAM_LIST", message2);
                startService(intent2);
                break;
            case 4:
                Entity clockSource = new Entity("_C105");
                updateEntityParamsClockSource(clockSource);
                getDB().saveEntities(Collections.singletonList(clockSource));
                ObjectListMessage<Entity> message3 = new ObjectListMessage<>();
                message3.setCommand("SETPARAMLIST");
                message3.getObjectList().add(clockSource);
                Intent intent3 = new Intent(getContext(), BackgroundService.class);
                intent3.setAction("com.garvovex.nextgen.action.SEND_PARAM_UPDATE");
                intent3.putExtra("com.garvovex.nextgen.extra.PARAM_LIST", message3);
                startService(intent3);
                break;
            case 5:
                // Sends one message per sensor, each carrying only CALIB, computed as PROBE minus
                // SOURCE: PROBE 75 and SOURCE 72 give "3". The full adapter entity is what gets
                // saved locally.
                for (Entity senset : adapter.getList()) {
                    Entity sensor = new Entity(senset.getObjectName());
                    sensor.setParam("CALIB", String.valueOf(senset.getParamInt("PROBE", 0) - senset.getParamInt("SOURCE", 0)));
                    getDB().saveEntities(Collections.singletonList(senset));
                    ObjectListMessage<Entity> message4 = new ObjectListMessage<>();
                    message4.setCommand("SETPARAMLIST");
                    message4.getObjectList().add(sensor);
                    Intent intent4 = new Intent(getContext(), BackgroundService.class);
                    intent4.setAction("com.garvovex.nextgen.action.SEND_PARAM_UPDATE");
                    intent4.putExtra("com.garvovex.nextgen.extra.PARAM_LIST", message4);
                    startService(intent4);
                }
                break;
            case 6:
                Entity alerts = new Entity("_57A7");
                updateEntityParamsStatusAlert(alerts);
                getDB().saveEntities(Collections.singletonList(alerts));
                ObjectListMessage<Entity> message5 = new ObjectListMessage<>();
                message5.setCommand("SETPARAMLIST");
                message5.getObjectList().add(alerts);
                Intent intent5 = new Intent(getContext(), BackgroundService.class);
                intent5.setAction("com.garvovex.nextgen.action.SEND_PARAM_UPDATE");
                intent5.putExtra("com.garvovex.nextgen.extra.PARAM_LIST", message5);
                startService(intent5);
                break;
            default:
        }
    }

    /**
     * Called through the Otto bus. It reloads the sensors from the database and hands them to the
     * adapter on the UI thread, and the adapter sorts them.
     */
    @Subscribe
    public void onNotifyListEvent(NotifyListEvent event) {
        List<Entity> list = getDB().getAllSensors();
        if (adapter != null)
            getParentActivity().runOnUiThread(() -> adapter.updateList(list));
    }

    /**
     * Reads the views, not the fields, so each checkbox must show the new state before update
     * runs; the click handlers set it first.
     */
    private void updateEntityParamsSystem(Entity item) {
        item.setParam("MODE", radioMetric.isChecked() ? "METRIC" : "ENGLISH");
        item.setParam("AVAIL", vacationCheckbox.isChecked());
        item.setParam("VALVE", valveCheckbox.isChecked());
        item.setParam("HEATING", heaterCheckbox.isChecked());
        item.setParam("MANHT", manHeatCheckbox.isChecked());
    }

    /**
     * In URL mode only CLK24A is sent. In LOCAL mode the shown date and time are also sent, with
     * commas as separators.
     */
    private void updateEntityParamsClock(Entity item) {
        item.setParam("CLK24A", clockFormat);
        if (clockSourceString.equals("LOCAL")) {
            // "03/7/24" becomes "03,7,24".
            item.setParam("DAY", date.getText().toString().trim().replace("/", ","));
            // The text must be in 24-hour form before sending, so a 12-hour value is converted
            // for sending while the visible time field keeps its text.
            String minText = time.getText().toString();
            if (clockFormat.equals("AMPM")) {
                try {
                    Date date = DUtils.dft12.parse(minText);
                    minText = DUtils.dft24.format(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // "14:05" becomes "14,05,00", so seconds are always sent as zero.
            item.setParam("MIN", minText.trim().replace(":", ",") + ",00");
        }
    }

    private void updateEntityParamsClockSource(Entity item) {
        item.setParam("SOURCE", clockSourceString);
    }

    private void updateEntityParamsPriority(Entity item) {
        item.setParam("MANOVR", asPriority);
    }

    private void updateEntityParamsStatusAlert(Entity item) {
        // Sent as the strings ON or OFF rather than as a boolean.
        item.setParam("SHOMNU", alertsCheckbox.isChecked() ? "ON" : "OFF");
    }

    /**
     * Asks for the parameters of the system entity and of every loaded sensor through
     * SEND_COMMAND_MESSAGE. system and sensorsList must already be set.
     */
    private void requestParams() {
        List<String> list = new ArrayList<>();
        for (Entity item : sensorsList) {
            list.add(item.getObjectName());
        }
        ObjectListMessage<RequestObject> message = AdvancedSettingsMapper.createRequestParamMessage(system.getObjectName(), list);
        Intent intent = new Intent(getContext(), BackgroundService.class);
        intent.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", message);
        intent.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
        startService(intent);
    }

    /**
     * Builds a new SYSTEM entity from the current view states, replaces the system field with it
     * and sends it with CREATEOBJECT.
     */
    private void create() {
        NextGenToast.makeText(getContext(), "sending data...", Toast.LENGTH_LONG).show();
        system = new Entity();
        system.setObjectType("SYSTEM");
        updateEntityParamsSystem(system);
        ObjectListMessage<Entity> message = new ObjectListMessage<>();
        message.setCommand("CREATEOBJECT");
        message.getObjectList().add(system);
        Intent intent = new Intent(getContext(), BackgroundService.class);
        intent.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
        intent.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", message);
        startService(intent);
    }

    /**
     * Sends straight through update, without the extra request or the create branch of saveAction.
     */
    private void startSaveTask(int group) {
        update(group);
    }

    /**
     * After saving for an existing system, parameters are requested again. With no system entity
     * yet, a create request is sent instead and the group is not used.
     */
    private void saveAction(int group) {
        if (system != null) {
            update(group);
            requestParams();
        } else
            create();
    }

    /**
     * Works like requestParams, but for object _5451 and with the sensor list read fresh from the
     * database.
     */
    private void requestParamList() {
        List<Entity> items = getDB().getAllSensors();
        List<String> list = new ArrayList<>();
        for (Entity item : items) {
            list.add(item.getObjectName());
        }
        ObjectListMessage<RequestObject> message = AdvancedSettingsMapper.createRequestParamMessage("_5451", list);
        Intent intent = new Intent(getParentActivity(), BackgroundService.class);
        intent.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", message);
        intent.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
        startService(intent);
    }

    /**
     * A refresh only sends the parameter request.
     */
    @Override
    public void refreshData() {
        requestParamList();

    }

    @Override
    public void onDetach() {
        // A pending save is taken off the handler and run right away, so the change is sent before
        // the fragment detaches.
        if (handler != null && saveRunnable != null) {
            handler.removeCallbacks(saveRunnable);
            saveRunnable.run();
        }
        // Matches the register call in onCreateView.
        BusProvider.getUInstance().unregister(this);
        super.onDetach();
    }

    private void initSaves() {
    }

    /**
     * Deferred save of one group. run clears saveRunnable only when this runnable is still the
     * pending one, so a newer pending save is kept.
     */
    private class SaveRunnable implements Runnable {
        private int group;

        SaveRunnable(int id) {
            group = id;
        }

        @Override
        public void run() {
            if (saveRunnable == this)
                saveRunnable = null;
            saveAction(group);
        }
    }

    /**
     * Orders sensors by name with String.compareTo, which is case-sensitive.
     */
    class SortbyName implements Comparator<Entity> {
        public int compare(Entity a, Entity b) {
            return a.getName().compareTo(b.getName());
        }
    }

    /**
     * Shows each sensor's PROBE value with a unit suffix and turns edits into group 5 saves.
     */
    public class SensorsEditAdapter extends RecyclerView.Adapter<SensorsEditAdapter.ViewHolder> {
        private List<Entity> list;
        private String mode = "METRIC";

        public SensorsEditAdapter(List<Entity> list, String mode) {
            this.list = list;
            this.mode = mode;
        }

        /**
         * Sorts the given list in place before keeping it.
         */
        public void updateList(List<Entity> list) {
            Collections.sort(list, new SortbyName());
            this.list = list;
            notifyDataSetChanged();
        }

        /**
         * Does nothing if the mode is unchanged. Otherwise it shifts SOURCE and PROBE of each
         * sensor by 32 in place, down for METRIC and up otherwise: 72 becomes 40.
         */
        public void updateMode(String mode) {
            if (this.mode.equals(mode)) return;
            this.mode = mode;
            for (Entity entity : list) {
                int src = entity.getParamInt("SOURCE", 0);
                int probe = entity.getParamInt("PROBE", 0);
                if (mode.equals("METRIC")) {
                    src -= 32;
                    probe -= 32;
                } else {
                    src += 32;
                    probe += 32;
                }
                entity.setParam("SOURCE", src);
                entity.setParam("PROBE", probe);
            }
            notifyDataSetChanged();
        }

        public List<Entity> getList() {
            return list;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sensor_as, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            final Entity entity = list.get(position);
            holder.sensorName.setText(entity.getName());
            // Shows PROBE, defaulting to 0, with suffix C for metric and F otherwise.
            holder.sensorValue.setCurrentValue(entity.getParamLong("PROBE", 0));
            if (mode.equals("METRIC")) {
                holder.sensorValue.setSuffix("C");
            } else {
                holder.sensorValue.setSuffix("F");
            }
            // An edit stores the new PROBE and sets CALIB to the new value minus SOURCE, e.g. 70
            // with SOURCE 68 gives 2, then sends every sensor through group 5.
            holder.sensorValue.setOnValueChangedListener((oldValue, newValue) -> {
                int current = (int) newValue;
                int calib = current - entity.getParamInt("SOURCE", 0);
                entity.setParam("PROBE", current);
                entity.setParam("CALIB", calib);
                startSaveTask(5);
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Holds the name text and the value control of one row.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView sensorName;
            ParamControllerView sensorValue;

            public ViewHolder(View itemView) {
                super(itemView);
                sensorName = (TextView) itemView.findViewById(R.id.sensor_name);
                sensorValue = (ParamControllerView) itemView.findViewById(R.id.sensor_value);
            }
        }
    }
}
