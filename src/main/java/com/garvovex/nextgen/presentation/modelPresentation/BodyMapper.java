package com.garvovex.nextgen.presentation.modelPresentation;

import com.garvovex.nextgen.application.model.sockets.ObjectListMessage;
import com.garvovex.nextgen.application.model.sockets.request.RequestObject;
import com.garvovex.nextgen.data.NextGenDB;
import com.garvovex.nextgen.data.model.Entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Map data model to UI & vice versa.
 */

public class BodyMapper {

    /**
     * A body's six shortcut slots, in slot order: PRIM, SEC, then ACT1 to ACT4.
     */
    private static final String[] SHORTCUT_KEYS = {"PRIM", "SEC", "ACT1", "ACT2", "ACT3", "ACT4"};

    /**
     * The circuit in the body's shortcut slot (0 to 5), or null when the slot is empty ("00000")
     * or names a circuit that is not in the database.
     */
    public static Entity getCircuitAtPosition(Entity body, int position, NextGenDB nextGenDB) {
        if (position < 0 || position >= SHORTCUT_KEYS.length) {
            return null;
        }
        String objectName = body.getParamString(SHORTCUT_KEYS[position]);
        if (objectName.isEmpty() || objectName.equals("00000")) {
            return null;
        }
        return nextGenDB.getEntity(objectName);
    }

    /**
     * Builds one REQUESTPARAMLIST request for every body field the screens read.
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
        keys.add("VOL");
        keys.add("MANUAL");
        for (String key : SHORTCUT_KEYS) {
            keys.add(key);
        }

        RequestObject requestObject = new RequestObject();
        requestObject.setObjectName(objectName);
        requestObject.getKeys().addAll(keys);
        retObj.addToObjectList(requestObject);

        return retObj;
    }
}
