/*
 * Bus event pairing a running flag with a current conditions result. The constructor's forecasts
 * parameter fills the weatherCurrent field.
 */
package com.garvovex.nextgen.application.bus.events;

import com.garvovex.nextgen.application.model.WeatherCurrent;

public class GetWeatherCurrentEvent {
    private final boolean running;
    private final WeatherCurrent weatherCurrent;

    public GetWeatherCurrentEvent(boolean running, WeatherCurrent forecasts) {
        this.running = running;
        this.weatherCurrent = forecasts;
    }

    public boolean isRunning() {
        return running;
    }

    public WeatherCurrent getWeatherCurrent() { return weatherCurrent; }
}
