package com.garvovex.nextgen.service.actions;

import android.content.Context;
import android.content.Intent;

import com.garvovex.nextgen.data.NextGenDB;
import com.garvovex.nextgen.service.NextGenService;

/*

Represents a single action from the NextGenService

Each action can receive intents, which will be handled in onHandleIntent()

The ServiceAction also has access to the context & base URL
 */

public abstract class ServiceAction implements NextGenDB.DatabaseProvider {
    private final Context context;

    protected ServiceAction(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public String getBaseUrl() {
        return ((NextGenService) context).getBaseUrl();
    }

    @Override
    public NextGenDB getDB() {
        return ((NextGenService) context).getDB();
    }


    public abstract void onHandleIntent(final Intent intent);



    public abstract String getAction();

    public void onDestroy() {
    }
}
