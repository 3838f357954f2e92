/*
 * Bus event reporting an installations request. It holds whether the request is still running, the
 * page of installations, and a total count read from that page.
 */
package com.garvovex.nextgen.application.bus.events;

import com.garvovex.nextgen.application.model.Installation;

public class GetInstallationsEvent {
    private final boolean running;
    private final Installation[] connections;

    public GetInstallationsEvent(boolean running, Installation[] connections) {
        this.running = running;
        this.connections = connections;
        // Each installation of a page carries the total count of the filtered list.
        this.connectionCount = (connections != null && connections.length > 0) ? connections[0].getTotalCount() : 0;
    }

    public boolean isRunning() {
        return running;
    }

    public Installation[] getConnections() {
        return connections;
    }

    public int getTotalCount() {
        return connectionCount;
    }

    /**
     * This field is declared after the getters but is still assigned once in the constructor; a
     * null or empty page gives 0.
     */
    private final int connectionCount;
}
