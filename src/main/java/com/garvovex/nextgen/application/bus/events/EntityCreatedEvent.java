/*
 * Bus event carrying a newly created entity through a public final field.
 */
package com.garvovex.nextgen.application.bus.events;

import com.garvovex.nextgen.data.model.Entity;

public class EntityCreatedEvent {

    public final Entity entity;

    public EntityCreatedEvent(Entity entity) {
        this.entity = entity;
    }
}
