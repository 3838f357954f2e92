/*
 * Turns each JSON text message from the websocket into local database changes and bus events.
 * processMessage first reads only the command header, then parses the same string again with the
 * type for that command and hands it to one private handler. History messages are sorted into
 * per-type lists, split per body of water and posted once as a HistoryResponseEvent, which is also
 * kept in a static field. One Gson instance, built in the constructor with the Entity
 * deserializer, and one database are shared by every handler, and processMessage is synchronized,
 * so one instance handles one message at a time.
 */
package com.garvovex.nextgen.application.bridge;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garvovex.nextgen.application.Constants;
import com.garvovex.nextgen.application.bus.BusProvider;
import com.garvovex.nextgen.application.bus.events.DeleteEntityEvent;
import com.garvovex.nextgen.application.bus.events.EntityCreatedEvent;
import com.garvovex.nextgen.application.bus.events.GetNotificationEvent;
import com.garvovex.nextgen.application.bus.events.HistoryResponseEvent;
import com.garvovex.nextgen.application.bus.events.NotifyListEvent;
import com.garvovex.nextgen.application.bus.events.ParamListChangeEvent;
import com.garvovex.nextgen.application.bus.events.ResponseEvent;
import com.garvovex.nextgen.application.gson.EntityDeserializer;
import com.garvovex.nextgen.application.model.BodyOfWater;
import com.garvovex.nextgen.application.model.sockets.CommandMessage;
import com.garvovex.nextgen.application.model.sockets.ObjectListMessage;
import com.garvovex.nextgen.application.model.sockets.ObjectMessage;
import com.garvovex.nextgen.application.model.sockets.QueryResponseMessage;
import com.garvovex.nextgen.application.model.sockets.QueryResponseMessageFlags;
import com.garvovex.nextgen.application.model.sockets.request.WebSocketRequestWithTimeSince;
import com.garvovex.nextgen.data.NextGenDB;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.history.models.ChemFeed;
import com.garvovex.nextgen.presentation.history.models.ChemLevel;
import com.garvovex.nextgen.presentation.history.models.EntityTemp;
import com.garvovex.nextgen.presentation.history.models.EntityUsage;
import com.garvovex.nextgen.presentation.history.models.GraphData;
import com.garvovex.nextgen.presentation.history.models.HistoryData;
import com.garvovex.nextgen.presentation.history.models.HistoryEntry;
import com.garvovex.nextgen.presentation.modelPresentation.ChemistryMapper;
import com.garvovex.nextgen.presentation.modelPresentation.CircuitsMapper;
import com.garvovex.nextgen.presentation.modelPresentation.HeaterMapper;
import com.garvovex.nextgen.presentation.modelPresentation.ScheduleMapper;
import com.garvovex.nextgen.presentation.modelPresentation.SecurityMapper;
import com.garvovex.nextgen.service.RequestBuilder;
import com.garvovex.nextgen.service.actions.WebSocketAction;
import com.garvovex.nextgen.util.MessageQueueItem;
import com.garvovex.nextgen.util.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * Each instance holds its own database and Gson, so the synchronized processMessage serializes
 * messages per instance only; the static historyResponseEvent is shared by all instances.
 */
public class WebSocketMessageProcessor {

    public static int storedBadgeVal;
    /**
     * Read and written by every handler: lookups while building history, saves and updates for
     * object lists, and removals for deleted objects and status messages.
     */
    private final NextGenDB db;
    /**
     * Built once here and reused for every parse, so the Entity adapter below applies to every
     * message type this class reads.
     */
    private final Gson gson;

    public WebSocketMessageProcessor(NextGenDB nextGenDB) {
        db = nextGenDB;
        // this will be what processMessage uses to deserialize the messages being messaged

        GsonBuilder gsonBuilder = new GsonBuilder();
        // With this adapter, every Entity that Gson builds, whether directly or inside the list
        // and query message types, is produced by EntityDeserializer rather than by Gson's default
        // reflection.
        gsonBuilder.registerTypeAdapter(
                Entity.class,
                new EntityDeserializer()
        );
        gson = gsonBuilder.create();
    }

