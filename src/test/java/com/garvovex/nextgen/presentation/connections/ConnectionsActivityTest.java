package com.garvovex.nextgen.presentation.connections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.garvovex.nextgen.AppTestBase;
import com.garvovex.nextgen.R;
import com.garvovex.nextgen.presentation.home.HomeActivity;
import com.garvovex.nextgen.presentation.login.LoginActivity;
import com.garvovex.nextgen.service.actions.WebSocketAction;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.hosts.Device;
import stubs.hosts.Hosts;

// A screen tall enough to show every installation of the account.
@Config(qualifiers = "h1400dp")
public class ConnectionsActivityTest extends AppTestBase {

    /**
     * The ID whose presence in the owner's installation JSON the removal test watches.
     */
    private static final String CABIN = "a83e5b42-9c07-4f1e-b2d6-71c0e9f45d22";

    @Test
    public void remoteInstallationsAreListedRefreshedFilteredAndSearched() {
        logIn("owner@example.com", "poolside1");
        // All three installations of the owner's account must be listed before the list is
        // changed.
        assertTrue(Device.runUntil(() -> findRow("Lakeview House") != null && findRow("Cabin Hot Tub") != null
                && findRow("Beach Rental") != null, 10000));

        Hosts.getRemoteServer().addInstallation("owner@example.com", JsonParser.parseString(
                "{\"propertyUUID\":\"0d7b3c51-1111-4a2b-9c3d-5e6f7a8b9c0d\",\"name\":\"Garden Spa\",\"connected\":true}").getAsJsonObject());
        shadowOf(Device.top()).clickMenuItem(R.id.action_refresh);
        assertTrue(Device.runUntil(() -> findRow("Garden Spa") != null, 10000));

        Device.pass(600); // the filter listens after half a second
        ((Spinner) Device.top().findViewById(R.id.spinner_filter)).setSelection(1); // Show Only Connected
        // Beach Rental must disappear while Lakeview House stays, which shows that the filter
        // narrows the list rather than emptying it.
        assertTrue(Device.runUntil(() -> findRow("Beach Rental") == null && findRow("Lakeview House") != null, 10000));

        SearchView search = (SearchView) ((Toolbar) Device.top().findViewById(R.id.tool_bar)).getMenu()
                .findItem(R.id.action_search).getActionView();
        // Passing true submits the query, as pressing search would.
        search.setQuery("Cabin", true);
        // Lakeview House passed the connected filter, so its absence now is the search's doing.
        assertTrue(Device.runUntil(() -> findRow("Lakeview House") == null && findRow("Cabin Hot Tub") != null, 10000));
    }

    @Test
    public void discoveredControllerConnectsLocallyPastTheSecurityWarning() throws Exception {
        connectLocal();

        // The connection that connectLocal made is recorded as local.
        assertTrue(WebSocketAction.isLocalConnection());
        // connectLocal chose "Do not show warning again".
        assertFalse(new LocalModeAuthentication(app).showUnsecuredLocalModeWarning());
    }

