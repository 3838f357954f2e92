/*
 * Fetches weather data for a zip code on a worker thread and publishes it as a GetWeatherEvent. It
 * follows the same lifecycle as the current-conditions task: it clears the result, sets running
 * and registers as a producer, then runs GetWeather in the background. At the end it stores the
 * result, clears the flag, posts and unregisters, ignoring any bus exceptions.
 */
package com.garvovex.nextgen.service.task;

import android.os.AsyncTask;

import com.garvovex.nextgen.application.api.calls.GetWeather;
import com.garvovex.nextgen.application.bus.BusProvider;
import com.garvovex.nextgen.application.bus.events.GetWeatherEvent;
import com.garvovex.nextgen.application.model.Weather;
import com.squareup.otto.Produce;

public class GetWeatherTask extends AsyncTask<Void, Void, Weather> implements RunningTask {

    private final String baseUrl;
    private final String zip;
    private final String token;
    private boolean running;
    /**
     * Null until the request completes; it receives the value passed to onPostExecute.
     */
    private Weather forecast;


    public GetWeatherTask(String baseUrl, String zip, String token) {
        this.baseUrl = baseUrl;
        this.zip = zip;
        this.token = token;
    }

    @Override
    protected void onPreExecute() {
        this.forecast = null;
        running = true;
        try {
            // Registration errors are swallowed, so the task proceeds even when it is not a
            // producer.
            BusProvider.getInstance().register(this);
        } catch (Exception ignored) {}
    }

    @Override
    protected Weather doInBackground(Void... meh) {
        GetWeather task = new GetWeather(baseUrl, zip, token);
        task.execute();
        return task.getResponse();
    }

    @Override
    protected void onPostExecute(Weather current) {
        super.onPostExecute(current);
        running = false;
        this.forecast = current;
        try {
            // This posts the final snapshot (running=false plus the result) before unregistering,
            // so subscribers see the finished state.
            BusProvider.getInstance().post(produceForecasts());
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
    public GetWeatherEvent produceForecasts() {
        // While the request runs this yields running=true with a null forecast.
        return new GetWeatherEvent(running, forecast);
    }
}
