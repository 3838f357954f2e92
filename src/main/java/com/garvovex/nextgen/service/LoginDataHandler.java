package com.garvovex.nextgen.service;

import com.garvovex.nextgen.service.actions.WebSocketAction;

import java.util.Timer;
import java.util.TimerTask;

import org.jdeferred.DeferredManager;
import org.jdeferred.Promise;
import org.jdeferred.impl.DefaultDeferredManager;

/**
 * Static state, so only one login sequence runs its reopen timer at a time.
 */
public class LoginDataHandler {
    /**
     * Number of milliseconds to wait for all configuration promises to complete before
     * doing a socket.reopen().
     */
    private static int connectionTimeout = 30000;
    private static Timer timer;


    /**
     * Utility class that handles login request building and promise completion events
     */
    public static void loadInitialData(final WebSocketAction webSocketAction) {

        // Its promise is not awaited, so the security reply does not gate completion.
        webSocketAction.sendRequest(RequestBuilder.buildRequestSecurity());
        Promise preferencesPromise = webSocketAction.sendRequest(RequestBuilder.buildRequestConfiguration()).promise();
        Promise configMessagePromise = webSocketAction.sendRequest(RequestBuilder.buildRequestHardwareDefintion()).promise();
        Promise UOMPromise = webSocketAction.sendRequest(RequestBuilder.buildRequestSystemPreferences()).promise();

        DeferredManager dm = new DefaultDeferredManager();
        //start a timer
        webSocketAction.isConnecting = true;
        // Cancels a timer left from an earlier attempt so only one schedule reopens the socket.
        if (timer != null) {
            timer.cancel();
        }

        timer = new Timer();

        // Fires after 30 s and then every 30 s, reopening repeatedly until the done handler
        // cancels it.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                webSocketAction.reopenSocket();
            }
        }, connectionTimeout, connectionTimeout);

        // When Preference, Configuration and UOM promises are done, request a bulk entity update and kick off websocket events
        dm.when(UOMPromise, preferencesPromise, configMessagePromise).done(result -> {
            // Cancelled first so no reopen can follow a completed load.
            if (timer != null) {
                timer.cancel();
            }

            webSocketAction.isConnecting = false;
            webSocketAction.sendRequest(RequestBuilder.buildEntityUpdateRequest(webSocketAction.getDB()));
            webSocketAction.updateWebSocketEvent();
        });
    }
}
