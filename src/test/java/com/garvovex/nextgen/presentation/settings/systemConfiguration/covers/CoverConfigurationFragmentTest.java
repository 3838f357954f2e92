package com.garvovex.nextgen.presentation.settings.systemConfiguration.covers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.settings.systemConfiguration.ConfigurationListTestBase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.hosts.Device;
import stubs.hosts.Hosts;

public class CoverConfigurationFragmentTest extends ConfigurationListTestBase {

    @Test
    public void listsTheCoverWithItsStateAndCircuits() throws Exception {
        RecyclerView list = openTab("Other equipment", "Covers");

        assertEquals(Collections.singletonList("CVR01"), rows(list, Entity::getObjectName));
        View cover = row(list, "CVR01");
        assertEquals("Pool", ((Spinner) cover.findViewById(R.id.body_spinner)).getSelectedItem());
        assertEquals("Disabled", ((Spinner) cover.findViewById(R.id.cover_enabled_spinner)).getSelectedItem());
        assertEquals("Closed", ((Spinner) cover.findViewById(R.id.cover_state_spinner)).getSelectedItem());
        assertEquals(Collections.singletonList("Waterfall"), circuits(cover));
    }

    @Test
    public void enablesACover() throws Exception {
        pick(openTab("Other equipment", "Covers"), "CVR01", R.id.cover_enabled_spinner, "Enabled");

        assertTrue(saved("CVR01", "STATUS", "ON"));
    }

    @Test
    public void setsTheCoverNormallyOpen() throws Exception {
        pick(openTab("Other equipment", "Covers"), "CVR01", R.id.cover_state_spinner, "Opened");

        assertTrue(saved("CVR01", "NORMAL", "OFF"));
    }

    @Test
    public void addsACircuitToTheCover() throws Exception {
        RecyclerView list = openTab("Other equipment", "Covers");

        // one tap adds one circuit: a late reply may reload the list before the add is sent, so
        // the row is read once the controller has it
        row(list, "CVR01").findViewById(R.id.add_cover_circuit).performClick();
        Device.pass(3000);
        assertTrue(Device.runUntil(() -> "CVR01".equals(controllerParam("CV002", "PARENT"))
                && circuits(row(list, "CVR01")).size() == 2, 10000));

        // the new circuit is the first cover circuit the cover does not have yet
        String added = circuits(row(list, "CVR01")).get(1);
        assertEquals(added, controllerParam(controllerParam("CV002", "CIRCUIT"), "SNAME"));
        assertTrue(Hosts.getControllerServer().getController().hasObject("CV002", "CHILD"));

        // leaving the screen sends only a save still waiting: the add is not sent again
        Device.back();
        Device.run(1000);
        assertFalse(Hosts.getControllerServer().getController().hasObject("CV003", "CHILD"));
    }

    @Test
    public void changesACoverCircuit() throws Exception {
        View cover = row(openTab("Other equipment", "Covers"), "CVR01");
        Spinner circuit = circuitRow(cover, 0).findViewById(R.id.circuit_spinner);

        circuit.setSelection(position(circuit, "Yard Lights"));
        Device.run(100);

        assertTrue(saved("CV001", "CIRCUIT", "C0007"));
        assertEquals(Collections.singletonList("Yard Lights"), circuits(cover));
    }

    @Test
    public void removesACoverCircuit() throws Exception {
        View cover = row(openTab("Other equipment", "Covers"), "CVR01");

        circuitRow(cover, 0).findViewById(R.id.delete).performClick();
        Device.run(100);

        assertTrue(circuits(cover).isEmpty());
        assertTrue(saved("CV001", "CIRCUIT", "00000"));
    }

    /**
     * Picks an item of a row's spinner. A late reply can still reload the list, which rebinds the
     * rows from the DB and drops a pick not yet taken: then it is made again on the row shown.
     */
    private static void pick(RecyclerView list, String objnam, int spinnerId, String item) {
        assertTrue(item, Device.runUntil(() -> {
            Spinner spinner = row(list, objnam).findViewById(spinnerId);
            if (!item.equals(spinner.getSelectedItem())) {
                spinner.setSelection(position(spinner, item));
            }
            Device.run(300);
            return item.equals(((Spinner) row(list, objnam).findViewById(spinnerId)).getSelectedItem());
        }, 20000));
    }

    /** The circuits the cover's row shows, top to bottom. */
    private static List<String> circuits(View cover) {
        RecyclerView circuits = cover.findViewById(R.id.recycler_view_circuits);
        Device.run(100);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < circuits.getChildCount(); i++) {
            names.add(String.valueOf(((Spinner) circuits.getChildAt(i).findViewById(R.id.circuit_spinner)).getSelectedItem()));
        }
        return names;
    }

    private static View circuitRow(View cover, int index) {
        RecyclerView circuits = cover.findViewById(R.id.recycler_view_circuits);
        assertTrue(Device.runUntil(() -> circuits.getChildCount() > index, 10000));
        return circuits.getChildAt(index);
    }

    private static int position(Spinner spinner, String text) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (text.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                return i;
            }
        }
        throw new AssertionError(text + " not offered");
    }
}
