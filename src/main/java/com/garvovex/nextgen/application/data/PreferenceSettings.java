/*
 * Persists login and connection settings in the app's default SharedPreferences and tells
 * registered DataSetObservers when they change. One process-wide instance, created on the first
 * getInstance call, owns a single Editor. Every save or remove goes through putAndCommit or
 * removeKey, which commit synchronously, and then the public mutators call notifyDataSetChanged.
 * The account is stored as Gson JSON text and past usernames as one comma-joined string. The unit
 * of measurement, local-connection flag and logged-in flag live only in static fields and are
 * never written to the preferences file.
 */
package com.garvovex.nextgen.application.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.garvovex.nextgen.application.model.AccountDetails;

import java.util.ArrayList;
import java.util.Arrays;

public final class PreferenceSettings {

    public static final String KEY_ACCOUNT_DETAILS = "account_details";
    public static final String KEY_USERNAME = "username";
    /**
     * Holds the comma-joined username history that addUsername extends and getUsernames splits.
     */
    public static final String KEY_ALL_USERNAMES = "all_usernames";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_BASE_URL = "base_url";
    /**
     * Held in memory only: it starts FALSE each time the class loads and is shared by every caller
     * rather than tied to the instance.
     */
    private static Boolean loggedInStatus = Boolean.FALSE;
    private static PreferenceSettings INSTANCE;
    private final SharedPreferences settings;
    private final SharedPreferences.Editor editor;
    private final DataSetObservable dataSetObservable;
    private static String unitOfMeasurement = "METRIC";
    private static Boolean localConnection = Boolean.FALSE;

    /**
     * Creates the instance from the first Context passed; later calls ignore their argument and
     * return that same object.
     */
    public static PreferenceSettings getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new PreferenceSettings(context);
        }
        return INSTANCE;
    }

    @SuppressLint("ApplySharedPref")
    private PreferenceSettings(Context context) {
        settings = PreferenceManager.getDefaultSharedPreferences(context);
        // This one Editor is reused for every write, so each put or remove is followed by its own
        // commit in putAndCommit or removeKey.
        editor = settings.edit();
        dataSetObservable = new DataSetObservable();
    }

    public void registerObserver(DataSetObserver observer) {
        dataSetObservable.registerObserver(observer);
    }

    public void unregisterObserver(DataSetObserver observer) {
        dataSetObservable.unregisterObserver(observer);
    }

    /**
     * Serializes the whole AccountDetails with a default Gson, replacing any earlier account, then
     * notifies observers.
     */
    public void saveAccount(AccountDetails details) {
        Gson gson = new Gson();
        String detailsString = gson.toJson(details);
        putAndCommit(KEY_ACCOUNT_DETAILS, detailsString);
        notifyDataSetChanged();
    }

    public AccountDetails getAccount() {
        // Returns null both when no account was saved and, in the catch below, when the stored
        // JSON cannot be parsed.
        if (!settings.contains(KEY_ACCOUNT_DETAILS)) {
            return null;
        }

        Gson gson = new Gson();
        try {
            return gson.fromJson(settings.getString(KEY_ACCOUNT_DETAILS, null), AccountDetails.class);
        } catch (Exception ex) {
            return null;
        }

    }

    public void removeStoredAuthentication() {
        removeKey(KEY_ACCOUNT_DETAILS);

        notifyDataSetChanged();
    }

    public void removeSavedCredentials() {
        removeKey(KEY_USERNAME);
        removeKey(KEY_PASSWORD);
        notifyDataSetChanged();
    }

    public void saveBaseUrl(String baseUrl) {
        putAndCommit(KEY_BASE_URL, baseUrl);
        notifyDataSetChanged();
    }


    public void saveUsername(String username) {
        // The history is updated before the current username, so both are committed before
        // observers hear of the change.
        addUsername(username);
        putAndCommit(KEY_USERNAME, username);
        notifyDataSetChanged();
    }

    private void addUsername(String username) {

        String allUsernames = settings.getString(KEY_ALL_USERNAMES, "");
        // usernames are stored as one comma-separated string
        if (!Arrays.asList(allUsernames.split(",")).contains(username)) {
            if (allUsernames.length() == 0) {
                allUsernames = allUsernames.concat(username);
            } else {
                allUsernames = allUsernames.concat("," + username);
            }
        }

        putAndCommit(KEY_ALL_USERNAMES, allUsernames);
    }

    public ArrayList<String> getUsernames() {
        String usernameString = settings.getString(KEY_ALL_USERNAMES, "");

        // With nothing stored, "".split(",") yields one empty element, so the list then holds a
        // single empty string rather than being empty.
        ArrayList<String> usernames = new ArrayList<>(Arrays.asList(usernameString.split(",")));
        return usernames;
    }

    public String getUsername() {
        return settings.getString(KEY_USERNAME, "");
    }

    public void savePassword(String password) {
        putAndCommit(KEY_PASSWORD, password);
        notifyDataSetChanged();
    }

    public String getPassword() {
        return settings.getString(KEY_PASSWORD, "");
    }

    public String getBaseUrl() {
        // Unlike the username and password getters, this returns null when no base URL was saved.
        return settings.getString(KEY_BASE_URL, null);
    }

    void notifyDataSetChanged() {
        dataSetObservable.notifyChanged();
    }

    /**
     * Removes the four single-value keys but leaves KEY_ALL_USERNAMES, so getUsernames still lists
     * past usernames.
     */
    public void clearAllData() {
        removeKey(KEY_USERNAME);
        removeKey(KEY_PASSWORD);
        removeKey(KEY_ACCOUNT_DETAILS);
        removeKey(KEY_BASE_URL);
        notifyDataSetChanged();
    }

    @SuppressLint("ApplySharedPref")
    boolean putAndCommit(String key, String value) {
        editor.putString(key, value);
        return editor.commit();
    }

    @SuppressLint("ApplySharedPref")
    boolean removeKey(String key) {
        editor.remove(key);
        return editor.commit();
    }

    public String getUnitOfMeasurement() {
        return unitOfMeasurement;
    }

    /**
     * Changes here touch only the static field and send no observer notification.
     */
    public void setUnitOfMeasurement(String unitOfMeasurement) {
        PreferenceSettings.unitOfMeasurement = unitOfMeasurement;
    }

    public Boolean isLocalConnection() {
        return localConnection;
    }

    public void setLocalConnection(boolean localConnection) {
        PreferenceSettings.localConnection = localConnection;
    }

    public Boolean getLoggedInStatus() {
        return loggedInStatus;
    }

    public void setLoggedInStatus(boolean status) {
        PreferenceSettings.loggedInStatus = status;
    }
}
