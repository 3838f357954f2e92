package com.garvovex.nextgen.application.bus;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * Holds the app's two otto buses. getInstance() is the main-thread bus (UI and HTTPS task events);
 * getUInstance() accepts posts from any thread (socket reader, timers, promise callbacks), so its
 * subscribers are called on the posting thread.
 */
public final class BusProvider {
    private static final Bus BUS = new Bus(ThreadEnforcer.MAIN);
    private static final Bus U_BUS = new Bus(ThreadEnforcer.ANY);

    private BusProvider() {
    }

    public static Bus getInstance() {
        return BUS;
    }

    public static Bus getUInstance() {
        return U_BUS;
    }
}
