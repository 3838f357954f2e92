package com.garvovex.nextgen.util;

import org.jdeferred.Deferred;

/**
 * A message sent on the controller socket that waits for its reply: the promise settled when the
 * reply with the same messageID arrives, and the text that was sent.
 */
public class MessageQueueItem {

    private final Deferred promise;
    private final String msg;

    public MessageQueueItem(Deferred promise, String msg) {
        this.promise = promise;
        this.msg = msg;
    }

    public Deferred getPromise() {
        return promise;
    }

    public String getMsg() {
        return msg;
    }
}