    /**
     * Replaced by each WRITEHISTORYMESSAGE after its event is posted, so it holds the last history
     * result sent on the bus.
     */
    public static HistoryResponseEvent historyResponseEvent;

    /**
     * Any exception thrown while parsing or handling is caught at the end and only logged, so a
     * bad message is dropped without stopping later ones.
     */
    public synchronized void processMessage(final String jsonMessageString, final MessageQueueItem queueItem, final WebSocketAction wsAction) {
        try {
            // Parsed first only for its header fields (command, response, message ID, query name);
            // each branch parses the full string again with its own type.
            CommandMessage command = gson.fromJson(jsonMessageString, Constants.COMMAND_MSG_TYPE);

            // A null command makes the string switch throw a NullPointerException, which lands in
            // the catch below.
            switch (command.getCommand()) {
                case "NOTIFYLIST":
                    // An empty message body makes Gson return null instead of throwing, which the
                    // null check handles.
                    ObjectListMessage<Entity> entities = gson.fromJson(jsonMessageString, Constants.OBJECT_LIST_MSG_TYPE);
                    if (entities == null) {
                        Timber.e(" ††† Could not process the notify message †††");
                        return;
                    }
                    // Goes straight to the list handler without checking the response code, unlike
                    // the default branch.
                    processCommandNotifyList(entities, wsAction);

                    break;
                case "OBJECTCREATED":
                    Timber.d("←←←← processMessage: %s", jsonMessageString);
                    ObjectMessage createdObject = gson.fromJson(jsonMessageString, Constants.OBJECT_MSG_TYPE);
                    if (createdObject == null) {
                        Timber.e(" ††† Could not process %s message †††", "OBJECTCREATED");
                        return;
                    }
                    // The handler takes the first two characters of the name, so an empty name is
                    // rejected here; a one-character name still throws there and is caught below.
                    if (TextUtils.isEmpty(createdObject.getObjectName())) {
                        Timber.e("Object name is empty");
                        return;
                    }
                    processObjectCreatedMessage(createdObject, wsAction);
                    break;
                case "WRITEHISTORYMESSAGE":
                    // Each list element is a map from object name to its history entries.
                    ObjectListMessage<HashMap<String, List<HistoryEntry>>> historyresult = gson.fromJson(jsonMessageString, Constants.HISTORY_OBJECT_LIST_MSG_TYPE);
                    // There is no null check here; a null result throws inside
                    // processHistoryMessage and is logged by the catch.
                    processHistoryMessage(historyresult);
                    break;
                case "WRITEPARAMLIST": {
                    Timber.d("+++++ processMessage : %s", jsonMessageString);
                    // Parsed only to reject an empty list; processWriteParamList parses the string
                    // again as a raw JSON tree.
                    ObjectListMessage<Entity> objList = gson.fromJson(jsonMessageString, Constants.OBJECT_LIST_MSG_TYPE);
                    if (objList == null) {
                        Timber.e(" ††† Could not process the notify message †††");
                        return;
                    }
                }
                // a valid WRITEPARAMLIST falls through to the common response handling
                default: {
                    // The response code arrives as a string, for example "200" becomes 200; a
                    // missing or non-numeric value throws and the message is dropped.
                    int responseValue = Integer.parseInt(command.getResponse());
                    // Only 200 and 201 count as success; any other code is logged and nothing is
                    // stored or posted.
                    if (responseValue == 200 || responseValue == 201) {
                        // SETPARAMLIST posts a ResponseEvent carrying the message ID, then also
                        // falls into the last else below and has its object list saved.
                        if (command.getCommand().equalsIgnoreCase("SETPARAMLIST")) {
                            BusProvider.getUInstance().post(new ResponseEvent(command.getMessageID(), command.getCommand()));
                        }
                        if (command.getCommand().equals("SENDQUERY")) {
                            // The status-flags query has its own response type; every other query
                            // is read as a list of entities.
                            if (command.getQueryName().equals("GETSTATUSMESSAGEFLAGS")) {
                                processMsgFlags(jsonMessageString, queueItem);
                            } else {
                                processSendQuery(jsonMessageString, queueItem, wsAction);
                            }
                        } else if (command.getCommand().equals("WRITEPARAMLIST")) {
                            processWriteParamList(jsonMessageString, queueItem, wsAction);
                            Timber.d("WriteParamList");
                        } else {
                            // Reuses the variable declared in the NOTIFYLIST case, since all cases
                            // share one switch scope; any other successful command is read as an
                            // entity list.
                            entities = gson.fromJson(jsonMessageString, Constants.OBJECT_LIST_MSG_TYPE);

                            if (entities == null) {
                                Timber.e(" ††† Could not process the message, got null! †††");
                            } else {
                                // A parsed message may still carry no objectList, so it is checked
                                // before saving.
                                if (entities.getObjectList() == null) {
                                    Timber.e(" ††† Response object list is null †††");
                                }   else {
                                    processCommandSendParamList(entities, wsAction);
                                }

                            }
                        }
                    } else {
                        Timber.e("† † † Error response † † †");
                    }
                }
            }
        } catch (Exception e) {
            // Only the exception message is logged; the stack trace is not passed to Timber here.
            Timber.e(e.getMessage());
        }
    }

