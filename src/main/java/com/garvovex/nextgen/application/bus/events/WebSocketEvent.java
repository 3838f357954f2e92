/*
 * Bus event reporting a socket connection state plus a separate error flag.
 */
package com.garvovex.nextgen.application.bus.events;

public class WebSocketEvent {

    private final boolean connected ;
    private final boolean error;

    /**
     * The one-argument form reports a plain state change with error set to false.
     */
    public WebSocketEvent(boolean connected) {
        this(connected, false);
    }
    
    public WebSocketEvent(boolean connected, boolean error) {
        this.connected = connected ;
        this.error = error;
    }

    public boolean isConnected() {
        return connected;
    }
    
    public boolean isError() {
        return this.error;
    }
    
    /**
     * Output looks like WebSocketEvent{connected=true, error=false}.
     */
    @Override
    public String toString() {
        return "WebSocketEvent{" +
               "connected=" + connected +
               ", error=" + error +
               '}';
    }
}
