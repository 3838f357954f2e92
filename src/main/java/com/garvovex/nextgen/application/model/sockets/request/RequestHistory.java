package com.garvovex.nextgen.application.model.sockets.request;

import com.garvovex.nextgen.application.model.sockets.CommandMessage;
import com.google.gson.annotations.SerializedName;

/**
 * Asks for the recorded history between two times (epoch seconds). The controller answers with
 * WRITEHISTORYMESSAGE.
 */
public class RequestHistory extends CommandMessage {

    @SerializedName("start")
    private final String start;

    @SerializedName("stop")
    private final String stop;

    public RequestHistory(String start, String stop) {
        setCommand("GETHISTORYMESSAGE");
        this.start = start;
        this.stop = stop;
    }
}
