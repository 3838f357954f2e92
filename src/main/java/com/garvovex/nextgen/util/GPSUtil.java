/*
 * Picks the device's last cached location, trying the GPS provider first and the network provider
 * second. It returns null when there is no context, no LocationManager or no cached fix. A
 * separate check rejects null locations and ones with a zero coordinate. No new fix is ever
 * requested.
 */
package com.garvovex.nextgen.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import timber.log.Timber;

public class GPSUtil {

    public static boolean isValidLocation(Location location) {
        Timber.d("isValidLocation");
        // A fix exactly on the equator or the prime meridian is also rejected, since either
        // coordinate equal to 0 fails.
        return location != null && location.getLatitude() != 0 && location.getLongitude() != 0;
    }

    public static Location getLastKnownLocation(Context context) {
        if (context == null) {
            Timber.d("getLocation context == null");
            return null;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            Timber.d("getLocation fatal error locationManager == null !");
            return null;
        }
        // Without location permission Android throws SecurityException here; it is not caught.
        Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

        if (gpsLocation == null) {
            Timber.d("getLocation GPS_PROVIDER == null");
            Location networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (networkLocation == null) {
                Timber.d("getLocation NETWORK_PROVIDER == null");
                return null;
            } else {
                Timber.d("getLocation NETWORK_PROVIDER lat:" + networkLocation.getLatitude() + ",lon:" + networkLocation.getLongitude());
                return networkLocation;
            }
        }
        Timber.d("getLocation GPS_PROVIDER lat:" + gpsLocation.getLatitude() + ",lon:" + gpsLocation.getLongitude());
        // The GPS fix is returned as is, and isValidLocation is not applied to it.
        return gpsLocation;
    }
}