    /**
     * Converts only when the system MODE parameter is ENGLISH, for example "25" becomes the
     * Fahrenheit value from Utilities.convertCtoF; in any other mode the string is returned
     * unchanged.
     */
    private String ConvertCelciusToFahrenheit(String in) {
        if (db.getSystem().getParamString("MODE").equals("ENGLISH")) {
            return String.valueOf(Utilities.convertCtoF(Float.parseFloat(in)));
        }
        return in;
    }

    /**
     * Fills one GraphData per list element by object type, subtype and parameter name, splits each
     * by body of water, then posts all results in one event.
     */
    private void processHistoryMessage(ObjectListMessage<HashMap<String, List<HistoryEntry>>> historyresult) {
        ArrayList<HistoryData> graphDatas = new ArrayList<>();
        GraphData graphData;
        // Each map in the list gets a fresh GraphData, and combineHistoryByBodyOfWater appends
        // that element's HistoryData entries to the running list.
        for (HashMap<String, List<HistoryEntry>> entry : historyresult.getObjectList()) {
            graphData = new GraphData();
            for (Map.Entry<String, List<HistoryEntry>> history : entry.entrySet()) {
                // Map keys are object names; names not found in the database, or entities missing
                // a name or object name, are skipped with all their entries.
                final Entity entity = db.getEntityByObjectName(history.getKey());
                if (entity != null) {
                    if (entity.getName() != null && entity.getObjectName() != null) {
                        for (HistoryEntry he : history.getValue()) {
                            // Types not listed here are ignored; temperature branches overwrite
                            // he.value in place with the converted string before storing it.
                            switch (entity.getObjectType()) {
                                case "BODY":
                                    // Only POOL and SPA subtypes are kept; TEMP goes to the
                                    // temperature list and STATUS to the usage list.
                                    switch (entity.getSubType()) {
                                        case "POOL":
                                            if (he.param.equals("TEMP")) {
                                                he.value = ConvertCelciusToFahrenheit(he.value);
                                                EntityTemp poolTemp = new EntityTemp(he.time, he.value, entity.getObjectName(), entity.getName());
                                                graphData.poolTemp.add(poolTemp);
                                            } else if (he.param.equals("STATUS")) {
                                                EntityUsage poolStatus = new EntityUsage(he.time, he.value, entity.getObjectName(), entity.getName());
                                                graphData.poolUsage.add(poolStatus);
                                            }
                                            break;
                                        case "SPA":
                                            if (he.param.equals("TEMP")) {
                                                he.value = ConvertCelciusToFahrenheit(he.value);
                                                EntityTemp poolTemp = new EntityTemp(he.time, he.value, entity.getObjectName(), entity.getName());
                                                graphData.spaTemp.add(poolTemp);
                                            } else if (he.param.equals("STATUS")) {
                                                EntityUsage poolStatus = new EntityUsage(he.time, he.value, entity.getObjectName(), entity.getName());
                                                graphData.spaUsage.add(poolStatus);
                                            }
                                            break;
                                    }
                                    break;
                                // A SOLAR heater's STATUS entries go to solar usage, and STATUS
                                // entries of any other heater subtype go to heater usage.
                                case "HEATER":
                                    if (entity.getSubType().equals("SOLAR")) {
                                        if (he.param.equals("STATUS")) {
                                            EntityUsage usage = new EntityUsage(he.time, he.value, entity.getObjectName(), entity.getName());
                                            graphData.solarUsage.add(usage);
                                        }
                                    } else {
                                        if (he.param.equals("STATUS")) {
                                            EntityUsage usage = new EntityUsage(he.time, he.value, entity.getObjectName(), entity.getName());
                                            graphData.heaterUsage.add(usage);
                                        }
                                    }
                                    break;
                                // Sensor entries are not filtered by parameter, so every entry of
                                // an AIR or SOLAR sensor is converted and stored as a temperature.
                                case "SENSE":
                                    switch (entity.getSubType()) {
                                        case "AIR": {
                                            he.value = ConvertCelciusToFahrenheit(he.value);
                                            EntityTemp poolTemp = new EntityTemp(he.time, he.value, entity.getObjectName(), entity.getName());
                                            graphData.poolSideTemp.add(poolTemp);
                                            break;
                                        }
                                        case "SOLAR": {
                                            he.value = ConvertCelciusToFahrenheit(he.value);
                                            EntityTemp solarTemp = new EntityTemp(he.time, he.value, entity.getObjectName(), entity.getName());
                                            graphData.solarTemp.add(solarTemp);
                                            break;
                                        }
                                    }
                                    break;
                                case "CIRCUIT":
                                    // Only circuits that Entity.isLight accepts are kept, and only
                                    // their STATUS entries.
                                    if (Entity.isLight(entity)) {
                                        if (he.param.equals("STATUS")) {
                                            EntityUsage lightStatus = new EntityUsage(he.time, he.value, entity.getObjectName(), entity.getName());
                                            graphData.lightUsage.add(lightStatus);
                                        }
                                    }
                                    break;
                                case "CHEM":
                                    // Parameter names are matched in upper case, so "phVal" and
                                    // "PHVAL" both go to the pH level list.
                                    switch (he.param.toUpperCase()) {
                                        case "PHVAL": {
                                            ChemLevel chemLevel = new ChemLevel(he.time, he.value, entity.getObjectName());
                                            graphData.phLevel.add(chemLevel);
                                            break;
                                        }
                                        case "ORPVAL": {
                                            ChemLevel orpLevel = new ChemLevel(he.time, he.value, entity.getObjectName());
                                            graphData.oRPLevel.add(orpLevel);
                                            break;
                                        }
                                        case "PHFED": {
                                            ChemFeed phFeed = new ChemFeed(he.time, he.value, entity.getObjectName());
                                            graphData.phFeed.add(phFeed);
                                            break;
                                        }
                                        case "ORPFED": {
                                            ChemFeed orpFeed = new ChemFeed(he.time, he.value, entity.getObjectName());
                                            graphData.orpFeed.add(orpFeed);
                                            break;
                                        }
                                    }
                                    break;
                            }
                        }
                    }
                }
            }
            // The returned list is the same one passed in, now with this element's per-body
            // entries appended.
            graphDatas = combineHistoryByBodyOfWater(graphDatas, graphData);
        }

        // The false flag is passed for every history message; the event is posted once, after all
        // elements are processed.
        historyResponseEvent = new HistoryResponseEvent(graphDatas, false);
        BusProvider.getUInstance().post(historyResponseEvent);
    }

