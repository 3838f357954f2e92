package com.garvovex.nextgen.presentation.modelPresentation;

import com.garvovex.nextgen.application.model.sockets.ObjectListMessage;
import com.garvovex.nextgen.application.model.sockets.request.RequestObject;
import com.garvovex.nextgen.data.NextGenDB;
import com.garvovex.nextgen.data.model.Entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Map data model to UI & vice versa.
 */

public class HeaterMapper {

    /**
     * Builds one REQUESTPARAMLIST request for every heater field the screens read.
     */
    public static ObjectListMessage<RequestObject> createRequestParamMessage(String objectName) {

        ObjectListMessage<RequestObject> retObj = new ObjectListMessage<>();
        retObj.setCommand("REQUESTPARAMLIST");
        List<String> keys = new ArrayList<>();
        keys.add("OBJNAM");
        keys.add("OBJTYP");
        keys.add("SUBTYP");
        keys.add("SNAME");
        keys.add("HNAME");
        keys.add("BODY");
        keys.add("SHARE");
        keys.add("START");
        keys.add("STOP");
        keys.add("STATIC");
        keys.add("COMUART");
        keys.add("COOL");
        keys.add("DLY");
        keys.add("ACT");

        RequestObject requestObject = new RequestObject();
        requestObject.setObjectName(objectName);
        requestObject.getKeys().addAll(keys);
        retObj.addToObjectList(requestObject);

        return retObj;
    }

    /**
     * The label a heater subtype code is shown with; an unknown code is shown as it is.
     */
    public static String getHeaterSubtypeString(String subtype) {
        if (subtype == null) {
            return "";
        }
        switch (subtype) {
            case "HTPMP":
                return "Heat Pump";
            case "SOLAR":
                return "Solar";
            case "GENERIC":
                return "Gas Heater";
            case "ULTRA":
                return "Heat/Cool Pump";
            case "HCOMBO":
            case "HYBRID":
                return "Hybrid";
            case "MASTER":
                return "Gas Heater (Master)";
            case "MAX":
                return "Gas Heater (Max)";
            default:
                return subtype;
        }
    }

    /**
     * The member heaters of a heater group, in LISTORD order. The members are the group's
     * children and the stored objects whose PARENT is the group; each is re-read from the
     * database (a deleted one is left out) and names its heater in HEATER (or CIRCUIT), or is the
     * heater itself. A member whose heater is not stored is left out. Returns a new, mutable
     * list.
     */
    public static List<Entity> prepareHeatersForHeaterGroup(Entity heaterGroup, NextGenDB nextGenDB) {
        List<Entity> members = new ArrayList<>();
        String groupName = heaterGroup.getObjectName();
        for (Entity child : heaterGroup.getChildren()) {
            Entity stored = child == null ? null : nextGenDB.getEntity(child.getObjectName());
            if (stored != null && !members.contains(stored)) {
                members.add(stored);
            }
        }
        List<Entity> all = groupName == null || groupName.isEmpty() ? null : nextGenDB.getAllEntities();
        if (all != null) {
            for (Entity e : all) {
                if (groupName.equals(e.getParamString("PARENT")) && !members.contains(e)) {
                    members.add(e);
                }
            }
        }
        Collections.sort(members, (m1, m2) -> Integer.compare(m1.getListOrder(), m2.getListOrder()));

        List<Entity> heaters = new ArrayList<>();
        for (Entity member : members) {
            String ref = member.getParamString("HEATER");
            if (ref.isEmpty()) {
                ref = member.getParamString("CIRCUIT");
            }
            Entity heater = ref.isEmpty() ? member : nextGenDB.getEntity(ref);
            if (heater != null && "HEATER".equals(heater.getObjectType()) && !heaters.contains(heater)) {
                heaters.add(heater);
            }
        }
        return heaters;
    }
}
