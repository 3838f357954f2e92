package com.garvovex.nextgen.application;

import android.app.Application;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.bus.BusProvider;
import com.garvovex.nextgen.application.bus.events.NotificationMessageEvent;
import com.garvovex.nextgen.application.data.PreferenceSettings;
import com.garvovex.nextgen.data.NextGenDB;
import com.garvovex.nextgen.presentation.login.AutoLogin;
import com.garvovex.nextgen.service.ConnectionStatus;
import com.squareup.otto.Produce;

/**
 * Application singleton. It also supplies the database to NextGenDB callers.
 */
public class NextGenApplication extends Application implements NextGenDB.DatabaseProvider {

    private NextGenDB nextGenDB;

    private static NextGenApplication nextGenApp;

    @Override
    public void onCreate() {
        super.onCreate();

        // Init BaseUrl
        updateBaseUrl();

        // getInstance() returns null until this line, so nothing reached from updateBaseUrl may
        // rely on it.
        nextGenApp = this;
        BusProvider.getInstance().register(this);
    }

    /**
     * Falls back to the resource URL when none is stored or it is empty, then saves it so later
     * reads always find a value.
     */
    public void updateBaseUrl() {
        String baseUrl = PreferenceSettings.getInstance(this).getBaseUrl();
        if (null == baseUrl|| baseUrl.isEmpty()) {
          baseUrl= getString(R.string.intellicenter_url2);
        }
        PreferenceSettings.getInstance(this).saveBaseUrl(baseUrl);
    }

    /**
     * Synchronized so that concurrent first calls cannot create two NextGenDB instances.
     */
    @Override
    public synchronized NextGenDB getDB() {
        if (nextGenDB == null) {
            nextGenDB = new NextGenDB(this);
        }

        return nextGenDB;
    }

    public static void handleNotification() {
        BusProvider.getInstance().post(produceNotification());
    }

    @Produce
    public static NotificationMessageEvent produceNotification() {
        NotificationMessageEvent event = new NotificationMessageEvent("", "");
        return event;
    }

    public static NextGenApplication getInstance() {
        return nextGenApp;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        // This level arrives once all of the app's UI is hidden. Resetting the flags lets
        // auto-login and auto-connect run again when the user returns.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            ConnectionStatus.getInstance().setAppInBackground(true);
            AutoLogin.DO_NOT_AUTO_LOGIN_AGAIN_IN_THIS_SESSION = false;
            AutoLogin.DO_NOT_AUTO_CONNECT_AGAIN_IN_THIS_SESSION = false;
        }
    }
}
