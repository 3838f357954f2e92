package com.garvovex.nextgen.application.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the time zone lookup by location: "OK" status and the zone ID (e.g. America/New_York).
 */
public class GTimeZone {

    @SerializedName("status")
    private String status;

    @SerializedName("timeZoneId")
    private String timeZoneId;

    public String getStatus() {
        return status;
    }

    public String getTimeZoneId() {
        return timeZoneId;
    }
}
