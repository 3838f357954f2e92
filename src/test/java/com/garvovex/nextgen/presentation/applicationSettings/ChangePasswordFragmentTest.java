package com.garvovex.nextgen.presentation.applicationSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.garvovex.nextgen.AppTestBase;
import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.data.PreferenceSettings;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.hosts.Device;
import stubs.hosts.Hosts;

public class ChangePasswordFragmentTest extends AppTestBase {

    @Test
    public void newPasswordReachesTheServerAndIsSaved() {
        View form = openForm();
        fill(form, "poolside1", "Poolside22", "Poolside22");

        // The toast only proves that the app accepted the change; the next two lines check both
        // places where the password is kept.
        assertTrue(Device.runUntil(() -> "Password was Changed Successfully".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals("Poolside22", serverPassword());
        assertEquals("Poolside22", PreferenceSettings.getInstance(app).getPassword());
    }

    @Test
    public void refusedChangesLeaveThePasswordAsItWas() {
        View form = openForm();
        // Each fill reuses the same dialog, so a refused submit must leave the form open for the
        // next one.
        fill(form, "poolside1", "Poolside22", "Poolside23"); // confirmation differs
        fill(form, "wrong", "Poolside22", "Poolside22");
        fill(form, "poolside1", "poolside22", "poolside22"); // no capital letter
        Device.run(500);
        assertEquals("poolside1", serverPassword());

        // This one passes the app's own checks, so it goes to the server, which refuses it.
        fill(form, "poolside1", "Pool1", "Pool1"); // too short for the server
        // A server refusal shows up as this toast text, even though the old password is correct.
        assertTrue(Device.runUntil(() -> "Error! Your old password is incorrect.".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals("poolside1", serverPassword());
        assertEquals("poolside1", PreferenceSettings.getInstance(app).getPassword());
    }

    /**
     * Returns the root view of the dialog fragment found by its tag, once the click has had 100 ms
     * to show it.
     */
    private View openForm() {
        signIn("owner@example.com", "poolside1");
        shadowOf(Device.top()).clickMenuItem(R.id.action_change_password);
        Device.run(100);
        return ((DialogFragment) ((AppCompatActivity) Device.top()).getSupportFragmentManager()
                .findFragmentByTag("change_password_fragment")).getView();
    }

    /**
     * Sets all three fields and then presses save, so each call is one complete submit.
     */
    private static void fill(View form, String old, String fresh, String confirm) {
        ((EditText) form.findViewById(R.id.editText_password)).setText(old);
        ((EditText) form.findViewById(R.id.editText_new_password)).setText(fresh);
        ((EditText) form.findViewById(R.id.editText_confirm_password)).setText(confirm);
        form.findViewById(R.id.button_save).performClick();
    }

    private static String serverPassword() {
        return Hosts.getRemoteServer().getAccount("owner@example.com").get("password").getAsString();
    }
}
