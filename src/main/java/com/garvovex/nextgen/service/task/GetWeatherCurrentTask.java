/*
 * Fetches current weather for a zip code on a worker thread and publishes it as a
 * GetWeatherCurrentEvent. While running, the task registers as the bus producer, so late
 * subscribers get running=true with null conditions. On completion it stores the result, clears
 * the flag, posts the final event and unregisters. Any bus exceptions are swallowed.
 */
package com.garvovex.nextgen.service.task;

import android.os.AsyncTask;

import com.garvovex.nextgen.application.api.calls.GetWeatherCurrent;
import com.garvovex.nextgen.application.bus.BusProvider;
import com.garvovex.nextgen.application.bus.events.GetWeatherCurrentEvent;
import com.garvovex.nextgen.application.model.WeatherCurrent;
import com.squareup.otto.Produce;

public class GetWeatherCurrentTask extends AsyncTask<Void, Void, WeatherCurrent> implements RunningTask {

    private final String baseUrl;
    private final String zip;
    private final String token;
    private boolean running;
    private WeatherCurrent currentConditions;


    public GetWeatherCurrentTask(String baseUrl, String zip, String token) {
        this.baseUrl = baseUrl;
        this.zip = zip;
        this.token = token;
    }

    @Override
    protected void onPreExecute() {
        this.currentConditions = null;
        running = true;
        // A failed registration, for example when another producer already exists for this event
        // type, is ignored; the request still runs and only posts its result.
        try {
            BusProvider.getInstance().register(this);
        } catch (Exception ignored) {}
    }

    @Override
    protected WeatherCurrent doInBackground(Void... meh) {
        GetWeatherCurrent task = new GetWeatherCurrent(baseUrl, zip, token);
        task.execute();
        return task.getResponse();
    }

    @Override
    protected void onPostExecute(WeatherCurrent conditions) {
        super.onPostExecute(conditions);
        running = false;
        this.currentConditions = conditions;
        // Post and unregister share one try. If post throws, unregister is skipped. If
        // registration had failed earlier, the exception from unregister is dropped here.
        try {
            BusProvider.getInstance().post(getWeatherCurrentEvent());
            BusProvider.getInstance().unregister(this);
        } catch (Exception ignored) {}
    }

    @Override
    public boolean isRunning() {
        synchronized (this) {
            return running;
        }
    }

    @Produce
    public GetWeatherCurrentEvent getWeatherCurrentEvent() {
        // Conditions stay null from onPreExecute until the request completes.
        return new GetWeatherCurrentEvent(running, currentConditions);
    }
}
