/*
 * Checks the Bodies tab: the list of bodies, their name and volume fields, manual heat shown for
 * the spa only, and the params each edit sends. Tests open the tab with openTab from
 * ConfigurationListTestBase, find a row by object name with row, and check writes with
 * controllerSets or saved.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.bodies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.settings.systemConfiguration.ConfigurationListTestBase;

import org.junit.Test;

import java.util.Arrays;

public class BodyConfigurationFragmentTest extends ConfigurationListTestBase {

    @Test
    public void listsTheBodiesWithManualHeatForTheSpaOnly() throws Exception {
        RecyclerView list = openTab("Bodies", "Bodies");

        assertEquals(Arrays.asList("B1101", "B1202"), rows(list, Entity::getObjectName));
        View pool = row(list, "B1101");
        assertEquals("Pool", ((EditText) pool.findViewById(R.id.name)).getText().toString());
        // The capacity stepper shows the full volume, 18000, not a count of thousands.
        assertEquals("18000", ((TextView) pool.findViewById(R.id.capacity_control).findViewById(R.id.text_view)).getText().toString());
        // The pool row hides the manual heat row entirely; only B1202 shows it, already checked.
        assertEquals(View.GONE, pool.findViewById(R.id.manual_heat_container).getVisibility());
        View spa = row(list, "B1202");
        assertEquals(View.VISIBLE, spa.findViewById(R.id.manual_heat_container).getVisibility());
        assertTrue(((CheckBox) spa.findViewById(R.id.manual_heat_checkbox)).isChecked());
    }

    @Test
    public void renamesABody() throws Exception {
        View pool = row(openTab("Bodies", "Bodies"), "B1101");

        ((EditText) pool.findViewById(R.id.name)).setText("Lap Pool");

        assertTrue(controllerSets("B1101", "SNAME", "Lap Pool"));
    }

    @Test
    public void changesTheVolumeInThousands() throws Exception {
        View pool = row(openTab("Bodies", "Bodies"), "B1101");

        tap(pool.findViewById(R.id.capacity_control).findViewById(R.id.plus_button));

        // One tap on plus adds 1000: 18000 becomes 19000.
        assertTrue(controllerSets("B1101", "VOL", "19000"));
    }

    @Test
    public void switchesTheSpasManualHeat() throws Exception {
        View spa = row(openTab("Bodies", "Bodies"), "B1202");

        // Clicking the container, not the checkbox, toggles it: checked becomes unchecked and
        // MANUAL OFF is saved.
        spa.findViewById(R.id.manual_heat_container).performClick();

        assertFalse(((CheckBox) spa.findViewById(R.id.manual_heat_checkbox)).isChecked());
        assertTrue(saved("B1202", "MANUAL", "OFF"));
        // The spa's VOL stays 600 after the toggle.
        assertEquals("600", controllerParam("B1202", "VOL"));
    }
}
