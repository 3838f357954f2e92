/*
 * Exercises the Remotes tab of system configuration from end to end. Each test opens the tab
 * through the base class and acts on a row, a dialog or the add screen. It then reads back what
 * the controller holds for the remote. Extra remotes are created by sending the controller the
 * JSON commands another app would send, so the list must follow changes it did not make itself.
 * Remote names run from RM001 upward in the order the remotes are created. That is why the tests
 * can name rows they never saw added.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.remotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.settings.systemConfiguration.ConfigurationListTestBase;
import com.garvovex.nextgen.presentation.settings.systemConfiguration.SystemConfigurationTabActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

import stubs.hosts.Device;
import stubs.hosts.Hosts;

/** On a taller phone, where the Remotes row of the sections shows without scrolling. */
@Config(qualifiers = "h800dp")
public class RemotesConfigurationFragmentTest extends ConfigurationListTestBase {

    @Test
    public void listsTheRemotesWithTheirButtons() throws Exception {
        // Both arguments name the tab, and the returned list holds one row for each remote.
        RecyclerView list = openTab("Remotes", "Remotes");

        // Only the one remote the controller starts with is listed.
        assertEquals(Collections.singletonList("RM001"), rows(list, Entity::getObjectName));
        View remote = row(list, "RM001");
        // The spinner for the second button shows the circuit that button runs.
        assertEquals("Spa Light", String.valueOf(((Spinner) remote.findViewById(R.id.shortcut2)).getSelectedItem()));
        // a four-button remote: no further shortcuts, and it cannot be removed
        assertEquals(View.GONE, remote.findViewById(R.id.shortcut5).getVisibility());
        assertEquals(View.GONE, remote.findViewById(R.id.delete_button).getVisibility());
    }

    @Test
    public void addsARemoteOfAnAllowedType() throws Exception {
        openTab("Remotes", "Remotes");
        // The floating add button opens the add screen, and runUntil is given up to 10000 ms for
        // that screen to come up.
        Device.top().findViewById(R.id.fab).performClick();
        assertTrue(Device.runUntil(() -> Device.top() instanceof RemotesConfigurationActivity, 10000));
        Spinner types = Device.top().findViewById(R.id.type_spinner);
        // The type spinner offers three types; picking position 1 makes the new remote's SUBTYP
        // SPACMD, as asserted below.
        assertEquals(3, types.getCount());
        types.setSelection(1);
        // Device.run(100) lets the selection's listener run before save is pressed.
        Device.run(100);

        shadowOf(Device.top()).clickMenuItem(R.id.action_save);

        // The new remote takes the next name, RM002, and is created as a REMOTE object.
        assertTrue(controllerSets("RM002", "SUBTYP", "SPACMD"));
        assertEquals("REMOTE", controllerParam("RM002", "OBJTYP"));
        // Saving closes the add screen and returns to the tab screen.
        assertTrue(Device.runUntil(() -> Device.top() instanceof SystemConfigurationTabActivity, 10000));
    }

    @Test
    public void putsACircuitOnAButton() throws Exception {
        Spinner button = row(openTab("Remotes", "Remotes"), "RM001").findViewById(R.id.shortcut4);

        // The loop searches every entry without stopping, so if two entries read Pool Light, the
        // last one is selected.
        for (int i = 0; i < button.getCount(); i++) {
            if ("Pool Light".equals(String.valueOf(button.getItemAtPosition(i)))) {
                button.setSelection(i);
            }
        }
        // This gives the selection listener time to send the new BUTTONS list before the
        // controller is polled.
        Device.run(100);

        // the controller keeps a remote's buttons in its BUTTONS list; the fourth now runs the pool light
        assertTrue(Device.runUntil(() -> controllerParam("RM001", "BUTTONS").matches(".*RB014.*C0004.*"), 10000));
    }

    @Test
    public void disablesARemote() throws Exception {
        View remote = row(openTab("Remotes", "Remotes"), "RM001");

        remote.findViewById(R.id.active_checkbox).performClick();

        // One tap on the active checkbox must reach the controller as ENABLE OFF.
        assertTrue(saved("RM001", "ENABLE", "OFF"));
    }

