/*
 * Checks which rows the installation settings show and what a tap on each row does, including for
 * accounts that lack permissions. Tests that change the controller's objects through Hosts do so
 * before connecting, so the app reads the changed values when it connects. Rows are found and read
 * by the text they show, using the helpers inherited from SettingsTestBase. A refused row shows a
 * toast and leaves the current screen on top.
 */
package com.garvovex.nextgen.presentation.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.NextGenApplication;
import com.garvovex.nextgen.data.NextGenDB;
import com.garvovex.nextgen.presentation.home.HomeActivity;
import com.garvovex.nextgen.presentation.settings.schedules.SchedulesActivity;
import com.garvovex.nextgen.presentation.settings.systemConfiguration.SystemConfigurationFragment;
import com.garvovex.nextgen.presentation.settings.vacation.VacationActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.hosts.Device;
import stubs.hosts.Hosts;

public class InstallationSettingsActivityTest extends SettingsTestBase {

    @Test
    public void settingsItemOpensTheInstallationSettings() throws Exception {
        openSettings();
        // The rows fill in only after the controller answers, so the test waits for all five
        // before comparing.
        assertTrue(Device.runUntil(() -> texts(R.id.settings_list, R.id.text).size() == 5, 20000));
        assertEquals("[Light groups, Schedules, Vacation, System Configuration, Connection Log]",
                texts(R.id.settings_list, R.id.text).toString());
    }

    @Test
    public void vacationRowShowsOnlyWhenTheSystemOffersIt() throws Exception {
        // AVAIL set to OFF before connecting makes the Vacation row disappear, so only four rows
        // remain.
        JsonObject system = new JsonObject();
        system.addProperty("AVAIL", "OFF");
        Hosts.getControllerServer().getController().override("_5451", system);
        openSettings();
        assertTrue(Device.runUntil(() -> texts(R.id.settings_list, R.id.text).size() == 4, 20000));
        assertEquals("[Light groups, Schedules, System Configuration, Connection Log]",
                texts(R.id.settings_list, R.id.text).toString());
    }

    /** The guest's permissions on the admin token: no light groups (k), system configuration (C), schedules (e), vacation (v). */
    @Test
    public void rowsWithoutPermissionOnlyTellSo() throws Exception {
        // The override has to come before openSettings, so that the app reads this SHOMNU value
        // when it connects.
        JsonObject admin = new JsonObject();
        admin.addProperty("SHOMNU", "flpmu");
        Hosts.getControllerServer().getController().override("UFFFE", admin);
        openSettings();

        refusesLightGroupsAndSystemConfiguration();

        // The Schedules screen itself still opens; the refusal comes only when a schedule row is
        // tapped.
        row(R.id.settings_list, R.id.text, "Schedules").performClick();
        assertTrue(Device.runUntil(() -> Device.top() instanceof SchedulesActivity, 20000));
        row(R.id.configuration_list, R.id.name, "Cleaner").performClick();
        // The 300 ms let the toast be posted before the latest toast is read.
        Device.run(300);
        assertEquals("Sorry.. You do not have permission to access the schedules", ShadowToast.getTextOfLatestToast());
        assertTrue(Device.top() instanceof SchedulesActivity);

        // Goes back to the settings list so that the Vacation row can be tapped.
        Device.back();
        row(R.id.settings_list, R.id.text, "Vacation").performClick();
        assertTrue(Device.runUntil(() -> Device.top() instanceof VacationActivity, 20000));
        row(R.id.configuration_list, R.id.name, "Pool").performClick();
        Device.run(300);
        assertEquals("Sorry.. You do not have permission to access the vacation mode", ShadowToast.getTextOfLatestToast());
        assertTrue(Device.top() instanceof VacationActivity);
    }

    /** A remote account gets its role's permissions: tech@example.com is Family (U0001), without light groups (k) and system configuration (C). */
    @Test
    public void remoteAccountGetsItsRolesPermissions() throws Exception {
        // Both entities and the role's SHOMNU param must be in the DB before settings opens, so
        // that the screen checks against the role's permissions.
        HomeActivity home = connectRemote("tech@example.com", "service22");
        // the account's object comes at connect, its role's menu with the dashboard's requests
        NextGenDB db = ((NextGenApplication) app).getDB();
        assertTrue(Device.runUntil(() -> db.getEntity("tech@example.com") != null
                && db.getEntity("U0001") != null && db.getEntity("U0001").getParam("SHOMNU") != null, 10000));
        openSettings(home);

        refusesLightGroupsAndSystemConfiguration();
    }

    /** Taps Light groups and System Configuration: each only tells that the role may not, and the settings stay. */
    private static void refusesLightGroupsAndSystemConfiguration() {
        // Only the latest toast can be read, so each toast is checked right after its own tap.
        row(R.id.settings_list, R.id.text, "Light groups").performClick();
        Device.run(300);
        assertEquals("Sorry.. You do not have permission to access the lights", ShadowToast.getTextOfLatestToast());
        row(R.id.settings_list, R.id.text, "System Configuration").performClick();
        Device.run(300);
        assertEquals("Sorry.. You do not have permission to access the system configuration", ShadowToast.getTextOfLatestToast());
        // Checked once at the end; it shows that neither refusal left the settings screen.
        assertTrue(Device.top() instanceof InstallationSettingsActivity);
    }

    @Test
    public void connectionLogRowShowsWhatTheConnectionLogged() throws Exception {
        // openSetting already taps the row and runs the app for 300 ms.
        openSetting("Connection Log");
        assertTrue(Device.runUntil(() -> Device.top() instanceof ConnectionLogActivity, 20000));
        // The log fills in asynchronously, so the test waits for the " - Connected." line.
        assertTrue(Device.runUntil(() -> ((TextView) Device.top().findViewById(R.id.connection_log)).getText()
                .toString().contains(" - Connected.\n"), 5000));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletShowsTheSettingsBesideTheDashboard() throws Exception {
        // With the sw600dp qualifier, settings open as a fragment in container_details beside the
        // dashboard. They do not open as a new activity.
        shadowOf(connectLocal()).clickMenuItem(R.id.action_settings);
        assertTrue(Device.runUntil(() -> details() instanceof InstallationSettingsTabletFragment, 20000));
        row(R.id.settings_list, R.id.text, "System Configuration").performClick();
        // On a tablet the row tap replaces the details fragment and does not start another
        // activity.
        assertTrue(Device.runUntil(() -> details() instanceof SystemConfigurationFragment, 20000));
    }

    /**
     * Returns null while the container holds no fragment. The instanceof checks then fail, and
     * runUntil keeps waiting.
     */
    private static Fragment details() {
        return ((AppCompatActivity) Device.top()).getSupportFragmentManager().findFragmentById(R.id.container_details);
    }
}
