/*
 * Bus event pairing a running flag with a forecast result. Both fields are final and have no
 * setters.
 */
package com.garvovex.nextgen.application.bus.events;

import com.garvovex.nextgen.application.model.Weather;

public class GetWeatherEvent {
    private final boolean running;
    private final Weather forecasts;

    public GetWeatherEvent(boolean running, Weather forecasts) {
        this.running = running;
        this.forecasts = forecasts;
    }

    public boolean isRunning() {
        return running;
    }

    public Weather getForecasts() {
        return forecasts;
    }
}
