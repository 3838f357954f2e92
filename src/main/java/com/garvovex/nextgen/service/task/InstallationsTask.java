/*
 * Loads installations on a worker thread, passing a parameter map to GetInstallations, and posts a
 * GetInstallationsEvent when it finishes. Unlike the other tasks here, this one never registers
 * itself with the bus. The only event it sends is therefore the one posted on completion, even
 * though produceConnections carries @Produce.
 */
package com.garvovex.nextgen.service.task;

import android.os.AsyncTask;

import com.garvovex.nextgen.application.api.calls.GetInstallations;
import com.garvovex.nextgen.application.bus.BusProvider;
import com.garvovex.nextgen.application.bus.events.GetInstallationsEvent;
import com.garvovex.nextgen.application.model.Installation;
import com.squareup.otto.Produce;

import java.util.Map;

public class InstallationsTask extends AsyncTask<Void, Void, Installation[]> implements RunningTask {

    private final String baseUrl;
    /**
     * Passed to GetInstallations unchanged; the task neither reads nor copies it.
     */
    private final Map<String, String> parameters;
    private final String token;
    private boolean running;
    private Installation[] connections;


    public InstallationsTask(String baseUrl, Map<String, String> parameters, String token) {
        this.baseUrl = baseUrl;
        this.parameters = parameters;
        this.token = token;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        running = true;
        // Cleared before the request, so a snapshot taken mid-run holds running=true and a null
        // array.
        connections = null;
    }

    @Override
    protected Installation[] doInBackground(Void... meh) {
        GetInstallations task = new GetInstallations(baseUrl, parameters, token);
        task.execute();
        return task.getResponse();
    }

    @Override
    protected void onPostExecute(Installation[] installations) {
        super.onPostExecute(installations);
        running = false;
        connections = installations;
        // The event is built after both fields are set, so it reflects the completed state.
        BusProvider.getInstance().post(produceConnections());
    }

    @Override
    public boolean isRunning() {
        synchronized (this) {
            return running;
        }
    }

    @Produce
    public GetInstallationsEvent produceConnections() {
        // Returns the array reference itself inside the event, not a copy.
        return new GetInstallationsEvent(running, connections);
    }
}
