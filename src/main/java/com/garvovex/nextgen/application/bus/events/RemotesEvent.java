/*
 * Bus event carrying one enabled flag, read through isEnabled.
 */
package com.garvovex.nextgen.application.bus.events;

public class RemotesEvent {
    private final boolean enabled;

    public RemotesEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
