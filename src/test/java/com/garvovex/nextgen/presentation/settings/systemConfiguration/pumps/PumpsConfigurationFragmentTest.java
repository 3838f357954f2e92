/*
 * Tests the pumps tab: pumps are listed with their names, types and circuit rows. addPump() adds a
 * pump of a given type through AddNewPumpActivity and returns to the tabs. The other tests rename
 * a pump, move it to another body, step the flow setting and a circuit's speed, add a circuit and
 * delete a pump. Each result is read back from the controller through controllerSets or
 * controllerParam.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.pumps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.settings.systemConfiguration.ConfigurationListTestBase;
import com.garvovex.nextgen.presentation.settings.systemConfiguration.SystemConfigurationTabActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import stubs.hosts.Device;
import stubs.hosts.Hosts;

public class PumpsConfigurationFragmentTest extends ConfigurationListTestBase {

    /**
     * Circuit rows bind after the pump row, so the test waits for any row before it checks that
     * PM001 has exactly 3.
     */
    @Test
    public void listsThePumpsWithTheirCircuits() throws Exception {
        RecyclerView list = openTab("Pumps", "Pumps");

        assertEquals(Arrays.asList("PM001", "PM002"), rows(list, Entity::getObjectName));
        View pump = row(list, "PM001");
        assertEquals("Pool Pump", ((EditText) pump.findViewById(R.id.name)).getText().toString());
        assertEquals("Variable Speed", ((Spinner) pump.findViewById(R.id.type_spinner)).getSelectedItem());
        assertTrue(Device.runUntil(() -> ((RecyclerView) pump.findViewById(R.id.recycler_view_circuits)).getChildCount() > 0, 10000));
        assertEquals(3, ((RecyclerView) pump.findViewById(R.id.recycler_view_circuits)).getChildCount());
    }

    /**
     * A Variable Speed Flow pump is saved as SUBTYP VSF on PM003 and is expected to get COMUART 3.
     */
    @Test
    public void addsAVariableSpeedFlowPumpAtTheNextFreeAddress() throws Exception {
        addPump("Variable Speed Flow");

        assertTrue(controllerSets("PM003", "SUBTYP", "VSF"));
        assertEquals("3", controllerParam("PM003", "COMUART"));
    }

    /**
     * A Two-Speed pump is saved as SUBTYP DUAL and its COMUART is left empty.
     */
    @Test
    public void addsATwoSpeedPumpWithoutAnAddress() throws Exception {
        addPump("Two-Speed");

        assertTrue(controllerSets("PM003", "SUBTYP", "DUAL"));
        assertEquals("", controllerParam("PM003", "COMUART"));
    }

    /**
     * No focus change or wait comes before the check, so the rename is expected to be sent from
     * the text change alone.
     */
    @Test
    public void renamesAPump() throws Exception {
        RecyclerView list = openTab("Pumps", "Pumps");

        ((EditText) row(list, "PM002").findViewById(R.id.name)).setText("Cleaner Pump");

        assertTrue(controllerSets("PM002", "SNAME", "Cleaner Pump"));
    }

    /**
     * Only listing the new pump, with no body picked, is expected to save BODY as an empty value.
     */
    @Test
    public void showingANewPumpAssignsItNoBody() throws Exception {
        // the user adds a pump and sees it listed without picking a body: the app assigns it none
        addPump("Single Speed");
        row(list("Pumps"), "PM003");
        Device.pass(3000);

        assertEquals("", controllerParam("PM003", "BODY"));
    }

    @Test
    public void movesAPumpToAnotherBody() throws Exception {
        View pump = row(openTab("Pumps", "Pumps"), "PM002");
        // The body picker uses the circuit_spinner id.
        Spinner body = pump.findViewById(R.id.circuit_spinner);

        // The loop does not stop at a match, so the last item named Spa is selected. If no item
        // matches, nothing changes and the assertion below fails.
        for (int i = 0; i < body.getCount(); i++) {
            if ("Spa".equals(String.valueOf(body.getItemAtPosition(i)))) {
                body.setSelection(i);
            }
        }
        Device.run(100);

        assertTrue(controllerSets("PM002", "BODY", "B1202"));
    }

    /**
     * With SUBTYP FLOW, one minus tap saves SETTMPNC 9 and leaves SETTMP at 10, so the flow step
     * has its own key separate from the speed.
     */
    @Test
    public void setsTheFlowStepUnderItsOwnKey() throws Exception {
        seed("PM001", "SUBTYP", "FLOW");
        View pump = row(openTab("Pumps", "Pumps"), "PM001");

        tap(pump.findViewById(R.id.flow_step_size_controller).findViewById(R.id.minus_button));

        assertTrue(controllerSets("PM001", "SETTMPNC", "9"));
        assertEquals("10", controllerParam("PM001", "SETTMP"));
    }

    @Test
    public void setsTheSpeedOfACircuit() throws Exception {
        View pump = row(openTab("Pumps", "Pumps"), "PM001");
        RecyclerView circuits = pump.findViewById(R.id.recycler_view_circuits);
        assertTrue(Device.runUntil(() -> circuits.getChildCount() > 0, 10000));

        // One plus tap on the first circuit's speed saves PC101 SPEED as 2410.
        tap(circuits.getChildAt(0).findViewById(R.id.speed).findViewById(R.id.plus_button));

        assertTrue(controllerSets("PC101", "SPEED", "2410"));
    }

    @Test
    public void addsACircuitToAPump() throws Exception {
        View pump = row(openTab("Pumps", "Pumps"), "PM002");

        pump.findViewById(R.id.add_circuit).performClick();

        // The new pump circuit may be created as PC001 or PC002, so either name is accepted.
        assertTrue(Device.runUntil(() -> Hosts.getControllerServer().getController().hasObject("PC001", "PMPCIRC")
                || Hosts.getControllerServer().getController().hasObject("PC002", "PMPCIRC"), 10000));
    }

    @Test
    public void deletesAPump() throws Exception {
        View pump = row(openTab("Pumps", "Pumps"), "PM002");

        pump.findViewById(R.id.delete_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The delete goes through only after the confirm dialog's positive button is pressed.
        assertTrue(Device.runUntil(() -> !Hosts.getControllerServer().getController().hasObject("PM002", "PUMP"), 10000));
    }

    /**
     * Waits for the add screen, picks the type by its label, saves, and then waits for the tabs to
     * come back. If no label matches, the spinner keeps its default type.
     */
    private void addPump(String type) throws Exception {
        openTab("Pumps", "Pumps");
        Device.top().findViewById(R.id.fab).performClick();
        assertTrue(Device.runUntil(() -> Device.top() instanceof AddNewPumpActivity, 10000));
        Spinner types = Device.top().findViewById(R.id.type_spinner);
        for (int i = 0; i < types.getCount(); i++) {
            // The item is compared with type.equals, so only a String item can match the label.
            if (type.equals(types.getItemAtPosition(i))) {
                types.setSelection(i);
            }
        }
        Device.run(100);
        shadowOf(Device.top()).clickMenuItem(R.id.action_save);
        assertTrue(Device.runUntil(() -> Device.top() instanceof SystemConfigurationTabActivity, 10000));
    }
}
