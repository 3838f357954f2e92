/*
 * Checks which tabs the system configuration screen shows for each way in and each role, and that
 * the toolbar badge follows the controller's status messages. Each test opens a screen through
 * helpers inherited from GeneralSettingsTestBase and reads its tab titles in order through tabs.
 * The badge test sends a command straight to the controller from Hosts, then polls the device
 * clock with Device.runUntil until the view settles.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.data.NextGenDB;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.hosts.Device;
import stubs.hosts.Hosts;

public class SystemConfigurationTabActivityTest extends GeneralSettingsTestBase {

    @Test
    public void generalSettingsShowsItsTabsAndTheStatusBadge() throws Exception {
        SystemConfigurationTabActivity screen = openGeneralSettings();

        assertEquals(Arrays.asList("Personal Info", "Location", "Notifications", "Advanced Settings", "Security"), tabs(screen));
        // the controller's alerts object changes (as when it raises a message): the app fetches the messages
        Hosts.getControllerServer().getController().handle(
                "{\"command\":\"SETPARAMLIST\",\"messageID\":\"other\",\"objectList\":[{\"objnam\":\"_57A7\",\"params\":{\"BADGE\":\"3\"}}]}",
                text -> { });
        // the badge is drawn half a second after the DB tells the screen of the messages
        assertTrue(Device.runUntil(() -> {
            // Each poll moves the device clock 500 ahead before reading the badge. The action view
            // is null until drawn. The poll ends true on the first pass where the badge holds "2",
            // and runUntil gives up after 10000.
            Device.pass(500);
            View badge = ((Toolbar) screen.findViewById(R.id.tool_bar)).getMenu().findItem(R.id.action_notifications).getActionView();
            // The expected "2" matches the count of stored messages checked below, not the BADGE
            // value "3" sent above.
            return badge != null && withText(badge, "2") != null;
        }, 10000));
        assertEquals(2, new NextGenDB(screen).getAllStatusMessages().size());
    }

    @Test
    public void aRoleWithoutAdvancedSettingsGetsNoAdvancedTab() throws Exception {
        // The seed runs before the screen opens, so the screen reads it on start; with this SHOMNU
        // value on UFFFE only "Advanced Settings" drops out and the other four tabs keep their
        // order.
        seed("UFFFE", "SHOMNU", "vogqkzctefluphmnbxiPSwrC");

        assertEquals(Arrays.asList("Personal Info", "Location", "Notifications", "Security"), tabs(openGeneralSettings()));
    }

    /** The remote owner is the admin (UFFFE): system configuration opens, with the Security tab. */
    @Test
    public void remoteOwnerGetsTheSecurityTab() throws Exception {
        openSettings(connectRemote());
        row(R.id.settings_list, R.id.text, "System Configuration").performClick();

        assertEquals(Arrays.asList("Personal Info", "Location", "Notifications", "Advanced Settings", "Security"), tabs(section("General Settings")));
    }

    @Test
    public void otherSectionsOpenTheirTabs() throws Exception {
        // A section other than General Settings shows its own equipment tabs and none of the
        // general ones.
        assertEquals(Arrays.asList("Valves", "Heaters", "Heater Groups", "Covers"), tabs(openSection("Other equipment")));
    }

    /**
     * Reads every tab title in index order. String.valueOf turns a null title into "null", so the
     * comparison fails with a readable list instead of throwing.
     */
    private static List<String> tabs(SystemConfigurationTabActivity screen) {
        TabLayout tabs = screen.findViewById(R.id.tabs);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            names.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        return names;
    }
}
