/*
 * Bus event carrying, in a public final field, the one entity that should be deleted.
 */
package com.garvovex.nextgen.application.bus.events;

import com.garvovex.nextgen.data.model.Entity;

public class DeleteEntityEvent {
    public final Entity entity;

    public DeleteEntityEvent(Entity entity) {
        this.entity = entity;
    }
}