    /**
     * Builds one HistoryData per distinct body of water, filling its GraphData with the entries
     * that belong to that body or to the body it shares with.
     */
    private ArrayList<HistoryData> combineHistoryByBodyOfWater(ArrayList<HistoryData> historyDatas, GraphData graphData) {

        ArrayList<BodyOfWater> allBodies = new ArrayList<>();

        List<Entity> heaters;
        String intellicem;
        // Bodies that are null or have no heater list are skipped and get no HistoryData.
        for (Entity body : db.getAllBodies()) {
            if (body != null && body.getHeaters() != null) {
                intellicem = null;
                // A copy, so heaters added from the shared body are not written into the body's
                // own list.
                heaters = new ArrayList<>(body.getHeaters());
                // The shared body is looked up by the body's SHARE parameter; when no body
                // matches, the value is null and only this body's own entries are kept.
                Entity b = db.getBody(body.getParamString("SHARE"));
                // The body's own IntelliChem object name wins. Otherwise the shared body's IntelliChem
                // object name is used, and with neither, every ORP and pH feed entry is dropped for this body.
                if (body.getIntelliChem() != null) {
                    intellicem = body.getIntelliChem().getObjectName();
                } else if (b != null) {
                    intellicem = b.getIntelliChem() != null ? b.getIntelliChem().getObjectName() : null;
                }
                // Adding the shared body's heaters lets heater and solar usage of either body pass
                // the contains test below.
                if (b != null) {
                    heaters.addAll(b.getHeaters());
                    heaters.addAll(b.getHeaters());
                }

                BodyOfWater newBodyOfWater = new BodyOfWater(body, b);
                // When an equal body of water is already listed, it is replaced and no second
                // HistoryData is made, so a pair that two bodies share appears once.
                boolean newWaterAdded = _addUniqueBodyOfWater(newBodyOfWater, allBodies);
                if (newWaterAdded) {
                    HistoryData historyData = new HistoryData();
                    historyData.bodyName = newBodyOfWater.getName();

                    historyDatas.add(historyData);
                    GraphData tempGraphData = new GraphData();
                    historyData.graphData = tempGraphData;

                    // These three lists are assigned by reference, not filtered, so every body's
                    // data points at the same air temperature, solar temperature and light usage
                    // lists.
                    tempGraphData.poolSideTemp = graphData.poolSideTemp;
                    tempGraphData.solarTemp = graphData.solarTemp;
                    tempGraphData.lightUsage = graphData.lightUsage;

                    // A temperature or usage entry is kept when its object name matches this body
                    // or, failing that, the shared body.
                    for (EntityTemp entityTemp : graphData.poolTemp) {
                        if (body.getObjectName().equals(entityTemp.objnam)) {
                            tempGraphData.poolTemp.add(entityTemp);
                        } else if (b != null) {
                            if (b.getObjectName().equals(entityTemp.objnam)) {
                                tempGraphData.poolTemp.add(entityTemp);
                            }
                        }
                    }

                    for (EntityUsage entityUsage : graphData.poolUsage) {
                        if (body.getObjectName().equals(entityUsage.objnam)) {
                            tempGraphData.poolUsage.add(entityUsage);
                        } else if (b != null) {
                            if (b.getObjectName().equals(entityUsage.objnam)) {
                                tempGraphData.poolUsage.add(entityUsage);
                            }
                        }
                    }

                    for (EntityTemp entityTemp : graphData.spaTemp) {
                        if (body.getObjectName().equals(entityTemp.objnam)) {
                            tempGraphData.spaTemp.add(entityTemp);
                        } else if (b != null) {
                            if (b.getObjectName().equals(entityTemp.objnam)) {
                                tempGraphData.spaTemp.add(entityTemp);
                            }
                        }
                    }

                    for (EntityUsage entityUsage : graphData.spaUsage) {
                        if (body.getObjectName().equals(entityUsage.objnam)) {
                            tempGraphData.spaUsage.add(entityUsage);
                        } else if (b != null) {
                            if (b.getObjectName().equals(entityUsage.objnam)) {
                                tempGraphData.spaUsage.add(entityUsage);
                            }
                        }
                    }

                    // pH and ORP levels are copied to every body without filtering.
                    for (ChemLevel entityTemp : graphData.oRPLevel) {
                        tempGraphData.oRPLevel.add(entityTemp);
                    }

                    for (ChemLevel entityUsage : graphData.phLevel) {
                        tempGraphData.phLevel.add(entityUsage);
                    }

                    // Feed entries are kept only when the entity looked up by the entry's object
                    // name has the chosen IntelliChem object name; with no name chosen, none are
                    // kept.
                    for (ChemFeed entityTemp : graphData.orpFeed) {
                        Entity e = db.getEntity(entityTemp.objnam);
                        if (intellicem != null && intellicem.equals(e.getObjectName())) {
                            tempGraphData.orpFeed.add(entityTemp);
                        }
                    }

                    for (ChemFeed entityUsage : graphData.phFeed) {
                        Entity e = db.getEntity(entityUsage.objnam);
                        if (intellicem != null && intellicem.equals(e.getObjectName())) {
                            tempGraphData.phFeed.add(entityUsage);
                        }
                    }

                    // Uses Entity equality, so an entry is kept when its heater is among this
                    // body's heaters or the shared body's heaters.
                    for (EntityUsage entityUsage : graphData.solarUsage) {
                        Entity e = db.getEntity(entityUsage.objnam);
                        if (heaters.contains(e)) {
                            tempGraphData.solarUsage.add(entityUsage);
                        }
                    }

                    for (EntityUsage entityUsage : graphData.heaterUsage) {
                        Entity e = db.getEntity(entityUsage.objnam);
                        if (heaters.contains(e)) {
                            tempGraphData.heaterUsage.add(entityUsage);
                        }
                    }
                }
            }
        }
        // Returns the caller's list rather than a new one; callers reassign it, but the same list
        // is changed in place.
        return historyDatas;
    }

