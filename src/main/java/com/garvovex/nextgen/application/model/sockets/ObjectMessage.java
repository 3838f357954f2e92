package com.garvovex.nextgen.application.model.sockets;

import com.google.gson.annotations.SerializedName;

/**
 * A controller message about one object, e.g. OBJECTCREATED with the new object's name.
 */
public class ObjectMessage extends CommandMessage {

    @SerializedName("objnam")
    private String objectName;

    public String getObjectName() {
        return objectName;
    }
}
