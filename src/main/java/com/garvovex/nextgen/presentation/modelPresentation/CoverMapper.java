package com.garvovex.nextgen.presentation.modelPresentation;

import com.garvovex.nextgen.application.model.sockets.ObjectListMessage;
import com.garvovex.nextgen.application.model.sockets.request.RequestObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Map data model to UI & vice versa.
 */

public class CoverMapper {

    /**
     * Builds one GETPARAMLIST request for every cover (EXTINSTR object) and the fields the cover
     * screen reads.
     */
    public static ObjectListMessage<RequestObject> createGetParamMessage() {
        List<String> keys = new ArrayList<>();
        keys.add("OBJTYP");
        keys.add("SUBTYP");
        keys.add("SNAME");
        keys.add("HNAME");
        keys.add("BODY");
        keys.add("NORMAL");
        keys.add("STATUS");
        keys.add("LISTORD");

        return createGetParamMessage("OBJTYP=EXTINSTR", keys);
    }

    /**
     * Builds one GETPARAMLIST request for every cover circuit: the CHILD objects that name their
     * cover in PARENT and the circuit they run in CIRCUIT.
     */
    public static ObjectListMessage<RequestObject> createGetCoverCircuitsMessage() {
        List<String> keys = new ArrayList<>();
        keys.add("OBJTYP");
        keys.add("PARENT");
        keys.add("CIRCUIT");
        keys.add("LISTORD");

        return createGetParamMessage("OBJTYP=CHILD", keys);
    }

    private static ObjectListMessage<RequestObject> createGetParamMessage(String condition, List<String> keys) {
        ObjectListMessage<RequestObject> retObj = new ObjectListMessage<>();
        retObj.setCommand("GETPARAMLIST");
        retObj.setCondition(condition);

        RequestObject requestObject = new RequestObject();
        requestObject.setObjectName("ALL");
        requestObject.getKeys().addAll(keys);
        retObj.addToObjectList(requestObject);

        return retObj;
    }
}
