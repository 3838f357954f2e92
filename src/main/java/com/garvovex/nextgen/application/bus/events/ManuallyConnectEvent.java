/*
 * Bus event carrying the IP address given for a manual connection.
 */
package com.garvovex.nextgen.application.bus.events;

public class ManuallyConnectEvent {
    public final String ipAddress;

    public ManuallyConnectEvent(String ipAddress) {
        this.ipAddress = ipAddress;
    }
}
