/*
 * Robolectric tests of user management for an installation reached through the remote server:
 * listing, filtering and searching users, inviting, changing a user's permission group, and
 * deleting one or several users. Each test starts with openUsers, which connects remotely, opens
 * UserListActivity from the dashboard menu and waits until all five addresses in ALL are shown.
 * The helpers click views on Device.top() and answer the alert dialogs in the order they appear.
 * Outcomes are checked both on screen, through rows and toasts, and on the server, through
 * Hosts.getRemoteServer(). removedByAnotherAdmin deletes a user on the server behind the screen's
 * back, so the next change or delete is refused.
 */
package com.garvovex.nextgen.presentation.manageUsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garvovex.nextgen.AppTestBase;
import com.garvovex.nextgen.R;
import com.garvovex.nextgen.data.model.Entity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import stubs.hosts.Device;
import stubs.hosts.Hosts;

/** Manage users, from the dashboard's menu of an installation reached through the server. */
public class UserListActivityTest extends AppTestBase {

    /**
     * This is the installation id passed to the remote server when a test reads a user record or
     * sends a command for the installation.
     */
    private static final String LAKEVIEW = "6f1c2a7e-0b1d-4c55-9a61-3d2f8e4b7a10";
    /**
     * The five addresses in the order the list shows them at the start, which is sorted by
     * address. Because of that, an index into ALL is also a list position.
     */
    private static final List<String> ALL = Arrays.asList("old.friend@example.org", "owner@example.com",
            "sam.guest@example.com", "tech@example.com", "typo@exmaple.com");

    @Test
    public void listsTheUsersWithFilterAndSearch() {
        openUsers();
        assertEquals(ALL, rows());

        shadowOf(Device.top()).clickMenuItem(R.id.status_expired);
        assertShows(Collections.singletonList("old.friend@example.org"));

        shadowOf(Device.top()).clickMenuItem(R.id.status_all);
        assertShows(ALL);
        search("GUEST");
        assertShows(Collections.singletonList("sam.guest@example.com"));
    }

    @Test
    public void invitesAUserIntoAGroup() {
        openUsers();
        invite("new.friend@example.net", "Family");

        assertTrue(Device.runUntil(() -> rows().contains("new.friend@example.net"), 10000));
        assertTrue(Device.top() instanceof UserListActivity);
        assertTrue(ShadowToast.showedToast("New account added!"));
        JsonObject user = Hosts.getRemoteServer().getUser(LAKEVIEW, "new.friend@example.net");
        // The invite must reach the server, where the new record has securityLevel U0001 after
        // being invited into Family.
        assertEquals("U0001", user.get("securityLevel").getAsString());
    }

    @Test
    public void aRefusedInviteIsShown() {
        openUsers();
        invite("tech@example.com", "Guest");

        assertTrue(Device.runUntil(() -> ShadowToast.showedToast(
                "There was a problem and the account may not have been added. Check the list and try again if needed."), 10000));
        assertTrue(Device.top() instanceof UserListActivity);
        assertEquals("U0001", Hosts.getRemoteServer().getUser(LAKEVIEW, "tech@example.com").get("securityLevel").getAsString());
    }

    @Test
    public void changesAUsersGroup() {
        openUsers();
        openUser("tech@example.com");
        assertEquals("Family", selectedGroup());
        assertEquals("ACCEPTED", text(R.id.user_status));

        // After the change to Guest, the same record is expected to read U0000 on the server.
        changeGroupTo("Guest");

        assertTrue(Device.runUntil(() -> ShadowToast.showedToast("Permission Group changed!"), 10000));
        assertTrue(Device.top() instanceof UserListActivity);
        assertEquals("U0000", Hosts.getRemoteServer().getUser(LAKEVIEW, "tech@example.com").get("securityLevel").getAsString());
    }

