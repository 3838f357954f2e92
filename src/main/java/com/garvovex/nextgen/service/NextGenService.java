package com.garvovex.nextgen.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.NextGenApplication;
import com.garvovex.nextgen.application.data.PreferenceSettings;
import com.garvovex.nextgen.data.NextGenDB;
import com.garvovex.nextgen.service.actions.ServiceAction;

import java.util.HashMap;
import java.util.Map;

/**
 * This class contains the data structure used to hold all {@link ServiceAction} implementations,
 * and provides a common interface to this structure for {@link ServiceAction}
 * implementations to add themselves.
 */
public abstract class NextGenService extends Service implements NextGenDB.DatabaseProvider {

    /**
     * Keyed by intent action. One action object may sit under several keys, and a repeated key
     * replaces the earlier entry.
     */
    private Map<String, ServiceAction> serviceActions = new HashMap<>();
    private String baseUrl;

    protected NextGenService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Read again in onStartCommand, so a changed base URL applies to the next intent.
        saveBaseUrl(getPreferenceSettings().getBaseUrl());
        onAddServiceActions();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        saveBaseUrl(getPreferenceSettings().getBaseUrl());
        // A restarted service can get a null intent, and an unknown or null action matches nothing
        // and is ignored.
        if (intent != null) {
            String action = intent.getAction();
            ServiceAction serviceAction = serviceActions.get(action);
            if (null != serviceAction) {
                serviceAction.onHandleIntent(intent);
            }
        }
        // Keeps the default restart mode of Service.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Iterates map values, so an action registered under several keys is destroyed once per
        // key. HttpsAction gets four calls.
        for (ServiceAction serviceAction : serviceActions.values()) {
            serviceAction.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * This method is invoked on Service creation, and provides implementations
     * a hook to add their {@link ServiceAction}s.
     */
    public abstract void onAddServiceActions();

    public void saveBaseUrl(String url) {
        if (url == null) {
            // Falls back to the uat_url resource when no base URL is stored.
            baseUrl = getString(R.string.uat_url);
        }else {
            baseUrl = url;
        }
    }

    public String getBaseUrl(){
        return baseUrl;
    }

    /**
     * Adds the given {@link ServiceAction} to contained service actions.
     *
     * @param serviceName  specifies the {@link String} identifier of the service.
     * @param serviceAction specifies the {@link ServiceAction} to add.
     */
    public void addServiceAction(String serviceName, ServiceAction serviceAction) {
        serviceActions.put(serviceName, serviceAction);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    Map<String, ServiceAction> getServiceActions() {
        return serviceActions;
    }

    public PreferenceSettings getPreferenceSettings() {
        return PreferenceSettings.getInstance(this);
    }

    @Override
    public NextGenDB getDB() {
        NextGenDB db;
        try {
            db = ((NextGenApplication) getApplication()).getDB();
        } catch(Exception e) {
            // Used when the application object cannot be cast to NextGenApplication.
            db = NextGenApplication.getInstance().getDB();
        }
        return db;
    }
}
