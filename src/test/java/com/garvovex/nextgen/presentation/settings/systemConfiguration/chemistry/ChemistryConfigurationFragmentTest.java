/*
 * Tests the Chemistry tab: the listing of two chemistry units, edits on each row, adding through
 * ChemistryConfigureActivity and deleting through a confirm dialog. Row edits are checked on the
 * controller objects CH001 and CH002 with saved and controllerParam; adds and deletes are
 * confirmed by polling hasObject inside Device.runUntil. The types offered for adding depend on
 * what already exists: with both units present the add button only shows a toast, while deleting
 * the chlorinator and changing B1101's SHARE brings both types back. The helpers value and items
 * read a stepper's shown number and a spinner's entries.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.chemistry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.settings.systemConfiguration.ConfigurationListTestBase;
import com.garvovex.nextgen.presentation.settings.systemConfiguration.SystemConfigurationTabActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.hosts.Device;
import stubs.hosts.Hosts;

public class ChemistryConfigurationFragmentTest extends ConfigurationListTestBase {

    @Test
    public void listsTheChlorinatorAndTheController() throws Exception {
        RecyclerView list = openTab("Chemistry control", "Chemistry");

        assertEquals(Arrays.asList("CH001", "CH002"), rows(list, Entity::getObjectName));
        View chlorinator = row(list, "CH001");
        assertEquals("Chlorinator", ((EditText) chlorinator.findViewById(R.id.name)).getText().toString());
        // The type spinner holds display strings, so the selected item compares directly with
        // "Chlorinator".
        assertEquals("Chlorinator", ((Spinner) chlorinator.findViewById(R.id.type_spinner)).getSelectedItem());
        assertEquals("50", value(chlorinator, R.id.output_controller1));
        assertEquals("10", value(chlorinator, R.id.output_controller2));
        // The timeout stepper shows 24 while TIMOUT on the controller is 86400, which is 24 ×
        // 3600.
        assertEquals("24", value(chlorinator, R.id.timeout));
        assertFalse(((CheckBox) chlorinator.findViewById(R.id.chlor_checkbox)).isChecked());
        View controller = row(list, "CH002");
        assertEquals("Chemistry controller", ((Spinner) controller.findViewById(R.id.type_spinner)).getSelectedItem());
        assertEquals("2", ((Spinner) controller.findViewById(R.id.channel_spinner)).getSelectedItem());
        // The chlorinator-only container is hidden on the controller row.
        assertEquals(View.GONE, controller.findViewById(R.id.chlor_container).getVisibility());
    }

    @Test
    public void changesTheChlorinatorWithItsOwnRowsValues() throws Exception {
        RecyclerView list = openTab("Chemistry control", "Chemistry");
        row(list, "CH002"); // the controller's row is bound after the chlorinator's
        View chlorinator = row(list, "CH001");

        // The plus tap moves PRIM from 50 to 51, and the container click turns SUPER ON. The
        // asserts after it check that the write kept CH001's own SUBTYP, COMUART and TIMOUT rather
        // than values from the CH002 row bound last.
        tap(chlorinator.findViewById(R.id.output_controller1).findViewById(R.id.plus_button));
        chlorinator.findViewById(R.id.chlor_container).performClick();

        assertTrue(saved("CH001", "PRIM", "51"));
        assertEquals("ICHLOR", controllerParam("CH001", "SUBTYP"));
        assertEquals("1", controllerParam("CH001", "COMUART"));
        assertEquals("ON", controllerParam("CH001", "SUPER"));
        assertEquals("86400", controllerParam("CH001", "TIMOUT"));
    }

    @Test
    public void movesTheControllerToAnotherChannel() throws Exception {
        View controller = row(openTab("Chemistry control", "Chemistry"), "CH002");

        ((Spinner) controller.findViewById(R.id.channel_spinner)).setSelection(2);
        // Gives the spinner selection time to be delivered before the write is checked.
        Device.run(100);

        // Position 2 is saved as COMUART 3, one above the index. CH002 keeps SUBTYP ICHEM, and
        // CH001 stays on COMUART 1.
        assertTrue(saved("CH002", "COMUART", "3"));
        assertEquals("ICHEM", controllerParam("CH002", "SUBTYP"));
        assertEquals("1", controllerParam("CH001", "COMUART"));
    }

    @Test
    public void addsTheTypesStillAllowed() throws Exception {
        // a pool of its own needs a controller of its own, and the chlorinator is gone
        seed("B1101", "SHARE", "00000");
        // CH001 is deleted on the controller directly, before the tab opens, and the reply is
        // discarded.
        Hosts.getControllerServer().getController().handle(
                "{\"command\":\"SETCOMMAND\",\"method\":\"DELETEOBJECT\",\"arguments\":[\"CH001\"],\"messageID\":\"test\"}", text -> { });
        openTab("Chemistry control", "Chemistry");
        // The fab is found on Device.top(), the activity in front. The configure screen starts
        // later, hence the runUntil.
        Device.top().findViewById(R.id.fab).performClick();
        assertTrue(Device.runUntil(() -> Device.top() instanceof ChemistryConfigureActivity, 10000));
        ChemistryConfigureActivity screen = (ChemistryConfigureActivity) Device.top();
        Spinner type = screen.findViewById(R.id.type_spinner);
        // With both changes made, both types are offered, the controller first.
        assertEquals(Arrays.asList("Chemistry controller", "Chlorinator"), items(type));

        // Position 1 is "Chlorinator". Saving creates it under the name CH001 again, as a CHEM
        // object with SUBTYP ICHLOR, and then the configure screen closes.
        type.setSelection(1);
        Device.run(100);
        shadowOf(screen).clickMenuItem(R.id.action_save);

        assertTrue(Device.runUntil(() -> Hosts.getControllerServer().getController().hasObject("CH001", "CHEM"), 10000));
        assertEquals("ICHLOR", controllerParam("CH001", "SUBTYP"));
        assertTrue(Device.runUntil(() -> !(Device.top() instanceof ChemistryConfigureActivity), 10000));
    }

    @Test
    public void addingIsRefusedWhenEveryTypeIsTaken() throws Exception {
        openTab("Chemistry control", "Chemistry");
        Device.top().findViewById(R.id.fab).performClick();

        // With CH001 and CH002 both present the fab gives only this toast: the tab screen stays in
        // front and no CH003 is created.
        assertTrue(Device.runUntil(() -> ShadowToast.showedToast("Cannot Add Any more chemistry objects"), 10000));
        // Gives any late screen change a chance to happen before the front activity is checked.
        Device.run(500);
        assertTrue(Device.top() instanceof SystemConfigurationTabActivity);
        assertFalse(Hosts.getControllerServer().getController().hasObject("CH003", "CHEM"));
    }

    @Test
    public void deletesAChemistryUnit() throws Exception {
        RecyclerView list = openTab("Chemistry control", "Chemistry");
        row(list, "CH002").findViewById(R.id.delete_button).performClick();
        // The delete button opens an AlertDialog; 200 of device time lets it show before the
        // positive button confirms it.
        Device.run(200);

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The controller loses CH002 first, and the list then refreshes to CH001 alone; each step
        // is polled separately.
        assertTrue(Device.runUntil(() -> !Hosts.getControllerServer().getController().hasObject("CH002", "CHEM"), 10000));
        assertTrue(Device.runUntil(() -> rows(list, Entity::getObjectName).equals(Arrays.asList("CH001")), 10000));
    }

    /**
     * Finds the stepper by id inside the row, then reads its inner text_view.
     */
    private static String value(View row, int stepper) {
        return ((TextView) row.findViewById(stepper).findViewById(R.id.text_view)).getText().toString();
    }

    /**
     * Lists every spinner entry as text in adapter order, so the test can compare the choices
     * offered.
     */
    private static List<String> items(Spinner spinner) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            items.add(String.valueOf(spinner.getItemAtPosition(i)));
        }
        return items;
    }
}
