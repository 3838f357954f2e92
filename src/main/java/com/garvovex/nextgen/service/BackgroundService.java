/*
 * Maps intent action strings to the handler objects that serve them, using the base class's map,
 * which is filled once when the service is created and is consulted on every start command. One
 * LoginAction, one HttpsAction and one WebSocketAction serve all the strings, so requests for
 * different actions reach the same handler object. Clients in the same process can also bind and
 * get this service object back through the local binder.
 */
package com.garvovex.nextgen.service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.garvovex.nextgen.service.actions.HttpsAction;
import com.garvovex.nextgen.service.actions.LoginAction;
import com.garvovex.nextgen.service.actions.WebSocketAction;

/**
 * A background {@link NextGenService}.
 */
public class BackgroundService extends NextGenService {
    /**
     * Created once per service instance, so every bind gets the same binder object.
     */
    private final IBinder mBinder = new LocalBinder();

    public BackgroundService() {

    }

    @Override
    public void onAddServiceActions() {
        // If two registrations use the same action string, the later one replaces the earlier,
        // because each registration is a map put.
        addLoginAction();
        addHttpsAction();
        addWebSocketAction();
    }

    public void addLoginAction() {
        // The Login service, handles login.
        LoginAction loginAction = new LoginAction(this);
        addServiceAction(loginAction.getAction(), loginAction);
    }

    public void addHttpsAction() {
        // The HTTPS service, handles fetching connections, removing pools, getting weather results.
        HttpsAction httpsAction = new HttpsAction(this);
        // All four strings map to this one instance, so any state it keeps is shared between them.
        addServiceAction("com.garvovex.nextgen.action.GET_CONNECTIONS", httpsAction);
        addServiceAction("DELETE_POOL", httpsAction);
        addServiceAction("com.garvovex.nextgen.action.GET_WEATHER", httpsAction);
        addServiceAction("com.garvovex.nextgen.action.GET_WEATHER_CURRENT_CONDITIONS", httpsAction);
    }

    public void addWebSocketAction() {
        // The WebSocket service, handles all socket communication (open/shutdown, send requests, etc)
        WebSocketAction webSocketAction = new WebSocketAction(this);
        addServiceAction("com.garvovex.nextgen.action.OPEN_WEB_SOCKET", webSocketAction);
        addServiceAction("com.garvovex.nextgen.action.CLOSE_WEB_SOCKET", webSocketAction);
        addServiceAction("com.garvovex.nextgen.action.SEND_PARAM_UPDATE", webSocketAction);
        addServiceAction("com.garvovex.nextgen.action.SEND_COMMAND", webSocketAction);
        addServiceAction("com.garvovex.nextgen.action.FETCH_USERS", webSocketAction);
        addServiceAction("com.garvovex.nextgen.action.SEND_HISTORY_REQUEST", webSocketAction);
        // Some keys have no package prefix; an intent's action must match the key string exactly
        // to be routed.
        addServiceAction("EDIT_USER", webSocketAction);
        addServiceAction("com.garvovex.nextgen.action.GET_SECURITY_TOKENS", webSocketAction);
        addServiceAction("DELETE_USER", webSocketAction);
        addServiceAction("ADD_USER", webSocketAction);
        addServiceAction("SEND_MESSAGE", webSocketAction);
        addServiceAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE", webSocketAction);
        addServiceAction("SEND_REQUEST", webSocketAction);

    }

    @Override
    public IBinder onBind(Intent intent) {
        // The same binder is returned whatever the binding intent contains.
        return mBinder;
    }

    /**
     * Casting the returned IBinder to this class only works for a client in the same process.
     */
    public class LocalBinder extends Binder {
        public BackgroundService getService() {
            return BackgroundService.this;
        }
    }

}
