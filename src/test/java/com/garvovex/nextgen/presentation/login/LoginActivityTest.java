package com.garvovex.nextgen.presentation.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.garvovex.nextgen.AppTestBase;
import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.data.PreferenceSettings;
import com.garvovex.nextgen.presentation.connections.ConnectionsActivity;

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

        Device.runUntil(() -> ShadowToast.getLatestToast() != null, 10000);
        assertEquals(app.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(Device.top() instanceof LoginActivity);
    }

    private void logIn(String user, String password) {
        ((EditText) Device.top().findViewById(R.id.login_username)).setText(user);
        ((EditText) Device.top().findViewById(R.id.login_password)).setText(password);
        Device.top().findViewById(R.id.login_button).performClick();
    }
}