    @Test
    public void savesTwoRemotesSwitchedOffOneAfterTheOther() throws Exception {
        // This adds a second remote, RM002, so that two rows can be switched off.
        createRemote("IS10", "{}");
        RecyclerView list = openTab("Remotes", "Remotes");

        row(list, "RM001").findViewById(R.id.active_checkbox).performClick();
        // The second tap comes straight after the first, with no time run between them.
        row(list, "RM002").findViewById(R.id.active_checkbox).performClick();

        // Once RM002's save lands, RM001 must still read OFF, so the later save has not undone the
        // earlier one.
        assertTrue(saved("RM002", "ENABLE", "OFF"));
        assertEquals("OFF", controllerParam("RM001", "ENABLE"));
    }

    @Test
    public void deletingARemoteLeavesTheRemotesBelowItAsTheyAre() throws Exception {
        // The three new remotes become RM002, RM003 and RM004; only RM004 gets its own name, Pool
        // Remote, and ENABLE OFF.
        createRemote("IS10", "{}");
        createRemote("IS4", "{}");
        createRemote("IS10", "{\"SNAME\":\"Pool Remote\",\"ENABLE\":\"OFF\"}");
        RecyclerView list = openTab("Remotes", "Remotes");
        // The test asks for the RM003 and RM004 rows before the delete, so the list holds all four
        // remotes when RM002 goes.
        row(list, "RM003");
        row(list, "RM004");

        // each remote below moves up into the row of the one above it
        row(list, "RM002").findViewById(R.id.delete_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // This waits for the list to drop RM002 while keeping the other remotes in their order.
        assertTrue(Device.runUntil(() -> rows(list, Entity::getObjectName).equals(Arrays.asList("RM001", "RM003", "RM004")), 10000));

        // RM004 is an IS10 remote, and it still shows its delete button in the row it moved into.
        assertEquals(View.VISIBLE, row(list, "RM004").findViewById(R.id.delete_button).getVisibility());
        // After 3000 ms, RM003 must still hold its own name and ENABLE ON, and not the Pool Remote
        // name or the OFF that RM004 carried in the row below.
        Device.pass(3000);
        assertEquals("Remote 3", controllerParam("RM003", "SNAME"));
        assertEquals("ON", controllerParam("RM003", "ENABLE"));
    }

    @Test
    public void listsARemoteWithoutButtons() throws Exception {
        // another app adds a remote with no BUTTONS list
        Hosts.getControllerServer().getController().handle("{\"command\":\"CREATEOBJECT\",\"messageID\":\"other\","
                + "\"objectList\":[{\"objtyp\":\"REMOTE\",\"params\":{\"SUBTYP\":\"IS4\"}}]}", text -> { });
        // The remote was created with CREATEOBJECT rather than CREATEREMOTE, and its params carry
        // only SUBTYP.
        RecyclerView list = openTab("Remotes", "Remotes");

        // The row lookup must find a row even for a remote with no BUTTONS list.
        row(list, "RM002");
        Device.run(1000);

        // After a further second of running, both remotes are still listed.
        assertEquals(Arrays.asList("RM001", "RM002"), rows(list, Entity::getObjectName));
    }

    /** Another app adds a remote of that type with these params. */
    private static void createRemote(String type, String params) {
        // Builds a SETCOMMAND CREATEREMOTE message with type as objtyp; params is pasted in
        // unquoted, so it must be a JSON object text such as "{}". The reply passed to the
        // callback is ignored.
        Hosts.getControllerServer().getController().handle("{\"command\":\"SETCOMMAND\",\"method\":\"CREATEREMOTE\","
                + "\"messageID\":\"other\",\"arguments\":[{\"objtyp\":\"" + type + "\",\"params\":" + params + "}]}", text -> { });
    }

    @Test
    public void deletesARemote() throws Exception {
        // another app adds a ten-button remote
        Hosts.getControllerServer().getController().handle("{\"command\":\"SETCOMMAND\",\"method\":\"CREATEREMOTE\","
                + "\"messageID\":\"other\",\"arguments\":[{\"objtyp\":\"IS10\",\"params\":{}}]}", text -> { });
        // The new ten-button remote becomes RM002 and, unlike RM001, shows a delete button.
        View remote = row(openTab("Remotes", "Remotes"), "RM002");

        remote.findViewById(R.id.delete_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Passes once the controller no longer holds RM002 as a REMOTE.
        assertTrue(Device.runUntil(() -> !Hosts.getControllerServer().getController().hasObject("RM002", "REMOTE"), 10000));
    }
}
