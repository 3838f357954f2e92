package com.garvovex.nextgen.application.model.sockets.request;

import com.garvovex.nextgen.application.model.sockets.CommandMessage;

/**
 * A named query (GETCONFIGURATION, GETHARDWAREDEFINITION, GETREMOTES, ...). The controller
 * answers with a SENDQUERY message carrying the same queryName and messageID.
 */
public class RequestQuery extends CommandMessage {

    public RequestQuery() {
        setCommand("GETQUERY");
    }
}
