/*
 * Bus event carrying a list of entities through a public final field.
 */
package com.garvovex.nextgen.application.bus.events;

import com.garvovex.nextgen.data.model.Entity;

import java.util.List;

public class NotifyListEvent {

    public final List<Entity> entities ;

    public NotifyListEvent(List<Entity> entities) {
        this.entities = entities;
    }
}
