package com.garvovex.nextgen.presentation.settings;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvovex.nextgen.AppTestBase;
import com.garvovex.nextgen.R;
import com.garvovex.nextgen.presentation.home.HomeActivity;

import java.util.ArrayList;
import java.util.List;

import stubs.hosts.Device;
import stubs.hosts.Hosts;

/**
 * The way to the installation settings: connected locally, the dashboard's settings item; rows of
 * the lists found by the text they show.
 */
public abstract class SettingsTestBase extends AppTestBase {

    protected void openSettings() throws Exception {
        openSettings(connectLocal());
    }

    /** The dashboard's settings item. */
    protected void openSettings(HomeActivity home) {
        shadowOf(home).clickMenuItem(R.id.action_settings);
        assertTrue(Device.runUntil(() -> Device.top() instanceof InstallationSettingsActivity, 20000));
    }

    /** Opens the installation settings and taps the row of the given name. */
    protected void openSetting(String name) throws Exception {
        openSettings();
        row(R.id.settings_list, R.id.text, name).performClick();
        Device.run(300);
    }

    /** The texts of the list's rows, top to bottom. */
    protected static List<String> texts(int listId, int textId) {
        ViewGroup list = (ViewGroup) Device.top().findViewById(listId);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** The row of the list that shows the given text. */
    protected static View row(int listId, int textId, String text) {
        assertTrue(text, Device.runUntil(() -> texts(listId, textId).contains(text), 20000));
        ViewGroup list = (ViewGroup) Device.top().findViewById(listId);
        View row = list.getChildAt(texts(listId, textId).indexOf(text));
        assertNotNull(row);
        return row;
    }

    /** One param of one object of the controller stand-in. */
    protected static String controllerParam(String objnam, String key) {
        return Hosts.getControllerServer().getController().param(objnam, key);
    }
}
