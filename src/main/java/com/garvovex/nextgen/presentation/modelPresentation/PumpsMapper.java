package com.garvovex.nextgen.presentation.modelPresentation;

import com.garvovex.nextgen.data.NextGenDB;
import com.garvovex.nextgen.data.model.Entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Map data model to UI & vice versa.
 */

public class PumpsMapper {

    /**
     * Keeps the pump-affect entries whose PARENT is this pump and whose CIRCUIT resolves to an
     * entity. Each kept entry takes its circuit's name.
     */
    public static List<Entity> prepareCircuits(Entity pumpEntity, NextGenDB nextGenDB) {
        List<Entity> pumpsCircuits = nextGenDB.getAllPumpsAffect();
        List<Entity> list = new ArrayList<>();

        for (Entity e : pumpsCircuits) {
            if (e.getParamString("PARENT").equals(pumpEntity.getObjectName())) {
                Entity circuit = nextGenDB.getEntity(e.getParamString("CIRCUIT"));
                if (circuit != null) {
                    e.setName(circuit.getName());
                    list.add(e);
                }
            }
        }

        if (pumpEntity.getParamString("PRIOR").equals("SPEED")) {
            // Strings compare lexically, so "1000" sorts before "900".
            Collections.sort(list, (e1, e2) -> e1.getParamString("SPEED").compareTo(e2.getParamString("SPEED")));
        } else {
            Collections.sort(list, (e1, e2) -> e1.getParamString("LISTORD").compareTo(e2.getParamString("LISTORD")));
        }

        // A SINGLE pump keeps only the first entry after sorting.
        if ("SINGLE".equals(pumpEntity.getParamString("SUBTYP")) && list.size() > 1) {
            list = list.subList(0, 1);
        }

        if ("DUAL".equals(pumpEntity.getParamString("SUBTYP"))) {
            // Collections.sort is stable, so entries with equal BOOST keep the previous order.
            Collections.sort(list, (e1, e2) -> e1.getParamString("BOOST").compareTo(e2.getParamString("BOOST")));
        }

        return list;
    }

}
