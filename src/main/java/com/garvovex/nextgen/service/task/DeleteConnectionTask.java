/*
 * Runs the delete-connection API call on a worker thread and reports the result to the shared bus
 * as an HttpsResponseEvent. onPreExecute clears the response, marks the task running and tries to
 * register it as the event's producer. doInBackground returns whatever
 * DeleteConnection.getResponse() gives. onPostExecute stores that result, clears the running flag,
 * posts the event and then unregisters, but only if its own registration succeeded.
 */
package com.garvovex.nextgen.service.task;

import android.os.AsyncTask;

import com.garvovex.nextgen.application.api.calls.DeleteConnection;
import com.garvovex.nextgen.application.bus.BusProvider;
import com.garvovex.nextgen.application.bus.events.HttpsResponseEvent;
import com.squareup.otto.Produce;

import timber.log.Timber;

public class DeleteConnectionTask extends AsyncTask<Void, Void, String> implements RunningTask {

    private final String baseUrl;
    private final String propertyId;
    private final String token;
    private boolean running;
    /**
     * Holds "" while the request is in flight, then whatever doInBackground returned.
     */
    private String response;
    /**
     * Set only when register succeeded, so that unregister is called only on an instance the bus
     * actually holds.
     */
    private boolean registered;

    public DeleteConnectionTask(String baseUrl, String propertyId, String token) {
        this.baseUrl = baseUrl;
        this.propertyId = propertyId;
        this.token = token;
    }

    @Override
    protected void onPreExecute() {
        this.response = "";
        running = true;
        // Registering exposes the producer, so subscribers arriving mid-request get running=true
        // with an empty response. Otto allows one producer per event type, so a second concurrent
        // instance is not registered and only posts its result.
        try {
            BusProvider.getInstance().register(this);
            registered = true;
        } catch (IllegalArgumentException e) {
            registered = false;
            Timber.w(e, "producer already registered");
        }
    }

    @Override
    protected String doInBackground(Void... meh) {
        DeleteConnection task = new DeleteConnection(baseUrl, propertyId, token);
        task.execute();
        return task.getResponse();
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        running = false;
        this.response = result;
        // The flag and the response are updated first, so the posted snapshot carries
        // running=false and the final result.
        BusProvider.getInstance().post(produceConnections());
        Timber.d("response: "+response);
        if (registered) {
            registered = false;
            BusProvider.getInstance().unregister(this);
        }
    }

    @Override
    public boolean isRunning() {
        synchronized (this) {
            return running;
        }
    }

    @Produce
    public HttpsResponseEvent produceConnections() {
        // Builds a fresh snapshot on each call; the bus calls it for subscribers that register
        // while this task is a producer.
        return new HttpsResponseEvent(running, response);
    }
}
