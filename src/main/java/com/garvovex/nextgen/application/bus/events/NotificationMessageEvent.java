package com.garvovex.nextgen.application.bus.events;

/**
 * Bus event carrying a connection notice: a title and the message shown to the user.
 */
public class NotificationMessageEvent {
    private final String title;
    private final String message;

    public NotificationMessageEvent(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
