package com.garvovex.nextgen.application.bus.events;

/**
 * Bus event for the account login: posted when it starts (running) and when it ends, with the
 * error flag set when no token came back.
 */
public class LoginEvent {

    private final boolean running;
    private final boolean error;

    public LoginEvent(boolean running, boolean error) {
        this.running = running;
        this.error = error;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isError() {
        return error;
    }
}
