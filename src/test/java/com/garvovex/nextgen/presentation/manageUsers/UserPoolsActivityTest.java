/*
 * Drives the pools screen, reached from the remote dashboard through Manage Users and then Manage
 * Pools, and reads what it shows from the list adapter's Installation items. The tests cover the
 * status filter, the search action, loading the next page and the detail screen with its delete.
 * Pools come from the remote server in Hosts, and every check reads the activity on top of Device.
 * Each wait uses Device.runUntil, which runs the app until its condition holds or the time in
 * milliseconds runs out, and returns which of the two happened.
 */
package com.garvovex.nextgen.presentation.manageUsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.garvovex.nextgen.AppTestBase;
import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.model.Installation;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubs.hosts.Device;
import stubs.hosts.Hosts;

/** The account's pools, from the Manage Users menu. */
public class UserPoolsActivityTest extends AppTestBase {

    /**
     * The three seeded pools in adapter order; the first test compares the list to this exactly,
     * so the order counts as well as the names.
     */
    private static final List<String> ALL = Arrays.asList("Lakeview House", "Cabin Hot Tub", "Beach Rental");

    @Test
    public void listsThePoolsWithFilterAndSearch() {
        openPools();
        assertEquals(ALL, pools());

        // The disconnected filter keeps only Beach Rental, and the connected filter keeps the
        // other two. Each assertShows waits, because the list refills after the tap.
        shadowOf(Device.top()).clickMenuItem(R.id.status_disconnected);
        assertShows(Collections.singletonList("Beach Rental"));
        shadowOf(Device.top()).clickMenuItem(R.id.status_connected);
        assertShows(Arrays.asList("Lakeview House", "Cabin Hot Tub"));

        // The search item lives in the toolbar's menu. It has to be expanded through
        // performIdentifierAction before its SearchView takes a query.
        Menu menu = ((Toolbar) Device.top().findViewById(R.id.tool_bar_user_list)).getMenu();
        assertTrue(menu.performIdentifierAction(R.id.action_search, 0));
        ((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery("cabin", true);
        assertShows(Collections.singletonList("Cabin Hot Tub"));
    }

    @Test
    public void loadsTheNextPageAtTheEndOfTheList() {
        // Adds 22 more pools to the 3 seeded ones, for 25 in all. The first page shows only 20 of
        // them.
        for (int i = 1; i <= 22; i++) {
            JsonObject pool = new JsonObject();
            pool.addProperty("propertyUUID", "extra-" + i);
            pool.addProperty("name", "Extra Pool " + i);
            Hosts.getRemoteServer().addInstallation("owner@example.com", pool);
        }
        openPools();
        ListView list = (ListView) Device.top().findViewById(R.id.listView);
        assertEquals(20, list.getAdapter().getCount());

        // Row 19 is the last of the 20 loaded rows. Selecting it asks for the next page, which
        // brings the remaining 5 (20 + 5 = 25).
        list.setSelection(19);   // scrolled to the last row
        assertTrue(Device.runUntil(() -> list.getAdapter().getCount() == 25, 10000));
        // Index 24 is the last row, and it holds the last pool added, "Extra Pool 22".
        assertEquals("Extra Pool 22", ((Installation) list.getAdapter().getItem(24)).getName());
    }

    @Test
    public void showsAPoolAndRemovesIt() {
        openPools();
        ListView list = (ListView) Device.top().findViewById(R.id.listView);
        // Position 2 is Beach Rental, the third entry of ALL. The clicked view may be null here
        // because only the position and id are used.
        list.performItemClick(null, 2, 2);
        assertTrue(Device.runUntil(() -> Device.top() instanceof UserPoolDetailActivity, 10000));
        assertEquals("Beach Rental", text(R.id.pool_name));
        assertEquals("Dana Morgan", text(R.id.owner_name));
        assertEquals("88 Shore Lane", text(R.id.address_line1));
        assertEquals("Galveston, TX 77550", text(R.id.address_line2));

        shadowOf(Device.top()).clickMenuItem(R.id.action_deleteUser);
        // Gives the confirmation dialog time to be shown before it is fetched as the latest one.
        Device.run(100);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // After the delete, the app is back on the pools screen and Beach Rental is gone. Both
        // conditions must hold in the same poll.
        assertTrue(Device.runUntil(() -> Device.top() instanceof UserPoolsActivity
                && pools().equals(Arrays.asList("Lakeview House", "Cabin Hot Tub")), 10000));
    }

    /**
     * Waits for a non-empty list, so every caller finds the first page already loaded in the
     * adapter.
     */
    private void openPools() {
        shadowOf(connectRemote()).clickMenuItem(R.id.action_manageUsers);
        assertTrue(Device.runUntil(() -> Device.top() instanceof UserListActivity, 10000));
        shadowOf(Device.top()).clickMenuItem(R.id.action_managePools);
        assertTrue(Device.runUntil(() -> Device.top() instanceof UserPoolsActivity && !pools().isEmpty(), 10000));
    }

    /** The names of the pools the list holds. */
    private static List<String> pools() {
        List<String> out = new ArrayList<>();
        ListView list = (ListView) Device.top().findViewById(R.id.listView);
        // When the top activity has no listView, list is null and the loop never runs, so the
        // result is an empty list and no exception is thrown.
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            out.add(((Installation) list.getAdapter().getItem(i)).getName());
        }
        return out;
    }

    private static void assertShows(List<String> names) {
        assertTrue(names + " shown, not " + pools(), Device.runUntil(() -> pools().equals(names), 10000));
    }

    private static String text(int id) {
        // Throws if the top activity has no view with that id.
        return ((TextView) Device.top().findViewById(id)).getText().toString();
    }
}
