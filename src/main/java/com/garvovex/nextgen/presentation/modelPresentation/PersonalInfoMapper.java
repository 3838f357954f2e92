/*
 * Builds the parameter request for a personal-info object and turns the returned entity back into
 * a map for display. createRequestParamMessage asks for PROPNAME, NAME, PHONE and EMAIL, and
 * getParams reads those same four keys back from the resulting Entity.
 */
package com.garvovex.nextgen.presentation.modelPresentation;

import android.text.TextUtils;

import com.garvovex.nextgen.application.model.sockets.ObjectListMessage;
import com.garvovex.nextgen.application.model.sockets.request.RequestObject;
import com.garvovex.nextgen.data.model.Entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Map data model to UI & vice versa.
 */

public class PersonalInfoMapper {

    /**
     * Returns a REQUESTPARAMLIST message holding one RequestObject for objectName, whose key list
     * names the four fields that getParams later reads.
     */
    public static ObjectListMessage<RequestObject> createRequestParamMessage(String objectName) {
        ObjectListMessage<RequestObject> retObj = new ObjectListMessage<>();
        retObj.setCommand("REQUESTPARAMLIST");

        List keys = new ArrayList<>();
        keys.add("PROPNAME");
        keys.add("NAME");
        keys.add("PHONE");
        keys.add("EMAIL");

        RequestObject requestObject = new RequestObject();
        requestObject.setObjectName(objectName);
        requestObject.getKeys().addAll(keys);
        retObj.addToObjectList(requestObject);
        return retObj;
    }

    /**
     * Copies each of the four fields only when it has a value that is not just its own key, so a
     * PHONE param reading "PHONE" or "" is left out; an entity with none of them set gives an
     * empty map.
     */
    public static HashMap<String, String> getParams(Entity entity) {
        HashMap<String, String> params = new HashMap<>();

        String name = entity.getParamString("PROPNAME", "");
        if (!TextUtils.isEmpty(name) && !"PROPNAME".equals(name)) {
            params.put("PROPNAME", name);
        }

        String firstLast = entity.getParamString("NAME", "");
        if (!TextUtils.isEmpty(firstLast) && !"NAME".equals(firstLast)) {
            params.put("NAME", firstLast);
        }

        String phone = entity.getParamString("PHONE", "");
        if (!TextUtils.isEmpty(phone) && !"PHONE".equals(phone)) {
            params.put("PHONE", phone);
        }

        String email = entity.getParamString("EMAIL", "");
        if (!TextUtils.isEmpty(email) && !"EMAIL".equals(email)) {
            params.put("EMAIL", email);
        }

        return params;

    }
}
