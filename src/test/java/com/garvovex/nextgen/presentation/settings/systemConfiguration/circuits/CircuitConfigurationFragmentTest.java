/*
 * Tests the Circuits tab: its order, which circuits it shows, each row's fields, and how renames
 * and changes to type, freeze, feature, don't-stop and timer are saved to the circuit's object.
 * Rows are found by object name, and edits are checked with saved and controllerParam from
 * ConfigurationListTestBase. Timer values are stored in minutes: 720 is twelve hours and 1440 is
 * don't stop.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.circuits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.settings.systemConfiguration.ConfigurationListTestBase;

import org.junit.Test;

import java.util.Arrays;

import stubs.hosts.Device;

public class CircuitConfigurationFragmentTest extends ConfigurationListTestBase {

    @Test
    public void listsTheCircuitsWithoutGroupsOrInternalOnes() throws Exception {
        RecyclerView list = openTab("Circuits", "Circuits");

        // The order is not by object name, since C0006 comes right after C0001, and the group
        // GRP02 does not appear.
        assertEquals(Arrays.asList("C0001", "C0006", "C0002", "C0003", "C0004", "C0005", "C0007"), rows(list, Entity::getObjectName));
        View cleaner = row(list, "C0002");
        // hname shows the fixed "AUX 1 - " label, while label holds the editable name.
        assertEquals("AUX 1 - ", ((TextView) cleaner.findViewById(R.id.hname)).getText().toString());
        assertEquals("Cleaner", ((EditText) cleaner.findViewById(R.id.label)).getText().toString());
        assertEquals("Generic", ((Spinner) cleaner.findViewById(R.id.type_spinner)).getSelectedItem());
        // a body's circuit keeps its type: shown as text, no choice
        View spa = row(list, "C0001");
        assertEquals(View.GONE, spa.findViewById(R.id.type_spinner).getVisibility());
        // The sub-type appears as text ending in SPA in place of the hidden spinner.
        assertTrue(((TextView) spa.findViewById(R.id.sub_type)).getText().toString().endsWith("SPA"));
    }

    @Test
    public void renamesACircuit() throws Exception {
        View row = row(openTab("Circuits", "Circuits"), "C0002");

        ((EditText) row.findViewById(R.id.label)).setText("Pool Cleaner");

        assertTrue(saved("C0002", "SNAME", "Pool Cleaner"));
    }

    @Test
    public void renamesACircuitToANameOfTheSameLength() throws Exception {
        // the user selects the last letter of "Cleaner" and types "d" over it: "Cleaned" is stored
        View row = row(openTab("Circuits", "Circuits"), "C0002");

        ((EditText) row.findViewById(R.id.label)).getText().replace(6, 7, "d");

        assertTrue(saved("C0002", "SNAME", "Cleaned"));
    }

    @Test
    public void changesTheType() throws Exception {
        View row = row(openTab("Circuits", "Circuits"), "C0002");
        Spinner type = row.findViewById(R.id.type_spinner);

        // The entry is found by its display text, so the test does not rely on its position; it is
        // saved as SUBTYP MASTER.
        for (int i = 0; i < type.getCount(); i++) {
            if ("Master cleaner".equals(type.getItemAtPosition(i))) {
                type.setSelection(i);
            }
        }
        Device.run(100);

        assertTrue(saved("C0002", "SUBTYP", "MASTER"));
    }

    @Test
    public void setsFreezeProtection() throws Exception {
        View row = row(openTab("Circuits", "Circuits"), "C0002");

        row.findViewById(R.id.freeze_checkbox).performClick();

        assertTrue(saved("C0002", "FREEZE", "ON"));
        // C0002's FEATR reads ON alongside it, the value that a click on feature_checkbox turns
        // OFF in the next test.
        assertEquals("ON", controllerParam("C0002", "FEATR"));
    }

    @Test
    public void takesACircuitOffTheFeatures() throws Exception {
        View row = row(openTab("Circuits", "Circuits"), "C0002");

        row.findViewById(R.id.feature_checkbox).performClick();

        assertTrue(saved("C0002", "FEATR", "OFF"));
    }

    @Test
    public void dontStopKeepsTheCircuitOnAllDayAndUncheckingRestoresTwelveHours() throws Exception {
        RecyclerView list = openTab("Circuits", "Circuits");
        row(list, "C0003").findViewById(R.id.stop_checkbox).performClick();

        // 1440 is 24 × 60 minutes.
        assertTrue(saved("C0003", "TIME", "1440"));
        // read back, the row shows the circuit as never stopping
        Device.run(2500);
        CheckBox stop = row(list, "C0003").findViewById(R.id.stop_checkbox);
        assertTrue(stop.isChecked());

        stop.performClick();
        // Unchecking writes 720, or 12 × 60 minutes.
        assertTrue(saved("C0003", "TIME", "720"));
    }

    @Test
    public void setsTheTimer() throws Exception {
        View row = row(openTab("Circuits", "Circuits"), "C0003");
        View hours = row.findViewById(R.id.hours_controller);

        tap(hours.findViewById(R.id.plus_button));

        // One tap on the hours plus writes TIME 120 on C0003.
        assertTrue(saved("C0003", "TIME", "120"));
    }

    @Test
    public void theTimerNeverRunsOutAtZero() throws Exception {
        View row = row(openTab("Circuits", "Circuits"), "C0003");

        // One tap on the hours minus writes TIME 1 and not 0, and the minutes stepper then shows
        // 1.
        tap(row.findViewById(R.id.hours_controller).findViewById(R.id.minus_button));

        assertTrue(saved("C0003", "TIME", "1"));
        assertEquals("1", ((TextView) row.findViewById(R.id.minutes_controller).findViewById(R.id.text_view)).getText().toString());
    }
}
