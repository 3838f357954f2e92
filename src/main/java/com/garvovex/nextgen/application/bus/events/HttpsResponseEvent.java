/*
 * Bus event pairing a running flag with the raw response text of a request; both are fixed at
 * creation.
 */
package com.garvovex.nextgen.application.bus.events;

public class HttpsResponseEvent {

    private final boolean running;
    private final String response;

    public HttpsResponseEvent(boolean running, String response) {
        this.running = running;
        this.response = response;
    }

    public boolean isRunning() {
        return running;
    }

    public String getResponse() {
        return response;
    }
}
