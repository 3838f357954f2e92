package com.garvovex.nextgen.application.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of GET /api/WeatherForecast: a success flag and the forecasts for the ZIP code.
 */
public class Weather implements Serializable {

    @SerializedName("success")
    private boolean success;

    @SerializedName("response")
    private List<Forecast> forecasts;

    public boolean getSuccess() {
        return success;
    }

    public List<Forecast> getForecasts() {
        return forecasts;
    }
}
