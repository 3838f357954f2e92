package com.garvovex.nextgen.application.model.sockets.request;

import com.garvovex.nextgen.application.model.sockets.ObjectListMessage;

/**
 * A parameter request on the controller socket (e.g. GETPARAMLIST) listing the objects and keys
 * wanted.
 */
public class WebSocketRequest extends ObjectListMessage<RequestObject> {
}
