/*
 * Robolectric tests of the path from launch to the installations list: the terms screen, logging
 * in by hand or with saved credentials, and logging off from the dashboard. acceptTerms and
 * connectRemote come from AppTestBase. logIn fills the two fields of the top activity and presses
 * the login button without waiting. The outcomes are read from PreferenceSettings and from the
 * type of Device.top().
 */
package com.garvovex.nextgen.presentation.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.garvovex.nextgen.AppTestBase;
import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.data.PreferenceSettings;
import com.garvovex.nextgen.presentation.connections.ConnectionsActivity;
import com.garvovex.nextgen.presentation.home.HomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.hosts.Device;

public class LoginActivityTest extends AppTestBase {

    @Test
    public void termsShowFirstAndAcceptingThemOpensTheLogin() {
        Device.launch();
        assertTrue(Device.top() instanceof EulaActivity);

        Device.top().findViewById(R.id.eula_accept_button).performClick();
        Device.run(300);

        assertTrue(Device.top() instanceof LoginActivity);
    }

    @Test
    public void loginWithTheAccountOpensTheInstallations() {
        acceptTerms();
        Device.launch();
        logIn("owner@example.com", "poolside1");

        assertTrue(Device.runUntil(() -> Device.top() instanceof ConnectionsActivity, 10000));
        assertTrue(PreferenceSettings.getInstance(app).getLoggedInStatus());
        assertEquals("owner@example.com", PreferenceSettings.getInstance(app).getUsername());
    }

    @Test
    public void wrongPasswordIsRefused() {
        acceptTerms();
        Device.launch();
        logIn("owner@example.com", "wrong");

        // The result of this wait is not asserted. If no toast arrives, the assertEquals that
        // follows is what fails.
        Device.runUntil(() -> ShadowToast.getLatestToast() != null, 10000);
        assertEquals(app.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(Device.top() instanceof LoginActivity);
    }

    @Test
    public void savedCredentialsLogInByThemselves() {
        acceptTerms();
        // The credentials are saved before launch and nothing is typed, so reaching
        // ConnectionsActivity can only come from the saved credentials.
        PreferenceSettings.getInstance(app).saveUsername("tech@example.com");
        PreferenceSettings.getInstance(app).savePassword("service22");
        Device.launch();

        assertTrue(Device.runUntil(() -> Device.top() instanceof ConnectionsActivity, 10000));
        assertTrue(PreferenceSettings.getInstance(app).getLoggedInStatus());
    }

    @Test
    public void logOffFromTheDashboardReturnsToTheLoginAndTheAppCanConnectAgain() {
        connectRemote();
        shadowOf(Device.top()).clickMenuItem(R.id.action_logoff);

        assertTrue(Device.runUntil(() -> Device.top() instanceof LoginActivity, 10000));
        assertFalse(PreferenceSettings.getInstance(app).getLoggedInStatus());
        // The saved credentials stay, but are not used again by themselves.
        Device.run(1000);
        assertTrue(Device.top() instanceof LoginActivity);
        // The username field is expected to be prefilled, so pressing login without typing reuses
        // the saved account.
        assertEquals("owner@example.com", ((EditText) Device.top().findViewById(R.id.login_username)).getText().toString());

        Device.top().findViewById(R.id.login_button).performClick();
        assertTrue(Device.runUntil(() -> Device.top() instanceof ConnectionsActivity, 10000));
        // The test connects again to the installation named Lakeview House, to show that a fresh
        // connection works after log-off.
        clickConnect("Lakeview House");
        assertTrue(Device.runUntil(() -> Device.top() instanceof HomeActivity, 20000));
    }

    /**
     * The text is set directly rather than typed, and the method returns right after the click, so
     * every caller waits for the outcome itself.
     */
    private void logIn(String user, String password) {
        ((EditText) Device.top().findViewById(R.id.login_username)).setText(user);
        ((EditText) Device.top().findViewById(R.id.login_password)).setText(password);
        Device.top().findViewById(R.id.login_button).performClick();
    }
}
