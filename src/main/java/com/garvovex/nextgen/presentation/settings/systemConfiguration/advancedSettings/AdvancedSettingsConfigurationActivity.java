/*
 * Lets the user edit system-wide settings and per-sensor calibration, then sends the changes
 * through BackgroundService. At startup it takes the system entity from the launching intent and
 * reads the clock, priority and clock-source entities and all sensors from the database. From
 * these it fills the form and builds a SensorsEditAdapter. Click handlers keep the toggle fields,
 * time text and sensor units in step with the controls. Saving runs validateData: for an existing
 * system, update stores and sends one SETPARAMLIST message per entity and per sensor, and
 * requestParams then asks for fresh values. The screen closes after saving.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.advancedSettings;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.NextGenApplication;
import com.garvovex.nextgen.application.model.sockets.ObjectListMessage;
import com.garvovex.nextgen.application.model.sockets.request.RequestObject;
import com.garvovex.nextgen.data.NextGenDB;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.NextGenActivity;
import com.garvovex.nextgen.presentation.NextGenToast;
import com.garvovex.nextgen.presentation.modelPresentation.AdvancedSettingsMapper;
import com.garvovex.nextgen.presentation.view.ParamControllerView;
import com.garvovex.nextgen.service.BackgroundService;
import com.garvovex.nextgen.util.DUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class AdvancedSettingsConfigurationActivity extends NextGenActivity {

    /**
     * Intent extra key for the serialized system entity. Without it, the screen shows an error and
     * closes at once.
     */
    public static final String EXTRA_ENTITY = "extra_entity";

    @BindView(R.id.priority_checkbox)
    CheckBox priorityCheckbox;

    @BindView(R.id.alerts_checkbox)
    CheckBox alertsCheckbox;

    @BindView(R.id.vacation_checkbox)
    CheckBox vacationCheckbox;

    @BindView(R.id.valve_checkbox)
    CheckBox valveCheckbox;

    @BindView(R.id.heater_checkbox)
    CheckBox heaterCheckbox;

    @BindView(R.id.radio_english)
    RadioButton radioEnglish;
    @BindView(R.id.radio_metric)
    RadioButton radioMetric;

    @BindView(R.id.radio_manual)
    RadioButton radioManual;
    @BindView(R.id.radio_auto)
    RadioButton radioAuto;

    @BindView(R.id.radio_yes)
    RadioButton radioYes;
    @BindView(R.id.radio_no)
    RadioButton radioNo;

    @BindView(R.id.radio_12)
    RadioButton radio12;
    @BindView(R.id.radio_24)
    RadioButton radio24;

    @BindView(R.id.date)
    TextView date;
    @BindView(R.id.time)
    TextView time;

    @BindView(R.id.entity_list)
    RecyclerView recyclerView;

    /**
     * These toggle states mirror their checkboxes. Only asPriority is read when saving; the other
     * saved values come from the checkboxes directly.
     */
    private boolean asPriority;
    private boolean showAsAlerts;
    private boolean asVacation;
    private boolean asValve;
    private boolean asHeater;

    /**
     * Holds "AMPM" or "HR24" after setup. The 12/24 radio handlers compare against it so the time
     * text is converted only when the format really changes.
     */
    private String clockFormat = "";

    private Entity system;

    /**
     * Starts as the current moment and is replaced by the parsed clock value when parsing
     * succeeds. It seeds the date and time pickers.
     */
    private Date dateFromEntity = new Date();
    private DatePickerDialog datePickerDialog;
    private TimePickerDialog timePickerDialog;

    private SensorsEditAdapter adapter;
    private List<Entity> sensorsList;

    /**
     * All these values are saved, but setupBundleData reads most of them again from the entities.
     * Only asPriority keeps its saved value after a restore.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("asPriority", asPriority);
        outState.putBoolean("showAsAlerts", showAsAlerts);
        outState.putBoolean("asVacation", asVacation);
        outState.putBoolean("asValve", asValve);
        outState.putBoolean("asHeater", asHeater);
        outState.putSerializable("dateFromEntity", dateFromEntity);
        outState.putString("clockFormat", clockFormat);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_advanced_settings_configuration);
        ButterKnife.bind(this);
        setupToolbar();
        // Must run after ButterKnife.bind, because it writes into the bound views.
        setupBundleData(savedInstanceState);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle(getString(R.string.advanced_settings_configuration));
        toolbar.setTitleTextColor(getResources().getColor(R.color.connection_remote));
        setSupportActionBar(toolbar);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_entity_configuration, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id != R.id.action_save) {
            return super.onOptionsItemSelected(item);
        }
        // Sends the changes and closes the screen; no field is actually checked first.
        validateData();
        return true;
    }

    /**
     * A non-null system is updated and then asked for fresh parameters; otherwise a new SYSTEM
     * object is created. Either way the activity finishes right after starting the services.
     */
    private void validateData() {
        if (system != null) {
            update();
            requestParams();
        } else {
            create();
        }
        finish();
    }

    private void update() {
        NextGenToast.makeText(getApplicationContext(), "sending data...", Toast.LENGTH_LONG).show();

        // A new entity with only the object name plus the changed params is saved and sent, so
        // only these params are part of the update.
        Entity sEntity = new Entity(system.getObjectName());
        updateEntityParamsSystem(sEntity);
        getDb().saveEntities(Collections.singletonList(sEntity));
        ObjectListMessage<Entity> osl = new ObjectListMessage<>();
        osl.setCommand("SETPARAMLIST");
        osl.getObjectList().add(sEntity);
        Intent intent = new Intent(getApplicationContext(), BackgroundService.class);
        intent.setAction("com.garvovex.nextgen.action.SEND_PARAM_UPDATE");
        intent.putExtra("com.garvovex.nextgen.extra.PARAM_LIST", osl);
        startService(intent);

        // The same save-then-send pattern is repeated for the priority, clock and clock-source
        // entities. Each is a separate SETPARAMLIST message and service start.
        Entity pEntity = new Entity("_CFEA");
        updateEntityParamsPriority(pEntity);
        getDb().saveEntities(Collections.singletonList(pEntity));
        ObjectListMessage<Entity> osl_priority = new ObjectListMessage<>();
        osl_priority.setCommand("SETPARAMLIST");
        osl_priority.getObjectList().add(pEntity);
        Intent intent_priority = new Intent(getApplicationContext(), BackgroundService.class);
        intent_priority.setAction("com.garvovex.nextgen.action.SEND_PARAM_UPDATE");
        intent_priority.putExtra("com.garvovex.nextgen.extra.PARAM_LIST", osl_priority);
        startService(intent_priority);


        Entity pClock = new Entity("_C10C");
        updateEntityParamsClock(pClock);
        getDb().saveEntities(Collections.singletonList(pClock));
        ObjectListMessage<Entity> osl_clock = new ObjectListMessage<>();
        osl_clock.setCommand("SETPARAMLIST");
        osl_clock.getObjectList().add(pClock);
        Intent intent_clock = new Intent(getApplicationContext(), BackgroundService.class);
        intent_clock.setAction("com.garvovex.nextgen.action.SEND_PARAM_UPDATE");
        intent_clock.putExtra("com.garvovex.nextgen.extra.PARAM_LIST", osl_clock);
        startService(intent_clock);


        Entity pClockSource = new Entity("_C105");
        updateEntityParamsClockSource(pClockSource);
        getDb().saveEntities(Collections.singletonList(pClockSource));
        ObjectListMessage<Entity> osl_clocksource = new ObjectListMessage<>();
        osl_clocksource.setCommand("SETPARAMLIST");
        osl_clocksource.getObjectList().add(pClockSource);
        Intent intent_clocksource = new Intent(getApplicationContext(), BackgroundService.class);
        intent_clocksource.setAction("com.garvovex.nextgen.action.SEND_PARAM_UPDATE");
        intent_clocksource.putExtra("com.garvovex.nextgen.extra.PARAM_LIST", osl_clocksource);
        startService(intent_clocksource);


        // For each sensor, the whole edited entity (with its converted PROBE/SOURCE) is saved
        // locally, but only CALIB goes into the message sent to the service.
        for (Entity sn : adapter.getList()) {
            Entity pSensor = new Entity(sn.getObjectName());
            pSensor.setParam("CALIB", sn.getParamString("CALIB"));
            getDb().saveEntities(Collections.singletonList(sn));
            ObjectListMessage<Entity> osl_sens = new ObjectListMessage<>();
            osl_sens.setCommand("SETPARAMLIST");
            osl_sens.getObjectList().add(pSensor);
            Intent intent_sens = new Intent(getApplicationContext(), BackgroundService.class);
            intent_sens.setAction("com.garvovex.nextgen.action.SEND_PARAM_UPDATE");
            intent_sens.putExtra("com.garvovex.nextgen.extra.PARAM_LIST", osl_sens);
            startService(intent_sens);
        }
    }

    private void updateEntityParamsSystem(Entity entity) {
        entity.setParam("MODE", radioMetric.isChecked() ? "METRIC" : "ENGLISH");
        entity.setParam("TEMPNC", radioYes.isChecked());
        entity.setParam("AVAIL", vacationCheckbox.isChecked());
        entity.setParam("VALVE", valveCheckbox.isChecked());
        entity.setParam("HEATING", heaterCheckbox.isChecked());
    }

    /**
     * Date and time are written only in manual mode; in automatic mode only the clock format is
     * sent.
     */
    private void updateEntityParamsClock(Entity entity) {
        entity.setParam("CLK24A", radio24.isChecked() ? "HR24" : "AMPM");

        if (radioManual.isChecked()) {
            // Slashes in the shown date become commas, so MM/dd/yy text is sent as MM,dd,yy.
            entity.setParam("DAY", date.getText().toString().trim().replace("/", ","));
            // A 12-hour time is first rewritten in the time field as 24-hour text. If that parse
            // fails, the method returns early, leaving DAY set but MIN unset.
            if (radio12.isChecked()) {
                try {
                    Date da = DUtils.dft12.parse(time.getText().toString());
                    time.setText(DUtils.dft24.format(da));
                } catch (ParseException e) {
                    e.printStackTrace();
                    return;
                }
            }
            // Colons become commas and zero seconds are added. For example, "14:30" is sent as
            // "14,30,00".
            entity.setParam("MIN", time.getText().toString().trim().replace(":", ",") + ",00");
        }
    }

    private void updateEntityParamsClockSource(Entity entity) {
        entity.setParam("SOURCE", radioManual.isChecked() ? "LOCAL" : "URL");
    }

    /**
     * Sends the toggle field, not the checkbox state. priorityClick keeps the two in step.
     */
    private void updateEntityParamsPriority(Entity entity) {
        entity.setParam("MANOVR", asPriority);
    }

    /**
     * Builds one request for the system and every sensor loaded in setup, so the device reports
     * their current values after the update.
     */
    private void requestParams() {
        List<String> sensorNames = new ArrayList<>();
        for (Entity sensor : sensorsList) {
            sensorNames.add(sensor.getObjectName());
        }
        ObjectListMessage<RequestObject> sensorRequestMessage =
                AdvancedSettingsMapper.createRequestParamMessage(system.getObjectName(), sensorNames);
        Intent deviceIntent = new Intent(this, BackgroundService.class);
        deviceIntent.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", sensorRequestMessage);
        deviceIntent.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
        startService(deviceIntent);
    }

    /**
     * Sends a CREATEOBJECT command holding only the system params; nothing is saved locally.
     */
    private void create() {
        NextGenToast.makeText(getApplicationContext(), "sending data...", Toast.LENGTH_LONG).show();

        system = new Entity();
        system.setObjectType("SYSTEM");
        updateEntityParamsSystem(system);

        ObjectListMessage<Entity> osl = new ObjectListMessage<>();
        osl.setCommand("CREATEOBJECT");
        osl.getObjectList().add(system);
        Intent intent = new Intent(getApplicationContext(), BackgroundService.class);
        intent.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
        intent.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", osl);
        startService(intent);
    }

    /**
     * Each control is filled from an entity even after a restore, so a saved state is used only
     * for asPriority. The system entity must come first, because everything below reads from it.
     */
    private void setupBundleData(Bundle bundle) {
        system = (Entity) getIntent().getSerializableExtra(EXTRA_ENTITY);
        String date = "";
        String time = "";

        if (system == null) {
            Toast.makeText(this, "Error opening system", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        if (bundle != null) {
            asPriority = bundle.getBoolean("asPriority");
            showAsAlerts = bundle.getBoolean("showAsAlerts");
            asVacation = bundle.getBoolean("asVacation");
            asValve = bundle.getBoolean("asValve");
            asHeater = bundle.getBoolean("asHeater");
            dateFromEntity = (Date) bundle.getSerializable("dateFromEntity");
            clockFormat = bundle.getString("clockFormat");
        }

        // The fixed-name entities are used below without null checks, so they must exist in the
        // database.
        Entity clock = getDB().getEntity("_C10C");
        Entity priorityManual = getDB().getEntity("_CFEA");
        Entity clockSrc = getDB().getEntity("_C105");
        sensorsList = getDB().getAllSensors();

        clockFormat = clock.getParamString("CLK24A");

        // If parsing fails, date and time stay blank and dateFromEntity keeps its default or
        // restored value.
        try {
            String datetime = clock.getParamString("DAY") + " " + clock.getParamString("MIN");
            dateFromEntity = DUtils.dfi.parse(datetime);
            date = DUtils.dfd.format(dateFromEntity);
            time = clockFormat.equals("AMPM") ? DUtils.dft12.format(dateFromEntity) : DUtils.dft24.format(dateFromEntity);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        this.date.setText(date);
        this.time.setText(time);
        if (clockFormat.equals("AMPM")) {
            radio12.setChecked(true);
        } else {
            radio24.setChecked(true);
        }
        // Manual source turns on the date and time fields; any other source dims and disables
        // them.
        String clkSrc = clockSrc.getParamString("SOURCE");
        if (clkSrc.equals("LOCAL")) {
            radioManual.setChecked(true);
            updateDTViews(true);
        } else {
            radioAuto.setChecked(true);
            updateDTViews(false);
        }
        String mode = system.getParamString("MODE");
        if (mode.equals("ENGLISH")) {
            radioEnglish.setChecked(true);
        } else {
            radioMetric.setChecked(true);
        }
        // The database value is used only on a fresh start, so a toggle made before a restore is
        // not overwritten.
        if (bundle == null) {
            asPriority = priorityManual.getParamBool("MANOVR");
        }
        priorityCheckbox.setChecked(asPriority);

        showAsAlerts = system.getParamBool("SHOMNU");
        alertsCheckbox.setChecked(showAsAlerts);
        // This checkbox only displays SHOMNU and can't be changed; alertsClick is never reached
        // while it is disabled.
        alertsCheckbox.setEnabled(false);
        if (system.getParamBool("TEMPNC")) {
            radioYes.setChecked(true);
        } else {
            radioNo.setChecked(true);
        }
        asVacation = system.getParamBool("AVAIL");
        vacationCheckbox.setChecked(asVacation);
        asValve = system.getParamBool("VALVE");
        valveCheckbox.setChecked(asValve);
        asHeater = system.getParamBool("HEATING");
        heaterCheckbox.setChecked(asHeater);

        // The adapter starts in the system's current unit mode, which is the unit the stored PROBE
        // and SOURCE values are in.
        adapter = new SensorsEditAdapter(sensorsList, system.getParamString("MODE"));
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);

    }

    @OnClick(R.id.priority_checkbox)
    void priorityClick() {
        asPriority = !asPriority;
        priorityCheckbox.setChecked(asPriority);
    }

    @OnClick(R.id.alerts_checkbox)
    void alertsClick() {
        showAsAlerts = !showAsAlerts;
        alertsCheckbox.setChecked(showAsAlerts);
    }

    @OnClick(R.id.vacation_checkbox)
    void vacationClick() {
        asVacation = !asVacation;
        vacationCheckbox.setChecked(asVacation);
    }

    @OnClick(R.id.valve_checkbox)
    void valveClick() {
        asValve = !asValve;
        valveCheckbox.setChecked(asValve);
    }

    @OnClick(R.id.heater_checkbox)
    void heaterClick() {
        asHeater = !asHeater;
        heaterCheckbox.setChecked(asHeater);
    }

    @OnClick(R.id.date)
    void dateClick() {
        // The dialog is built on the first click only, starting from dateFromEntity, and reused
        // after that. The listener adds 1 because Calendar months start at 0.
        if (datePickerDialog == null) {
            Calendar c = Calendar.getInstance();
            c.setTime(dateFromEntity);
            datePickerDialog = new DatePickerDialog(this,
                    (view, year, month, day) -> updateDate(year, month + 1, day),
                    c.get(Calendar.YEAR),
                    c.get(Calendar.MONTH),
                    c.get(Calendar.DAY_OF_MONTH)
            );
        }
        datePickerDialog.show();
    }

    @OnClick(R.id.time)
    void timeClick() {
        if (timePickerDialog == null) {
            // Built once from dateFromEntity's hour and minute and reused. The picker is always in
            // 24-hour mode, and updateTime converts its result for display.
            timePickerDialog = new TimePickerDialog(this,
                    (view, hourOfDay, minute) -> {
                        updateTime(hourOfDay, minute);
                    },
                    dateFromEntity.getHours(),
                    dateFromEntity.getMinutes(),
                    true);
        }
        timePickerDialog.show();
    }

    @OnClick(R.id.radio_12)
    void radio12Click() {
        // Returns early if the format is already 12-hour, so the text isn't parsed with the wrong
        // format.
        if ("AMPM".equals(clockFormat))
            return;
        clockFormat = "AMPM";
        try {
            // Rewrites the shown time in 12-hour form. For example, "14:30" in 24-hour form
            // becomes the same time in 12-hour form. If the text can't be parsed, it is left as it
            // is.
            Date date = DUtils.dft24.parse(time.getText().toString());
            time.setText(DUtils.dft12.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.radio_24)
    void radio24Click() {
        if ("HR24".equals(clockFormat))
            return;
        clockFormat = "HR24";
        try {
            // The reverse of radio12Click: 12-hour text is reparsed and shown in 24-hour form.
            Date date = DUtils.dft12.parse(time.getText().toString());
            time.setText(DUtils.dft24.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.radio_english)
    void radioEnglish() {
        // Switching units converts every sensor's values in the adapter right away, not only when
        // saving.
        if (adapter != null)
            adapter.updateMode("ENGLISH");
    }

    @OnClick(R.id.radio_metric)
    void radioMetric() {
        if (adapter != null)
            adapter.updateMode("METRIC");
    }

    @OnClick(R.id.radio_manual)
    void radioManual() {
        updateDTViews(true);
    }

    @OnClick(R.id.radio_auto)
    void radioAuto() {
        updateDTViews(false);
    }

    /**
     * The fields are dimmed to half opacity and made unclickable when the clock source is
     * automatic.
     */
    private void updateDTViews(boolean active) {
        date.setEnabled(active);
        time.setEnabled(active);
        if (active) {
            date.setAlpha(1f);
            time.setAlpha(1f);
        } else {
            date.setAlpha(0.5f);
            time.setAlpha(0.5f);
        }
    }

    private void updateTime(int hours, int mins) {
        // Picker values are always 24-hour, so in 12-hour mode they are parsed as 24-hour text and
        // shown in 12-hour form.
        if (radio12.isChecked()) {
            try {
                Date date = DUtils.dft24.parse(hours + ":" + mins);
                time.setText(DUtils.dft12.format(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            // The numbers are joined without zero padding. For example, 9 and 5 give "9:5".
            time.setText(hours + ":" + mins);
        }
    }

    private void updateDate(int year, int month, int day) {
        // Only the month gets a leading zero, and the year is cut to year minus 2000. For example,
        // month 9 becomes "09" and month 11 stays "11".
        String date = new StringBuilder().append(month < 10 ? "0" + month : month).append("/").append(day).append("/").append(year - 2000).toString();
        this.date.setText(date);
    }

    /**
     * Reads the database from the application object, while setup reads it through getDB.
     */
    private NextGenDB getDb() {
        return ((NextGenApplication) getApplication()).getDB();
    }

    /**
     * Lists sensors with an editable value control. The entities are the activity's own list, so
     * edits made here are what update later sends.
     */
    public static class SensorsEditAdapter extends RecyclerView.Adapter<SensorsEditAdapter.ViewHolder> {

        private List<Entity> list;

        /**
         * Either "METRIC" or "ENGLISH". Any mode other than "METRIC" is treated as Fahrenheit in
         * both the conversion and the suffix.
         */
        private String mode = "METRIC";

        public SensorsEditAdapter(List<Entity> list, String mode) {
            this.list = list;
            this.mode = mode;
        }

        public void updateMode(String mode) {
            // Calling it again with the same mode does nothing, so values are never converted
            // twice.
            if (this.mode.equals(mode))
                return;
            this.mode = mode;
            // Every sensor's SOURCE and PROBE is converted in place to the new unit, and then all
            // rows are redrawn.
            for (Entity e : list) {
                int source = e.getParamInt("SOURCE", 0);
                int probe = e.getParamInt("PROBE", 0);
                // Fahrenheit to Celsius uses (F−32)×5/9 and the reverse uses C×9/5+32, both
                // rounded. 68 F becomes 20 C and back to 68 F, but 71 F becomes 22 C and then 72
                // F.
                if (mode.equals("METRIC")) {
                    source = Math.round((source - 32) * 5f / 9f);
                    probe = Math.round((probe - 32) * 5f / 9f);
                } else {
                    source = Math.round(source * 9f / 5f + 32);
                    probe = Math.round(probe * 9f / 5f + 32);
                }
                e.setParam("SOURCE", source);
                e.setParam("PROBE", probe);
            }
            notifyDataSetChanged();
        }

        public List<Entity> getList() {
            return list;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sensor_as, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Entity entity = list.get(position);

            holder.sensorName.setText(entity.getName());
            // The control starts at PROBE in the adapter's current unit, and the suffix shows that
            // unit.
            holder.sensorValue.setCurrentValue(entity.getParamLong("PROBE", 0L));
            if (mode.equals("METRIC")) {
                holder.sensorValue.setSuffix("C");
            } else {
                holder.sensorValue.setSuffix("F");
            }
            // The calibration is the offset between the chosen value and the raw source reading
            holder.sensorValue.setOnValueChangedListener((oldValue, newValue) -> {
                int probe = (int)newValue;
                // For example, a chosen value of 72 with SOURCE 70 stores PROBE 72 and CALIB 2.
                int source = probe - entity.getParamInt("SOURCE", 0);
                entity.setParam("PROBE", probe);
                entity.setParam("CALIB", source);
            });
        }

        @Override
        public int getItemCount() {
            // The row count follows the shared list, so changes to it need notifyDataSetChanged to
            // show.
            return list.size();
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {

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
