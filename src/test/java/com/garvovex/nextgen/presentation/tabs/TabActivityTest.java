/*
 * Tests four tabs reached from the dashboard: bodies, features, lights and chemistry. Each test
 * opens a tab and taps a switch, a stepper or a heater list. It asserts the param the controller
 * receives, then waits until the tab redraws from the controller's own report, so both the request
 * and the report back are checked. Rows are found by the name they show, and switches through the
 * ControlGenericCircuit in a row. Chemistry steppers are found by the value they show. Some tests
 * first override a controller object, a heater or a role, to set up the case they test.
 */
package com.garvovex.nextgen.presentation.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.presentation.adapter.EntityBucketType;
import com.garvovex.nextgen.presentation.view.ControlGenericCircuit;
import com.garvovex.nextgen.presentation.view.ControlNumberStepper;
import com.garvovex.nextgen.presentation.view.TabBodyListView;
import com.garvovex.nextgen.presentation.view.TabChemistryView;
import com.garvovex.nextgen.presentation.view.TabFeaturesView;
import com.garvovex.nextgen.presentation.view.TabLightsView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubs.hosts.Device;
import stubs.hosts.Hosts;

/** The bodies, features, lights and chemistry tabs, opened from the dashboard, against the controller stand-in. */
public class TabActivityTest extends TabsTestBase {

    @Test
    public void bodySwitchTurnsTheSpaOnAndOff() throws Exception {
        openTab(EntityBucketType.BODY);
        bodySwitch("Spa").performClick();
        // The Spa body is B1202 on the controller.
        assertTrue(controllerSets("B1202", "STATUS", "ON"));
        // pool and spa share the pump: the controller stops the pool, and the tab shows it
        assertTrue(Device.runUntil(() -> bodySwitch("Spa").isChecked() && !bodySwitch("Pool").isChecked(), 10000));

        bodySwitch("Spa").performClick();
        assertTrue(controllerSets("B1202", "STATUS", "OFF"));
        // The switch must read off again once the controller reports the spa stopped.
        assertTrue(Device.runUntil(() -> !bodySwitch("Spa").isChecked(), 10000));
    }

    @Test
    public void setPointSteppersChangeHeatAndCool() throws Exception {
        // Heater H0001 gets COOL ON before the tab opens, and the cool stepper check below is made
        // with that setting.
        JsonObject cooling = new JsonObject();
        cooling.addProperty("COOL", "ON");
        Hosts.getControllerServer().getController().override("H0001", cooling);
        openTab(EntityBucketType.BODY);
        // One tap each on heat plus and cool minus sends LOTMP 85 and HITMP 91 for the Pool body,
        // B1101.
        bodyRow("Pool").findViewById(R.id.heat_temp_stepper).findViewById(R.id.plus_button).performClick();
        bodyRow("Pool").findViewById(R.id.cool_temp_stepper).findViewById(R.id.minus_button).performClick();

        assertTrue(controllerSets("B1101", "LOTMP", "85"));
        assertTrue(controllerSets("B1101", "HITMP", "91"));
        // Both steppers must then show the values the controller reports back.
        assertTrue(Device.runUntil(() -> "85".equals(stepperText(bodyRow("Pool"), R.id.heat_temp_stepper))
                && "91".equals(stepperText(bodyRow("Pool"), R.id.cool_temp_stepper)), 10000));
    }

    @Test
    public void heaterPickedFromTheListBecomesTheSpasHeatSource() throws Exception {
        openTab(EntityBucketType.BODY);
        pickHeater("Spa", "Solar Only");

        // Picking Solar Only sets the spa's heat source to H0002 and MODE to 3.
        assertTrue(controllerSets("B1202", "HTSRC", "H0002"));
        assertEquals("3", param("B1202", "MODE"));
        // the row names the heat source the controller reports, with the solar sensor's reading
        assertTrue(Device.runUntil(() -> heaterText("Spa").startsWith("Solar") && heaterText("Spa").contains("(91)"), 10000));
    }

