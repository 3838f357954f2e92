package com.garvovex.nextgen.application.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One forecast: its periods in order, today first.
 */
public class Forecast implements Serializable {

    @SerializedName("periods")
    private List<Period> periods;

    public List<Period> getPeriods() {
        return periods;
    }
}
