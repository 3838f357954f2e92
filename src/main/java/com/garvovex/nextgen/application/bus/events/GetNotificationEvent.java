/*
 * Bus event that carries one MessageFlags value to subscribers. It has no setter, so the reference
 * is fixed at creation.
 */
package com.garvovex.nextgen.application.bus.events;

import com.garvovex.nextgen.application.model.sockets.MessageFlags;

public class GetNotificationEvent {
    private final MessageFlags messageFlags;

    public GetNotificationEvent(MessageFlags flags) {
        this.messageFlags = flags;
    }

    public MessageFlags getMessageFlags() {
        return messageFlags;
    }
}
