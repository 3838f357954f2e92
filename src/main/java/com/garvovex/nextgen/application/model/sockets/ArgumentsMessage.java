package com.garvovex.nextgen.application.model.sockets;

import com.google.gson.annotations.SerializedName;

/**
 * A command that runs a controller method on one structured argument (a group, an object with
 * its affects, a list of maps, or ready JSON text), e.g. SETCOMMAND EDITGROUP.
 */
public class ArgumentsMessage<T> extends CommandMessage {

    @SerializedName("method")
    private String method;

    @SerializedName("arguments")
    private T argument;

    public void setMethod(String method) {
        this.method = method;
    }

    public void setArgument(T argument) {
        this.argument = argument;
    }
}
