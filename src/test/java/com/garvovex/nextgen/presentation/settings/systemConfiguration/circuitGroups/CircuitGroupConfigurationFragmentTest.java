/*
 * Tests the Circuit Groups tab: how a group row lists its members, and how renaming, adding,
 * replacing and removing members, cycling a member's action, the timer and deleting reach the
 * controller. The two members helpers read the same list from both sides: members(View) returns
 * the names and action labels the row shows, and members(String) returns the group's OBJLIST from
 * the controller as circuit object name plus ACT. Member edits are followed by Device.pass(3000)
 * before the controller is polled, while renames and timer changes are checked directly with saved
 * or controllerSets.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.circuitGroups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.settings.systemConfiguration.ConfigurationListTestBase;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.hosts.Device;
import stubs.hosts.Hosts;

public class CircuitGroupConfigurationFragmentTest extends ConfigurationListTestBase {

    @Test
    public void listsTheGroupsWithTheirMembers() throws Exception {
        RecyclerView list = openTab("Circuits", "Circuit Groups");

        assertEquals(Arrays.asList("GRP02"), rows(list, Entity::getObjectName));
        View group = row(list, "GRP02");
        assertEquals("Party Time", ((EditText) group.findViewById(R.id.name)).getText().toString());
        // The row shows circuit names in the same order as the controller's objects C0003, C0007
        // and C0002, as seen in the next test.
        assertEquals(Arrays.asList("Waterfall ON", "Yard Lights ON", "Cleaner OFF"), members(group));
    }

    @Test
    public void renamesAGroupAndKeepsItsMembers() throws Exception {
        View group = row(openTab("Circuits", "Circuit Groups"), "GRP02");

        ((EditText) group.findViewById(R.id.name)).setText("Party");

        assertTrue(saved("GRP02", "SNAME", "Party"));
        // A rename leaves OBJLIST as it was, with the same members and actions.
        assertEquals(Arrays.asList("C0003 ON", "C0007 ON", "C0002 OFF"), members("GRP02"));
    }

    @Test
    public void addsAMember() throws Exception {
        View group = row(openTab("Circuits", "Circuit Groups"), "GRP02");

        // add_circuit appends a fourth member row at index 3; whatever circuit its spinner
        // preselects is saved with action ON.
        group.findViewById(R.id.add_circuit).performClick();
        Device.run(200);
        Entity added = (Entity) ((Spinner) member(group, 3).findViewById(R.id.circuit_spinner)).getSelectedItem();

        Device.pass(3000);
        assertTrue(Device.runUntil(() -> members("GRP02").size() == 4, 10000));
        assertEquals(Arrays.asList("C0003 ON", "C0007 ON", "C0002 OFF", added.getObjectName() + " ON"), members("GRP02"));
    }

    @Test
    public void replacesAMember() throws Exception {
        View group = row(openTab("Circuits", "Circuit Groups"), "GRP02");
        Spinner circuit = member(group, 1).findViewById(R.id.circuit_spinner);
        // Takes whatever entity sits at position 1 of member 1's spinner, so the test does not
        // depend on which circuit that is.
        Entity other = (Entity) circuit.getItemAtPosition(1);

        circuit.setSelection(1);
        Device.pass(3000);

        assertTrue(Device.runUntil(() -> members("GRP02").get(1).startsWith(other.getObjectName()), 10000));
        // Only index 1 changes; the first and last members keep their places and actions.
        assertEquals(Arrays.asList("C0003 ON", other.getObjectName() + " ON", "C0002 OFF"), members("GRP02"));
    }

    @Test
    public void removesAMember() throws Exception {
        View group = row(openTab("Circuits", "Circuit Groups"), "GRP02");

        // Deleting the first member shifts the rest up, leaving C0007 then C0002.
        member(group, 0).findViewById(R.id.delete).performClick();
        Device.pass(3000);

        assertTrue(Device.runUntil(() -> members("GRP02").size() == 2, 10000));
        assertEquals(Arrays.asList("C0007 ON", "C0002 OFF"), members("GRP02"));
    }

    @Test
    public void eachTapMovesAMembersActionOnToOffToIgnore() throws Exception {
        View group = row(openTab("Circuits", "Circuit Groups"), "GRP02");

        // One tap each: C0003 goes from ON to OFF and C0002 from OFF to IGNORE, while C0007 is not
        // touched.
        member(group, 0).findViewById(R.id.circuit_state_button).performClick();
        member(group, 2).findViewById(R.id.circuit_state_button).performClick();
        Device.pass(3000);

        assertTrue(Device.runUntil(() -> members("GRP02").equals(Arrays.asList("C0003 OFF", "C0007 ON", "C0002 IGNORE")), 10000));
        assertEquals(Arrays.asList("Waterfall OFF", "Yard Lights ON", "Cleaner IGNORE"), members(group));
    }

    @Test
    public void setsTheTimer() throws Exception {
        View group = row(openTab("Circuits", "Circuit Groups"), "GRP02");

        tap(group.findViewById(R.id.hours_controller).findViewById(R.id.plus_button));

        // One tap on the hours plus writes TIME 300 on GRP02.
        assertTrue(controllerSets("GRP02", "TIME", "300"));
    }

    @Test
    public void dontStopKeepsTheGroupOnAllDay() throws Exception {
        View group = row(openTab("Circuits", "Circuit Groups"), "GRP02");

        group.findViewById(R.id.stop_checkbox).performClick();

        // TIME 1440 is 24 × 60 minutes, and the egg timer controls are hidden once the box is
        // checked.
        assertTrue(controllerSets("GRP02", "TIME", "1440"));
        assertEquals(View.GONE, group.findViewById(R.id.eggTimerLayout).getVisibility());
    }

    @Test
    public void deletesAGroup() throws Exception {
        RecyclerView list = openTab("Circuits", "Circuit Groups");
        row(list, "GRP02").findViewById(R.id.delete_button).performClick();
        Device.run(200);

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(Device.runUntil(() -> !Hosts.getControllerServer().getController().hasObject("GRP02", "CIRCUIT"), 10000));
        // After deletion the list either hides or empties, and either case passes.
        assertTrue(Device.runUntil(() -> ((View) list).getVisibility() != View.VISIBLE || list.getAdapter().getItemCount() == 0, 10000));
    }

    private static View member(View group, int index) {
        // ViewGroup.getChildAt returns null when fewer rows than index + 1 are laid out.
        return ((RecyclerView) group.findViewById(R.id.recycler_view_circuits)).getChildAt(index);
    }

    /** The group row's members as the screen shows them: circuit and action. */
    private static List<String> members(View group) {
        RecyclerView circuits = group.findViewById(R.id.recycler_view_circuits);
        List<String> shown = new ArrayList<>();
        // Reads only the laid-out child views, so it reflects what is drawn and not the adapter
        // count.
        for (int i = 0; i < circuits.getChildCount(); i++) {
            View member = circuits.getChildAt(i);
            // The selected item is an Entity whose string form, as the list test shows, is the
            // circuit name, e.g. "Waterfall ON".
            shown.add(((Spinner) member.findViewById(R.id.circuit_spinner)).getSelectedItem() + " "
                    + ((Button) member.findViewById(R.id.circuit_state_button)).getText());
        }
        return shown;
    }

    /** The group's members on the controller stand-in: circuit and action. */
    private static List<String> members(String group) {
        // A one-element array lets the lambda store the reply; reply[0] is read as soon as handle
        // returns, so the code relies on the callback having run by then.
        String[] reply = new String[1];
        Hosts.getControllerServer().getController().handle("{\"command\":\"GETPARAMLIST\",\"messageID\":\"test\",\"objectList\":[{\"objnam\":\""
                + group + "\",\"keys\":[\"OBJLIST\"]}]}", text -> reply[0] = text);
        // The reply's path is objectList[0].params, holding only the OBJLIST key that was asked
        // for.
        JsonObject params = JsonParser.parseString(reply[0]).getAsJsonObject().getAsJsonArray("objectList").get(0).getAsJsonObject().getAsJsonObject("params");
        List<String> members = new ArrayList<>();
        // If the reply carries no OBJLIST, the list comes back empty.
        if (params.has("OBJLIST")) {
            for (JsonElement m : params.getAsJsonArray("OBJLIST")) {
                JsonObject p = m.getAsJsonObject().getAsJsonObject("params");
                // Each member entry has its own params with CIRCUIT and ACT, joined with a space,
                // e.g. "C0003 ON".
                members.add(p.get("CIRCUIT").getAsString() + " " + p.get("ACT").getAsString());
            }
        }
        return members;
    }
}
