/*
 * Prepares the circuit entries shown for a valve and passes its subtype through for display.
 */
package com.garvovex.nextgen.presentation.modelPresentation;

import com.garvovex.nextgen.data.NextGenDB;
import com.garvovex.nextgen.data.model.Entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Map data model to UI & vice versa.
 */

public class ValveMapper {

    /**
     * Looks up each child of the valve in NextGenDB by object name, drops any whose CIRCUIT does
     * not resolve, and renames the rest after their circuit, keeping the children's order.
     */
    public static List<Entity> prepareCircuits(Entity valveEntity, NextGenDB nextGenDB) {
        List<Entity> entities = valveEntity.getChildren();
        List<Entity> list = new ArrayList<>();

        for (Entity e : entities) {
            Entity child = nextGenDB.getEntity(e.getObjectName());
            Entity circuit = nextGenDB.getEntity(child.getParamString("CIRCUIT"));
            if (circuit == null) continue;

            child.setName(circuit.getName());
            list.add(child);
        }

        return list;
    }

    /**
     * Returns the subtype text unchanged.
     */
    public static String getSubtypeString(String subtype) {
        return subtype;
    }

}
