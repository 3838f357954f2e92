package com.garvovex.nextgen.application.model.sockets.request;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One entry of a parameter request: the object asked for (by name, or ALL) and the parameter
 * keys wanted from it.
 */
public class RequestObject implements Serializable {

    @SerializedName("OBJNAM")
    private String objectName;

    @SerializedName("keys")
    private List<String> keys = new ArrayList<>();

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public List<String> getKeys() {
        return keys;
    }

    public void addKey(String key) {
        keys.add(key);
    }

    private static RequestObject build(String objectName, String... keys) {
        RequestObject requestObject = new RequestObject();
        requestObject.setObjectName(objectName);
        requestObject.getKeys().addAll(Arrays.asList(keys));
        return requestObject;
    }

    /**
     * The admin security object: whether security is on, its PIN and its timeout.
     */
    public static RequestObject buildRequestSecurity() {
        return build("UFFFE", "OBJTYP", "SNAME", "ENABLE", "PASSWRD", "TIMOUT", "SHOMNU", "STATIC");
    }

    /**
     * The guest security object.
     */
    public static RequestObject buildRequestGuestsSecurity() {
        return build("U0000", "OBJTYP", "SNAME", "ENABLE", "PASSWRD", "TIMOUT", "SHOMNU", "STATIC");
    }

    public static RequestObject buildRequestDelayDetails(String objectName) {
        return build(objectName, "OBJTYP", "SUBTYP", "SNAME", "DLY", "TIMOUT");
    }

    /**
     * The system object's preferences: units, location, owner details, versions and modes.
     */
    public static RequestObject buildRequestPreferences() {
        return build("_5451", "OBJTYP", "SUBTYP", "MODE", "TEMPNC", "VACFLO", "VALVE", "HEATING",
                "PROPNAME", "NAME", "PHONE", "EMAIL", "ADDRESS", "CITY", "STATE", "ZIP", "COUNTRY",
                "TIMZON", "AVAIL", "CIRCGRP", "VER", "SERVICE", "UPDATE", "IN", "SHOMNU");
    }
}