    @Test
    public void ownAccountShowsItsGroupAndCannotBeChangedOrDeleted() {
        openUsers();
        ListView list = (ListView) Device.top().findViewById(R.id.listView);
        // ALL.indexOf gives child positions here; this works because all five rows are laid out as
        // children. The owner's row shows no checkbox, while another user's row does.
        assertEquals(View.GONE, list.getChildAt(ALL.indexOf("owner@example.com")).findViewById(R.id.checkBox).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(ALL.indexOf("tech@example.com")).findViewById(R.id.checkBox).getVisibility());

        openUser("owner@example.com");
        assertEquals("Admin", text(R.id.user_perm_group_text));
        assertEquals(View.GONE, Device.top().findViewById(R.id.edit_user).getVisibility());
        // A fresh RoboMenu is passed through onCreateOptionsMenu and onPrepareOptionsMenu, so the
        // visibility read is the one left after the menu has been prepared.
        Menu menu = new RoboMenu(Device.top());   // the menu as the system shows it
        Device.top().onCreateOptionsMenu(menu);
        Device.top().onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.action_deleteUser).isVisible());
    }

    @Test
    public void deletesAUserWithNotice() {
        openUsers();
        openUser("sam.guest@example.com");
        shadowOf(Device.top()).clickMenuItem(R.id.action_deleteUser);
        answer(DialogInterface.BUTTON_POSITIVE);   // Delete? OK
        answer(DialogInterface.BUTTON_POSITIVE);   // Notify? Yes

        assertTrue(Device.runUntil(() -> ShadowToast.showedToast("Account Removed!"), 10000));
        // The list is awaited at one fewer row before checking that this address is gone, so the
        // check does not run against the old list.
        assertTrue(Device.runUntil(() -> rows().size() == ALL.size() - 1, 10000));
        assertFalse(rows().contains("sam.guest@example.com"));
        assertNull(Hosts.getRemoteServer().getUser(LAKEVIEW, "sam.guest@example.com"));
        // Answering Yes to the notice is expected to record exactly one notice on the server, for
        // the deleted address.
        assertEquals(Collections.singletonList("sam.guest@example.com"), Hosts.getRemoteServer().getNotices());
    }

    @Test
    public void deletesTheSelectedUsersWithoutNotice() {
        openUsers();
        View delete = Device.top().findViewById(R.id.delete_users_button);
        // The bulk delete button stays disabled until at least one row is checked.
        assertFalse(delete.isEnabled());
        check("sam.guest@example.com");
        check("typo@exmaple.com");
        assertTrue(delete.isEnabled());

        delete.performClick();
        answer(DialogInterface.BUTTON_POSITIVE);   // Delete? OK
        answer(DialogInterface.BUTTON_NEGATIVE);   // Notify? No

        assertTrue(Device.runUntil(() -> rows().equals(Arrays.asList("old.friend@example.org", "owner@example.com", "tech@example.com")), 10000));
        assertNull(Hosts.getRemoteServer().getUser(LAKEVIEW, "typo@exmaple.com"));
        assertTrue(Hosts.getRemoteServer().getNotices().isEmpty());
    }

    @Test
    public void refusedChangeAndDeleteAreShown() {
        openUsers();
        openUser("sam.guest@example.com");
        // The user is removed on the server while its detail screen is still open, so the group
        // change that follows is expected to be refused.
        removedByAnotherAdmin("sam.guest@example.com");
        changeGroupTo("Family");
        assertTrue(Device.runUntil(() -> ShadowToast.showedToast("Failed to edit user."), 10000));

        // After the refusal the app returns to the list, which reloads without the removed user
        // before the second case starts.
        assertTrue(Device.runUntil(() -> Device.top() instanceof UserListActivity && rows().size() == ALL.size() - 1, 10000));
        settle();
        check("tech@example.com");
        removedByAnotherAdmin("tech@example.com");
        Device.top().findViewById(R.id.delete_users_button).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(Device.runUntil(() -> ShadowToast.showedToast("Failed to remove user."), 10000));
    }

    // ------------------------------------------------------------------ the user's steps

    private void openUsers() {
        shadowOf(connectRemote()).clickMenuItem(R.id.action_manageUsers);
        // All five rows must be shown before settle, so that list fetches still arriving do not
        // reorder or replace rows during the test.
        assertTrue(Device.runUntil(() -> Device.top() instanceof UserListActivity && rows().size() == ALL.size(), 10000));
        settle();
    }

    /** The screen fetches the list twice as it opens (and again on return): all answers are in. */
    private static void settle() {
        // This is a fixed second of run time, not a condition, because there is no single visible
        // sign that both fetches have finished.
        Device.run(1000);
    }

    private void openUser(String email) {
        ListView list = (ListView) Device.top().findViewById(R.id.listView);
        // The address must appear in rows(); otherwise indexOf gives -1, getChildAt returns null
        // and the click has no row view.
        int position = rows().indexOf(email);
        list.performItemClick(list.getChildAt(position), position, position);
        // The detail screen counts as ready only once its group spinner has a selection, so
        // selectedGroup and the assertions that follow read loaded data.
        assertTrue(Device.runUntil(() -> Device.top() instanceof PersonDetailActivity && selectedGroup() != null, 10000));
        assertEquals(email, text(R.id.user_email));
    }

    /** Types the term into the toolbar's search and submits it. */
    private static void search(String term) {
        Menu menu = ((Toolbar) Device.top().findViewById(R.id.tool_bar_user_list)).getMenu();
        // Performing the search action expands it so that its SearchView exists. setQuery with
        // submit true then delivers the term as a submitted query.
        assertTrue(menu.performIdentifierAction(R.id.action_search, 0));
        ((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery(term, true);
    }

    private void invite(String email, String group) {
        Device.top().findViewById(R.id.invite_user_button).performClick();
        assertTrue(Device.runUntil(() -> Device.top() instanceof AddUserActivity, 10000));
        answer(DialogInterface.BUTTON_NEGATIVE);   // no contacts suggestions
        // the groups fetched as the screen opened reach it (the database's next notice) while the
        // user types; when they came before this listener, no notice is left to wait for
        AtomicBoolean refreshed = new AtomicBoolean();
        ((Spinner) Device.top().findViewById(R.id.user_perm_group)).getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                refreshed.set(true);
            }
        });
        // The wait is capped at three seconds and its result is ignored, since the notice may
        // already have passed.
        Device.runUntil(refreshed::get, 3000);
        ((AutoCompleteTextView) Device.top().findViewById(R.id.autocomplete_user_email)).setText(email);
        // Selection is retried until the group list holds the requested name. select returns false
        // while it is missing.
        assertTrue(Device.runUntil(() -> select(R.id.user_perm_group, group), 10000));
        Device.top().findViewById(R.id.send_invite_button).performClick();
        Device.run(200);
    }

    private void changeGroupTo(String group) {
        Device.top().findViewById(R.id.edit_user).performClick();
        // This spinner is on the detail screen and was already filled before openUser returned, so
        // the selection is asserted at once rather than awaited.
        assertTrue(select(R.id.user_perm_group_spinner, group));
        Device.top().findViewById(R.id.send_invite_button).performClick();
        // Only a short run follows the click; each caller waits for its own toast or screen.
        Device.run(200);
    }

    private void check(String email) {
        ListView list = (ListView) Device.top().findViewById(R.id.listView);
        // The checkbox is found through the row at the address's position and clicked, which
        // toggles it. Checking a row twice unchecks it.
        list.getChildAt(rows().indexOf(email)).findViewById(R.id.checkBox).performClick();
    }

    private static void answer(int button) {
        // The first run lets the dialog appear before it is looked up. The second lets the click's
        // effect happen. Because the latest dialog is used, two calls in a row answer two dialogs
        // in turn.
        Device.run(100);
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        Device.run(100);
    }

    private static void removedByAnotherAdmin(String email) {
        Hosts.getRemoteServer().userCommand(LAKEVIEW, "owner@example.com",
                "{\"command\":\"DELETEUSER\",\"messageID\":\"x\",\"params\":{\"EMAIL\":\"" + email + "\",\"NOTIFY\":false}}");
    }

    // ------------------------------------------------------------------ what the screen shows

    /** The e-mails of the list's rows as shown. */
    private static List<String> rows() {
        List<String> out = new ArrayList<>();
        ListView list = (ListView) Device.top().findViewById(R.id.listView);
        // A missing or hidden list gives an empty result, so size and equality checks simply keep
        // waiting.
        if (list == null || list.getVisibility() != View.VISIBLE) {
            return out;
        }
        // Only children the ListView has laid out are read, not every adapter item; the five users
        // fit on screen in these tests.
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.text1)).getText().toString());
        }
        return out;
    }

    private static void assertShows(List<String> emails) {
        // The failure message shows the expected addresses next to the rows as they were before
        // the wait.
        assertTrue(emails + " shown, not " + rows(), Device.runUntil(() -> rows().equals(emails), 10000));
    }

    private static String text(int id) {
        return ((TextView) Device.top().findViewById(id)).getText().toString();
    }

    private static String selectedGroup() {
        Spinner groups = (Spinner) Device.top().findViewById(R.id.user_perm_group_spinner);
        // null means the detail spinner is absent or has no selection yet, which is the condition
        // openUser waits past.
        return groups == null || groups.getSelectedItem() == null ? null : ((Entity) groups.getSelectedItem()).getName();
    }

    /** Picks the permission group with that name in the spinner; false while it is not listed. */
    private static boolean select(int spinner, String group) {
        Spinner groups = (Spinner) Device.top().findViewById(spinner);
        // The first item whose name matches is selected, and every item must be an Entity.
        for (int i = 0; i < groups.getCount(); i++) {
            if (group.equals(((Entity) groups.getItemAtPosition(i)).getName())) {
                groups.setSelection(i);
                return true;
            }
        }
        return false;
    }
}
