package com.garvovex.nextgen.application.model.sockets;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.UUID;

/**
 * Base of every JSON message on the controller socket. Outgoing messages get a fresh messageID
 * when built, so a reply carrying the same ID settles their promise; replies also carry the
 * response code ("200"/"201" for success) and, for SENDQUERY, the name of the query answered.
 */
public class CommandMessage implements Serializable {

    @SerializedName("command")
    private String command;

    @SerializedName("queryName")
    private String queryName;

    @SerializedName("response")
    private String response;

    @SerializedName("messageID")
    private String messageID = UUID.randomUUID().toString();

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getQueryName() {
        return queryName;
    }

    public void setQueryName(String queryName) {
        this.queryName = queryName;
    }

    public String getResponse() {
        return response;
    }

    public String getMessageID() {
        return messageID;
    }

    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }
}