    @Test
    public void heaterOffHidesTheSetPoints() throws Exception {
        openTab(EntityBucketType.BODY);
        // The set points show while a heater is chosen.
        assertEquals(View.VISIBLE, bodyRow("Spa").findViewById(R.id.heat_temp_container).getVisibility());
        pickHeater("Spa", "OFF");

        // Picking OFF sends HTSRC 00000; once the label reads OFF, the heat set point container is
        // gone.
        assertTrue(controllerSets("B1202", "HTSRC", "00000"));
        assertTrue(Device.runUntil(() -> "OFF".equals(heaterText("Spa")), 10000));
        assertEquals(View.GONE, bodyRow("Spa").findViewById(R.id.heat_temp_container).getVisibility());
    }

    /** Features are switched with the features permission (f), here of a role without lights (l). */
    @Test
    public void featureSwitchTurnsTheFeatureOnAndOff() throws Exception {
        // The role UFFFE is given this SHOMNU string before the tab opens.
        JsonObject role = new JsonObject();
        role.addProperty("SHOMNU", "vogqkzactefuphmnbxiPSwrC");
        Hosts.getControllerServer().getController().override("UFFFE", role);
        openTab(EntityBucketType.FEATURES);
        // Cleaner is C0002, and its switch is looked up fresh for each check.
        toggle(TabFeaturesView.class, R.id.features_list_container, "Cleaner").performClick();
        assertTrue(controllerSets("C0002", "STATUS", "ON"));
        assertTrue(Device.runUntil(() -> toggle(TabFeaturesView.class, R.id.features_list_container, "Cleaner").isChecked(), 10000));

        toggle(TabFeaturesView.class, R.id.features_list_container, "Cleaner").performClick();
        assertTrue(controllerSets("C0002", "STATUS", "OFF"));
        assertTrue(Device.runUntil(() -> !toggle(TabFeaturesView.class, R.id.features_list_container, "Cleaner").isChecked(), 10000));
    }

    @Test
    public void circuitGroupSwitchesItsMembers() throws Exception {
        openTab(EntityBucketType.FEATURES);
        // Tapping the Party Time group sends STATUS ON to GRP02.
        toggle(TabFeaturesView.class, R.id.circuit_group_list_container, "Party Time").performClick();
        assertTrue(controllerSets("GRP02", "STATUS", "ON"));
        // the controller switches the group's members: the waterfall shows on
        assertTrue(Device.runUntil(() -> toggle(TabFeaturesView.class, R.id.circuit_group_list_container, "Party Time").isChecked()
                && toggle(TabFeaturesView.class, R.id.features_list_container, "Waterfall").isChecked(), 10000));

        toggle(TabFeaturesView.class, R.id.circuit_group_list_container, "Party Time").performClick();
        assertTrue(controllerSets("GRP02", "STATUS", "OFF"));
        // Switching the group off must switch Waterfall off too.
        assertTrue(Device.runUntil(() -> !toggle(TabFeaturesView.class, R.id.features_list_container, "Waterfall").isChecked(), 10000));
    }

