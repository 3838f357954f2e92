/*
 * Edits one schedule entity through circuit and heater spinners, start and stop times, sunrise or
 * sunset modes, a once-or-repeat choice with a start date or days, and heating and cooling set
 * points. The schedule is either the one named by the intent extra or a fresh default. onCreate
 * loads the system entity first so unit-dependent defaults work. It then runs the setup methods in
 * an order where the circuit is chosen before the times, heaters and visibility read it. Most
 * choices sit in fields until Save, but a heater selection and a picked start date write to the
 * schedule at once. Save sends CREATEOBJECT, or saves locally and sends SETPARAMLIST plus
 * REQUESTPARAMLIST, through BackgroundService, then finishes.
 */
package com.garvovex.nextgen.presentation.settings.schedules;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v7.widget.AppCompatSpinner;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.bus.BusProvider;
import com.garvovex.nextgen.application.model.sockets.ObjectListMessage;
import com.garvovex.nextgen.application.model.sockets.request.RequestObject;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.NextGenActivity;
import com.garvovex.nextgen.presentation.NextGenToast;
import com.garvovex.nextgen.presentation.modelPresentation.ScheduleMapper;
import com.garvovex.nextgen.presentation.view.Body;
import com.garvovex.nextgen.presentation.view.DaysPickerView;
import com.garvovex.nextgen.service.BackgroundService;
import com.garvovex.nextgen.util.DUtils;
import com.garvovex.nextgen.util.SimpleOnItemSelectedListener;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * Temperatures are kept as strings in the unit system given by the system entity's MODE param:
 * METRIC, or anything else, which gets the non-metric values.
 */
public class ScheduleConfigurationActivity extends NextGenActivity {
    private Entity systemEntity;
    protected CheckBox checkBoxActive;
    protected CheckBox checkBoxDontStop;
    /**
     * Limits for the plus and minus buttons, kept as strings because they are both parsed with
     * Integer.parseInt and shown in toasts; metric runs 12 to 40, non-metric 40 to 104.
     */
    private final String MIN_METRIC_TEMP = "12";
    private final String MAX_METRIC_TEMP = "40";
    private final String MIN_ENGLISH_TEMP = "40";
    private final String MAX_ENGLISH_TEMP = "104";
    /**
     * Defaults used when a schedule has no LOTMP or COOLING; createDefault writes the same numbers
     * as literals, so both places must change together.
     */
    private final String defaultHeatingTemp_F = "78";
    private final String defaultCoolingTemp_F = "100";
    private final String defaultHeatingTemp_C = "25";
    private final String defaultCoolingTemp_C = "37";
    /**
     * Turns on the 3-degree gap check in lowPlus and highMinus; updateView and
     * setHeatingAndCoolingTemp set it to true and nothing in this class sets it back to false.
     */
    private boolean isCoolingShown = false;

    /**
     * True when the intent gave no name or the name matched no entity; decides whether Save calls
     * create or update.
     */
    protected boolean createMode;
    protected Entity schedule;

    ImageView lowMinus,lowPlus,highPlus,highMinus;
    AppCompatSpinner circuitSpinner;
    private List<Entity> circuits;
    private ArrayAdapter<Entity> circuitsAdapter;
    protected Entity selectedCircuit;

    protected LinearLayout buttonContainer;
    protected LinearLayout valueContainer;
    protected RelativeLayout heatingTempContainer;
    protected RelativeLayout coolingTempContainer;

    AppCompatSpinner heaterSpinner;
    private List<Entity> availableHeaterList;
    private ArrayAdapter<Entity> heatersAdapter;
    protected Entity selectedHeater;

    protected EditText lowValue;
    protected EditText highValue;

    protected TextView startDate;
    protected DaysPickerView daysPickerView;
    protected RadioButton radioButtonOnce;
    RadioButton radioButtonRepeat;
    TextView startTime;

    /**
     * These labels double as state values: the toggle listeners compare currentStartMode and
     * currentStopMode to them with ==, which holds because those fields are only ever assigned
     * these three constants.
     */
    private final String modeSunset = "Sunset";
    private final String modeSunrise = "Sunrise";
    private final String modeManual = "Manual";
    protected Button startModeButton;
    protected Button stopModeButton;

    /**
     * Manual until setupModeAndTime resets both from the schedule's START and STOP params.
     */
    private String currentStartMode = modeManual;
    private String currentStopMode = modeManual;
    TextView stopTime;

    /**
     * Cached display text filled by setupModeAndTime; the toggle listeners call getSunriseTime and
     * getSunsetTime again instead of reading these.
     */
    private String sunsetTime = "Sunset";
    private String sunriseTime = "Sunrise";
    private String manualTime = "Manual";
    /**
     * Built on the first tap of the start container and reused, so its initial date is fixed when
     * it is first opened.
     */
    private DatePickerDialog dateStartPickerDialog;
    private LinearLayout startContainer;
    /**
     * Holds the chosen start date, set from UPDATE, from today, or from the date picker.
     */
    private Calendar calendarStart = Calendar.getInstance();

