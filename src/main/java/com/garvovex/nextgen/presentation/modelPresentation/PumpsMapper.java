/*
 * Builds the ordered list of circuit entries shown for a pump. prepareCircuits narrows every
 * pump-affect entry in NextGenDB to those whose PARENT is this pump and names each after its
 * circuit. It then orders them by the pump's PRIOR and SUBTYP settings, using compareSpeed for
 * speed order.
 */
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

    public static List<Entity> prepareCircuits(Entity pumpEntity, NextGenDB nextGenDB) {
        List<Entity> pumpsCircuits = nextGenDB.getAllPumpsAffect();
        List<Entity> list = new ArrayList<>();

        for (Entity e : pumpsCircuits) {
            if (e.getParamString("PARENT").equals(pumpEntity.getObjectName())) {
                // Entries whose CIRCUIT does not resolve to an entity are dropped, and kept
                // entries take the circuit's display name.
                Entity circuit = nextGenDB.getEntity(e.getParamString("CIRCUIT"));
                if (circuit != null) {
                    e.setName(circuit.getName());
                    list.add(e);
                }
            }
        }

        if (pumpEntity.getParamString("PRIOR").equals("SPEED")) {
            // Speeds compare by numeric value, so "900" sorts before "1000".
            Collections.sort(list, (e1, e2) -> compareSpeed(e1.getParamString("SPEED"), e2.getParamString("SPEED")));
        } else {
            Collections.sort(list, (e1, e2) -> e1.getParamString("LISTORD").compareTo(e2.getParamString("LISTORD")));
        }

        // SINGLE keeps just the first entry of the sorted list, and subList returns a view of that
        // list.
        if ("SINGLE".equals(pumpEntity.getParamString("SUBTYP")) && list.size() > 1) {
            list = list.subList(0, 1);
        }

        // DUAL re-sorts by BOOST text, and Collections.sort is stable, so entries with equal BOOST
        // keep the speed or LISTORD order from above.
        if ("DUAL".equals(pumpEntity.getParamString("SUBTYP"))) {
            Collections.sort(list, (e1, e2) -> e1.getParamString("BOOST").compareTo(e2.getParamString("BOOST")));
        }

        return list;
    }

    /**
     * Numeric speeds sort before non-numeric ones, and two non-numeric values fall back to text
     * order, so "900", "abc" and "1000" sort as "900", "1000", "abc".
     */
    private static int compareSpeed(String s1, String s2) {
        Double d1 = parseSpeed(s1);
        Double d2 = parseSpeed(s2);
        if (d1 != null && d2 != null) {
            return Double.compare(d1, d2);
        }
        if (d1 != null) {
            return -1;
        }
        if (d2 != null) {
            return 1;
        }
        return s1.compareTo(s2);
    }

    /**
     * Returns null instead of throwing when the trimmed text is not a number, and compareSpeed
     * treats that as non-numeric.
     */
    private static Double parseSpeed(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException ex) {
            return null;
        }
    }

}