    @Test
    public void lightSwitchTurnsTheLightOnAndOff() throws Exception {
        openTab(EntityBucketType.LIGHTS);
        // Yard Lights is C0007.
        toggle(TabLightsView.class, R.id.lights_list_container, "Yard Lights").performClick();
        assertTrue(controllerSets("C0007", "STATUS", "ON"));
        assertTrue(Device.runUntil(() -> toggle(TabLightsView.class, R.id.lights_list_container, "Yard Lights").isChecked(), 10000));

        toggle(TabLightsView.class, R.id.lights_list_container, "Yard Lights").performClick();
        assertTrue(controllerSets("C0007", "STATUS", "OFF"));
        assertTrue(Device.runUntil(() -> !toggle(TabLightsView.class, R.id.lights_list_container, "Yard Lights").isChecked(), 10000));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void chemistrySetPointsChange() throws Exception {
        // Under native graphics, both set level labels must be fully shown before the steppers are
        // tapped.
        openTab(EntityBucketType.CHEMISTRY);
        assertTrue(shownWhole(withText(find(TabChemistryView.class), "pH Set Level")));
        assertTrue(shownWhole(withText(find(TabChemistryView.class), "ORP Set Level")));
        // Steppers are found by the value they show. Minus on 7.5 sends PHSET 7.4 to CH002, and
        // plus on 50 % sends PRIM 51 to CH001.
        chemistryStepper("7.5").findViewById(R.id.minus_button).performClick();
        chemistryStepper("50 %").findViewById(R.id.plus_button).performClick();

        assertTrue(controllerSets("CH002", "PHSET", "7.4"));
        assertTrue(controllerSets("CH001", "PRIM", "51"));
        // Waits for steppers that show the new values.
        assertTrue(Device.runUntil(() -> chemistryStepper("7.4") != null && chemistryStepper("51 %") != null, 10000));
    }

    @Test
    public void superChlorinateStartsOnTheChlorinator() throws Exception {
        openTab(EntityBucketType.CHEMISTRY);
        // The stepper showing 24 HOURS holds the super chlorinate time.
        assertTrue(chemistryStepper("24 HOURS") != null);
        // Tapping the toggle of the ControlGenericCircuit found on the chemistry tab must send
        // SUPER ON to CH001.
        find(find(TabChemistryView.class), ControlGenericCircuit.class).getToggle().performClick();

        assertTrue(controllerSets("CH001", "SUPER", "ON"));
        // while it runs, its hours count down in place of the set time
        assertTrue(Device.runUntil(() -> find(find(TabChemistryView.class), ControlGenericCircuit.class).getToggle().isChecked()
                && chemistryStepper("24 HOURS") == null, 10000));
    }

    @Test
    public void superChlorinateHoursAreSentInSeconds() throws Exception {
        openTab(EntityBucketType.CHEMISTRY);
        chemistryStepper("24 HOURS").findViewById(R.id.plus_button).performClick();

        // One tap on plus takes 24 hours to 25, which is sent in seconds: 25 × 3600 = 90000.
        assertTrue(controllerSets("CH001", "TIMOUT", "90000"));
        assertTrue(Device.runUntil(() -> chemistryStepper("25 HOURS") != null, 10000));
    }

    // ---------------------------------------------------------------- the screen

    /** Taps the body's heater and picks the named one from the list. */
    private static void pickHeater(String body, String heater) {
        // Opens the heater list dialog; Device.run(100) lets it show before getLatestDialog reads
        // it.
        bodyRow(body).findViewById(R.id.heater_selector_textview).performClick();
        Device.run(100);
        ListView heaters = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // pos keeps the last entry whose text equals heater, and stays -1 if none does.
        int pos = -1;
        for (int i = 0; i < heaters.getAdapter().getCount(); i++) {
            if (heaters.getAdapter().getItem(i).toString().equals(heater)) pos = i;
        }
        // performItemClick needs a row view, so one is built from the adapter for that position.
        heaters.performItemClick(heaters.getAdapter().getView(pos, null, heaters), pos, pos);
    }

    private static View bodyRow(String name) {
        return row((ViewGroup) find(TabBodyListView.class).findViewById(R.id.recycler_view), name);
    }

    private static Switch bodySwitch(String name) {
        return (Switch) bodyRow(name).findViewById(R.id.pump_switch);
    }

    private static String heaterText(String name) {
        return ((TextView) bodyRow(name).findViewById(R.id.heater_selector_textview)).getText().toString();
    }

    private static String stepperText(View row, int stepper) {
        // Reads the number label inside the given stepper of a body row.
        return ((TextView) row.findViewById(stepper).findViewById(R.id.number_label)).getText().toString();
    }

    private static Switch toggle(Class<? extends View> tab, int list, String name) {
        // Looks up the tab view, then the named row in the given list, then the toggle of the
        // ControlGenericCircuit inside that row.
        return find(row((ViewGroup) find(tab).findViewById(list), name), ControlGenericCircuit.class).getToggle();
    }

    /** The chemistry tab's stepper that shows the given value. */
    private static ControlNumberStepper chemistryStepper(String shown) {
        return stepperShowing(find(TabChemistryView.class), shown);
    }

    /**
     * Searches depth-first from root. A stepper is returned if its number label equals shown, and
     * its children are not searched. A group's children are tried in order and the first match
     * wins, and null comes back if nothing matches.
     */
    private static ControlNumberStepper stepperShowing(View root, String shown) {
        if (root instanceof ControlNumberStepper) {
            return shown.contentEquals(((TextView) root.findViewById(R.id.number_label)).getText()) ? (ControlNumberStepper) root : null;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                ControlNumberStepper found = stepperShowing(((ViewGroup) root).getChildAt(i), shown);
                if (found != null) return found;
            }
        }
        return null;
    }
}
