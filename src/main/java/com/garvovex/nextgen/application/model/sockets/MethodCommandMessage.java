package com.garvovex.nextgen.application.model.sockets;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A command that runs a controller method on a list of text arguments, e.g. SETCOMMAND
 * DELETEOBJECT ["C0005"].
 */
public class MethodCommandMessage extends CommandMessage {

    @SerializedName("method")
    private String method;

    @SerializedName("arguments")
    private List<String> arguments;

    public void setMethod(String method) {
        this.method = method;
    }

    public void setArguments(List<String> arguments) {
        this.arguments = arguments;
    }

    protected List<String> getArguments() {
        return arguments;
    }
}
