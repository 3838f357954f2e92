/*
 * Builds the parameter request for the security settings, which asks two objects for their
 * parameters in a single message.
 */
package com.garvovex.nextgen.presentation.modelPresentation;

import com.garvovex.nextgen.application.model.sockets.ObjectListMessage;
import com.garvovex.nextgen.application.model.sockets.request.RequestObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Map data model to UI & vice versa.
 */

public class SecurityMapper {
    /**
     * The first RequestObject asks objectName for ENABLE and PASSWRD. A second, fixed to object
     * U0000, asks only for ENABLE, and both go into the same REQUESTPARAMLIST message in that
     * order.
     */
    public static ObjectListMessage<RequestObject> createRequestParamMessage(String objectName) {
        ObjectListMessage<RequestObject> retObj = new ObjectListMessage<>();
        retObj.setCommand("REQUESTPARAMLIST");

        List keys = new ArrayList<>();
        keys.add("ENABLE");
        keys.add("PASSWRD");

        RequestObject requestObject = new RequestObject();
        requestObject.setObjectName(objectName);
        requestObject.getKeys().addAll(keys);
        retObj.addToObjectList(requestObject);

        // A new key list is needed here, because reusing the first one would carry PASSWRD into
        // the U0000 request.
        keys = new ArrayList<>();
        keys.add("ENABLE");

        requestObject = new RequestObject();
        requestObject.setObjectName("U0000");
        requestObject.getKeys().addAll(keys);
        retObj.addToObjectList(requestObject);

        return retObj;
    }

}
