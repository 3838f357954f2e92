/*
 * Tests the heater group tab of the Other equipment section, checking both what a group's row
 * shows and what the controller holds. group() creates H0003 by sending CREATEGROUP straight to
 * the controller before the tab opens. members() then reads the group's OBJLIST back and puts the
 * entries in LISTORD order. heaters() reads the row's heater spinners top to bottom, and
 * heaterRow() waits for a given heater row to be laid out. Edits show in the row at once, but the
 * controller's member list is checked only after Device.pass(3000) and a polling wait.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.heaterGroups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.presentation.settings.systemConfiguration.ConfigurationListTestBase;
import com.garvovex.nextgen.presentation.settings.systemConfiguration.SystemConfigurationTabActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.hosts.Device;
import stubs.hosts.Hosts;

public class HeaterGroupConfigurationFragmentTest extends ConfigurationListTestBase {

    /**
     * Runs the add screen end to end. Order position 1 reaches H0003 as ACT CONCUR. The two
     * add_heater clicks become members H0001 then H0002, and once the tab reloads the row shows
     * them as Gas Heater then Solar.
     */
    @Test
    public void createsAGroupFromTheAddButton() throws Exception {
        // no group yet: the tab shows no rows
        SystemConfigurationTabActivity tabs = openSection("Other equipment");
        ((android.support.design.widget.TabLayout) tabs.findViewById(R.id.tabs)).getTabAt(2).select();
        Device.run(500);
        tabs.findViewById(R.id.fab).performClick();
        assertTrue(Device.runUntil(() -> Device.top() instanceof HeaterGroupConfigurationActivity, 10000));
        // The add screen is taken from the top of the activity stack, after the wait above has
        // confirmed its type.
        HeaterGroupConfigurationActivity screen = (HeaterGroupConfigurationActivity) Device.top();

        ((EditText) screen.findViewById(R.id.name)).setText("Both Heaters");
        ((Spinner) screen.findViewById(R.id.order_spinner)).setSelection(1);
        // the button takes one click a frame
        screen.findViewById(R.id.add_heater).performClick();
        Device.run(100);
        screen.findViewById(R.id.add_heater).performClick();
        Device.run(100);
        shadowOf(screen).clickMenuItem(R.id.action_save);

        // H0003 is the name the new group is expected to get, the same one group() seeds in the
        // other tests.
        assertTrue(controllerSets("H0003", "SNAME", "Both Heaters"));
        assertEquals("HCOMBO", controllerParam("H0003", "SUBTYP"));
        assertEquals("CONCUR", controllerParam("H0003", "ACT"));
        assertEquals(Arrays.asList("H0001", "H0002"), members("H0003"));
        // The save is expected to close the add screen and return to the tabs.
        assertTrue(Device.runUntil(() -> Device.top() instanceof SystemConfigurationTabActivity, 10000));
        // the tab comes back, reads its groups again 3 s later and its list 2 s after that
        Device.run(300);
        Device.pass(3000);
        Device.pass(2000);
        assertEquals(Arrays.asList("Gas Heater", "Solar"), heaters(row(list("Heater Groups"), "H0003")));
    }

    /**
     * group() seeds ACT PRIOR, so the order spinner reads Priority. The heaters follow the OBJLIST
     * order H0002, H0001, not the order of their names, so Solar comes before Gas Heater.
     */
    @Test
    public void showsTheGroupsHeatersInTheirOrder() throws Exception {
        group("H0002", "H0001");
        View group = row(openTab("Other equipment", "Heater Groups"), "H0003");

        assertEquals("Priority", ((Spinner) group.findViewById(R.id.order_spinner)).getSelectedItem());
        assertEquals(Arrays.asList("Solar", "Gas Heater"), heaters(group));
    }

    /**
     * Order position 1 is Concurrent and saves ACT CONCUR. The member list must come back
     * unchanged, so changing the order must not rewrite or reorder the members.
     */
    @Test
    public void setsAGroupsHeatersToRunTogether() throws Exception {
        group("H0001", "H0002");
        RecyclerView list = openTab("Other equipment", "Heater Groups");

        // a late reply can still reload the list and drop a pick not yet taken: pick again then
        assertTrue(Device.runUntil(() -> {
            // The row is looked up again on every pass because a reload can replace the row view
            // the previous pass used.
            Spinner order = row(list, "H0003").findViewById(R.id.order_spinner);
            if (order.getSelectedItemPosition() != 1) {
                order.setSelection(1);
            }
            Device.run(300);
            return "Concurrent".equals(((Spinner) row(list, "H0003").findViewById(R.id.order_spinner)).getSelectedItem());
        }, 20000));

        // The controller check comes only after the row shows Concurrent.
        assertTrue(saved("H0003", "ACT", "CONCUR"));
        assertEquals(Arrays.asList("H0001", "H0002"), members("H0003"));
    }

    /**
     * With only H0002 in the group, one tap adds the heater it does not have yet, H0001. The new
     * heater is appended, so the controller list becomes H0002, H0001.
     */
    @Test
    public void addsAHeaterToAGroup() throws Exception {
        group("H0002");
        View group = row(openTab("Other equipment", "Heater Groups"), "H0003");

        group.findViewById(R.id.add_heater).performClick();
        Device.run(100);

        assertEquals(Arrays.asList("Solar", "Gas Heater"), heaters(group));
        Device.pass(3000);
        assertTrue(Device.runUntil(() -> Arrays.asList("H0002", "H0001").equals(members("H0003")), 10000));
    }

    /**
     * Deleting row 0 drops H0001 (Gas Heater) and leaves Solar, so the controller list shrinks to
     * H0002 alone.
     */
    @Test
    public void removesAHeaterFromAGroup() throws Exception {
        group("H0001", "H0002");
        View group = row(openTab("Other equipment", "Heater Groups"), "H0003");

        heaterRow(group, 0).findViewById(R.id.delete).performClick();
        Device.run(100);

        assertEquals(Arrays.asList("Solar"), heaters(group));
        Device.pass(3000);
        assertTrue(Device.runUntil(() -> Arrays.asList("H0002").equals(members("H0003")), 10000));
    }

    /**
     * Position 1 of the heater spinner is Gas Heater, as the assertion below confirms. Picking it
     * replaces H0002 with H0001 in place rather than adding a second member.
     */
    @Test
    public void swapsAGroupsHeaterForAnother() throws Exception {
        group("H0002");
        Spinner heater = heaterRow(row(openTab("Other equipment", "Heater Groups"), "H0003"), 0).findViewById(R.id.heater_spinner);

        heater.setSelection(1);
        Device.run(100);

        assertEquals("Gas Heater", String.valueOf(heater.getSelectedItem()));
        Device.pass(3000);
        assertTrue(Device.runUntil(() -> Arrays.asList("H0001").equals(members("H0003")), 10000));
    }

    /** Another app creates a heater group H0003 of these heaters, in this order. */
    private static void group(String... heaters) {
        // Builds the comma-separated OBJLIST entries, putting a comma only before entries after
        // the first. For example, ("H0002", "H0001") gives
        // {"objnam":"H0002","params":{}},{"objnam":"H0001","params":{}}.
        StringBuilder members = new StringBuilder();
        for (String heater : heaters) {
            members.append(members.length() == 0 ? "" : ",").append("{\"objnam\":\"").append(heater).append("\",\"params\":{}}");
        }
        // The reply handler drops the reply. ACT PRIOR here is why
        // showsTheGroupsHeatersInTheirOrder reads Priority.
        Hosts.getControllerServer().getController().handle("{\"command\":\"SETCOMMAND\",\"method\":\"CREATEGROUP\",\"messageID\":\"other\","
                + "\"arguments\":{\"objtyp\":\"HCOMBO\",\"params\":{\"SNAME\":\"Combo\",\"ACT\":\"PRIOR\",\"OBJLIST\":[" + members + "]}}}", text -> { });
        // Confirms the group exists as H0003 before any test opens the tab and reads it.
        assertEquals("HCOMBO", controllerParam("H0003", "SUBTYP"));
    }

    /** The heaters of a group on the controller stand-in, by their order. */
    private static List<String> members(String group) {
        // The one-element array lets the lambda store the reply. The code reads reply[0] right
        // after handle returns, so it relies on the callback having run by then.
        String[] reply = new String[1];
        Hosts.getControllerServer().getController().handle("{\"command\":\"GETPARAMLIST\",\"messageID\":\"test\",\"objectList\":[{\"objnam\":\""
                + group + "\",\"keys\":[\"OBJLIST\"]}]}", text -> reply[0] = text);
        // The group's keys sit at objectList[0].params in the reply.
        JsonObject params = JsonParser.parseString(reply[0]).getAsJsonObject().getAsJsonArray("objectList").get(0).getAsJsonObject()
                .getAsJsonObject("params");
        List<JsonObject> kids = new ArrayList<>();
        // When OBJLIST is absent the result is an empty list, which is what a group with every
        // heater removed is compared against.
        if (params.has("OBJLIST")) {
            for (JsonElement kid : params.getAsJsonArray("OBJLIST")) {
                kids.add(kid.getAsJsonObject().getAsJsonObject("params"));
            }
        }
        // Sorts by LISTORD read as an int, so the result follows the controller's list order
        // rather than the order of the reply. For example, entries with LISTORD 2 then 1 come out
        // swapped.
        kids.sort((a, b) -> Integer.compare(a.get("LISTORD").getAsInt(), b.get("LISTORD").getAsInt()));
        List<String> heaters = new ArrayList<>();
        for (JsonObject kid : kids) {
            // Each child names its heater under HEATER, so the result holds heater names such as
            // H0001, not the child objects' own names.
            heaters.add(kid.get("HEATER").getAsString());
        }
        return heaters;
    }

    /** The heaters the group's row shows, top to bottom. */
    private static List<String> heaters(View group) {
        RecyclerView heaters = group.findViewById(R.id.recycler_view_heaters);
        // The short run lets a pending bind finish before the rows are read.
        Device.run(100);
        List<String> names = new ArrayList<>();
        // Only the laid-out child views are read, so a heater row not yet bound is not counted.
        for (int i = 0; i < heaters.getChildCount(); i++) {
            names.add(String.valueOf(((Spinner) heaters.getChildAt(i).findViewById(R.id.heater_spinner)).getSelectedItem()));
        }
        return names;
    }

    private static View heaterRow(View group, int index) {
        RecyclerView heaters = group.findViewById(R.id.recycler_view_heaters);
        // Fails the test if the row at index is not laid out within 10000 ms.
        assertTrue(Device.runUntil(() -> heaters.getChildCount() > index, 10000));
        return heaters.getChildAt(index);
    }
}
