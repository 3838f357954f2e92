/*
 * A timer task that, on each run, sends the text "ping" over the action's web socket and skips the
 * send while getWebSocket returns null.
 */
package com.garvovex.nextgen.service.actions;

import java.util.TimerTask;

public class KeepAliveFrame extends TimerTask {
    private WebSocketAction action;

    public KeepAliveFrame(WebSocketAction action) {
        this.action = action;
    }

    @Override
    public void run() {
        if (action.getWebSocket() != null) {
            action.getWebSocket().sendText("ping");
        }
    }
}
