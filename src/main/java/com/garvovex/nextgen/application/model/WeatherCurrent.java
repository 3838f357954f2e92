package com.garvovex.nextgen.application.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Reply of GET /api/WeatherCurrentConditions: the current observation for the ZIP code.
 */
public class WeatherCurrent implements Serializable {

    @SerializedName("response")
    private CurrentConditionsObject currentConditionsObject;

    public CurrentConditionsObject getCurrentConditionsObject() {
        return currentConditionsObject;
    }
}
