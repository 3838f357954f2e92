/*
 * Goes from the login screen to the settings screen, unlocks the hidden server choice, picks the
 * second server and saves. The test then checks that the app is back on the login screen and that
 * the saved base URL is the dev_url string.
 */
package com.garvovex.nextgen.presentation.applicationSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import com.garvovex.nextgen.AppTestBase;
import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.data.PreferenceSettings;
import com.garvovex.nextgen.presentation.login.LoginActivity;

import org.junit.Test;

import stubs.hosts.Device;

public class ApplicationSettingsActivityTest extends AppTestBase {

    @Test
    public void serverChosenInTheSettingsIsTheOneTheAppUses() {
        acceptTerms();
        Device.launch().findViewById(R.id.login_settings_button).performClick();
        assertTrue(Device.runUntil(() -> Device.top() instanceof ApplicationSettingsActivity, 10000));

        // The server choice opens after more than three taps on its label.
        for (int i = 0; i < 4; i++) {
            Device.top().findViewById(R.id.server_label).performClick();
        }
        Spinner servers = (Spinner) Device.top().findViewById(R.id.server_selection);
        // The spinner is only usable after the taps, so this confirms that the unlock worked.
        assertTrue(servers.isEnabled());
        // Index 1 is the server whose URL the last assertion expects to equal R.string.dev_url.
        servers.setSelection(1);
        Device.top().findViewById(R.id.btn_save).performClick();

        assertTrue(Device.runUntil(() -> Device.top() instanceof LoginActivity, 10000));
        assertEquals(app.getString(R.string.dev_url), PreferenceSettings.getInstance(app).getBaseUrl());
    }
}
