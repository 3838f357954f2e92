package com.garvovex.nextgen.application.model.sockets;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Which status messages the controller raises, per group: one letter per enabled message kind.
 * The keys are those SetStatusMessageFlags sends; a missing group reads as none.
 */
public class MessageFlags implements Serializable {

    @SerializedName("CIRCUIT")
    private String circuit = "";

    @SerializedName("ICHLOR")
    private String schlor = "";

    @SerializedName("PUMP")
    private String pump = "";

    @SerializedName("ICHEM")
    private String ichem = "";

    @SerializedName("ULTRA")
    private String ultra = "";

    public String getCircuit() {
        return circuit;
    }

    public String getSchlor() {
        return schlor;
    }

    public String getPump() {
        return pump;
    }

    public String getIchem() {
        return ichem;
    }

    public String getUltra() {
        return ultra;
    }
}
