package com.garvovex.nextgen.presentation.settings.systemConfiguration.valves;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.settings.systemConfiguration.ConfigurationListTestBase;

import org.junit.Test;

import java.util.Arrays;

import stubs.hosts.Device;

public class ValvesConfigurationFragmentTest extends ConfigurationListTestBase {

    @Test
    public void listsTheValvesByHardwareNameWithTheirCircuits() throws Exception {
        RecyclerView list = openTab("Other equipment", "Valves");

        assertEquals(Arrays.asList("VAL02", "VAL03", "VAL01", "VAL04"), rows(list, Entity::getObjectName));
        assertEquals("Waterfall", ((Spinner) row(list, "VAL04").findViewById(R.id.circuit_spinner)).getSelectedItem());
        // intake and return valves turn with the pool/spa change: fixed name and circuit
        View intake = row(list, "VAL02");
        assertFalse(intake.findViewById(R.id.name).isEnabled());
        Spinner intakeCircuit = intake.findViewById(R.id.circuit_spinner);
        assertEquals("Pool/Spa", intakeCircuit.getSelectedItem());
        assertFalse(intakeCircuit.isEnabled());
        // with a solar heater, the first valve is the solar valve on the solar circuit
        Spinner solar = row(list, "VAL01").findViewById(R.id.circuit_spinner);
        assertEquals("Solar", solar.getSelectedItem());
        assertFalse(solar.isEnabled());
    }

    @Test
    public void solarHeatOnTheSpaAloneLeavesThePoolsSolarValveFree() throws Exception {
        seed("H0002", "BODY", "B1202");

        Spinner solar = row(openTab("Other equipment", "Valves"), "VAL01").findViewById(R.id.circuit_spinner);

        assertTrue(solar.isEnabled());
    }

    @Test
    public void renamesAValveThoughTheListReloadsBeforeTheSave() throws Exception {
        RecyclerView list = openTab("Other equipment", "Valves");
        refreshed();
        EditText name = row(list, "VAL04").findViewById(R.id.name);

        name.requestFocus();
        name.setText("Fountain Valve");
        // the field loses the focus: the save is scheduled
        name.clearFocus();
        // before it runs, a change on the controller reloads the list from the DB
        reload(list, "VAL04");

        assertTrue(saved("VAL04", "SNAME", "Fountain Valve"));
    }

    @Test
    public void assignsACircuitChosenByTheUserOnly() throws Exception {
        RecyclerView list = openTab("Other equipment", "Valves");
        refreshed();
        Spinner circuit = row(list, "VAL04").findViewById(R.id.circuit_spinner);

        long now = SystemClock.uptimeMillis();
        circuit.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        circuit.setSelection(((android.widget.ArrayAdapter<String>) circuit.getAdapter()).getPosition("Cleaner"));
        Device.run(100);

        assertTrue(saved("VAL04", "CIRCUIT", "C0002"));
    }

    /** Lets the screen's own refresh (3 s after it shows, the list read 2 s after) run first. */
    private static void refreshed() {
        Device.pass(3000);
        Device.run(1000);
        Device.pass(2000);
    }

    /** Another app changes a valve on the controller; waits until the list shows the DB's fresh objects. */
    private static void reload(RecyclerView list, String objnam) {
        Entity before = ((com.garvovex.nextgen.presentation.settings.EntityConfigurationAdapter) list.getAdapter()).getEntities()
                .get(rows(list, Entity::getObjectName).indexOf(objnam));
        stubs.hosts.Hosts.getControllerServer().getController().handle("{\"command\":\"SETPARAMLIST\",\"messageID\":\"other\","
                + "\"objectList\":[{\"objnam\":\"VAL01\",\"params\":{\"STATUS\":\"ON\"}}]}", text -> { });
        assertTrue(Device.runUntil(() -> ((com.garvovex.nextgen.presentation.settings.EntityConfigurationAdapter) list.getAdapter())
                .getEntities().stream().noneMatch(e -> e == before), 10000));
        Device.run(100);
    }
}