    @Test
    public void securedControllerNeedsItsPasscode() throws Exception {
        Hosts.getControllerServer().getController().override("UFFFE", params("{\"ENABLE\":\"ON\"}"));
        acceptTerms();
        Device.launch().findViewById(R.id.login_local_button).performClick();
        // The result is not asserted here, because the row wait in connectWithPasscode fails if
        // this screen never comes.
        Device.runUntil(() -> Device.top() instanceof ConnectionsActivity, 30000);
        // The row that the helpers look for afterwards is named Home.
        Device.announce("Garvovex -i12-nHome", "_http._tcp.", controllerPort);

        connectWithPasscode("1111");
        // A wrong passcode gives an alert, and the app stays on the connections screen.
        assertTrue(Device.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
        assertEquals("Authentication Failed.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(Device.top() instanceof ConnectionsActivity);

        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        connectWithPasscode("4321");
        assertTrue(Device.runUntil(() -> Device.top() instanceof HomeActivity, 20000));
    }

    @Test
    public void typedIpAddressConnectsToTheControllerThere() throws Exception {
        // A typed address is reached on the controllers' port.
        Hosts.start(6680, 0);
        // Stores the don't-show-again choice up front, so no security warning stands between
        // connecting and the dashboard.
        app.getSharedPreferences("LocalModeAuthentication", 0).edit().putBoolean("showUnsecuredLocalModeWarning", false).commit();
        acceptTerms();
        Device.launch().findViewById(R.id.login_local_button).performClick();
        Device.runUntil(() -> Device.top() instanceof ConnectionsActivity, 30000);

        shadowOf(Device.top()).clickMenuItem(R.id.action_connect_local_ip);
        // The IP dialog's field has no id to look it up by, so the first EditText in its window is
        // used.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText address = editTextIn(dialog.getWindow().getDecorView());
        address.setText("127.0.0.1");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(Device.runUntil(() -> Device.top() instanceof HomeActivity, 20000));
        assertTrue(WebSocketAction.isLocalConnection());
        // The connection goes to the address that was typed in.
        assertEquals("127.0.0.1", WebSocketAction.getIpAddress());
    }

    @Test
    public void remoteInstallationConnectsThroughTheServer() {
        // Uses the default owner account and Lakeview House.
        connectRemote();
        assertFalse(WebSocketAction.isLocalConnection());
    }

    @Test
    public void autoConnectOpensTheOnlyOnlineInstallation() {
        acceptTerms();
        Activity login = Device.launch();
        ((Spinner) login.findViewById(R.id.login_auto_connect)).setSelection(1); // Auto Connect Remote
        Device.run(100);
        // The login screen is already on top, so logIn does not launch a second one.
        logIn("tech@example.com", "service22");
        assertTrue(Device.runUntil(() -> findRow("Lakeview House") != null, 10000));
        // Lets the screen's once-a-second check run at least once before the test waits for the
        // dashboard.
        Device.pass(1000); // the screen looks for the one installation once a second

        assertTrue(Device.runUntil(() -> Device.top() instanceof HomeActivity, 20000));
        assertFalse(WebSocketAction.isLocalConnection());
    }

    @Test
    @Config(qualifiers = "w600dp-h1400dp")
    public void installationIsRemovedFromTheAccount() {
        logIn("owner@example.com", "poolside1");
        assertTrue(Device.runUntil(() -> findRow("Cabin Hot Tub") != null, 10000));

        findRow("Cabin Hot Tub").findViewById(R.id.delete_connection_btn).performClick();
        // Confirms the removal in the dialog that the delete button opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();

        // After the removal, the app returns to the login screen.
        assertTrue(Device.runUntil(() -> Device.top() instanceof LoginActivity, 10000));
        assertTrue(Device.runUntil(() -> !ownerInstallations().contains(CABIN), 10000));
        // Three installations were listed for the owner, and removing one leaves 2.
        assertEquals(2, Hosts.getRemoteServer().getAccount("owner@example.com").getAsJsonArray("installations").size());
    }

    /**
     * Returns the installations array as JSON text, so the check against CABIN is a substring
     * search.
     */
    private String ownerInstallations() {
        return Hosts.getRemoteServer().getAccount("owner@example.com").getAsJsonArray("installations").toString();
    }

    /**
     * Types the passcode into the Home row's PIN field before pressing that row's connect button.
     */
    private void connectWithPasscode(String passcode) {
        assertTrue(Device.runUntil(() -> findRow("Home") != null, 10000));
        ((EditText) findRow("Home").findViewById(R.id.local_mode_admin_pin)).setText(passcode);
        clickConnect("Home");
    }

    /**
     * Reuses whatever screen is on top and launches only when there is none, so callers that
     * launched first keep their settings.
     */
    private void logIn(String user, String password) {
        if (Device.top() == null) {
            acceptTerms();
            Device.launch();
        }
        ((EditText) Device.top().findViewById(R.id.login_username)).setText(user);
        ((EditText) Device.top().findViewById(R.id.login_password)).setText(password);
        Device.top().findViewById(R.id.login_button).performClick();
        assertTrue(Device.runUntil(() -> Device.top() instanceof ConnectionsActivity, 30000));
    }

    /**
     * Depth-first search that returns the first EditText under the view, or null. For a view that
     * is not a ViewGroup, the loop condition is false at once.
     */
    private static EditText editTextIn(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editTextIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Parses a JSON object literal; text that is not an object fails in getAsJsonObject.
     */
    private static JsonObject params(String json) {
        return JsonParser.parseString(json).getAsJsonObject();
    }
}
