/*
 * Bus event for a users request. It holds a running flag, the returned property users and a total
 * count. The count is passed in separately, so it need not equal the list size.
 */
package com.garvovex.nextgen.application.bus.events;

import com.garvovex.nextgen.data.model.PropertyUser;

import java.util.List;

public class GetUsersEvent {
    private final boolean running;
    private final List<PropertyUser> users;
    private final int totalCount;

    public GetUsersEvent(boolean running, List<PropertyUser> users, int totalCount) {
        this.running = running;
        this.users = users;
        this.totalCount = totalCount;
    }

    public boolean isRunning() {
        return running;
    }

    public List<PropertyUser> getUserList() {
        return users;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
