/*
 * Holds one weather observation read from JSON by Gson, with each field's JSON key given by
 * @SerializedName. Most quantities come in both metric and imperial forms, and nothing here
 * converts one into the other. It implements Serializable so the whole observation can be passed
 * as a serialized object.
 */
package com.garvovex.nextgen.application.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CurrentConditions implements Serializable{

    @SerializedName("icon")
    private String icon;

    /**
     * Read from the JSON key "weather"; this is the only field with a setter.
     */
    @SerializedName("weather")
    private String weather_condition;

    /**
     * A key missing from the JSON leaves its field at 0, or null for the String fields, so zero is
     * not proof of a reading.
     */
    @SerializedName("tempF")
    private float tempF;

    @SerializedName("tempC")
    private float tempC;

    @SerializedName("precipMM")
    private float precipMM;

    @SerializedName("precipIN")
    private float precipIN;

    /**
     * humidity, uvi, pressureMB, the feels-like values and the wind speeds are ints, unlike the
     * float temperatures, dew points, precipitation and pressureIN.
     */
    @SerializedName("humidity")
    private int humidity;

    @SerializedName("uvi")
    private int uvi;

    @SerializedName("dewpointC")
    private float dewpointC;

    @SerializedName("dewpointF")
    private float dewpointF;

    @SerializedName("pressureMB")
    private int pressureMB;

    @SerializedName("pressureIN")
    private float pressureIN;

    @SerializedName("feelslikeC")
    private int feelslikeC;

    @SerializedName("feelslikeF")
    private int feelslikeF;

    @SerializedName("windSpeedMPH")
    private int windSpeedMPH;

    @SerializedName("windSpeedKPH")
    private int windSpeedKPH;

    /**
     * Wind direction is kept as a String, as given in the JSON.
     */
    @SerializedName("windDir")
    private String windDir;

    public String getIcon() {
        return icon;
    }

    public String getWeather_condition() {
        return weather_condition;
    }

    public void setWeather_condition(String weather_condition) {
        this.weather_condition = weather_condition;
    }

    public float getTempC() {
        return tempC;
    }

    public float getTempF() {
        return tempF;
    }

    public float getPrecipMM() {
        return precipMM;
    }

    public float getPrecipIN() {
        return precipIN;
    }

    public int getHumidity() {
        return humidity;
    }

    public int getUvi() {
        return uvi;
    }

    public int getPressureMB() {
        return pressureMB;
    }

    public float getPressureIN() {
        return pressureIN;
    }

    public int getFeelslikeC() {
        return feelslikeC;
    }

    public int getFeelslikeF() {
        return feelslikeF;
    }

    public float getDewpointC() {
        return dewpointC;
    }

    public float getDewpointF() {
        return dewpointF;
    }

    public String getWindDir() {
        return windDir;
    }

    public int getWindSpeedKPH() {
        return windSpeedKPH;
    }

    public int getWindSpeedMPH() {
        return windSpeedMPH;
    }
}
