package com.garvovex.nextgen.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * The device's network state: whether a connection is up, and the Wi-Fi signal level.
 */
public class NetworkState {

    /** Number of signal levels getWifiSignalLevel reports, from 0 to MAX_WIFI_LEVEL - 1. */
    private static final int MAX_WIFI_LEVEL = 5;

    private final Context context;

    public NetworkState(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public boolean isNetworkConnectionAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean isWifiEnabled() {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifi == null || !wifi.isWifiEnabled()) {
            return false;
        }
        // Wi-Fi switched on but not the active connection (e.g. on mobile data) does not count.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public int getWifiSignalLevel() {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifi == null) {
            return 0;
        }
        WifiInfo info = wifi.getConnectionInfo();
        if (info == null) {
            return 0;
        }
        return WifiManager.calculateSignalLevel(info.getRssi(), MAX_WIFI_LEVEL);
    }

    public int getMaxWifiLevel() {
        return MAX_WIFI_LEVEL - 1;
    }
}
