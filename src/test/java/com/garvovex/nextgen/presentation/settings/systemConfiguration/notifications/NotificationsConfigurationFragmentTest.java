/*
 * Tests the notification settings. The multi-selector spinners show how many items of each group
 * the controller's message flags select, out of the total. Ticking an item rewrites that group's
 * flag string, and the all-messages button sets every group's flag string in full. flag() reads a
 * group's flag string from the controller.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.presentation.settings.systemConfiguration.GeneralSettingsTestBase;
import com.garvovex.nextgen.presentation.settings.systemConfiguration.SystemConfigurationTabActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubs.hosts.Device;
import stubs.hosts.Hosts;

public class NotificationsConfigurationFragmentTest extends GeneralSettingsTestBase {

    /**
     * Circuits start at (1/2) and pumps at (2/8). Ticking the list item turns the CIRCUIT flag
     * into vh and the count into (2/2), while PUMP stays wp.
     */
    @Test
    public void showsTheControllersFlagsAndChangesThem() throws Exception {
        SystemConfigurationTabActivity screen = openGeneralSettings();
        MultiSelectorSpinner circuits = screen.findViewById(R.id.circuit_cnt);
        MultiSelectorSpinner pumps = screen.findViewById(R.id.pumps_cnt);
        // Polls because the counts fill in only after the controller's flags are read.
        assertTrue(Device.runUntil(() -> circuits.getSelectedItem().toString().endsWith("(1/2)"), 10000));
        assertTrue(pumps.getSelectedItem().toString().endsWith("(2/8)"));

        circuits.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        items.performItemClick(items.getChildAt(2), 2, 2);
        dialog.dismiss();
        Device.run(300);

        assertTrue(Device.runUntil(() -> "vh".equals(flag("CIRCUIT")), 10000));
        assertEquals("wp", flag("PUMP"));
        assertTrue(circuits.getSelectedItem().toString().endsWith("(2/2)"));
    }

    /**
     * Each group is expected to hold its complete flag string after one tap, for example vh for
     * CIRCUIT and wpaovies for PUMP.
     */
    @Test
    public void allMessagesTurnsEveryGroupOn() throws Exception {
        SystemConfigurationTabActivity screen = openGeneralSettings();

        screen.findViewById(R.id.all_message_btn).performClick();

        assertTrue(Device.runUntil(() -> "wpaovies".equals(flag("PUMP")), 10000));
        assertEquals("vh", flag("CIRCUIT"));
        assertEquals("locef", flag("ICHLOR"));
        assertEquals("abcdefgijklnopqrs", flag("ICHEM"));
    }

    private static String flag(String group) {
        return Hosts.getControllerServer().getController().messageFlag(group);
    }
}
