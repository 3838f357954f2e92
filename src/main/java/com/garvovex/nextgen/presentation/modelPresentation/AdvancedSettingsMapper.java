package com.garvovex.nextgen.presentation.modelPresentation;

import com.garvovex.nextgen.application.model.sockets.ObjectListMessage;
import com.garvovex.nextgen.application.model.sockets.request.RequestObject;

import java.util.Arrays;
import java.util.List;

/**
 * Map data model to UI & vice versa.
 */

public class AdvancedSettingsMapper {

    /**
     * Builds one REQUESTPARAMLIST message for everything the advanced settings screens show: the
     * given (system) object's units and flags, the calibration of each listed sensor, and the
     * fixed objects the screens read by name: the clock "_C10C", the clock source "_C105", the
     * manual priority override "_CFEA" and the alerts object "_57A7".
     */
    public static ObjectListMessage<RequestObject> createRequestParamMessage(String objectName, List<String> sensorNames) {
        ObjectListMessage<RequestObject> retObj = new ObjectListMessage<>();
        retObj.setCommand("REQUESTPARAMLIST");

        retObj.addToObjectList(buildRequest(objectName, "MODE", "TEMPNC", "AVAIL", "VALVE", "HEATING", "MANHT"));

        for (String sensorName : sensorNames) {
            retObj.addToObjectList(buildRequest(sensorName, "SNAME", "SOURCE", "PROBE", "CALIB"));
        }

        retObj.addToObjectList(buildRequest("_C10C", "CLK24A", "DAY", "MIN"));
        retObj.addToObjectList(buildRequest("_C105", "SOURCE"));
        retObj.addToObjectList(buildRequest("_CFEA", "MANOVR"));
        retObj.addToObjectList(buildRequest("_57A7", "SHOMNU"));

        return retObj;
    }

    private static RequestObject buildRequest(String objectName, String... keys) {
        RequestObject requestObject = new RequestObject();
        requestObject.setObjectName(objectName);
        requestObject.getKeys().addAll(Arrays.asList(keys));
        return requestObject;
    }
}