    /**
     * Returns true and appends when no equal body of water is listed; otherwise swaps the new one
     * in at the same index and returns false, keeping list order.
     */
    private boolean _addUniqueBodyOfWater(BodyOfWater newBodyOfWater, List<BodyOfWater> bodyOfWaters) {
        int index = bodyOfWaters.indexOf(newBodyOfWater);
        if (index == -1) {
            bodyOfWaters.add(newBodyOfWater);
            return true;
        } else {
            bodyOfWaters.set(index, newBodyOfWater);
        }
        return false;
    }

    /**
     * A query response is handled only when a queue item is supplied; without one it is ignored
     * and nothing is saved or posted.
     */
    private void processSendQuery(final String jsonMessageString, final MessageQueueItem queueItem, final WebSocketAction wsAction) {

        if (queueItem != null) {
            QueryResponseMessage<Entity> queryResponse = gson.fromJson(jsonMessageString, Constants.SEND_QUERY_RESPONSE_MSG_TYPE);
            if (queryResponse == null) {
                Timber.e(" ††† Could not process the query message †††");
            } else {
                // Query results are saved and announced the same way as other successful entity
                // lists.
                processCommandQueryParamList(queryResponse, wsAction);
            }
        }
    }

    /**
     * Applies the deleted, created and changes sections of the first objectList element, in that
     * order, each object being written to the database and posted on the bus one at a time.
     */
    private void processWriteParamList(final String jsonMessageString, final MessageQueueItem queueItem, final WebSocketAction wsAction) {
        JsonParser jParser = new JsonParser();

        JsonObject jObject = jParser.parse(jsonMessageString).getAsJsonObject();

        JsonArray objectList = jObject.getAsJsonArray("objectList");

        // Only the first element is read; an empty objectList throws here and the whole update is
        // dropped by the catch in processMessage.
        JsonObject update = objectList.get(0).getAsJsonObject();

        // An explicit JSON null is skipped by the instanceof test. A missing key gives a plain
        // null, so getAsJsonArray returns null and the null check on the section array skips it.
        if (!(update.get("deleted") instanceof JsonNull)) {
            JsonArray deletedNames = update.getAsJsonArray("deleted");
            if ( deletedNames != null ) {
                for (int index = 0; index < deletedNames.size(); index++) {
                    String objectName = deletedNames.get(index).getAsString();
                    // A bare Entity holding only the object name is passed both to removeEntity
                    // and to the DeleteEntityEvent.
                    Entity entity = new Entity(objectName);
                    db.removeEntity(entity);
                    Timber.d("String = " + objectName);
                    BusProvider.getUInstance().post(new DeleteEntityEvent(entity));

                }
            }
        }

        if (!(update.get("created") instanceof JsonNull)) {
            JsonArray createdObjects = update.getAsJsonArray("created");
            if ( createdObjects != null) {
                for (int index = 0; index < createdObjects.size(); index++) {
                    JsonObject objectJson = createdObjects.get(index).getAsJsonObject();
                    // Created objects go through the registered Entity adapter, and each one is
                    // saved as its own single-item list before its EntityCreatedEvent is posted.
                    Entity entity = gson.fromJson(objectJson, Entity.class);
                    List<Entity> entities = new LinkedList<>();
                    entities.add(entity);
                    db.updateEntities(entities, wsAction);
                    BusProvider.getUInstance().post(new EntityCreatedEvent(entity));
                }
            }
        }

        if (!(update.get("changes") instanceof JsonNull)) {
            JsonArray changedObjects = update.getAsJsonArray("changes");
            if (changedObjects != null) {
                for (int index = 0; index < changedObjects.size(); index++) {
                    JsonObject objectJson = changedObjects.get(index).getAsJsonObject();
                    Entity entity = new Entity();
                    entity = gson.fromJson(objectJson, Entity.class);
                    List<Entity> entities = new LinkedList<>();
                    entities.add(entity);
                    // For circuits, the stored record is removed first, so updateEntities then
                    // writes the incoming object onto an empty slot.
                    if(entity.getObjectType().equals("CIRCUIT")){
                        db.removeEntity(entity);
                    }
                    db.updateEntities(entities, wsAction);
                    // One ParamListChangeEvent is posted per changed object, after the database
                    // update for that object.
                    BusProvider.getUInstance().post(new ParamListChangeEvent(entity));
                    Timber.d("String");
                }
            }
        }
    }