    /**
     * 24-hour start and stop times picked by the user; these, not the TextView text, are formatted
     * into TIME and TIMOUT on save.
     */
    protected int startHour;
    protected int startMinute;
    protected int stopHour;
    protected int stopMinute;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_configuration);
        // Hides the soft keyboard whenever the window gains focus, so opening the screen does not
        // pop it up for the temperature fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        ButterKnife.bind(this);

        setupToolbar();

        // Loaded before createDefault so the default temperatures can follow the unit system; a
        // null system entity leaves LOTMP and COOLING unset in a new schedule.
        systemEntity = getDB().getSystem();

        // Read schedule object name from intent
        String objectName = getIntent().getStringExtra("com.garvovex.nextgen.extra.EXTRA_OBJECT_NAME");
        // An empty or missing name leaves schedule null, which falls through to create mode below.
        if (!TextUtils.isEmpty(objectName)) {
            schedule = getDB().getEntity(objectName);
        }

        // From here on schedule is not null, and every setup method below relies on that.
        if (schedule == null) {
            createMode = true;
            createDefault();
        }


        startContainer = (LinearLayout) findViewById(R.id.start_container);
        startContainer.setOnClickListener(view -> {
            openStartCalendar();
        });

        // Only one-time schedules show the start date row. With no stored UPDATE the row shows
        // today's date in the getFormatDate form and calendarStart is set to it, but nothing is
        // written to the schedule yet.
        if (schedule.getParam("SINGLE").equals("ON")){
            String startDateString = schedule.getParamString("UPDATE");
            if (startDateString.isEmpty()) {
                Calendar now = new GregorianCalendar();
                int year = now.get(Calendar.YEAR);
                int month = now.get(Calendar.MONTH) + 1;
                int day = now.get(Calendar.DAY_OF_MONTH);
                try {
                    String at = getFormatDate(year, month, day);
                    // The formatted string is parsed back with DUtils.dfd so calendarStart holds
                    // the same day the text shows; a parse failure only prints a stack trace and
                    // leaves the text unset.
                    Date c = DUtils.dfd.parse(at);
                    calendarStart.setTime(c);
                    startDate.setText(at);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }else {
                startDate.setText(startDateString);
            }
            startContainer.setVisibility(View.VISIBLE);
        }else {
            startContainer.setVisibility(View.GONE);
        }
        // Cooling starts hidden; updateView shows it again when the selected heater has cooling
        // enabled.
        coolingTempContainer.setVisibility(View.GONE);

        // Order matters: setupCircuits sets selectedCircuit, which setupTime, setupHeaters and
        // updateView read, and setupModeAndTime runs after setupTime so a sunrise or sunset start
        // replaces the plain time text.
        setupCircuits();
        setupTime();
        setupHeaters();
        setupModeAndTime();
        setupModeListeners();
        updateView();

        // Both check boxes are hidden for every schedule; their params STATUS and DNTSTP are set
        // only by createDefault.
        checkBoxActive.setVisibility(View.GONE);
        checkBoxDontStop.setVisibility(View.GONE);

    }

    private void setupModeListeners() {
        // Each tap cycles Manual, Sunrise, Sunset and back to Manual; in the sun modes the text
        // shows a time taken from other schedules and is disabled and dimmed, so tapping it does
        // not open the picker.
        startModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (currentStartMode == modeManual) {
                    currentStartMode = modeSunrise;
                    startTime.setText(getSunriseTime());
                    startTime.setEnabled(false);
                    startTime.setAlpha(0.5f);
                } else if (currentStartMode == modeSunrise) {
                    currentStartMode = modeSunset;
                    startTime.setText(getSunsetTime());
                    startTime.setEnabled(false);
                    startTime.setAlpha(0.5f);

                } else {
                    currentStartMode = modeManual;
                    // Returning to Manual shows the schedule's stored TIME, formatted by
                    // getTimeString.
                    startTime.setText(getTimeString(schedule.getParamString("TIME")));
                    startTime.setEnabled(true);
                    startTime.setAlpha(1.0f);

                }

                startModeButton.setText(currentStartMode);

            }
        });

        // Same cycle for the stop side, using the TIMOUT param when it returns to Manual.
        stopModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (currentStopMode == modeManual) {
                    currentStopMode = modeSunrise;
                    stopTime.setText(getSunriseTime());
                    stopTime.setEnabled(false);
                    stopTime.setAlpha(0.5f);

                } else if (currentStopMode == modeSunrise) {
                    currentStopMode = modeSunset;
                    stopTime.setText(getSunsetTime());
                    stopTime.setEnabled(false);
                    stopTime.setAlpha(0.5f);

                } else {
                    currentStopMode = modeManual;
                    stopTime.setText(getTimeString(schedule.getParamString("TIMOUT")));
                    stopTime.setEnabled(true);
                    stopTime.setAlpha(1.0f);
                }
                stopModeButton.setText(currentStopMode);

            }
        });



    }


    /**
     * Reads START and STOP, which default to ABSTIM when absent; SRIS and SSET select the sun
     * modes and any other value is treated as Manual. It also re-reads the start and stop hours
     * and minutes that setupTime already stored.
     */
    private void setupModeAndTime() {

        //Start
        String startTypeString = schedule.getParamString("START", "ABSTIM");
        Pair<Integer, Integer> startTime_ = ScheduleMapper.extractTime(schedule.getParamString("TIME"));
        startHour = startTime_.first;
        startMinute = startTime_.second;
        if( startTypeString.equals("SRIS")) {
            startModeButton.setText("Sunrise");
            currentStartMode = modeSunrise;
            // Found by scanning other schedules; if none uses sunrise, the text is just the word
            // Sunrise.
            sunriseTime = getSunriseTime();
            startTime.setText(sunriseTime);
            startTime.setEnabled(false);
            startTime.setAlpha(0.5f);
        } else if( startTypeString.equals("SSET")){
            startModeButton.setText("Sunset");
            currentStartMode = modeSunset;
            sunsetTime = getSunsetTime();
            startTime.setText(sunsetTime);
            startTime.setEnabled(false);
            startTime.setAlpha(0.5f);
        }else {
            startModeButton.setText("Manual");
            currentStartMode = modeManual;
            startTime.setText(getTimeString(schedule.getParamString("TIME")));
            startTime.setEnabled(true);
            startTime.setAlpha(1.0f);
        }

        //Stop

        String stopTypeString = schedule.getParamString("STOP", "ABSTIM");
        Pair<Integer, Integer> stopTime_ = ScheduleMapper.extractTime(schedule.getParamString("TIMOUT"));
        stopHour = stopTime_.first;
        stopMinute = stopTime_.second;
        if( stopTypeString.equals("SRIS")) {
            stopModeButton.setText("Sunrise");
            currentStopMode = modeSunrise;
            sunriseTime = getSunriseTime();
            stopTime.setText(sunriseTime);
            stopTime.setEnabled(false);
            stopTime.setAlpha(0.5f);
        } else if( stopTypeString.equals("SSET")){
            stopModeButton.setText("Sunset");
            currentStopMode = modeSunset;
            sunsetTime = getSunsetTime();
            stopTime.setText(sunsetTime);
            stopTime.setEnabled(false);
            stopTime.setAlpha(0.5f);
        }else {
            stopModeButton.setText("Manual");
            currentStopMode = modeManual;
            stopTime.setText(getTimeString(schedule.getParamString("TIMOUT")));
            stopTime.setEnabled(true);
            stopTime.setAlpha(1.0f);
        }
    }

    /**
     * Scans non-vacation schedules in the order the database returns them and takes the first
     * whose START or STOP is SRIS; within one schedule START is checked first, so its TIME wins
     * over its TIMOUT. With no match the label Sunrise itself is returned, so the text view shows
     * a word instead of a time.
     */
    private String getSunriseTime(){
        List<Entity> allSchedules = getDB().getNonVacationSchedules();
        for (Entity entity : allSchedules) {
            String START = entity.getParamString("START","");
            if (START.equals("SRIS")){
                return getTimeString(entity.getParamString("TIME"));
            }
            String STOP = entity.getParamString("STOP","");
            if (STOP.equals("SRIS")){
                return getTimeString(entity.getParamString("TIMOUT"));
            }
        }
        return modeSunrise;
    }


    /**
     * Mirror of getSunriseTime for SSET, falling back to the label Sunset.
     */
    private String getSunsetTime(){
        List<Entity> allSchedules = getDB().getNonVacationSchedules();
        for (Entity entity : allSchedules) {
            String START = entity.getParamString("START","");
            if (START.equals("SSET")){
                return getTimeString(entity.getParamString("TIME"));
            }
            String STOP = entity.getParamString("STOP","");
            if (STOP.equals("SSET")){
                return getTimeString(entity.getParamString("TIMOUT"));
            }
        }
        return modeSunset;
    }

    // Converts "HH,MM,SS" into a 12-hour display string; empty on malformed input
    private String getTimeString(String input){
        String mode;
        try {
            String [] timeArray = input.split(",");
            int hours = Integer.valueOf(timeArray[0]);
            mode = hours < 12 ? "AM" : "PM";
            // Example: 17,00,00 gives hours 17, PM and 5, so 5:00 PM; 00,30,00 gives AM and 12, so
            // 12:30 AM; 12,15,00 keeps 12 with PM. The minutes are copied from the second field as
            // they stand, and null or short input ends in the catch and returns empty.
            int hours_12 = hours > 12 ? hours - 12 : (hours == 0 ? 12 : hours);
            String time = String.format("%s:%s %s" ,hours_12,timeArray[1],mode);
            return time;
        }catch (Exception e){

        }
        return "";
    }
    /**
     * Inverse of the parsing in setupModeAndTime: maps the current mode label back to the SRIS,
     * SSET or ABSTIM code stored in START.
     */
    protected String getStartMode() {
        if (currentStartMode.equals(modeSunrise)){
            return "SRIS";
        }else if (currentStartMode.equals(modeSunset)){
            return "SSET";
        }else {
            return "ABSTIM";
        }
    }


    /**
     * Same mapping for STOP.
     */
    protected String getStopMode() {
        if (currentStopMode.equals(modeSunrise)){
            return "SRIS";
        }else if (currentStopMode.equals(modeSunset)){
            return "SSET";
        }else {
            return "ABSTIM";
        }
    }

    /**
     * Acts only when the view is radio_once; checked shows the start date row and hides the day
     * picker and preset buttons, unchecked does the reverse.
     */
    public void onOnceRadioButtonClicked(View view) {
        boolean checked = ((RadioButton) view).isChecked();
        switch(view.getId()) {
            case R.id.radio_once:
                if (checked) {
                    // Same today-or-stored-date logic as onCreate; the date is shown but not
                    // written to the schedule here.
                    String startDateString = schedule.getParamString("UPDATE");
                    if (startDateString.isEmpty()) {
                        Calendar now = GregorianCalendar.getInstance();
                        int year = now.get(Calendar.YEAR);
                        int month = now.get(Calendar.MONTH) + 1;
                        int day = now.get(Calendar.DAY_OF_MONTH);
                        try {
                            String at = getFormatDate(year, month, day);
                            Date c = DUtils.dfd.parse(at);
                            calendarStart.setTime(c);
                            startDate.setText(at);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }else {
                        startDate.setText(startDateString);
                    }
                    daysPickerView.setVisibility(View.GONE);
                    buttonContainer.setVisibility(View.GONE);
                    startContainer.setVisibility(View.VISIBLE);

                }else {
                    buttonContainer.setVisibility(View.VISIBLE);
                    daysPickerView.setVisibility(View.VISIBLE);
                    startContainer.setVisibility(View.GONE);

                }
                break;
        }
    }

    private void openStartCalendar() {
        // UPDATE and calendarStart are read only when the dialog is first built, because the
        // dialog takes its starting year, month and day at construction.
        if (dateStartPickerDialog == null) {
            String startDateString = schedule.getParamString("UPDATE","");
            if (startDateString.isEmpty()) {
                Calendar now = GregorianCalendar.getInstance();
                int year = now.get(Calendar.YEAR);
                int month = now.get(Calendar.MONTH) + 1;
                int day = now.get(Calendar.DAY_OF_MONTH);
                try {
                    String at = getFormatDate(year, month, day);
                    Date c = DUtils.dfd.parse(at);
                    calendarStart.setTime(c);
                    startDate.setText(at);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }else {
                try {
                    Date c = DUtils.dfd.parse(startDateString);
                    calendarStart.setTime(c);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            dateStartPickerDialog = new DatePickerDialog(ScheduleConfigurationActivity.this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // DatePicker months are zero-based, so one is added for the text while
                    // calendarStart gets the raw monthOfYear.
                    String at = getFormatDate(year, monthOfYear + 1, dayOfMonth);

                    startDate.setText(at);
                    calendarStart.set(Calendar.YEAR,year);
                    calendarStart.set(Calendar.MONTH,monthOfYear);
                    calendarStart.set(Calendar.DAY_OF_MONTH,dayOfMonth);
                    // Saves the new date at once, before Save is pressed, so leaving the screen
                    // without saving still keeps it in the local database.
                    updateDate(at);

            }}, calendarStart.get(Calendar.YEAR), calendarStart.get(Calendar.MONTH), calendarStart.get(Calendar.DAY_OF_MONTH));
        }

        dateStartPickerDialog.show();
    }


    /**
     * Builds month/day/two-digit year: the month gets a leading zero below 10 but the day does
     * not, and the year is reduced by 2000, so month 3 and day 7 give 03/7/ followed by that
     * difference. Callers pass a one-based month, and DUtils.dfd must accept this shape or their
     * parse calls fail.
     */
    private String getFormatDate(int year, int month, int day ){
        return ((month < 10) ? "0" + month : month) + "/"
                + day + "/"
                + (year-2000);
    }

    /**
     * Writes the date into UPDATE and saves the whole schedule locally; nothing is sent to
     * BackgroundService here.
     */
    private void updateDate(String date) {
        schedule.setParam("UPDATE",date);
        getDB().saveEntities(Collections.singletonList(schedule));
    }

    /**
     * Any non-null value is returned as its string form with no range check; only null falls back
     * to the unit default, 25 for METRIC and 78 otherwise.
     */
    private String getHeatingTempWithUnit(Object temp){
        String defaultTemp = new String();
        if (temp != null){
            return String.valueOf(temp);
        }else {
            if (systemEntity.getParamString("MODE").equals("METRIC")){
               return defaultHeatingTemp_C;
            }else {
               return defaultHeatingTemp_F;

            }

        }
    }

    /**
     * Same rule for cooling, with defaults 37 for METRIC and 100 otherwise.
     */
    private String getCoolingTempWithUnit(Object temp){
        String defaultTemp = new String();
        if (temp != null){
            return String.valueOf(temp);
        }else {
            if (systemEntity.getParamString("MODE").equals("METRIC")){
                return defaultCoolingTemp_C;
            }else {
                return defaultCoolingTemp_F;

            }

        }
    }

    /**
     * Writes LOTMP and COOLING only in one case. The heater's subtype must be ULTRA, SOLAR or
     * HEATER, and it must be able to cool or have COOL set to ON. The circuit's subtype must be
     * SPA or POOL. Setting isCoolingShown turns on the 3-degree gap in the plus and minus
     * buttons.
     */
    private void setHeatingAndCoolingTemp() {
        // The EditText contents are passed in, so the helpers fall back to a default only if
        // getText returns null; whatever is typed is written back and into the schedule as it
        // stands.
        if (selectedHeater != null && selectedCircuit != null) {
            if (selectedHeater.getSubType().equalsIgnoreCase("ULTRA") || selectedHeater.getSubType().equalsIgnoreCase("SOLAR") || selectedHeater.getSubType().equalsIgnoreCase("HEATER")) {
                if (selectedHeater.hasCoolingCapabilities() || selectedHeater.getParamString("COOL","OFF").equals("ON")) {
                    String subType = selectedCircuit.getSubType();
                    if (subType.equalsIgnoreCase("SPA") || subType.equalsIgnoreCase("POOL")) {

                        String temp_F = getHeatingTempWithUnit(lowValue.getText());
                        String cooling_F = getCoolingTempWithUnit(highValue.getText());
                        lowValue.setText(temp_F);
                        highValue.setText(cooling_F);

                        schedule.setParam("LOTMP", temp_F);
                        schedule.setParam("COOLING", cooling_F);

                        isCoolingShown = true;
                    }
                }
            }

        }
    }

    /**
     * Asks the backend for TIME and TIMOUT, plus UPDATE for a one-time schedule or DAY otherwise.
     * It reads the field schedule, which update has already changed, and does nothing when
     * schedule is null.
     */
    private void requestParams() {
        ObjectListMessage objectListMessage = new ObjectListMessage();
        objectListMessage.setCommand("REQUESTPARAMLIST");

        List<String> keys = new ArrayList<>();

        if (schedule != null){
            keys.add("TIME");
            keys.add("TIMOUT");
            if (schedule.getParamString("SINGLE").equals("ON")){
                keys.add("UPDATE");
            }else {
                keys.add("DAY");
            }
            RequestObject requestObject = new RequestObject();
            requestObject.setObjectName(schedule.getObjectName());
            requestObject.getKeys().addAll(keys);
            objectListMessage.addToObjectList(requestObject);

            Intent intent = new Intent(this, BackgroundService.class);
            intent.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", objectListMessage);
            intent.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
            startService(intent);
        }

    }

    /**
     * Mirror of onOnceRadioButtonClicked for radio_repeat, without touching the start date text.
     */
    public void onRepeatRadioButtonClicked(View view) {
        boolean checked = ((RadioButton) view).isChecked();
        switch(view.getId()) {
            case R.id.radio_repeat:
                if (checked) {
                    daysPickerView.setVisibility(View.VISIBLE);
                    buttonContainer.setVisibility(View.VISIBLE);
                    startContainer.setVisibility(View.GONE);
                }else {
                    daysPickerView.setVisibility(View.GONE);
                    buttonContainer.setVisibility(View.GONE);
                    startContainer.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Returns the first spinner position whose item has the same object name as item, or 0 when
     * none does; every spinner item must be an Entity and item must not be null.
     */
    private int getIndex(AppCompatSpinner spinner, Entity item) {
        int index = 0;

        for (int i = 0; i < spinner.getCount(); i++) {
            if (((Entity) spinner.getItemAtPosition(i)).getObjectName().equals(item.getObjectName())) {
                index = i;
                break;
            }
        }

        return index;
    }

    private void setupHeaters() {
        // Check if the entity schedule has a heater preference
        selectedHeater = getDB().getEntity(schedule.getParamString("HEATER"));

        Body body = new Body(this);

        // Picks the body whose subtype matches the circuit's, and with no break the last match
        // wins; if none matches, bodyType stays empty and the heaters come from the circuit
        // itself.
        String bodyType = "";
        List<Entity> availableBodies =getDB().getAllBodies();
        for (Entity entity : availableBodies) {
            if (entity.getSubType().equalsIgnoreCase(selectedCircuit.getSubType())) {
                bodyType = entity.getObjectName();
            }
        }
        Entity body1 = getDB().getEntityByObjectName(bodyType);
        if (body1 != null){
            availableHeaterList = body.getAvailableHeaters(body1);
        }else{
            availableHeaterList = body.getAvailableHeaters(selectedCircuit);
        }

        // A placeholder always goes at position 0, so the adapter is never empty and the fallback
        // at the end always finds an item.
        Entity dontChangeHeater = new Entity();
        dontChangeHeater.setObjectName(new String("00001"));
        dontChangeHeater.setName("Dont Change");
        dontChangeHeater.setParam("MODE", "0");
        availableHeaterList.add(0, dontChangeHeater);

        heatersAdapter = new ArrayAdapter<Entity>(this, android.R.layout.simple_spinner_dropdown_item, availableHeaterList);
        heaterSpinner.setAdapter(heatersAdapter);

        // For a stored heater, the spinner position is found by display name, which
        // body.getHeaterNameToUse derives from the heater, its subtype and the schedule's MODE.
        if (selectedHeater != null) {
            String heaterName = schedule.getParamString("HEATER");

            Entity heater = getDB().getEntityByObjectName(heaterName);
            // This early return also skips attaching the selection listener and the fallback at
            // the end of the method.
            if (heater == null) {
                return;
            }

            String heaterSystemName = heater.getSubType();
            String mode = schedule.getParamString("MODE", "MODE");
            Entity tempModeEntity = new Entity();
            tempModeEntity.setObjectName(heaterName);
            tempModeEntity.setParam("MODE", mode);
            String heaterNameToUse = body.getHeaterNameToUse(heaterName, heaterSystemName, tempModeEntity);

            int index = 0;
            for (Entity availableHeater : availableHeaterList) {
                // Matches by getName, not by object name; if no entry matches, the spinner keeps
                // its default position.
                if (availableHeater.getName().equals(heaterNameToUse)) {
                    heaterSpinner.setSelection(index);
                    break;
                }

                index++;
            }
        } else {
            // With no heater entity, HEATER 00000 selects position 1, the first entry after the
            // placeholder, and HOLD selects the placeholder; the temperature row is hidden in
            // every case.
            String heaterValue = schedule.getParamString("HEATER");
            if (heaterValue.equals("00000")) {
                heaterSpinner.setSelection(1);
            } else if (heaterValue.equals("HOLD")) {
                heaterSpinner.setSelection(0);
            }
            valueContainer.setVisibility(View.GONE);

        }

        // Each selection writes the chosen entry's object name and MODE into the schedule at once,
        // then refreshes visibility; the placeholder writes 00001 and MODE 0.
        heaterSpinner.setOnItemSelectedListener(new SimpleOnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                selectedHeater = heatersAdapter.getItem(position);
                schedule.setParam("HEATER", selectedHeater != null ? selectedHeater.getObjectName() : "00000");
                schedule.setParam("MODE", selectedHeater.getParamString("MODE", "MODE"));
                updateView();
            }
        });

        // Without a stored heater the placeholder becomes selectedHeater, so create and update can
        // read its MODE.
        if (selectedHeater == null) {
            if (heatersAdapter.getCount() > 0) {
                selectedHeater = heatersAdapter.getItem(0);
            }
        }
    }

    /**
     * Builds an unsaved SCHED entity with an empty object name: 08:00 to 17:00, repeating on all
     * seven day letters, STATUS on, DNTSTP off. Temperatures are set only when systemEntity
     * exists, using the same numbers as the default constants.
     */
    private void createDefault() {
        schedule = new Entity("", "SCHED", "");
        schedule.setParam("TIME", "08,00,00");
        schedule.setParam("TIMOUT", "17,00,00");
        schedule.setParam("STATUS", true);
        schedule.setParam("SINGLE", false);
        schedule.setParam("DNTSTP", false);
        schedule.setParam("DAY", "MTWRFAU");
        if (systemEntity != null){
            if (systemEntity.getParamString("MODE").equals("METRIC")){
                schedule.setParam("COOLING", "37");
                schedule.setParam("LOTMP", "25");
            } else {
                schedule.setParam("COOLING", "100");
                schedule.setParam("LOTMP", "78");
            }
        }

    }

    /**
     * Each preset clears the picker first, so the letters given replace the selection rather than
     * adding to it.
     */
    protected void weekdays() {
        daysPickerView.unSelectedAll();
        daysPickerView.setFromParam("MTWRF");
    }

    protected void weekends() {
        daysPickerView.unSelectedAll();
        daysPickerView.setFromParam("AU");
    }


    /**
     * Uses the same seven letters that createDefault stores as DAY.
     */
    protected void everyDays() {
        daysPickerView.unSelectedAll();
        daysPickerView.setFromParam("MTWRFAU");
    }

    protected void clearDays() {
        daysPickerView.unSelectedAll();
    }

    /**
     * Only a checked call changes the picker; an unchecked call leaves single mode alone, since
     * the other radio button's checked call sets it.
     */
    void onOnceChecked(boolean isChecked) {
        if(isChecked) {
            daysPickerView.setSingleMode(true);
        }
    }

    void onRepeatChecked(boolean isChecked) {
        if(isChecked) {
            daysPickerView.setSingleMode(false);
        }
    }

    /**
     * Any MODE other than METRIC gets the non-metric limits.
     */
    private String getMinTempRange(){
        if (systemEntity.getParamString("MODE").equals("METRIC")){
            return MIN_METRIC_TEMP;
        } else {
            return MIN_ENGLISH_TEMP;
        }
    }

    private String getMaxTempRange(){
        if (systemEntity.getParamString("MODE").equals("METRIC")){
            return MAX_METRIC_TEMP;
        } else {
            return MAX_ENGLISH_TEMP;
        }
    }

    private void setupTime() {

        // ScheduleMapper.extractTime turns the HH,MM,SS param into hour and minute; these seed the
        // time pickers and are what update and create format back.
        Pair<Integer, Integer> startTime_ = ScheduleMapper.extractTime(schedule.getParamString("TIME"));
        startHour = startTime_.first;
        startMinute = startTime_.second;
        Pair<Integer, Integer> stopTime_ = ScheduleMapper.extractTime(schedule.getParamString("TIMOUT"));
        stopHour = stopTime_.first;
        stopMinute = stopTime_.second;

        // Both views open the time picker; the boolean tells pickTime which pair of fields to
        // update.
        startTime.setOnClickListener(view -> pickTime(startTime, true));
        // Uses ScheduleMapper's formatter; setupModeAndTime later replaces this text with its own
        // getTimeString output or a sun time.
        startTime.setText(ScheduleMapper.getTimeString(schedule.getParamString("TIME")));

        stopTime.setOnClickListener(view -> pickTime(stopTime, false));
        stopTime.setText(ScheduleMapper.getTimeString(schedule.getParamString("TIMOUT")));

        // SINGLE picks the radio button, and the day picker is filled only for repeating
        // schedules, so a one-time schedule opens with no days selected.
        if (schedule.getParamBool("SINGLE")) {
            radioButtonOnce.setChecked(true);
            daysPickerView.setVisibility(View.GONE);
            buttonContainer.setVisibility(View.GONE);
        }else {
            radioButtonRepeat.setChecked(true);
            daysPickerView.setVisibility(View.VISIBLE);
            buttonContainer.setVisibility(View.VISIBLE);
        }

        if (radioButtonRepeat.isChecked()) {
            daysPickerView.setFromParam(schedule.getParamString("DAY"));
        }

        // Heating and cooling values for pool and spa circuits
        if (selectedCircuit != null) {
            String subType = selectedCircuit.getSubType();
            // Unlike updateView, only the subtype is checked here, not HNAME, so a circuit matched
            // only by name keeps whatever text the fields start with.
            if (subType.equalsIgnoreCase("SPA") || subType.equalsIgnoreCase("POOL")) {
                String temp_f = getHeatingTempWithUnit(schedule.getParam("LOTMP"));
                String high = getCoolingTempWithUnit(schedule.getParam("COOLING"));
                lowValue.setText(temp_f);
                highValue.setText(high);
            }
        }
        lowMinus.setOnClickListener(view -> {

            // Integer.parseInt throws on empty or non-numeric text. A value of 0 jumps to the
            // minimum; otherwise it steps down by one until the minimum, where only a toast shows.
            // With METRIC, 13 becomes 12, and another press shows Minimum value is 12.
            int value = Integer.parseInt(String.valueOf(lowValue.getText()));
            if (value == 0){
                lowValue.setText(getMinTempRange());
            }else {
                if (value > Integer.parseInt(getMinTempRange())){
                    lowValue.setText(String.valueOf(value - 1));
                } else {
                    NextGenToast.makeText(this,"Minimum value is " + getMinTempRange(), Toast.LENGTH_LONG).show();
                }
            }

        });
        lowPlus.setOnClickListener(view -> {
            int value = Integer.parseInt(String.valueOf(lowValue.getText()));
            if (value == 0){
                lowValue.setText(getMinTempRange());
            }else {
                if (value < Integer.parseInt(getMaxTempRange())){
                    // With the gap on and cooling at 37, heating 33 steps to 34, then further
                    // presses do nothing since 37 minus 34 is 3.
                    int high = Integer.parseInt(String.valueOf(highValue.getText()));
                    // Keep heating at least 3 degrees below cooling
                    if (isCoolingShown && high - value <= 3){

                    } else {
                        lowValue.setText(String.valueOf(value + 1));
                    }

                } else {
                    NextGenToast.makeText(this,"Maximum value is " + getMaxTempRange(), Toast.LENGTH_LONG).show();
                }
            }

        });

        highMinus.setOnClickListener(view -> {

            int value = Integer.parseInt(String.valueOf(highValue.getText()));
            if (value == 0){
                highValue.setText(getMinTempRange());
            }else {
                // With the gap on, heating at 34 and cooling at 38, one press gives 37 and the
                // next is refused since 37 minus 34 is 3.
                if (value > Integer.parseInt(getMinTempRange())) {
                    int low = Integer.parseInt(String.valueOf(lowValue.getText()));
                    // Keep cooling at least 3 degrees above heating
                    if (isCoolingShown && value - low <= 3) {

                    } else {
                        highValue.setText(String.valueOf(value - 1));
                    }
                } else {
                    NextGenToast.makeText(this,"Minimum value is " + getMinTempRange(), Toast.LENGTH_LONG).show();
                }
            }

        });
        highPlus.setOnClickListener(view -> {
            // Cooling rises up to the maximum, 40 for METRIC and 104 otherwise; raising it cannot
            // break the gap, and a value of 0 still resets to the minimum.
            int value = Integer.parseInt(String.valueOf(highValue.getText()));
            if (value == 0){
                highValue.setText(getMinTempRange());
            }else {
                if (value < Integer.parseInt(getMaxTempRange())){
                    highValue.setText(String.valueOf(value + 1));
                } else {
                    NextGenToast.makeText(this,"Maximum value is " + getMaxTempRange(), Toast.LENGTH_LONG).show();
                }
            }

        });
    }

    protected void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle(getString(R.string.schedule_configuration));
        toolbar.setTitleTextColor(getResources().getColor(R.color.connection_remote));
        setSupportActionBar(toolbar);
    }

    // Fill the circuit spinner, keeping the selected circuit first
    private void setupCircuits() {
        circuits = getDB().getAllCircuitsForSchedules();

        // The stored CIRCUIT may match no entity, leaving selectedCircuit null until the fallback
        // at the end.
        selectedCircuit = getDB().getEntity(schedule.getParamString("CIRCUIT"));
        circuitsAdapter = new ArrayAdapter<Entity>(this, android.R.layout.simple_spinner_dropdown_item, getAvailableCircuits(selectedCircuit));
        circuitSpinner.setAdapter(circuitsAdapter);
        circuitSpinner.setSelection(0);
        circuitSpinner.setOnItemSelectedListener(new SimpleOnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                // After a change the list is rebuilt with the new circuit first and position 0
                // selected again; this check stops that reselection from rebuilding the list a
                // second time.
                if (selectedCircuit.equals(circuitsAdapter.getItem(position))) {
                    // selected same item. Do not do anything
                    return;
                }

                // The schedule's CIRCUIT param is not written here; update and create copy it from
                // selectedCircuit on Save.
                selectedCircuit = circuitsAdapter.getItem(position);
                circuitsAdapter.clear();
                circuitsAdapter.addAll(getAvailableCircuits(selectedCircuit));
                circuitsAdapter.notifyDataSetChanged();
                circuitSpinner.setSelection(0);
                updateView();
            }
        });

        // When the stored circuit is missing, the first schedulable circuit is used; with no
        // circuits at all selectedCircuit stays null.
        if (selectedCircuit == null) {
            if (circuitsAdapter.getCount() > 0) {
                selectedCircuit = circuitsAdapter.getItem(0);
            }
        }
    }

    private void updateView() {

        // Heater and temperature controls only apply to pool and spa circuits
        if (selectedCircuit.getSubType().equalsIgnoreCase("POOL")
                || selectedCircuit.getSubType().equalsIgnoreCase("SPA")

                || selectedCircuit.getParamString("HNAME").toLowerCase().startsWith("pool")
                || selectedCircuit.getParamString("HNAME").toLowerCase().startsWith("spa")) {

            // Heater 00000 hides the temperature rows; an ULTRA, SOLAR or HEATER subtype shows
            // heating and adds cooling only when hasCoolingEnabled; any other heater shows heating
            // only. With selectedHeater null the rows keep their current visibility.
            heaterSpinner.setVisibility(View.VISIBLE);
            if (selectedHeater != null) {
                if (selectedHeater.getObjectName().equals("00000")) {
                    valueContainer.setVisibility(View.GONE);
                } else if (selectedHeater.getSubType().equalsIgnoreCase("ULTRA") || selectedHeater.getSubType().equalsIgnoreCase("SOLAR") || selectedHeater.getSubType().equalsIgnoreCase("HEATER")) {

                    if (selectedHeater.hasCoolingEnabled()) {
                        valueContainer.setVisibility(View.VISIBLE);
                        heatingTempContainer.setVisibility(View.VISIBLE);
                        coolingTempContainer.setVisibility(View.VISIBLE);
                        isCoolingShown = true;
                    }else{
                        valueContainer.setVisibility(View.VISIBLE);
                        heatingTempContainer.setVisibility(View.VISIBLE);
                        coolingTempContainer.setVisibility(View.GONE);
                    }
                }else {
                        valueContainer.setVisibility(View.VISIBLE);
                        heatingTempContainer.setVisibility(View.VISIBLE);
                        coolingTempContainer.setVisibility(View.GONE);
                    }

            }
        } else {
            // Other circuits hide the heater and all temperature rows; the schedule's HEATER param
            // is not cleared here.
            heaterSpinner.setVisibility(View.GONE);
            valueContainer.setVisibility(View.GONE);
            heatingTempContainer.setVisibility(View.GONE);
            coolingTempContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Returns all schedulable circuits with the given circuit moved to the front.
     */
    private List<Entity> getAvailableCircuits(Entity currentCircuit) {
        List<Entity> availableCircuits = new ArrayList<Entity>();

        availableCircuits.addAll(circuits);
        if (currentCircuit != null) {
            // remove uses Entity.equals and drops only the first match; if the circuit was not in
            // the list, the result is one item longer than circuits.
            availableCircuits.remove(currentCircuit);
            availableCircuits.add(0, currentCircuit);
        }

        return availableCircuits;
    }

    private void pickTime(final TextView view, final boolean start) {
        TimePickerDialog.OnTimeSetListener listener = (timePicker, hourOfDay, minute) -> {

            // PM is decided from the 24-hour value before it is converted.
            boolean PM = hourOfDay >= 12;

            // Keep the picked time for saving the schedule
            if (start){
                startHour = hourOfDay;
                startMinute = minute;
            } else{
                stopHour = hourOfDay;
                stopMinute = minute;
            }

            // Maps 0..23 to 1..12: 0 becomes 12, 12 stays 12, 13 becomes 1, and 23 becomes 11. The
            // minute is zero-padded, so 19 and 5 show as 7:05 PM.
            hourOfDay = (hourOfDay + 11) % 12 + 1;
            view.setText(String.format(Locale.US, "%01d:%02d %s", hourOfDay, minute, PM ? "PM" : "AM"));
        };

        TimePickerDialog dialog;
        int h = start ? startHour : stopHour ;
        int m = start ? startMinute : stopMinute ;
        // Opens at the hour and minute last stored for that side, in 12-hour mode because the last
        // argument is false.
        dialog = new TimePickerDialog(this, listener, h, m,false);

        dialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_entity_configuration, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // Only the save item is handled here; createMode picks create or update, and both finish
        // the activity.
        if (itemId == R.id.action_save) {
            if (createMode) {
                create();
            } else {
                update();
            }

        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Runs in two passes. First it copies circuit, times, once-or-repeat data, VACFLO and heater
     * temperatures into the loaded schedule and saves it locally. Then it builds a separate entity
     * with the same object name carrying only the fields to send, saves that too, sends it as
     * SETPARAMLIST, requests the values back and finishes.
     */
    protected void update() {
        NextGenToast.makeText(getApplicationContext(), "Please wait 15 seconds...", Toast.LENGTH_LONG).show();
        schedule.setName(selectedCircuit.getName());
        schedule.setParam("SNAME", selectedCircuit.getName());
        schedule.setParam("CIRCUIT", selectedCircuit.getObjectName());
        // Hours and minutes are formatted as HH,MM with seconds fixed at 00, so 7 and 5 give
        // 07,05,00.
        schedule.setParam("TIME", String.format(Locale.US, "%02d,%02d,00", startHour, startMinute));
        schedule.setParam("TIMOUT", String.format(Locale.US, "%02d,%02d,00", stopHour, stopMinute));

        schedule.setParam("SINGLE", radioButtonOnce.isChecked());
        // A one-time schedule gets UPDATE from the stored date or from today; a repeating one gets
        // DAY from the picker and keeps any old UPDATE.
        if(radioButtonOnce.isChecked()) {

            String startDateString = schedule.getParamString("UPDATE");
            if (startDateString.isEmpty()) {
                Calendar now = GregorianCalendar.getInstance();
                int year = now.get(Calendar.YEAR);
                int month = now.get(Calendar.MONTH) + 1;
                int day = now.get(Calendar.DAY_OF_MONTH);
                try {
                    String at = getFormatDate(year, month, day);
                    Date c = DUtils.dfd.parse(at);
                    calendarStart.setTime(c);
                    startDate.setText(at);
                    schedule.setParam("UPDATE", at);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }else {
                try {
                    Date c = DUtils.dfd.parse(startDateString);
                    calendarStart.setTime(c);
                    schedule.setParam("UPDATE",startDateString);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }else {
            String day = daysPickerView.toStringParam();
            schedule.setParam("DAY", day);
        }

        schedule.setParam("VACFLO", false);

        // Same pool-or-spa test as updateView; HEATER, LOTMP and COOLING are written only when a
        // heater is selected, and Integer.valueOf throws on non-numeric temperature text.
        if (selectedCircuit != null
                && (selectedCircuit.getSubType().equalsIgnoreCase("POOL")
                || selectedCircuit.getSubType().equalsIgnoreCase("SPA")
                || selectedCircuit.getParamString("HNAME").toLowerCase().startsWith("pool")
                || selectedCircuit.getParamString("HNAME").toLowerCase().startsWith("spa"))) {
            if (selectedHeater != null) {
                schedule.setParam("HEATER", selectedHeater.getObjectName());

                // The text is parsed to an Integer first, so 082 is stored as 82; the default
                // branch of the helpers cannot apply because the argument is never null.
                String temp_f = getHeatingTempWithUnit(Integer.valueOf(lowValue.getText().toString()));
                String high =getCoolingTempWithUnit(Integer.valueOf(highValue.getText().toString()));

                schedule.setParam("LOTMP", temp_f);
                schedule.setParam("COOLING", high);
            }
        }

        getDB().saveEntities(Collections.singletonList(schedule));
        // This local entity shadows the field: from here on this.schedule is the full schedule and
        // schedule is the outgoing partial one.
        Entity schedule = new Entity();
        schedule.setObjectName(this.schedule.getObjectName());

        schedule.setParam("CIRCUIT",selectedCircuit.getObjectName());
        schedule.setParam("SINGLE", radioButtonOnce.isChecked());

        if(radioButtonOnce.isChecked()) {

            // Read from the full schedule, which the first pass has already filled, so the empty
            // branch is reached only if the first pass failed to set UPDATE.
            String startDateString = this.schedule.getParamString("UPDATE");
            if (startDateString.isEmpty()) {
                Calendar now = GregorianCalendar.getInstance();
                int year = now.get(Calendar.YEAR);
                int month = now.get(Calendar.MONTH) + 1;
                int day = now.get(Calendar.DAY_OF_MONTH);
                try {
                    String at = getFormatDate(year, month, day);
                    Date c = DUtils.dfd.parse(at);
                    calendarStart.setTime(c);
                    startDate.setText(at);
                    schedule.setParam("UPDATE",at);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }else {

                try {
                    Date c = DUtils.dfd.parse(startDateString);
                    calendarStart.setTime(c);
                    schedule.setParam("UPDATE",startDateString);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }else {

            daysPickerView.toStringParam();
            schedule.setParam("DAY", daysPickerView.toStringParam());
        }

        // START and STOP go only into the outgoing entity, from the current mode labels; the first
        // pass does not write them to the full schedule.
        schedule.setParam("START",getStartMode());
        schedule.setParam("STOP",getStopMode());
        schedule.setParam("TIME", String.format(Locale.US, "%02d,%02d,00", startHour, startMinute));
        schedule.setParam("TIMOUT", String.format(Locale.US, "%02d,%02d,00", stopHour, stopMinute));

        if (selectedCircuit != null
                && (selectedCircuit.getSubType().equalsIgnoreCase("POOL")
                || selectedCircuit.getSubType().equalsIgnoreCase("SPA")
                || selectedCircuit.getParamString("HNAME").toLowerCase().startsWith("pool")
                || selectedCircuit.getParamString("HNAME").toLowerCase().startsWith("spa"))) {
            if (selectedHeater != null) {
                schedule.setParam("HEATER", selectedHeater.getObjectName());

                //Update HEATING and Cooling Value
                String subType = selectedCircuit.getSubType();
                if (subType.equalsIgnoreCase("SPA") || subType.equalsIgnoreCase("POOL")) {

                    String temp_f = getHeatingTempWithUnit(Integer.valueOf(lowValue.getText().toString()));
                    String high = getCoolingTempWithUnit(Integer.valueOf(highValue.getText().toString()));
                    schedule.setParam("LOTMP", temp_f);
                    schedule.setParam("COOLING", high);
                }
            }
        }

        // MODE comes from the selected heater entry, or is empty when that entry has none.
        schedule.setParam("MODE", selectedHeater.getParamString("MODE", ""));

        ObjectListMessage objectListMessage = new ObjectListMessage();
        objectListMessage.setCommand("SETPARAMLIST");
        objectListMessage.getObjectList().add(schedule);


        // The partial entity is saved locally as well, so saveEntities receives an entity carrying
        // only the fields set above.
        List<Entity> entities1 = new ArrayList<>();
        entities1.add(schedule);
        getDB().saveEntities(entities1);

        Intent intent = new Intent(this, BackgroundService.class);
        intent.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
        intent.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", objectListMessage);
        startService(intent);

        // Follows the SETPARAMLIST with a REQUESTPARAMLIST for the same object, both sent before
        // the activity finishes.
        requestParams();
        finish();
    }

    /**
     * Fills the default or loaded schedule in place and sends it whole as CREATEOBJECT; unlike
     * update, it saves nothing locally and sends no follow-up request.
     */
    protected void create() {
        NextGenToast.makeText(getApplicationContext(), "Please wait for 15 seconds...", Toast.LENGTH_LONG).show();
        schedule.setParam("CIRCUIT", selectedCircuit.getObjectName());
        schedule.setParam("TIME",String.format(Locale.US, "%02d,%02d,00", startHour, startMinute));
        schedule.setParam("TIMOUT",String.format(Locale.US, "%02d,%02d,00", stopHour, stopMinute));
        schedule.setParam("SINGLE", radioButtonOnce.isChecked());
        if(radioButtonOnce.isChecked()) {
            String startDateString = schedule.getParamString("UPDATE");
            if (startDateString.isEmpty()) {
                Calendar now = GregorianCalendar.getInstance();
                int year = now.get(Calendar.YEAR);
                int month = now.get(Calendar.MONTH) + 1;
                int day = now.get(Calendar.DAY_OF_MONTH);
                try {
                    String at = getFormatDate(year, month, day);
                    Date c = DUtils.dfd.parse(at);
                    calendarStart.setTime(c);
                    startDate.setText(at);
                    schedule.setParam("UPDATE", at);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }else {
                try {
                    Date c = DUtils.dfd.parse(startDateString);
                    calendarStart.setTime(c);
                    schedule.setParam("UPDATE",startDateString);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        // DAY is written for one-time schedules too, from whatever the picker holds.
        schedule.setParam("DAY", daysPickerView.toStringParam());
        schedule.setParam("START", getStartMode());
        schedule.setParam("STOP", getStopMode());
        schedule.setParam("VACFLO", false);

        // Temperatures are refreshed only in the heater-and-circuit case that
        // setHeatingAndCoolingTemp checks; otherwise the LOTMP and COOLING from createDefault or
        // the loaded schedule are sent unchanged.
        setHeatingAndCoolingTemp();
        schedule.setParam("MODE", selectedHeater.getParamString("MODE", ""));

        ObjectListMessage objectListMessage = new ObjectListMessage();
        objectListMessage.setCommand("CREATEOBJECT");
        objectListMessage.getObjectList().add(schedule);

        Intent intent = new Intent(this, BackgroundService.class);
        intent.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
        intent.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", objectListMessage);
        startService(intent);

        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering on resume and unregistering on pause are paired, so the bus does not hold
        // this activity while it is paused.
        BusProvider.getUInstance().register(this);
    }

    @Override
    public void onPause() {
        BusProvider.getUInstance().unregister(this);
        super.onPause();
    }
}
