package com.garvovex.nextgen.presentation.modelPresentation;

import com.garvovex.nextgen.application.model.sockets.ObjectListMessage;
import com.garvovex.nextgen.application.model.sockets.request.RequestObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Map data model to UI & vice versa.
 */

public class LocationMapper {

    /**
     * Builds one message holding two requests: the address fields, country and time zone of the
     * given (system) object, then the coordinates, time zone and DST flag of the clock "_C10C",
     * which the location screens also show.
     */
    public static ObjectListMessage<RequestObject> createRequestParamMessage(String objectName) {
        ObjectListMessage<RequestObject> retObj = new ObjectListMessage<>();
        retObj.setCommand("REQUESTPARAMLIST");

        List<String> keys = new ArrayList<>();
        keys.add("ADDRESS");
        keys.add("CITY");
        keys.add("STATE");
        keys.add("ZIP");
        keys.add("COUNTRY");
        keys.add("TIMZON");

        RequestObject requestObject = new RequestObject();
        requestObject.setObjectName(objectName);
        requestObject.getKeys().addAll(keys);
        retObj.addToObjectList(requestObject);

        keys = new ArrayList<>();
        keys.add("LOCX");
        keys.add("LOCY");
        keys.add("TIMZON");
        keys.add("DLSTIM");

        requestObject = new RequestObject();
        requestObject.setObjectName("_C10C");
        requestObject.getKeys().addAll(keys);
        retObj.addToObjectList(requestObject);

        return retObj;
    }
}