    private void processMsgFlags(final String jsonMessageString, final MessageQueueItem queueItem) {
        // The flags response has its own message type; its object is posted as a
        // GetNotificationEvent and nothing is stored in the database.
        QueryResponseMessageFlags flags = gson.fromJson(jsonMessageString, Constants.GET_QUERY_RESPONSE_MSG_FLAGS);
        if (flags == null) {
            Timber.e(" ††† Could not process the query message †††");
        } else {
            BusProvider.getUInstance().post(new GetNotificationEvent(flags.getObject()));
        }
    }

    /**
     * Delegates to the static builder; it uses none of this instance's state.
     */
    public WebSocketRequestWithTimeSince buildSingletonNotifications() {
        WebSocketRequestWithTimeSince request = WebSocketRequestWithTimeSince.buildNotificationRequest();
        return request;
    }

    /**
     * Saves the query result list, then posts the same list in a NotifyListEvent.
     */
    private void processCommandQueryParamList(QueryResponseMessage<Entity> objectListMessage, final WebSocketAction wsAction) {
        db.saveEntities(objectListMessage.getObjectList());
        BusProvider.getUInstance().post(new NotifyListEvent(objectListMessage.getObjectList()));
    }

    /**
     * Same save-then-post order as the query handler, for successful entity-list responses.
     */
    private void processCommandSendParamList(ObjectListMessage<Entity> objectListMessage, final WebSocketAction wsAction) {
        db.saveEntities(objectListMessage.getObjectList());
        BusProvider.getUInstance().post(new NotifyListEvent(objectListMessage.getObjectList()));
    }

