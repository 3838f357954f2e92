/*
 * Static factories for the messages sent over the web socket interface, each returning a new
 * object and sharing no state. GETPARAMLIST requests wrap a single prebuilt RequestObject, while
 * the configuration-style queries carry only a query name. The schedule request fetches every
 * schedule through a condition and a fixed key list. buildEntityUpdateRequest reads the entity
 * lists from NextGenDB and adds one RequestObject per entity, with a key set chosen by category,
 * then appends objects requested by fixed name.
 */
package com.garvovex.nextgen.service;

import com.garvovex.nextgen.application.model.sockets.ObjectListMessage;
import com.garvovex.nextgen.application.model.sockets.request.RequestObject;
import com.garvovex.nextgen.application.model.sockets.request.RequestQuery;
import com.garvovex.nextgen.application.model.sockets.request.WebSocketRequest;
import com.garvovex.nextgen.application.model.sockets.request.WebSocketRequestWithTimeSince;
import com.garvovex.nextgen.data.NextGenDB;
import com.garvovex.nextgen.data.model.Entity;

import java.util.ArrayList;
import java.util.List;

/*

Builds requests for the Web Socket Interface

 */
public class RequestBuilder {
    public static WebSocketRequest buildRequestSecurity() {
        WebSocketRequest rq = new WebSocketRequest();
        rq.setCommand("GETPARAMLIST");
        // The request carries only the one object that RequestObject.buildRequestSecurity builds;
        // the guest, delay and preference variants below differ only in which factory supplies
        // that object.
        rq.getObjectList().add(RequestObject.buildRequestSecurity());
        return rq;
    }

    public static WebSocketRequest buildRequestGuestsSecurity() {
        WebSocketRequest rq = new WebSocketRequest();
        rq.setCommand("GETPARAMLIST");
        rq.getObjectList().add(RequestObject.buildRequestGuestsSecurity());
        return rq;
    }

    /**
     * objectName is handed to the RequestObject factory unchanged, and no null or empty check is
     * made here.
     */
    public static WebSocketRequest buildRequestDelayDetails(String objectName) {
        WebSocketRequest rq = new WebSocketRequest();
        rq.setCommand("GETPARAMLIST");
        rq.getObjectList().add(RequestObject.buildRequestDelayDetails(objectName));
        return rq;
    }

    public static WebSocketRequest buildRequestSystemPreferences() {
        WebSocketRequest rq = new WebSocketRequest();
        rq.setCommand("GETPARAMLIST");
        rq.getObjectList().add(RequestObject.buildRequestPreferences());
        return rq;
    }

    /**
     * These queries name what to fetch and nothing else: no command, object list or keys are set,
     * unlike the GETPARAMLIST requests above.
     */
    public static RequestQuery buildRequestConfiguration() {
        RequestQuery rq = new RequestQuery();
        rq.setQueryName("GETCONFIGURATION");
        return rq;
    }

    public static RequestQuery buildRequestHardwareDefintion() {
        RequestQuery rq = new RequestQuery();
        rq.setQueryName("GETHARDWAREDEFINITION");
        return rq;
    }

    public static RequestQuery buildRequestActiveStatusMessages() {
        RequestQuery rq = new RequestQuery();
        rq.setQueryName("GETACTIVESTATUSMESSAGES");
        return rq;
    }

    public static RequestQuery createRemotesRequest() {
        RequestQuery rq = new RequestQuery();
        rq.setQueryName("GETREMOTES");
        return rq;
    }

    /**
     * The object name "ALL" is combined with the condition OBJTYP=SCHED, so this request needs no
     * NextGenDB lookup and does not change when schedules are added or removed.
     */
    public static ObjectListMessage createScheduleRequest() {
        ObjectListMessage rq = new ObjectListMessage();
        rq.setCommand("GETPARAMLIST");
        rq.setCondition("OBJTYP=SCHED");
        // The 21 keys are added in insertion order and then copied as a whole into the single
        // RequestObject below.
        List<String> keys = new ArrayList<>();
        keys.add("OBJNAM");
        keys.add("OBJTYP");
        keys.add("CIRCUIT");
        keys.add("SNAME");
        keys.add("DAY");
        keys.add("START");
        keys.add("TIME");
        keys.add("STOP");
        keys.add("TIMOUT");
        keys.add("GROUP");
        keys.add("HEATER");
        keys.add("STATUS");
        keys.add("ACT");
        keys.add("HITMP");
        keys.add("LOTMP");
        keys.add("COOLING");
        keys.add("SMTSRT");
        keys.add("VACFLO");
        keys.add("DNTSTP");
        keys.add("SINGLE");
        keys.add("UPDATE");

        RequestObject ro = new RequestObject();
        ro.setObjectName("ALL");
        ro.getKeys().addAll(keys);
        rq.addToObjectList(ro);
        return rq;
    }

