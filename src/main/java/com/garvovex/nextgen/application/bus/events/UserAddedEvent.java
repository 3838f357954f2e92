package com.garvovex.nextgen.application.bus.events;

/**
 * Bus event with the outcome of a user invitation: the text to show and whether it failed.
 */
public class UserAddedEvent {
    private final String message;
    private final boolean error;

    public UserAddedEvent(String message, boolean error) {
        this.message = message;
        this.error = error;
    }

    public String getMessage() {
        return message;
    }

    public boolean isError() {
        return error;
    }
}