    /**
     * The status check runs before updateEntities, so old status messages are removed before the
     * incoming list is written.
     */
    private void processCommandNotifyList(ObjectListMessage<Entity> objectListMessage, final WebSocketAction wsAction) {
        requestActiveStatusMessages(objectListMessage, wsAction);
        db.updateEntities(objectListMessage.getObjectList(), wsAction);
        BusProvider.getUInstance().post(new NotifyListEvent(objectListMessage.getObjectList()));
    }

    /**
     * When the list holds an entity equal to a bare _57A7 entity, every stored status message is
     * removed and a fresh request for active status messages is sent.
     */
    private void requestActiveStatusMessages(ObjectListMessage<Entity> objectListMessage, final WebSocketAction wsAction) {
        Entity msgStatus = new Entity("_57A7");
        // when a _57A7 message comes in, rebuild all status messages
        if (objectListMessage.getObjectList().contains(msgStatus)) {
            for (Entity e : db.getAllStatusMessages()) {
                db.removeEntity(e);
            }
            wsAction.sendRequest(RequestBuilder.buildRequestActiveStatusMessages());
        }
    }

    /**
     * Picks the entity type from the first two characters of the new object's name and stores a
     * placeholder entity of that type; prefixes not listed are ignored.
     */
    private void processObjectCreatedMessage(ObjectMessage objectCreatedMessage, final WebSocketAction wsAction) {
        Log.i("ObjectCreated", "message: " + objectCreatedMessage.getObjectName());
        // For example, "C01" gives "C0" and is stored as a CIRCUIT, followed by a request for that
        // circuit's parameters.
        switch (objectCreatedMessage.getObjectName().substring(0, 2)) {
            // Pumps are saved and announced, but no parameter request is sent for them.
            case "PM": {
                Entity pump = new Entity(objectCreatedMessage.getObjectName(), "PUMP", "");
                // Saved through the database held by the action rather than this class's db field.
                wsAction.getDB().saveEntities(Collections.singletonList(pump));
                BusProvider.getUInstance().post(new EntityCreatedEvent(pump));
                break;
            }
            case "C0": {
                Entity pump = new Entity(objectCreatedMessage.getObjectName(), "CIRCUIT", "");
                wsAction.getDB().saveEntities(Collections.singletonList(pump));
                wsAction.sendRequest(CircuitsMapper.createRequestParamMessage(objectCreatedMessage.getObjectName()));
                BusProvider.getUInstance().post(new EntityCreatedEvent(pump));
                break;
            }
            case "SC": {
                Entity pump = new Entity(objectCreatedMessage.getObjectName(), "SCHED", "");
                wsAction.getDB().saveEntities(Collections.singletonList(pump));
                wsAction.sendRequest(ScheduleMapper.createRequestParamMessage(objectCreatedMessage.getObjectName()));
                BusProvider.getUInstance().post(new EntityCreatedEvent(pump));
                break;
            }
            // Chemistry objects are saved and their parameters requested, but no
            // EntityCreatedEvent is posted for them.
            case "CH":
                Entity chemistry = new Entity(objectCreatedMessage.getObjectName(), "CHEM", "");
                wsAction.getDB().saveEntities(Collections.singletonList(chemistry));
                wsAction.sendRequest(ChemistryMapper.createRequestParamMessage(objectCreatedMessage.getObjectName()));
                break;
            case "H0": {
                Entity pump = new Entity(objectCreatedMessage.getObjectName(), "HEATER", "");
                wsAction.getDB().saveEntities(Collections.singletonList(pump));
                wsAction.sendRequest(HeaterMapper.createRequestParamMessage(objectCreatedMessage.getObjectName()));
                BusProvider.getUInstance().post(new EntityCreatedEvent(pump));
                break;
            }
            case "U0": {
                // U0 names are stored as PERMIT entities, and their parameters are requested
                // through SecurityMapper.
                Entity permitObject = new Entity(objectCreatedMessage.getObjectName(), "PERMIT", "");
                wsAction.getDB().saveEntities(Collections.singletonList(permitObject));
                wsAction.sendRequest(SecurityMapper.createRequestParamMessage(objectCreatedMessage.getObjectName()));
                BusProvider.getUInstance().post(new EntityCreatedEvent(permitObject));
                break;
            }

        }
    }
}
