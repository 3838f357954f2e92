/*
 * Bus event carrying a single message string tied to a log-off.
 */
package com.garvovex.nextgen.application.bus.events;

public class LogoffMessageEvent {
    private final String message;

    public LogoffMessageEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
