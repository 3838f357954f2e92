package com.garvovex.nextgen.presentation.applicationSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garvovex.nextgen.AppTestBase;
import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.data.PreferenceSettings;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.hosts.Device;
import stubs.hosts.Hosts;

public class ChangeUsernameDialogFragmentTest extends AppTestBase {

    @Test
    public void newUserNameReachesTheServerAndIsSaved() {
        View form = openForm();
        fill(form, "dana@example.com", "dana@example.com", "poolside1");

        // Success is shown as an AlertDialog rather than a toast, so the test waits for that
        // dialog.
        assertTrue(Device.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 10000));
        assertEquals("A validation email was sent to dana@example.com",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // The account is renamed, not copied: the new address exists and the old one no longer
        // does.
        assertNotNull(Hosts.getRemoteServer().getAccount("dana@example.com"));
        assertNull(Hosts.getRemoteServer().getAccount("owner@example.com"));
        assertEquals("dana@example.com", PreferenceSettings.getInstance(app).getUsername());
    }

    @Test
    public void refusedChangesLeaveTheUserNameAsItWas() {
        View form = openForm();
        // As with the password form, each refused submit keeps the dialog open for the next fill.
        fill(form, "dana@example.com", "dana@example.org", "poolside1"); // confirmation differs
        fill(form, "dana@example.com", "dana@example.com", "wrong");
        fill(form, "dana", "dana", "poolside1"); // not an e-mail
        // Lets any request from the three refused fills reach the server before checking that no
        // account was created under the new address.
        Device.run(500);
        assertNull(Hosts.getRemoteServer().getAccount("dana@example.com"));

        // This passes the app's checks but collides on the server with an address that already has
        // an account.
        fill(form, "tech@example.com", "tech@example.com", "poolside1"); // taken by another account
        assertTrue(Device.runUntil(() -> "Error! Invalid Username or Password".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The owner's account is still under its old address and the saved username is unchanged.
        assertNotNull(Hosts.getRemoteServer().getAccount("owner@example.com"));
        assertEquals("owner@example.com", PreferenceSettings.getInstance(app).getUsername());
    }

    private View openForm() {
        signIn("owner@example.com", "poolside1");
        shadowOf(Device.top()).clickMenuItem(R.id.action_change_username_email);
        Device.run(100);
        return ((DialogFragment) ((AppCompatActivity) Device.top()).getSupportFragmentManager()
                .findFragmentByTag("change_username_email_fragment")).getView();
    }

    private static void fill(View form, String email, String confirm, String password) {
        ((EditText) form.findViewById(R.id.editText_new_email)).setText(email);
        ((EditText) form.findViewById(R.id.editText_confirm_email)).setText(confirm);
        ((EditText) form.findViewById(R.id.editText_password)).setText(password);
        // Filling all three fields and then pressing save makes each call one submit.
        form.findViewById(R.id.button_save).performClick();
    }
}
