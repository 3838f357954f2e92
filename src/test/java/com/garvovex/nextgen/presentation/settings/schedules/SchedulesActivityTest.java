/*
 * Exercises the schedules list and its editor. It reads what the rows show and checks the params
 * that the test controller in Hosts holds after a save. New schedules are started from the fab,
 * existing ones from their rows, and a long press deletes one after confirmation. Each test first
 * calls openSchedules, and edits only reach the controller through save, which taps the menu item
 * and runs the app briefly.
 */
package com.garvovex.nextgen.presentation.settings.schedules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.settings.SettingsTestBase;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Locale;

import stubs.hosts.Device;
import stubs.hosts.Hosts;

/** A tall phone, so that every schedule row is laid out. */
@Config(qualifiers = "h900dp")
public class SchedulesActivityTest extends SettingsTestBase {

    @Test
    public void scheduleListShowsTheOrdinarySchedules() throws Exception {
        openSchedules();
        assertTrue(Device.runUntil(() -> texts(R.id.configuration_list, R.id.name).size() == 3, 20000));
        // The three ordinary schedules are listed in this order, and the one that is running has
        // "(Running)" appended to its name.
        assertEquals("[Pool (Running), Yard Lights, Cleaner]", texts(R.id.configuration_list, R.id.name).toString());
        assertEquals("[Days: Every day, Days: Every day, Days: Mon, Wed, Fri]", texts(R.id.configuration_list, R.id.days).toString());
        assertEquals("Time: 8:00AM - 6:00PM", texts(R.id.configuration_list, R.id.time).get(0));
        // The action bar title counts the schedules still free, here 97.
        assertEquals("Schedules - 97 free", ((SchedulesActivity) Device.top()).getSupportActionBar().getTitle());
    }

    @Test
    public void createRepeatingScheduleStartingAtSunset() throws Exception {
        openSchedules();
        Device.top().findViewById(R.id.fab).performClick();
        assertTrue(Device.runUntil(() -> Device.top() instanceof ScheduleConfigurationActivity, 20000));
        // Keeps the circuit the spinner selects by default, to compare it later with the saved
        // CIRCUIT and the new row's name.
        Entity circuit = (Entity) ((Spinner) Device.top().findViewById(R.id.circuit_spinner)).getSelectedItem();
        Button startMode = (Button) Device.top().findViewById(R.id.schedule_start_mode);
        // Two taps move the start mode from its default to Sunset, which is saved as SSET. The
        // untouched stop mode stays ABSTIM.
        startMode.performClick();
        startMode.performClick();
        assertEquals("Sunset", startMode.getText().toString());
        // Weekdays selects Monday to Friday, which is saved as DAY "MTWRF".
        Device.top().findViewById(R.id.weekdays).performClick();
        save();

        // The controller names the new schedule SC005, and the assertions that follow all read
        // that object.
        assertTrue(Device.runUntil(() -> Hosts.getControllerServer().getController().hasObject("SC005", "SCHED"), 20000));
        assertEquals(circuit.getObjectName(), controllerParam("SC005", "CIRCUIT"));
        assertEquals("SSET", controllerParam("SC005", "START"));
        assertEquals("ABSTIM", controllerParam("SC005", "STOP"));
        assertEquals("MTWRF", controllerParam("SC005", "DAY"));
        assertEquals("OFF", controllerParam("SC005", "SINGLE"));
        assertEquals("OFF", controllerParam("SC005", "VACFLO"));
        assertTrue(Device.runUntil(() -> Device.top() instanceof SchedulesActivity
                && texts(R.id.configuration_list, R.id.name).size() == 4, 20000));
        // The new schedule becomes the fourth row (index 3) and shows under its circuit's name.
        assertEquals(circuit.getName(), texts(R.id.configuration_list, R.id.name).get(3));
        assertEquals("Days: Mon, Tue, Wed, Thu, Fri", texts(R.id.configuration_list, R.id.days).get(3));
    }

    @Test
    public void createScheduleOnceOnADate() throws Exception {
        openSchedules();
        Device.top().findViewById(R.id.fab).performClick();
        assertTrue(Device.runUntil(() -> Device.top() instanceof ScheduleConfigurationActivity, 20000));
        // Once saves SINGLE as ON, with today's date in UPDATE, and no weekday choice is needed.
        Device.top().findViewById(R.id.radio_once).performClick();
        save();

        assertTrue(Device.runUntil(() -> Hosts.getControllerServer().getController().hasObject("SC005", "SCHED"), 20000));
        Calendar today = Calendar.getInstance();
        assertEquals("ON", controllerParam("SC005", "SINGLE"));
        // The expected UPDATE is month/day/two-digit year. Calendar's zero-based month gets 1
        // added and is zero-padded, the day is not padded, and the year has 2000 taken off.
        assertEquals(String.format(Locale.US, "%02d/%d/%d", today.get(Calendar.MONTH) + 1,
                today.get(Calendar.DAY_OF_MONTH), today.get(Calendar.YEAR) - 2000), controllerParam("SC005", "UPDATE"));
        assertTrue(Device.runUntil(() -> Device.top() instanceof SchedulesActivity
                && texts(R.id.configuration_list, R.id.days).contains("Date:  " + controllerParam("SC005", "UPDATE")), 20000));
    }

