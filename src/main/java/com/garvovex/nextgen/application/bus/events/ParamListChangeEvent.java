/*
 * Bus event carrying one entity through a public final field.
 */
package com.garvovex.nextgen.application.bus.events;

import com.garvovex.nextgen.data.model.Entity;

public class ParamListChangeEvent {

    public final Entity entity;

    public ParamListChangeEvent(Entity entity) {
        this.entity = entity;
    }
}
