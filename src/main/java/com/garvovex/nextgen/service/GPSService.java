/*
 * Requests location updates from both the GPS and network providers and forwards each non-null fix
 * to a static Handler as a message with what 0, arg1 CODE_OK and the Location as obj. A background
 * thread started in onCreate waits about ten seconds and then posts a CODE_CANCEL message, unless
 * onDestroy stops it first. The Handler must be set through setHandler before fixes arrive, or
 * they are dropped. A static flag keeps onCreate from registering again until onDestroy has
 * cleared it.
 */
package com.garvovex.nextgen.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import timber.log.Timber;

public class GPSService extends Service {
    /**
     * Passed to both providers as 1000 ms minimum interval and 1 metre minimum distance.
     */
    private static final long MIN_TIME = 1000;
    private static final float MIN_DISTANCE = 1f;

    /**
     * Sent in arg1; these fields are not final and can be reassigned.
     */
    public static int CODE_OK = 1;
    public static int CODE_CANCEL = 2;
    private static final int TIMER_PERIOD = 10000;

    private LocationManager locationManager;
    /**
     * Static, so it is shared by every instance of the service and outlives any single one.
     */
    private static Handler handler;
    private Context context;
    private static boolean isInit;


    private LocationListener locationListener = new LocationListener() {
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Timber.d("onStatusChanged");
        }
        public void onProviderEnabled(String provider) {
            Timber.d("onProviderEnabled");
        }
        public void onProviderDisabled(String provider) {
            Timber.d("onProviderDisabled");
        }

        @Override
        public void onLocationChanged(Location location) {
            Timber.d("onLocationChanged location:" + location);
            if (location != null) {
                Timber.d("onLocationChanged location lat:" + location.getLatitude() + ",lon:" + location.getLongitude());
                // With no handler set, the fix is only logged.
                if (handler != null) {
                    Message m = Message.obtain(handler, 0);
                    m.arg1 = CODE_OK ;
                    m.obj = location;
                    handler.sendMessage(m);
                }
            }
        }
    };


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        Timber.d("onCreate");
        if (!isInit) {
            Thread thread = new Thread(new DelayTask());
            thread.start();
            // Set before the registrations, so the delay thread keeps counting even if both
            // requests fail.
            isRun = true;
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

            if (locationManager != null) {
                // Each provider is requested in its own try, so an exception from one, such as a
                // missing permission or provider, does not stop the other.
                try {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME, MIN_DISTANCE, locationListener);
                } catch (Exception e) {
                    Timber.d("e:" + e);
                }
                try {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME, MIN_DISTANCE, locationListener);

                } catch (Exception e) {
                    Timber.d("e:" + e);
                }

            } else {
                Timber.d("locationManager == null !");
            }
            // Set even when no LocationManager was obtained, so later onCreate calls skip setup
            // until onDestroy resets it.
            isInit = true;
        }

    }

    private boolean isRun = false;
    private class DelayTask implements Runnable {

        @Override
        public void run() {
            int nCount = 0;
            // nCount grows 100 per sleep; at 10000 the loop runs once more, reaching 10100, so the
            // wait is about 10.1 seconds.
            while (isRun && nCount <= TIMER_PERIOD) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                nCount += 100;
            }
            // Reached with nCount at 10000 or less only when isRun was cleared first, and then
            // nothing is sent; the cancel does not depend on whether any fix was delivered.
            if (nCount > TIMER_PERIOD) {
                if (handler != null) {
                    Message m = Message.obtain(handler, 0);
                    m.arg1 = CODE_CANCEL ;
                    handler.sendMessage(m);
                }
            }
        }
    }


    public static synchronized Handler getHandler() {
        return handler;
    }

    public static synchronized void setHandler(Handler handler) {
        GPSService.handler = handler;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Timber.d("onDestroy");
        // Stopping the loop early means the CODE_CANCEL message is not sent.
        isRun = false;
        try {
            if (locationManager != null) {
                locationManager.removeUpdates(locationListener);
            }
        } catch(Exception e) {
            Timber.d("e:" + e);
        }
        // Cleared so the next created instance registers for updates again.
        isInit = false;
    }

}
