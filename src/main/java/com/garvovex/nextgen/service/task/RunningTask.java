/*
 * Common contract through which callers ask any of these tasks whether its request is still in
 * flight.
 */
package com.garvovex.nextgen.service.task;

public interface RunningTask {
    boolean isRunning();
}
