/*
 * Tests the Feature Circuits tab under Circuits: which circuits it lists, adding a feature through
 * CircuitFeaturesConfigureActivity, the rule on a zero timer, renaming and deleting. An add starts
 * from the fab, is saved through the menu's action_save, and is verified by polling the controller
 * for the new CIRCUIT object C0009 and then its params.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.circuitFeatures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.hosts.Device;
import stubs.hosts.Hosts;

public class CircuitFeaturesConfigurationFragmentTest extends ConfigurationListTestBase {

    @Test
    public void listsTheFeaturesOnNoBody() throws Exception {
        RecyclerView list = openTab("Circuits", "Feature Circuits");

        // C0003 is listed and, below, shows a visible delete button.
        assertTrue(rows(list, Entity::getObjectName).contains("C0003"));
        // the AUX circuits and the bodies' circuits are not features
        assertFalse(rows(list, Entity::getObjectName).contains("C0002"));
        assertFalse(rows(list, Entity::getObjectName).contains("C0001"));
        assertEquals(View.VISIBLE, row(list, "C0003").findViewById(R.id.delete_button).getVisibility());
    }

    @Test
    public void addsAFeature() throws Exception {
        openTab("Circuits", "Feature Circuits");
        Device.top().findViewById(R.id.fab).performClick();
        assertTrue(Device.runUntil(() -> Device.top() instanceof CircuitFeaturesConfigureActivity, 10000));
        CircuitFeaturesConfigureActivity screen = (CircuitFeaturesConfigureActivity) Device.top();
        // A new feature starts named "Feature 1", with the hours stepper at 12, which is saved as
        // TIME 720, or 12 × 60 minutes.
        assertEquals("Feature 1", ((EditText) screen.findViewById(R.id.name)).getText().toString());
        ((Spinner) screen.findViewById(R.id.type_spinner)).setSelection(1); // Spillway
        // Clicking freeze_container turns FREEZE ON; spinner position 1 is saved as SUBTYP SPILL.
        screen.findViewById(R.id.freeze_container).performClick();

        shadowOf(screen).clickMenuItem(R.id.action_save);

        // The new circuit takes the name C0009.
        assertTrue(Device.runUntil(() -> Hosts.getControllerServer().getController().hasObject("C0009", "CIRCUIT"), 10000));
        assertEquals("Feature 1", controllerParam("C0009", "SNAME"));
        assertEquals("SPILL", controllerParam("C0009", "SUBTYP"));
        assertEquals("ON", controllerParam("C0009", "FREEZE"));
        assertEquals("720", controllerParam("C0009", "TIME"));
        assertTrue(Device.runUntil(() -> !(Device.top() instanceof CircuitFeaturesConfigureActivity), 10000));
        // After the configure screen closes, the list is looked up again with list("Feature
        // Circuits") and polled for up to 15000 until C0009 appears.
        assertTrue(Device.runUntil(() -> rows(list("Feature Circuits"), Entity::getObjectName).contains("C0009"), 15000));
    }

    @Test
    public void aFeatureWithoutTimeIsRefusedUnlessItNeverStops() throws Exception {
        openTab("Circuits", "Feature Circuits");
        Device.top().findViewById(R.id.fab).performClick();
        assertTrue(Device.runUntil(() -> Device.top() instanceof CircuitFeaturesConfigureActivity, 10000));
        CircuitFeaturesConfigureActivity screen = (CircuitFeaturesConfigureActivity) Device.top();
        View hours = screen.findViewById(R.id.hours_controller);
        // Twelve taps on minus take the default 12 hours down to 0.
        for (int i = 0; i < 12; i++) {
            tap(hours.findViewById(R.id.minus_button));
        }

        shadowOf(screen).clickMenuItem(R.id.action_save);
        Device.run(500);
        // Saving with zero time is refused with this toast, and the screen stays open.
        assertEquals("Time must be more than 0 value", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        // Once stop_container is clicked, the same zero time is accepted and the feature is
        // created with DNTSTP ON.
        screen.findViewById(R.id.stop_container).performClick();
        shadowOf(screen).clickMenuItem(R.id.action_save);
        assertTrue(Device.runUntil(() -> Hosts.getControllerServer().getController().hasObject("C0009", "CIRCUIT"), 10000));
        assertEquals("ON", controllerParam("C0009", "DNTSTP"));
    }

    @Test
    public void changesAFeature() throws Exception {
        View row = row(openTab("Circuits", "Feature Circuits"), "C0003");

        ((EditText) row.findViewById(R.id.label)).setText("Sheer Descent");

        assertTrue(saved("C0003", "SNAME", "Sheer Descent"));
    }

    @Test
    public void deletesAFeature() throws Exception {
        RecyclerView list = openTab("Circuits", "Feature Circuits");
        row(list, "C0003").findViewById(R.id.delete_button).performClick();
        // The delete button opens an AlertDialog; 200 of device time lets it show before the
        // positive button confirms it.
        Device.run(200);

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The controller loses C0003 first, and the list then drops its row; each step is polled
        // separately.
        assertTrue(Device.runUntil(() -> !Hosts.getControllerServer().getController().hasObject("C0003", "CIRCUIT"), 10000));
        assertTrue(Device.runUntil(() -> !rows(list, Entity::getObjectName).contains("C0003"), 10000));
    }
}
