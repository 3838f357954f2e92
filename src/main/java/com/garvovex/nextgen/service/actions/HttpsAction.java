/*
 * Maps the intent action onto one of four HTTPS tasks, building each from the service base URL,
 * the TOKEN extra and one action-specific extra. The task it starts is kept in a field. Every
 * matching intent starts a new task and overwrites that field, so onDestroy can cancel only the
 * most recently started task. An action that matches none of the four branches starts nothing and
 * leaves the field unchanged.
 */
package com.garvovex.nextgen.service.actions;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.garvovex.nextgen.service.task.DeleteConnectionTask;
import com.garvovex.nextgen.service.task.GetWeatherCurrentTask;
import com.garvovex.nextgen.service.task.GetWeatherTask;
import com.garvovex.nextgen.service.task.InstallationsTask;
import com.garvovex.nextgen.service.task.RunningTask;

import java.util.HashMap;

public class HttpsAction extends ServiceAction {
    private AsyncTask task;

    public HttpsAction(Context context) {
        super(context);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        String token = intent.getStringExtra("com.garvovex.nextgen.extra.TOKEN");

        if ("com.garvovex.nextgen.action.GET_CONNECTIONS".equals(action)) {

            // The PARAM_LIST extra is cast without a check, so a serializable extra of any other
            // type throws ClassCastException here.
            HashMap<String, String> data = (HashMap) intent.getSerializableExtra("com.garvovex.nextgen.extra.PARAM_LIST");

            task = new InstallationsTask(getBaseUrl(), data, token);
            ((InstallationsTask)task).execute();

        } else if ("DELETE_POOL".equals(action)) {

            // The DELETE_POOL branch matches an action string that has no package prefix, so the
            // sender must use exactly "DELETE_POOL".
            final String poolId = intent.getStringExtra("com.garvovex.nextgen.extra.PROPERTY");

            task = new DeleteConnectionTask(getBaseUrl(), poolId, token);
            ((DeleteConnectionTask)task).execute();

        } else if ("com.garvovex.nextgen.action.GET_WEATHER".equals(action)) {
            String zipCode = intent.getStringExtra("ZIP");
            task = new GetWeatherTask(getBaseUrl(), zipCode, token);
            ((GetWeatherTask)task).execute();
        } else if ("com.garvovex.nextgen.action.GET_WEATHER_CURRENT_CONDITIONS".equals(action)) {
            String zipCode = intent.getStringExtra("ZIP");
            task = new GetWeatherCurrentTask(getBaseUrl(), zipCode, token);
            ((GetWeatherCurrentTask)task).execute();
        }
    }


    /**
     * Only a RunningTask can report that it is running. Any other AsyncTask, and null, counts as
     * not running.
     */
    public boolean isRunning(AsyncTask task) {
        if (task instanceof RunningTask) {
            return ((RunningTask)task).isRunning();
        }

        return false;
    }

    @Override
    public void onDestroy() {
        // cancel threads

        if (task != null) {
            // Passing true lets AsyncTask interrupt the worker thread if the task is already
            // executing.
            task.cancel(true);
        }

        super.onDestroy();
    }

    @Override
    public String getAction() {
        return "com.garvovex.nextgen.action.GET_CONNECTIONS";
    }
}
