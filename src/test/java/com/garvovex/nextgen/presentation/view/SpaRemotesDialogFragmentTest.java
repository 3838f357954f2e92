/*
 * Tests the dashboard menu item that switches every spa-side remote off and on again. It checks
 * the item's title, then opens the confirmation dialog twice through openRemotesDialog and
 * confirms it each time, and polls the controller's RM001 ENABLE param after each confirmation.
 * The second round depends on the first, because the dialog's question follows the remote's
 * current state.
 */
package com.garvovex.nextgen.presentation.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.presentation.home.HomeActivity;
import com.garvovex.nextgen.presentation.tabs.TabsTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubs.hosts.Device;

/** The dashboard menu's spa-side remotes item and its dialog, against the controller stand-in. */
public class SpaRemotesDialogFragmentTest extends TabsTestBase {

    @Test
    public void remotesAreDisabledAndEnabledAgainFromTheDashboardMenu() throws Exception {
        HomeActivity home = connectLocal();
        assertEquals(app.getString(R.string.disable_spa_sides_remotes),
                home.toolbarMenu.findItem(R.id.enable_disable_spa_sides_remotes).getTitle().toString());

        // The first confirmation has to turn the remotes off, since the title checked above offers
        // to disable them.
        AlertDialog dialog = openRemotesDialog(home);
        assertEquals(app.getString(R.string.would_you_like_to_disable_all_spa_sides_remotes), message(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // controllerSets keeps asking the controller for RM001's ENABLE param, for up to ten
        // seconds, until it reads OFF.
        assertTrue(controllerSets("RM001", "ENABLE", "OFF"));

        // The same menu item is used again, and after OFF the dialog asks whether to enable the
        // remotes instead.
        dialog = openRemotesDialog(home);
        assertEquals(app.getString(R.string.would_you_like_to_enable_all_spa_sides_remotes), message(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(controllerSets("RM001", "ENABLE", "ON"));
    }

    private static AlertDialog openRemotesDialog(HomeActivity home) {
        home.onOptionsItemSelected(home.toolbarMenu.findItem(R.id.enable_disable_spa_sides_remotes));
        // The app gets 200 ms to put the dialog on screen before ShadowDialog hands back the
        // latest dialog.
        Device.run(200);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
