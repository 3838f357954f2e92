package com.garvovex.nextgen.application.model.sockets;

import com.google.gson.annotations.SerializedName;

/**
 * The SENDQUERY reply to GETSTATUSMESSAGEFLAGS: one object holding the flag letters.
 */
public class QueryResponseMessageFlags extends CommandMessage {

    @SerializedName("object")
    private MessageFlags object;

    public MessageFlags getObject() {
        return object;
    }
}
