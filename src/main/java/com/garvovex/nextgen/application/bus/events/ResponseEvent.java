/*
 * Bus event pairing a message id with a command string, both public and final.
 */
package com.garvovex.nextgen.application.bus.events;

public class ResponseEvent {

    public final String messageId ;
    public final String command ;

    public ResponseEvent(String messageId, String command) {
        this.messageId = messageId;
        this.command = command;
    }
}
