package com.garvovex.nextgen.application.model.sockets;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A SENDQUERY reply that answers with a list of objects (GETCONFIGURATION, GETHARDWAREDEFINITION,
 * GETREMOTES, GETACTIVESTATUSMESSAGES).
 */
public class QueryResponseMessage<T> extends CommandMessage {

    @SerializedName("objectList")
    private List<T> objectList;

    public List<T> getObjectList() {
        return objectList;
    }
}
