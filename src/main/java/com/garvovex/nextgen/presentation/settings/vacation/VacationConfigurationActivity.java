/*
 * Edits or creates a vacation schedule on top of the shared schedule screen, reusing its circuit,
 * heater, time, day-picker and option widgets. On save, update copies the form into the loaded
 * schedule and stores it in the local database. It then builds a separate entity with only the
 * parameters to send and wraps it in a SETPARAMLIST message. Create fills the schedule the same
 * way and sends the whole entity as a CREATEOBJECT message, with no database save before it. Both
 * paths hand the message to BackgroundService through an intent and close the screen; the activity
 * is registered on the bus only while resumed.
 */
package com.garvovex.nextgen.presentation.settings.vacation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.bus.BusProvider;
import com.garvovex.nextgen.application.model.sockets.ObjectListMessage;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.NextGenToast;
import com.garvovex.nextgen.presentation.settings.schedules.ScheduleConfigurationActivity;
import com.garvovex.nextgen.service.BackgroundService;

import java.util.Collections;
import java.util.Locale;

public class VacationConfigurationActivity extends ScheduleConfigurationActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parent hides these boxes; they carry the schedule's STATUS and DNTSTP into the save.
        checkBoxActive.setChecked(schedule.getParamBool("STATUS", true));
        checkBoxDontStop.setChecked(schedule.getParamBool("DNTSTP"));
    }

    @Override
    protected void setupToolbar(){
        Toolbar topToolBar = (Toolbar) findViewById(R.id.tool_bar);
        topToolBar.setTitle(getString(R.string.vacation_configuration));
        topToolBar.setTitleTextColor(getResources().getColor(R.color.white));

        setSupportActionBar(topToolBar);
    }

    @Override
    protected void update(){

        NextGenToast.makeText(getApplicationContext(), "sending data...", Toast.LENGTH_LONG).show();

        // The schedule's name and SNAME both follow the chosen circuit's name, so renaming a
        // circuit and saving again renames the schedule.
        schedule.setName(selectedCircuit.getName());
        schedule.setParam("SNAME", selectedCircuit.getName());
        schedule.setParam("CIRCUIT", selectedCircuit.getObjectName());
        // Times are sent as hour, minute, second with seconds fixed at zero, for example startHour
        // 7 and startMinute 5 give "07,05,00"; Locale.US keeps the digits ASCII whatever the
        // device language.
        schedule.setParam("TIME", String.format(Locale.US, "%02d,%02d,%02d", startHour, startMinute, 0));
        schedule.setParam("TIMOUT", String.format(Locale.US, "%02d,%02d,%02d", stopHour, stopMinute, 0));
        schedule.setParam("STATUS", checkBoxActive.isChecked());
        schedule.setParam("SINGLE", radioButtonOnce.isChecked());
        schedule.setParam("DNTSTP", checkBoxDontStop.isChecked());
        schedule.setParam("DAY", daysPickerView.toStringParam());
        // VACFLO is set true on every save from this screen, in both update and create.
        schedule.setParam("VACFLO", true);

        // Heater and temperature parameters are written only for circuits whose subtype is POOL or
        // SPA, ignoring case; for other circuits any earlier values of these parameters are left
        // on the schedule as they were. The high and low fields must hold text that Float.valueOf
        // can parse.
        if (selectedCircuit.getSubType().equalsIgnoreCase("POOL") || selectedCircuit.getSubType().equalsIgnoreCase("SPA")) {
            schedule.setParam("HEATER", selectedHeater.getObjectName());
            schedule.setParam("COOLING", (Float.valueOf(highValue.getText().toString()) == null ? 55.0F : Float.valueOf(highValue.getText().toString())));
            schedule.setParam("LOTMP",(Float.valueOf(lowValue.getText().toString()) == null ? 55.0F : Float.valueOf(lowValue.getText().toString())));
        }
        // Saving locally before sending means the database already holds the edited schedule when
        // the screen closes.
        getDB().saveEntities(Collections.singletonList(schedule));
        // The outgoing entity carries only the object name and the parameters listed below;
        // VACFLO, the name and STOP stay local.
        Entity scheduleMessage = new Entity();
        scheduleMessage.setObjectName(schedule.getObjectName());
        scheduleMessage.setParam("SNAME", selectedCircuit.getName());
        scheduleMessage.setParam("CIRCUIT", selectedCircuit.getObjectName());
        scheduleMessage.setParam("DAY", daysPickerView.toStringParam());
        scheduleMessage.setParam("SINGLE", radioButtonOnce.isChecked());
        // START and GROUP are copied from the schedule's stored values, because the form does not
        // edit them on update.
        scheduleMessage.setParam("START", schedule.getParamString("START"));
        scheduleMessage.setParam("TIME", String.format(Locale.US, "%02d,%02d,%02d", startHour, startMinute, 0));
        scheduleMessage.setParam("TIMOUT", String.format(Locale.US, "%02d,%02d,%02d", stopHour, stopMinute, 0));
        scheduleMessage.setParam("GROUP", schedule.getParamString("GROUP"));
        scheduleMessage.setParam("STATUS", checkBoxActive.isChecked());
        if(selectedCircuit.getSubType().equalsIgnoreCase("POOL") || selectedCircuit.getSubType().equalsIgnoreCase("SPA")) {
            scheduleMessage.setParam("HEATER", selectedHeater.getObjectName());
            scheduleMessage.setParam("COOLING", (Float.valueOf(highValue.getText().toString()) == null ? 55.0F : Float.valueOf(highValue.getText().toString())));
            scheduleMessage.setParam("LOTMP", (Float.valueOf(lowValue.getText().toString()) == null ? 55.0F : Float.valueOf(lowValue.getText().toString())));
        }
        // SMTSRT is always sent as OFF and is not written to the stored schedule.
        scheduleMessage.setParam("SMTSRT", "OFF");
        scheduleMessage.setParam("DNTSTP", checkBoxDontStop.isChecked());
        ObjectListMessage<Entity> msg = new ObjectListMessage<>();
        msg.setCommand("SETPARAMLIST");
        msg.getObjectList().add(scheduleMessage);
        // The service does the sending, so this screen neither waits for nor sees the controller's
        // reply.
        Intent iService = new Intent(this, BackgroundService.class);
        iService.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
        iService.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", msg);
        startService(iService);
        finish();
    }

    @Override
    protected void create(){
        NextGenToast.makeText(getApplicationContext(), "sending data...", Toast.LENGTH_LONG).show();

        schedule.setParam("CIRCUIT", selectedCircuit.getObjectName());
        schedule.setParam("TIME", String.format(Locale.US, "%02d,%02d,%02d", startHour, startMinute, 0));
        schedule.setParam("TIMOUT", String.format(Locale.US, "%02d,%02d,%02d", stopHour, stopMinute, 0));
        schedule.setParam("STATUS", checkBoxActive.isChecked());
        schedule.setParam("SINGLE", radioButtonOnce.isChecked());
        schedule.setParam("DNTSTP", checkBoxDontStop.isChecked());
        schedule.setParam("DAY", daysPickerView.toStringParam());
        // START and STOP modes come from the parent's pickers and are set only when creating.
        schedule.setParam("START", getStartMode());
        schedule.setParam("STOP", getStopMode());
        schedule.setParam("VACFLO", true);

        if (selectedCircuit.getSubType().equalsIgnoreCase("POOL") || selectedCircuit.getSubType().equalsIgnoreCase("SPA")) {
            schedule.setParam("HEATER", selectedHeater.getObjectName());
            schedule.setParam("COOLING",(Float.valueOf(highValue.getText().toString()) == null ? 55.0F:Float.valueOf(highValue.getText().toString())));
            schedule.setParam("LOTMP",(Float.valueOf(lowValue.getText().toString()) == null ? 55.0F:Float.valueOf(lowValue.getText().toString())));
        }
        // Unlike update, the full schedule entity goes out, including VACFLO and every parameter
        // set above.
        ObjectListMessage<Entity> msg = new ObjectListMessage<>();
        msg.setCommand("CREATEOBJECT");
        msg.getObjectList().add(schedule);
        Intent iService = new Intent(this, BackgroundService.class);
        iService.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
        iService.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", msg);
        startService(iService);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering in onResume and unregistering in onPause keeps bus events limited to when
        // the screen is in the foreground.
        BusProvider.getUInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            BusProvider.getUInstance().unregister(this);
        } catch (Exception ignored) {
            // ignore if not registered
        }
    }
}
