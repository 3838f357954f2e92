/*
 * Tests the security part of the general settings screen: the security and guest access switches,
 * and the list of roles. Each role has a PIN, permissions, a timeout and a delete button. Each
 * test acts on the screen, or on the role editor opened from it, and then checks what the
 * controller holds for the PERMIT objects UFFFE, U0000, U0001 and U0002. The helpers fill and save
 * drive the editor. The helper role finds a row of the role list by its name, scrolling the list
 * so that the row gets bound.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.presentation.settings.systemConfiguration.GeneralSettingsTestBase;
import com.garvovex.nextgen.presentation.settings.systemConfiguration.SystemConfigurationTabActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubs.hosts.Device;
import stubs.hosts.Hosts;

public class SecurityConfigurationFragmentTest extends GeneralSettingsTestBase {

    @Test
    public void turnsSecurityAndGuestAccessOn() throws Exception {
        SystemConfigurationTabActivity screen = openGeneralSettings();

        // Tapping the security container must set ENABLE ON for UFFFE; Device.pass(3000) lets 3 s
        // go by before the check.
        screen.findViewById(R.id.security_container).performClick();
        Device.pass(3000);
        assertTrue(controllerSets("UFFFE", "ENABLE", "ON"));

        // The guest access container is checked only after security is on, and tapping it turns on
        // U0000.
        assertTrue(screen.findViewById(R.id.gsecurity_container).isShown());
        screen.findViewById(R.id.gsecurity_container).performClick();
        Device.pass(3000);
        assertTrue(controllerSets("U0000", "ENABLE", "ON"));
    }

    // The user ticks security and at once guest access: both reach the controller.
    @Test
    public void savesSecurityAndGuestAccessToggledQuickly() throws Exception {
        SystemConfigurationTabActivity screen = openGeneralSettings();

        screen.findViewById(R.id.security_container).performClick();
        // No time passes between the two taps, so the test fails if the second save drops or
        // overrides the first.
        screen.findViewById(R.id.gsecurity_container).performClick();
        Device.pass(3000);

        assertTrue(controllerSets("U0000", "ENABLE", "ON"));
        // UFFFE must still read ON after the guest access save.
        assertEquals("ON", controllerParam("UFFFE", "ENABLE"));
    }

    @Test
    public void addsARoleWithItsPinAndPermissions() throws Exception {
        // The add role button opens the role editor.
        openGeneralSettings().findViewById(R.id.add_role).performClick();
        assertTrue(Device.runUntil(() -> Device.top() instanceof SecurityConfigurationActivity, 5000));

        fill("Pool Crew", "1357", "1357");
        // Tapping the pool container adds a permission to the new role; the resulting SHOMNU
        // string is checked as it stands below.
        Device.top().findViewById(R.id.pool_container).performClick();
        save();

        // The new role is created as the next PERMIT object, U0002, with the name and PIN that
        // were entered.
        assertTrue(Device.runUntil(() -> Hosts.getControllerServer().getController().hasObject("U0002", "PERMIT"), 10000));
        assertEquals("Pool Crew", controllerParam("U0002", "SNAME"));
        assertEquals("1357", controllerParam("U0002", "PASSWRD"));
        assertEquals("phP", controllerParam("U0002", "SHOMNU"));
    }

    @Test
    public void changesARolesPinAndKeepsItsPumpsPermission() throws Exception {
        // Seeds U0001 with a known SHOMNU string so the change can be traced.
        seed("U0001", "SHOMNU", "zeflp");
        SystemConfigurationTabActivity screen = openGeneralSettings();
        // The permissions button of the Family row opens the editor for that role.
        role(screen, "Family").findViewById(R.id.permissions_button).performClick();
        assertTrue(Device.runUntil(() -> Device.top() instanceof SecurityConfigurationActivity, 5000));

        fill("Family", "2468", "2468");
        // Tapping lights removes one permission: the seeded "zeflp" comes back as "zefp", with
        // only the l gone and the other letters kept in order.
        Device.top().findViewById(R.id.lights_container).performClick();
        save();

        assertTrue(controllerSets("U0001", "PASSWRD", "2468"));
        assertEquals("zefp", controllerParam("U0001", "SHOMNU"));
    }

    @Test
    public void changesARolesTimeoutAndDeletesARole() throws Exception {
        SystemConfigurationTabActivity screen = openGeneralSettings();

        // The duration button opens a list dialog; clicking its item at position 2 sends TIMOUT 3
        // for U0001.
        role(screen, "Family").findViewById(R.id.duration_button).performClick();
        AlertDialog times = (AlertDialog) ShadowDialog.getLatestDialog();
        times.getListView().performItemClick(times.getListView().getChildAt(2), 2, 2);
        assertTrue(controllerSets("U0001", "TIMOUT", "3"));

        // The row is looked up again after the timeout change, and the delete is confirmed with
        // the dialog's positive button.
        role(screen, "Family").findViewById(R.id.delete_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Device.runUntil(() -> !Hosts.getControllerServer().getController().hasObject("U0001", "PERMIT"), 10000));
        // Device.run(500) gives the list time to redraw after the controller drops U0001.
        Device.run(500);
        RecyclerView list = roles(screen);
        // The count includes the header row at position 0.
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void pinsTheControllerCannotTakeAreRefused() throws Exception {
        openGeneralSettings().findViewById(R.id.add_role).performClick();
        assertTrue(Device.runUntil(() -> Device.top() instanceof SecurityConfigurationActivity, 5000));
        EditText pin = Device.top().findViewById(R.id.pin);
        EditText confirm = Device.top().findViewById(R.id.confirm_pin);

        // Each pair is a PIN and its confirmation; the second pair does not match. The test asks
        // only that one of the two fields reports an error.
        String[][] refused = {{"135", "135"}, {"1357", "1375"}, {"2580", "2580"}, {"6275", "6275"}};
        for (String[] pins : refused) {
            // Errors are cleared before each try, so an error left from the previous pair cannot
            // satisfy the check.
            pin.setError(null);
            confirm.setError(null);
            fill("Pool Crew", pins[0], pins[1]);
            save();
            // The message of a failing assert is the refused PIN.
            assertTrue(pins[0], pin.getError() != null || confirm.getError() != null);
        }
        // A valid PIN with the name "family", which differs from the existing Family role only in
        // case, sets the error on the role field instead.
        fill("family", "1357", "1357");
        save();
        assertTrue(((EditText) Device.top().findViewById(R.id.role)).getError() != null);

        // None of the refused tries leaves the editor or creates U0002.
        assertTrue(Device.top() instanceof SecurityConfigurationActivity);
        assertFalse(Hosts.getControllerServer().getController().hasObject("U0002", "PERMIT"));
    }

    /**
     * Types the role name, PIN and confirmation into the editor on top.
     */
    private static void fill(String role, String pin, String confirm) {
        ((EditText) Device.top().findViewById(R.id.role)).setText(role);
        ((EditText) Device.top().findViewById(R.id.pin)).setText(pin);
        ((EditText) Device.top().findViewById(R.id.confirm_pin)).setText(confirm);
    }

    private static void save() {
        // Presses the save menu item, then runs 300 ms so the validation or the controller request
        // happens before the caller checks.
        shadowOf(Device.top()).clickMenuItem(R.id.action_save);
        Device.run(300);
    }

    /** The role list: its header, then one row a role. */
    private static RecyclerView roles(SystemConfigurationTabActivity screen) {
        // The list is found as a sibling of the add role button, inside that button's parent.
        return ((View) screen.findViewById(R.id.add_role).getParent()).findViewById(R.id.recycler_view);
    }

    /** The row of the role list that shows this role name, scrolled into view. */
    private static View role(SystemConfigurationTabActivity screen, String name) {
        RecyclerView list = roles(screen);
        // A one-element array lets the lambda below hand the found row back.
        View[] row = new View[1];
        assertTrue(name, Device.runUntil(() -> {
            // Starts at 1 to skip the header. Each row is scrolled to and given 20 ms so its
            // holder gets bound, because findViewHolderForAdapterPosition returns null for a row
            // that is not laid out.
            for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
                list.scrollToPosition(i);
                Device.run(20);
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
                if (holder != null && name.contentEquals(((EditText) holder.itemView.findViewById(R.id.role)).getText())) {
                    row[0] = holder.itemView;
                    return true;
                }
            }
            // If no row matched on this pass, runUntil tries again until 10000 ms have gone; the
            // assert names the role that was not found.
            return false;
        }, 10000));
        return row[0];
    }
}
