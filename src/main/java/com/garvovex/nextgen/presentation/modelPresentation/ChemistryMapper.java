package com.garvovex.nextgen.presentation.modelPresentation;

import com.garvovex.nextgen.application.model.sockets.ObjectListMessage;
import com.garvovex.nextgen.application.model.sockets.request.RequestObject;
import com.garvovex.nextgen.data.NextGenDB;
import com.garvovex.nextgen.data.model.Entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Map data model to UI & vice versa.
 */

public class ChemistryMapper {

    /**
     * Builds one REQUESTPARAMLIST request for every chemistry field the screens read.
     */
    public static ObjectListMessage<RequestObject> createRequestParamMessage(String objectName) {

        ObjectListMessage<RequestObject> retObj = new ObjectListMessage<>();
        retObj.setCommand("REQUESTPARAMLIST");
        List<String> keys = new ArrayList<>();
        keys.add("OBJNAM");
        keys.add("OBJTYP");
        keys.add("SUBTYP");
        keys.add("SNAME");
        keys.add("BODY");
        keys.add("SHARE");
        keys.add("COMUART");
        keys.add("SUPER");
        keys.add("PRIM");
        keys.add("SEC");
        keys.add("TIMOUT");

        RequestObject requestObject = new RequestObject();
        requestObject.setObjectName(objectName);
        requestObject.getKeys().addAll(keys);
        retObj.addToObjectList(requestObject);

        return retObj;
    }

    /**
     * The label a chemistry subtype code is shown with; an unknown code is shown as it is.
     */
    public static String getSubtypeString(String subtype) {
        if ("ICHEM".equals(subtype)) {
            return "Chemistry controller";
        }
        if ("ICHLOR".equals(subtype)) {
            return "Chlorinator";
        }
        return subtype;
    }

    /**
     * The values the chemistry screens show, as text: SUBTYP (the code); BODY and SHARE as the
     * names of the bodies they refer to (a shared "B1101 B1202" BODY by its first body), left
     * out when no such body is stored; PRIM, SEC, TIMOUT (seconds) and COMUART only when they
     * are whole numbers; SUPER only while super-chlorinate is on.
     */
    public static HashMap<String, String> getParams(Entity chemistry, NextGenDB nextGenDB) {
        HashMap<String, String> params = new HashMap<>();
        params.put("SUBTYP", chemistry.getSubType());

        putBodyName(params, "BODY", chemistry.getParamString("BODY"), nextGenDB);
        putBodyName(params, "SHARE", chemistry.getParamString("SHARE"), nextGenDB);

        for (String key : new String[]{"PRIM", "SEC", "TIMOUT", "COMUART"}) {
            String value = chemistry.getParamString(key).trim();
            if (value.matches("\\d+")) {
                params.put(key, value);
            }
        }

        if (chemistry.getParamBool("SUPER")) {
            params.put("SUPER", "ON");
        }
        return params;
    }

    private static void putBodyName(HashMap<String, String> params, String key, String value, NextGenDB nextGenDB) {
        String[] objectNames = value.trim().split("\\s+");
        if (objectNames[0].isEmpty()) {
            return;
        }
        Entity body = nextGenDB.getEntity(objectNames[0]);
        if (body != null) {
            params.put(key, body.getName());
        }
    }
}
