package com.garvovex.nextgen.presentation.settings.systemConfiguration;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.presentation.settings.SettingsTestBase;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import stubs.hosts.Device;
import stubs.hosts.Hosts;

/** The way to a system configuration section: settings, System Configuration, the section's row. */
public abstract class GeneralSettingsTestBase extends SettingsTestBase {

    /** Opens the section and waits until its tabs are shown. */
    protected SystemConfigurationTabActivity openSection(String section) throws Exception {
        openSetting("System Configuration");
        return section(section);
    }

    /** Taps the section in the system configuration list shown and waits until its tabs are shown. */
    protected SystemConfigurationTabActivity section(String section) {
        assertTrue(Device.runUntil(() -> Device.top() instanceof SystemConfigurationActivity, 10000));
        // the section list is the fragment's RecyclerView (the <fragment> tag gives it no id of its own)
        View list = ((View) Device.top().findViewById(R.id.text).getParent());
        assertTrue(section, Device.runUntil(() -> rowOf(list, section) != null, 10000));
        rowOf(list, section).performClick();
        assertTrue(Device.runUntil(() -> Device.top() instanceof SystemConfigurationTabActivity, 10000));
        return (SystemConfigurationTabActivity) Device.top();
    }

    protected SystemConfigurationTabActivity openGeneralSettings() throws Exception {
        return openSection("General Settings");
    }

    private static View rowOf(View list, String text) {
        android.view.ViewGroup group = (android.view.ViewGroup) list;
        for (int i = 0; i < group.getChildCount(); i++) {
            View row = group.getChildAt(i);
            if (row instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) row).getText())) {
                return row;
            }
        }
        return null;
    }

    /** A param as the controller stand-in reports it to an app now (its clock's DAY and MIN are live). */
    protected static String liveParam(String objnam, String key) {
        String[] reply = new String[1];
        Hosts.getControllerServer().getController().handle("{\"command\":\"GETPARAMLIST\",\"messageID\":\"test\",\"objectList\":[{\"objnam\":\""
                + objnam + "\",\"keys\":[\"" + key + "\"]}]}", text -> reply[0] = text);
        return JsonParser.parseString(reply[0]).getAsJsonObject().getAsJsonArray("objectList").get(0).getAsJsonObject()
                .getAsJsonObject("params").get(key).getAsString();
    }

    /** Runs the app until the controller stand-in holds that value. */
    protected static boolean controllerSets(String objnam, String key, String value) {
        return Device.runUntil(() -> value.equals(controllerParam(objnam, key)), 10000);
    }

    /** Sets some params of an object on the controller stand-in before the app reads them. */
    protected static void seed(String objnam, String key, String value) {
        JsonObject params = new JsonObject();
        params.addProperty(key, value);
        Hosts.getControllerServer().getController().override(objnam, params);
    }

    /** Moves the focus off a field, as tapping the next one does. */
    protected static void leave(View field, View next) {
        field.requestFocus();
        next.requestFocus();
    }
}
