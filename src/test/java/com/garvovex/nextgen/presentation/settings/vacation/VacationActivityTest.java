/*
 * Tests the vacation settings by editing the one existing vacation schedule and by adding a new
 * one from the list. Each test checks the SCHED params the controller stores, and that the list
 * screen comes back with the right rows. The helper openVacation opens the screen from the
 * settings list. The helper save presses the save item and then runs 300 ms.
 */
package com.garvovex.nextgen.presentation.settings.vacation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.NextGenApplication;
import com.garvovex.nextgen.presentation.settings.SettingsTestBase;

import org.junit.Test;

import stubs.hosts.Device;
import stubs.hosts.Hosts;

public class VacationActivityTest extends SettingsTestBase {

    @Test
    public void editedVacationScheduleStaysAVacationSchedule() throws Exception {
        openVacation();
        // The list starts with a single schedule, Pool, which is SC004 on the controller.
        assertTrue(Device.runUntil(() -> texts(R.id.configuration_list, R.id.name).size() == 1, 20000));
        row(R.id.configuration_list, R.id.name, "Pool").performClick();
        assertTrue(Device.runUntil(() -> Device.top() instanceof VacationConfigurationActivity, 20000));
        EditText heat = (EditText) Device.top().findViewById(R.id.low_value);
        assertEquals("78", heat.getText().toString());
        // One tap on plus raises the heat set point from 78 to 79, which the controller stores as
        // "79.0".
        Device.top().findViewById(R.id.low_plus_btn).performClick();
        save();

        assertTrue(Device.runUntil(() -> controllerParam("SC004", "LOTMP").equals("79.0"), 20000));
        // The edit must keep VACFLO ON and SMTSRT OFF, so the schedule stays a vacation schedule.
        assertEquals("ON", controllerParam("SC004", "VACFLO"));
        assertEquals("OFF", controllerParam("SC004", "SMTSRT"));
        assertTrue(Device.runUntil(() -> Device.top() instanceof VacationActivity, 20000));
        Device.run(500);
        assertEquals("[Pool]", texts(R.id.configuration_list, R.id.name).toString());
        // The app's DB still holds one vacation schedule, so the edit did not add a second one.
        assertEquals(1, ((NextGenApplication) app).getDB().getVacationSchedules().size());
    }

    @Test
    public void vacationScheduleCreatedFromTheList() throws Exception {
        openVacation();
        Device.top().findViewById(R.id.fab).performClick();
        assertTrue(Device.runUntil(() -> Device.top() instanceof VacationConfigurationActivity, 20000));
        // Saving the defaults creates SC005 with VACFLO ON and START ABSTIM.
        save();

        assertTrue(Device.runUntil(() -> Hosts.getControllerServer().getController().hasObject("SC005", "SCHED"), 20000));
        assertEquals("ON", controllerParam("SC005", "VACFLO"));
        assertEquals("ABSTIM", controllerParam("SC005", "START"));
        // Back on the list, the new schedule appears beside Pool.
        assertTrue(Device.runUntil(() -> Device.top() instanceof VacationActivity
                && texts(R.id.configuration_list, R.id.name).size() == 2, 20000));
    }

    private void openVacation() throws Exception {
        openSetting("Vacation");
        assertTrue(Device.runUntil(() -> Device.top() instanceof VacationActivity, 20000));
    }

    private static void save() {
        shadowOf(Device.top()).clickMenuItem(R.id.action_save);
        Device.run(300);
    }
}
