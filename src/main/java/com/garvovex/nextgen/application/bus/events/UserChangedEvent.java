package com.garvovex.nextgen.application.bus.events;

/**
 * Bus event with the outcome of a user edit or removal: the text to show and whether it failed.
 */
public class UserChangedEvent {
    private final String message;
    private final boolean error;

    public UserChangedEvent(String message, boolean error) {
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
