/*
 * Base for actions that run one AsyncTask at a time. An intent builds and executes a new task only
 * when there is no stored task or the stored one is not reported as running, and onDestroy cancels
 * the stored task.
 */
package com.garvovex.nextgen.service.actions;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.garvovex.nextgen.service.task.RunningTask;

public abstract class ServiceActionAsync<T extends AsyncTask> extends ServiceAction {
    private T task;

    public ServiceActionAsync(Context context) {
        super(context);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        if (task == null || !isRunning(task)) {
            task = buildNewTask(intent);
            executeTask(task);
        }
    }

    /**
     * Task types that do not implement RunningTask always count as idle here, so every intent for
     * them starts a new task.
     */
    public boolean isRunning(AsyncTask task) {
        if (task instanceof RunningTask) {
            return ((RunningTask)task).isRunning();
        }

        return false;
    }

    @Override
    public void onDestroy() {
        if (task != null) {
            task.cancel(true);
        }

        super.onDestroy();
    }

    public abstract T buildNewTask(final Intent intent);

    public abstract void executeTask(T task);
}