    @Test
    public void editScheduleStopModeAndSetPoint() throws Exception {
        openSchedules();
        row(R.id.configuration_list, R.id.name, "Pool (Running)").performClick();
        assertTrue(Device.runUntil(() -> Device.top() instanceof ScheduleConfigurationActivity, 20000));
        EditText heat = (EditText) Device.top().findViewById(R.id.low_value);
        // The stored heat set point is 84. One tap on low_plus_btn makes it 85, which is checked
        // as LOTMP.
        assertEquals("84", heat.getText().toString());
        Device.top().findViewById(R.id.low_plus_btn).performClick();
        // One tap moves the stop mode to SRIS. The start, heater and days must come back
        // unchanged.
        Device.top().findViewById(R.id.schedule_stop_mode).performClick();
        save();

        assertTrue(Device.runUntil(() -> controllerParam("SC001", "STOP").equals("SRIS"), 20000));
        assertEquals("85", controllerParam("SC001", "LOTMP"));
        assertEquals("ABSTIM", controllerParam("SC001", "START"));
        assertEquals("H0001", controllerParam("SC001", "HEATER"));
        assertEquals("MTWRFAU", controllerParam("SC001", "DAY"));
        assertTrue(Device.runUntil(() -> Device.top() instanceof SchedulesActivity, 20000));
    }

    @Test
    public void deleteScheduleAfterConfirmation() throws Exception {
        openSchedules();
        // A long press asks for confirmation in a support AlertDialog before anything is deleted.
        row(R.id.configuration_list, R.id.name, "Cleaner").performLongClick();
        assertTrue(Device.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 5000));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Cleaner is SC003 on the controller. SC002 still existing afterwards shows that only the
        // chosen schedule was deleted.
        assertTrue(Device.runUntil(() -> !Hosts.getControllerServer().getController().hasObject("SC003", "SCHED"), 20000));
        assertTrue(Device.runUntil(() -> !texts(R.id.configuration_list, R.id.name).contains("Cleaner"), 20000));
        assertTrue(Hosts.getControllerServer().getController().hasObject("SC002", "SCHED"));
    }

    /** The stored sunset start shows as such; the once / repeat choice switches between the date and the days. */
    @Test
    public void editorShowsStoredModeAndSwitchesDateAndDays() throws Exception {
        openSchedules();
        row(R.id.configuration_list, R.id.name, "Yard Lights").performClick();
        assertTrue(Device.runUntil(() -> Device.top() instanceof ScheduleConfigurationActivity, 20000));
        // With the start at sunset, the start time field is disabled, while the manual stop keeps
        // its time field.
        assertEquals("Sunset", ((Button) Device.top().findViewById(R.id.schedule_start_mode)).getText().toString());
        assertFalse(Device.top().findViewById(R.id.schedule_start).isEnabled());
        assertEquals("Manual", ((Button) Device.top().findViewById(R.id.schedule_stop_mode)).getText().toString());
        assertEquals("11:00 PM", ((TextView) Device.top().findViewById(R.id.schedule_stop)).getText().toString());

        View date = Device.top().findViewById(R.id.start_container);
        View days = Device.top().findViewById(R.id.day_picker_view);
        // The schedule repeats, so the date is hidden at first. Each radio button shows one of the
        // date and the days and hides the other.
        assertEquals(View.GONE, date.getVisibility());
        Device.top().findViewById(R.id.radio_once).performClick();
        assertEquals(View.VISIBLE, date.getVisibility());
        assertEquals(View.GONE, days.getVisibility());
        Device.top().findViewById(R.id.radio_repeat).performClick();
        assertEquals(View.GONE, date.getVisibility());
        assertEquals(View.VISIBLE, days.getVisibility());
    }

    /** Times picked in the editor show on the 12-hour clock: noon and midnight as 12. */
    @Test
    public void editorShowsPickedTimesOnTheTwelveHourClock() throws Exception {
        openSchedules();
        row(R.id.configuration_list, R.id.name, "Pool (Running)").performClick();
        assertTrue(Device.runUntil(() -> Device.top() instanceof ScheduleConfigurationActivity, 20000));

        // Hour 12 shows as 12 PM and hour 0 as 12 AM. A plain hour % 12 would give 0 for both.
        assertEquals("12:15 PM", pickTime(R.id.schedule_start, 12, 15));
        assertEquals("12:15 AM", pickTime(R.id.schedule_stop, 0, 15));
    }

    /** Taps the time field, picks the time in its dialog and returns what the field shows then. */
    private static String pickTime(int field, int hour, int minute) {
        Device.top().findViewById(field).performClick();
        // The tap on the field opens a TimePickerDialog, and the latest dialog is taken to be it.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        // The positive button hands the picked time to the field, so the field's text can be read
        // straight after it.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return ((TextView) Device.top().findViewById(field)).getText().toString();
    }

    private void openSchedules() throws Exception {
        // openSetting taps the Schedules row, and the test then waits until the schedules screen
        // is on top.
        openSetting("Schedules");
        assertTrue(Device.runUntil(() -> Device.top() instanceof SchedulesActivity, 20000));
    }

    private static void save() {
        shadowOf(Device.top()).clickMenuItem(R.id.action_save);
        // The 300 ms let the save request go out before callers start waiting on the controller or
        // the list.
        Device.run(300);
    }
}
