/*
 * Wraps a CurrentConditions so Gson can read it from the "ob" key of an enclosing JSON object; it
 * is also Serializable.
 */
package com.garvovex.nextgen.application.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CurrentConditionsObject implements Serializable{

    /**
     * Null when the parsed JSON has no "ob" key.
     */
    @SerializedName("ob")
    private CurrentConditions currentConditions;


    public CurrentConditionsObject(CurrentConditions currentConditions) {
        this.currentConditions = currentConditions;
    }

    public CurrentConditions getCurrentConditions() {
        return currentConditions;
    }

    public void setCurrentConditions(CurrentConditions currentConditions) {
        this.currentConditions = currentConditions;
    }
}
