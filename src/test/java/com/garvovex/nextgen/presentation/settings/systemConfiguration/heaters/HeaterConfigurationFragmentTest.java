/*
 * Tests the heaters tab of the Other equipment section. The list shows each heater's type and
 * body, and only the setting containers that belong to its type. The add screen offers only the
 * heater types the bodies still allow. Plus taps save stop temperatures and cooldown delays, a
 * hybrid heater's mode and address picks are saved, and a heater can be deleted after confirming.
 * heater() writes a hybrid heater straight into the controller with override, and items() lists a
 * spinner's entries.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.heaters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.settings.systemConfiguration.ConfigurationListTestBase;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.hosts.Device;
import stubs.hosts.Hosts;

public class HeaterConfigurationFragmentTest extends ConfigurationListTestBase {

    /**
     * A gas heater shows the cooldown delay container and hides temp_container1. A solar heater
     * shows temp_container2 and hides the cooldown container.
     */
    @Test
    public void listsTheHeatersWithTheSettingsOfTheirType() throws Exception {
        RecyclerView list = openTab("Other equipment", "Heaters");

        assertEquals(Arrays.asList("H0001", "H0002"), rows(list, Entity::getObjectName));
        View gas = row(list, "H0001");
        assertEquals("Gas Heater", ((Spinner) gas.findViewById(R.id.type_spinner)).getSelectedItem());
        assertEquals("Pool/Spa", ((Spinner) gas.findViewById(R.id.body_spinner)).getSelectedItem());
        assertEquals(View.VISIBLE, gas.findViewById(R.id.cooldown_delay_container).getVisibility());
        assertEquals(View.GONE, gas.findViewById(R.id.temp_container1).getVisibility());
        View solar = row(list, "H0002");
        assertEquals("Solar", ((Spinner) solar.findViewById(R.id.type_spinner)).getSelectedItem());
        assertEquals(View.VISIBLE, solar.findViewById(R.id.temp_container2).getVisibility());
        assertEquals(View.GONE, solar.findViewById(R.id.cooldown_delay_container).getVisibility());
    }

    /**
     * A gas heater and a solar heater already cover both bodies, so only the two pump types are
     * offered. Picking position 1, Heat/Cool Pump, saves H0003 with SUBTYP ULTRA and OBJTYP
     * HEATER, and then the screen returns to the tabs.
     */
    @Test
    public void addsAHeaterOfATypeTheBodiesStillAllow() throws Exception {
        openTab("Other equipment", "Heaters");

        Device.top().findViewById(R.id.fab).performClick();
        assertTrue(Device.runUntil(() -> Device.top() instanceof HeaterAddActivity, 10000));
        Spinner type = Device.top().findViewById(R.id.type_spinner);
        // a gas heater and a solar heater serve both bodies already
        assertEquals(Arrays.asList("Heat Pump", "Heat/Cool Pump"), items(type));
        type.setSelection(1);
        Device.run(100);
        shadowOf(Device.top()).clickMenuItem(R.id.action_save);

        assertTrue(controllerSets("H0003", "SUBTYP", "ULTRA"));
        assertEquals("HEATER", controllerParam("H0003", "OBJTYP"));
        assertTrue(Device.runUntil(() -> Device.top() instanceof com.garvovex.nextgen.presentation.settings.systemConfiguration.SystemConfigurationTabActivity, 10000));
    }

    /**
     * One tap on the solar heater's second temperature control is expected to save STOP as 3.
     */
    @Test
    public void setsTheSolarStopTemperature() throws Exception {
        View solar = row(openTab("Other equipment", "Heaters"), "H0002");

        tap(solar.findViewById(R.id.temp_controller2).findViewById(R.id.plus_button));

        assertTrue(saved("H0002", "STOP", "3"));
    }

    /**
     * One tap on the gas heater's cooldown control is expected to save DLY as 6.
     */
    @Test
    public void setsTheGasHeaterCooldownDelay() throws Exception {
        View gas = row(openTab("Other equipment", "Heaters"), "H0001");

        tap(gas.findViewById(R.id.cooldown_delay_controller).findViewById(R.id.plus_button));

        assertTrue(saved("H0001", "DLY", "6"));
    }

    /**
     * The seed sets HTMODE 3 and COMUART 1. Picking mode position 1 saves HTMODE 2, and address
     * position 3 saves COMUART 4, so each saved value is one above the picked position here.
     */
    @Test
    public void setsAHybridHeatersModeAndAddress() throws Exception {
        heater("H0003", "HCOMBO", "B1101");
        RecyclerView list = openTab("Other equipment", "Heaters");
        // Only a hybrid heater shows the hybrid heat mode container.
        assertEquals(View.VISIBLE, row(list, "H0003").findViewById(R.id.hybrid_heat_mode_container).getVisibility());

        // a late reply can still reload the list and drop a pick not yet taken: pick again then
        assertTrue(Device.runUntil(() -> {
            // Both spinners are set again on every pass because a reload can reset either one.
            View hybrid = row(list, "H0003");
            ((Spinner) hybrid.findViewById(R.id.hybrid_heat_mode_spinner)).setSelection(1);
            ((Spinner) hybrid.findViewById(R.id.address_spinner)).setSelection(3);
            Device.run(300);
            View shown = row(list, "H0003");
            return ((Spinner) shown.findViewById(R.id.hybrid_heat_mode_spinner)).getSelectedItemPosition() == 1
                    && ((Spinner) shown.findViewById(R.id.address_spinner)).getSelectedItemPosition() == 3;
        }, 20000));

        assertTrue(saved("H0003", "HTMODE", "2"));
        assertEquals("4", controllerParam("H0003", "COMUART"));
    }

    /**
     * The delete only goes through after the confirm dialog's positive button is pressed. The test
     * then polls until H0002 no longer exists as a HEATER.
     */
    @Test
    public void deletesAHeater() throws Exception {
        View solar = row(openTab("Other equipment", "Heaters"), "H0002");

        solar.findViewById(R.id.delete_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(Device.runUntil(() -> !Hosts.getControllerServer().getController().hasObject("H0002", "HEATER"), 10000));
    }

    /**
     * The seeded values differ from the positions setsAHybridHeatersModeAndAddress picks, so a
     * pick that is never sent leaves HTMODE at 3 and its assertion fails.
     */
    private static void heater(String objnam, String subtype, String body) {
        JsonObject params = new JsonObject();
        params.addProperty("OBJTYP", "HEATER");
        params.addProperty("SUBTYP", subtype);
        params.addProperty("SNAME", "Hybrid");
        params.addProperty("BODY", body);
        params.addProperty("LISTORD", "3");
        params.addProperty("COMUART", "1");
        params.addProperty("HTMODE", "3");
        Hosts.getControllerServer().getController().override(objnam, params);
    }

    /**
     * Lists every entry by position through String.valueOf, so the list keeps the spinner's own
     * order.
     */
    private static List<String> items(Spinner spinner) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            items.add(String.valueOf(spinner.getItemAtPosition(i)));
        }
        return items;
    }
}