    /**
     * The object list is filled in a fixed order: bodies, features, lights with light groups,
     * heaters, circuits, FRZ circuits, two fixed objects, pumps, pump affects, chemistry, then
     * four more fixed objects. Each entity adds one object, plus six fixed ones, so a database
     * with 1 body, 2 features and all other lists empty adds 1 + 2 + 6 = 9 objects to the
     * notification request.
     */
    public static WebSocketRequestWithTimeSince buildEntityUpdateRequest(NextGenDB db) {
        WebSocketRequestWithTimeSince rq = WebSocketRequestWithTimeSince.buildNotificationRequest();

        // Each body asks for 16 keys, the largest set apart from chemistry.
        for (Entity body : db.getAllBodies()) {
            RequestObject ro = new RequestObject();

            ro.setObjectName(body.getObjectName());
            ro.addKey("TEMP");
            ro.addKey("LSTTMP");
            ro.addKey("HITMP");
            ro.addKey("LOTMP");
            ro.addKey("STATUS");
            ro.addKey("HEATER");
            ro.addKey("MANUAL");
            ro.addKey("PRIM");
            ro.addKey("SEC");
            ro.addKey("ACT1");
            ro.addKey("ACT2");
            ro.addKey("ACT3");
            ro.addKey("ACT4");
            ro.addKey("HTSRC");
            ro.addKey("HTMODE");
            ro.addKey("MODE");

            rq.addToObjectList(ro);
        }

        // Features need only STATUS and MODE.
        for (Entity feature : db.getAllFeatures()) {
            RequestObject ro = new RequestObject();

            ro.setObjectName(feature.getObjectName());
            ro.addKey("STATUS");
            ro.addKey("MODE");

            rq.addToObjectList(ro);
        }

        // Light groups are appended to the list returned by getAllLights, so lights and light
        // groups share one loop and the same seven keys, with groups placed after the lights.
        List<Entity> lights = db.getAllLights();
        lights.addAll(db.getAllLightGroups());

        for (Entity light : lights) {
            RequestObject ro = new RequestObject();

            ro.setObjectName(light.getObjectName());
            ro.addKey("STATUS");
            ro.addKey("MODE");
            ro.addKey("USE");
            ro.addKey("LIMIT");
            ro.addKey("SWIM");
            ro.addKey("SET");
            ro.addKey("SYNC");

            rq.addToObjectList(ro);
        }

        // Heaters come from getAllHeatersWithDetail, and each gets seven keys, including BODY and
        // READY.
        for (Entity heater : db.getAllHeatersWithDetail()) {
            RequestObject ro = new RequestObject();

            ro.setObjectName(heater.getObjectName());
            ro.addKey("STATUS");
            ro.addKey("BODY");
            ro.addKey("SUBTYP");
            ro.addKey("PERMIT");
            ro.addKey("TIMOUT");
            ro.addKey("SHOMNU");
            ro.addKey("READY");

            rq.addToObjectList(ro);
        }

        // Every circuit from getListOfAllCircuits asks for STATUS only.
        for (Entity circuit : db.getListOfAllCircuits()) {
            RequestObject ro = new RequestObject();

            ro.setObjectName(circuit.getObjectName());
            ro.addKey("STATUS");

            rq.addToObjectList(ro);
        }

        // Circuits with subtype "FRZ" each get their own STATUS object. Nothing here removes
        // duplicates, so a circuit that both lists return is requested twice.
        for (Entity circuit : db.getCircuitsBySubType("FRZ")) {
            RequestObject ro = new RequestObject();

            ro.setObjectName(circuit.getObjectName());
            ro.addKey("STATUS");

            rq.addToObjectList(ro);
        }

        // The next two objects are requested by fixed name rather than taken from the database, so
        // they are included even when every entity list is empty.
        RequestObject roY = new RequestObject();
        roY.setObjectName("_A135");
        roY.addKey("OBJTYP");
        roY.addKey("SUBTYP");
        roY.addKey("STATUS");
        roY.addKey("PROBE");
        roY.addKey("CALIB");
        rq.addToObjectList(roY);

        RequestObject roS = new RequestObject();
        roS.setObjectName("_57A7");
        roS.addKey("OBJTYP");
        roS.addKey("BADGE");
        roS.addKey("PARTY");
        roS.addKey("ROYAL");
        roS.addKey("SHOMNU");
        rq.addToObjectList(roS);

        // Each pump asks for eight keys, among them PWR, RPM and GPM.
        for (Entity pump : db.getAllPumps()) {
            RequestObject ro = new RequestObject();

            ro.setObjectName(pump.getObjectName());
            ro.addKey("CIRCUIT");
            ro.addKey("SUBTYP");
            ro.addKey("STATUS");
            ro.addKey("PWR");
            ro.addKey("RPM");
            ro.addKey("GPM");
            ro.addKey("PRIM");
            ro.addKey("PRIOR");

            rq.addToObjectList(ro);
        }

        // Pump affect entries ask for SPEED and SELECT.
        for (Entity pumpaffect : db.getAllPumpsAffect()) {
            RequestObject ro = new RequestObject();

            ro.setObjectName(pumpaffect.getObjectName());
            ro.addKey("SPEED");
            ro.addKey("SELECT");

            rq.addToObjectList(ro);
        }

        // Each chemistry entity asks for 23 keys: 13 setpoint and configuration keys, then 10
        // measured-value and limit keys after the blank line.
        for (Entity chem : db.getAllChemistry()) {
            RequestObject ro = new RequestObject();

            ro.setObjectName(chem.getObjectName());
            ro.addKey("SALT");
            ro.addKey("PRIM");
            ro.addKey("SEC");
            ro.addKey("SUPER");
            ro.addKey("SHARE");
            ro.addKey("BODY");
            ro.addKey("COMUART");
            ro.addKey("TIMOUT");
            ro.addKey("PHSET");
            ro.addKey("ORPSET");
            ro.addKey("PHTNK");
            ro.addKey("ORPTNK");
            ro.addKey("CALC");

            ro.addKey("CYACID");
            ro.addKey("ALK");
            ro.addKey("ORPVAL");
            ro.addKey("PHVAL");
            ro.addKey("SINDEX");
            ro.addKey("PHLO");
            ro.addKey("PHHI");
            ro.addKey("ORPLO");
            ro.addKey("ORPHI");
            ro.addKey("CHLOR");

            rq.addToObjectList(ro);
        }

        // The last four objects are also requested by fixed name, after all the database-driven
        // entries.
        RequestObject roTime = new RequestObject();
        roTime.setObjectName("_C10C");
        roTime.addKey("MIN");
        roTime.addKey("DAY");
        roTime.addKey("CLK24A");
        roTime.addKey("TIMZON");
        roTime.addKey("LOCX");
        roTime.addKey("LOCY");
        roTime.addKey("DLSTIM");
        rq.addToObjectList(roTime);

        RequestObject roAlarm = new RequestObject();
        roAlarm.setObjectName("_C105");
        roAlarm.addKey("OBJTYP");
        roAlarm.addKey("SOURCE");
        rq.addToObjectList(roAlarm);

        RequestObject roVac = new RequestObject();
        roVac.setObjectName("_5451");
        roVac.addKey("VACFLO");
        roVac.addKey("VACTIM");
        roVac.addKey("MANHT");
        roVac.addKey("MODE");
        roVac.addKey("SERVICE");
        roVac.addKey("UPDATE");
        roVac.addKey("IN");
        rq.addToObjectList(roVac);

        RequestObject roHCLHTR = new RequestObject();
        roHCLHTR.setObjectName("_CFEA");
        roHCLHTR.addKey("OBJNAM");
        roHCLHTR.addKey("OBJTYP");
        roHCLHTR.addKey("MANOVR");
        rq.addToObjectList(roHCLHTR);

        // The caller receives the notification request with every object appended, in the order
        // the steps above added them.
        return rq;
    }
}
