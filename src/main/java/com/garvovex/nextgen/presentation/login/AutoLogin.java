package com.garvovex.nextgen.presentation.login;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The auto-connect choice ("Auto Connect Remote", "Auto Connect Local" or "No Auto Connect") and
 * the last property connected to, locally and remotely, kept in SharedPreferences. The two static
 * flags stop automatic login and connect from repeating within one app session.
 */
public class AutoLogin {

    public static boolean DO_NOT_AUTO_LOGIN_AGAIN_IN_THIS_SESSION = false;
    public static boolean DO_NOT_AUTO_CONNECT_AGAIN_IN_THIS_SESSION = false;

    private static final String NO_AUTO_CONNECT = "No Auto Connect";
    private static final String PREFS_NAME = "AutoLogin";
    private static final String KEY_OPTION = "auto_login_option";
    private static final String KEY_LOCAL_IP = "last_connected_local_property_ip";
    private static final String KEY_LOCAL_NAME = "last_connected_local_property_name";
    private static final String KEY_REMOTE_ID = "last_connected_remote_property_id";
    private static final String KEY_REMOTE_NAME = "last_connected_remote_property_name";

    private final SharedPreferences preferences;

    public AutoLogin(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getAutoLoginOption() {
        return preferences.getString(KEY_OPTION, NO_AUTO_CONNECT);
    }

    public void setAutoLoginOption(String option) {
        save(KEY_OPTION, option);
    }

    public String getLastConnectedLocalPropertyIP() {
        return preferences.getString(KEY_LOCAL_IP, "");
    }

    public String getLastConnectedRemotePropertyID() {
        return preferences.getString(KEY_REMOTE_ID, "");
    }

    public void saveLastConnectedLocalPropertyIP(String ip) {
        save(KEY_LOCAL_IP, ip);
    }

    public void saveLastConnectedLocalPropertyName(String name) {
        save(KEY_LOCAL_NAME, name);
    }

    public void saveLastConnectedRemotePropertyID(String id) {
        save(KEY_REMOTE_ID, id);
    }

    public void saveLastConnectedRemotePropertyName(String name) {
        save(KEY_REMOTE_NAME, name);
    }

    private void save(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
