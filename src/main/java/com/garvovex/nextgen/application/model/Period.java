/*
 * Gson fills each Period from the forecast JSON through the @SerializedName keys, and the class
 * has no setters, so values come only from that parsing; a key missing from the reply leaves its
 * field at 0 or null. It must be Serializable because Forecast, which is Serializable, holds a
 * list of them.
 */
package com.garvovex.nextgen.application.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One day of a forecast. Temperatures are whole degrees; precipitation in millimetres and inches;
 * sunrise and sunset as ISO-8601 date-times.
 */
public class Period implements Serializable {

    /**
     * Celsius and Fahrenheit arrive as separate fields, and no conversion is done here, so a
     * caller picks the getter that matches the unit it shows; this holds for the max, min and avg
     * pairs.
     */
    @SerializedName("maxTempC")
    private int maxTempC;

    @SerializedName("maxTempF")
    private int maxTempF;

    @SerializedName("minTempC")
    private int minTempC;

    @SerializedName("minTempF")
    private int minTempF;

    @SerializedName("avgTempC")
    private int avgTempC;

    @SerializedName("avgTempF")
    private int avgTempF;

    /**
     * Both precipitation units are floats because amounts can be fractional; like the
     * temperatures, each one is read as sent.
     */
    @SerializedName("precipMM")
    private float precipMM;

    @SerializedName("precipIN")
    private float precipIN;

    /**
     * Sky cover in percent.
     */
    @SerializedName("sky")
    private int sky;

    @SerializedName("uvi")
    private int uvi;

    @SerializedName("icon")
    private String icon;

    /**
     * Sunrise and sunset stay as raw text, and any parsing into a time is left to the caller.
     */
    @SerializedName("sunriseISO")
    private String sunriseISO;

    @SerializedName("sunsetISO")
    private String sunsetISO;

    @SerializedName("weatherPrimary")
    private String weatherPrimary;

    @SerializedName("windDir")
    private String windDir;

    public int getMaxTempC() {
        return maxTempC;
    }

    public int getMaxTempF() {
        return maxTempF;
    }

    public int getMinTempC() {
        return minTempC;
    }

    public int getMinTempF() {
        return minTempF;
    }

    public int getAvgTempC() {
        return avgTempC;
    }

    public int getAvgTempF() {
        return avgTempF;
    }

    public float getPrecipMM() {
        return precipMM;
    }

    public float getPrecipIN() {
        return precipIN;
    }

    public int getSky() {
        return sky;
    }

    public int getUvi() {
        return uvi;
    }

    public String getIcon() {
        return icon;
    }

    public String getSunriseISO() {
        return sunriseISO;
    }

    public String getSunsetISO() {
        return sunsetISO;
    }

    public String getWeatherPrimary() {
        return weatherPrimary;
    }

    public String getWindDir() {
        return windDir;
    }
}
