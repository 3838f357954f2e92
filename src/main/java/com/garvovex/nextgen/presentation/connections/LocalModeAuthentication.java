/*
 * Keeps per-IP local-mode passcodes and a show-warning flag in private shared preferences, and
 * reads local security settings from a configuration entity looked up through the inherited
 * database access.
 */
package com.garvovex.nextgen.presentation.connections;

import android.content.Context;
import android.content.SharedPreferences;

import com.garvovex.nextgen.data.NextGenDB;
import com.garvovex.nextgen.data.model.Entity;

public class LocalModeAuthentication extends NextGenDB {

    private static final String sharedPrefName = "LocalModeAuthentication";
    private static final String passcodeKey = "passcode_";
    private static final String showUnsecuredLocalModeWarningKey = "showUnsecuredLocalModeWarning";
    private Context context;

    public LocalModeAuthentication(Context ctx) {
        super(ctx);
        context = ctx;
    }

    /**
     * The key is the prefix followed by the IP text, so each address has its own passcode. Returns
     * an empty string when none has been saved.
     */
    public String loadPasscodeForLocalProperty(String ipAddress) {
        SharedPreferences preferences = context.getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE);
        String passcode = preferences.getString(passcodeKey + ipAddress, "");
        return passcode;
    }

    public void savePasscodeForLocalProperty(String ipAddress, String passcode) {
        SharedPreferences preferences = context.getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // apply updates the in-memory preferences at once and writes to disk asynchronously, so a
        // load that follows sees the new value.
        editor.putString(passcodeKey + ipAddress, passcode).apply();
    }

    public boolean isLocalModeSecurityEnabled() {
        // If the entity is missing, security counts as disabled, and a missing ENABLE parameter
        // also reads as false.
        Entity configEntity = getEntityByObjectName("UFFFE");
        if (configEntity == null) {
            return false;
        }
        return configEntity.getParamBool("ENABLE", false);
    }

    public boolean isLocalModeAdminPinCorrect(String passcode) {
        Entity configEntity = getEntityByObjectName("UFFFE");
        if (configEntity == null) {
            return false;
        }

        // Exact, case-sensitive comparison of the stored PIN against the given passcode.
        String pin = configEntity.getParamString("PASSWRD", "");
        if (pin.equals(passcode)) {
            return true;
        }
        return false;
    }

    public boolean showUnsecuredLocalModeWarning() {
        SharedPreferences preferences = context.getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE);
        // Defaults to true, so the warning shows until the user chooses not to see it again.
        return preferences.getBoolean(showUnsecuredLocalModeWarningKey, true);
    }

    public void setUnsecuredLocalModeWarning(boolean showWarning) {
        SharedPreferences preferences = context.getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(showUnsecuredLocalModeWarningKey, showWarning).apply();
    }
}
