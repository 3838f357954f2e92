package com.garvovex.nextgen.application.bus.events;

/**
 * All GPS events
 */
public enum GPSEventsEnum {
    /**
     * GPS_START is the only GPS event.
     */
    GPS_START,
}
