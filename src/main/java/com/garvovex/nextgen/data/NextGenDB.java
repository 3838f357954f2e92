package com.garvovex.nextgen.data;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.TableUtils;
import com.garvovex.nextgen.application.data.PreferenceSettings;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.data.model.UserParams;
import com.garvovex.nextgen.service.actions.WebSocketAction;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

/**
 * Handles queries/etc for the NextGenDB database
 *
 */
public class NextGenDB {
    /**
     * All queries run on one Entity table keyed by object name. Writes set a pending flag that the
     * timer turns into an observer notification. Failures are logged, and list queries then return
     * either null or an empty list, as each method's comment states.
     */
    private final DBHelper dbHelper;
    private final DataSetObservable dataSetObservable;
    private Timer notifyTimer;
    private TimerTask notifyTimerTask;
    private Context context;

    private final String[] SingletonObjNames = {
            "_5451",
    };

    /**
     * This holds the last PANID seen by getFirstPanelType. It outlives clearAllTables, which does
     * not reset it.
     */
    private String firstPanelType = "";

    /**
     * Every write path sets this flag instead of notifying directly. The timer task clears it and
     * fires one notification, so a burst of saves within one tick reaches observers as a single
     * onChanged call.
     */
    private boolean notifyChanged = false;

    public NextGenDB(DBHelper dbHelper) {
        this.dbHelper = dbHelper;
        dataSetObservable = new DataSetObservable();
        startNotifyTimer();
    }

    public NextGenDB(Context context) {
        this(new DBHelper(context));
        // context is assigned only after the delegating constructor has already started the timer.
        // An instance built from a DBHelper alone keeps context null, and that null is what
        // updateEntities passes to PreferenceSettings when the _5451 row carries a MODE.
        this.context = context;
    }

    /**
     * registers an observer for changes to the data.
     */
    public void registerObserver(DataSetObserver observer) {
        dataSetObservable.registerObserver(observer);
    }

    /**
     * unregisters an observer for changes to the data.
     */
    public void unregisterObserver(DataSetObserver observer) {
        dataSetObservable.unregisterObserver(observer);
    }

    /**
     * notify observers that the data has been changed.
     */
    public void notifyChanged() {
        // This notifies at once on the calling thread and leaves the pending flag as it is, so a
        // queued timer notification may still follow.
        Timber.d("NextGenDB: notifyChanged");
        dataSetObservable.notifyChanged();
    }

    public void startNotifyTimer() {
        // There is only one timer per instance. It starts in the constructor and again when a
        // connection opens HomeActivity, since leaving a property stops it (stopNotifyTimer).
        if (notifyTimer != null) {
            return;
        }
        notifyTimer = new Timer();
        notifyTimerTask = new TimerTask()
        {
            @Override
            public void run() // notifies observers of pending changes
            {
                if (notifyChanged) {
                    // The flag is cleared before observers are called, so a write that lands while
                    // they run sets it again and is delivered on the next tick.
                    notifyChanged = false;
                    notifyChanged();
                }
            }
        };

        // The first check runs after 3000 ms and then every 2000 ms. Observers hear about a write
        // up to about 2 seconds after it, or up to 3 seconds just after construction. The
        // callbacks run on the Timer's background thread, not on the thread that wrote.
        notifyTimer.schedule(notifyTimerTask, 3000, 2000);
    }

    public void stopNotifyTimer() {
        if (notifyTimer != null) {
            notifyTimerTask.cancel();
            notifyTimer.cancel();
            notifyTimer = null;
        }
    }

    /**
     * This returns the row count from the DAO delete, or -1 on SQLException. Unlike the save and
     * update paths, it is not synchronized.
     */
    public int removeEntity(Entity entity) {
        try {
            return dbHelper.getEntityDao().delete(entity);
        } catch (SQLException e) {
            return -1;
        } finally {
            // This runs in finally, so the pending notification is queued even when the delete
            // throws and -1 is returned.
            notifyChanged = true;
        }
    }

    /**
     * updates a list of entites in the database.
     *
     * @param entities
     */
    public synchronized void saveEntities(List<Entity> entities) {
        // Each entity is merged into the row whose primary key is its object name. Null or blank
        // names are logged and skipped. An empty list, or one where every name is blank, leaves
        // the pending flag untouched.
        try {
            Dao<Entity, String> dao = dbHelper.getEntityDao();
            boolean updated = false;
            for (Entity e : entities) {
                if (e.getObjectName() == null || e.getObjectName().trim().isEmpty()) {
                    Timber.e("Object Name is missing, can't update!");
                    continue;
                }
                if( e.getChildren().size() > 0 ){
                    // Children are saved depth first, before their parent, through this same
                    // method and its rules, including the R rule. The lock is reentrant, so the
                    // recursive call does not block on the synchronized method.
                    this.saveEntities( e.getChildren() );
                }
                // Any object name starting with capital R is stored as type REMOTE, whatever type
                // came in. getAllRemotes and getQtRemote select on that type. The rewrite happens
                // before the lookup, so it also replaces a stored type below.
                if (e.getObjectName().startsWith("R")) {
                    e.setObjectType("REMOTE");
                }

                Entity dbItem = dao.queryForId(e.getObjectName());
                if ( dbItem != null) {
                    // Only non-empty incoming values overwrite the stored row. A partial update
                    // with a blank name or type keeps the stored ones.
                    if (!TextUtils.isEmpty(e.getObjectType())) {
                        dbItem.setObjectType(e.getObjectType());
                    }
                    if (!TextUtils.isEmpty(e.getName())) {
                        dbItem.setName(e.getName());
                    }
                    // A non-null incoming children map replaces the stored map completely. A null
                    // map leaves the stored children as they are.
                    if ( e.getChildrenMap() != null ){
                        dbItem.getChildrenMap().clear();
                        dbItem.addChildren( e.getChildrenMap() );
                    }

                    // Incoming params are applied to the stored row with addParams. The incoming
                    // entity is not written in place of the row, so fields not copied above stay
                    // as loaded.
                    dbItem.addParams(e.getParams());

                    dao.createOrUpdate(dbItem);
                } else {
                    // When there is no stored row, the incoming entity is written as it is,
                    // including its children map.
                    dao.createOrUpdate(e);
                }
                updated = true;
            }

            //notify only if we updated the DB
            if (updated) {
                Timber.d("NextGenDB SaveEntities calling notifyChanged");
                notifyChanged = true;
            }
        } catch (SQLException e) {
            Timber.e(e, "Failed to save the entities!");
        }
    }

    /**
     * updates a list of entites in the database.
     *
     * @param entities
     */
    public synchronized void updateEntities(List<Entity> entities, WebSocketAction action) {
        // This is lighter than saveEntities. It does not recurse into children, apply the R-prefix
        // REMOTE rule, or touch the type or children of an existing row. Only the name and params
        // are applied to a stored row.
        try {
            Dao<Entity, String> dao = dbHelper.getEntityDao();
            boolean updateDB = false;
            for (Entity e : entities) {
                Timber.d(e.toString());
                if (e.getObjectName() == null || e.getObjectName().trim().isEmpty()) {
                    Timber.e("Object Name is missing, can't update!");
                    continue;
                }

                Entity dbItem = dao.queryForId(e.getObjectName());
                if (dbItem != null) {
                    // TextUtils.equals accepts a null stored name. A stored null is replaced by
                    // any non-empty incoming name, and an empty incoming name never clears the
                    // stored one.
                    if (!TextUtils.isEmpty(e.getName()) && !(TextUtils.equals(dbItem.getName(), e.getName()))) {
                        dbItem.setName(e.getName());
                    }
                    dbItem.addParams(e.getParams());
                } else {
                    dbItem = e;
                }
                // The row is written even when nothing changed. Every named entity in the list
                // therefore counts as an update and queues a notification.
                dao.createOrUpdate(dbItem);

                // The _5451 row's MODE param is copied into the unit-of-measurement preference
                // after the row itself is written. An empty MODE leaves the preference as it was.
                if (e.getObjectName().equals("_5451")) {
                    String mode = e.getParamString("MODE");
                    if (!mode.isEmpty()) {
                        PreferenceSettings pref = PreferenceSettings.getInstance(context);
                        pref.setUnitOfMeasurement(mode);
                    }
                }
                updateDB = true;
            }

            //only notify if we updated the DB
            if (updateDB) {
                Timber.d("NextGenDB updateEntities calling notifyChanged");
                notifyChanged = true;
            }
        } catch (SQLException e) {
            Timber.e(e, "Failed to update the entities!");
        }
    }

    /**
     * fetches all the entities in the database.
     *
     * @return list of all the entities or null on failure.
     */
    public synchronized List<Entity> getAllEntities() {
        try {
            Dao<Entity, String> dao = dbHelper.getEntityDao();
            // get all the entities
            return dao.queryForAll();
        } catch (SQLException e) {
            Timber.e(e, "Failed to get all the entities!");
            return null;
        }
    }

    public synchronized List<UserParams> getAllUsers() {
        try {
            Dao<UserParams, String> dao = dbHelper.getPropertyUsersDao();
            // get all the users
            return dao.queryForAll();
        } catch (SQLException e) {
            Timber.e(e, "Failed to get all the users!");
            return null;
        }
    }


    /**
     * fetches the entity in the database for the object name.
     *
     * @return entity or null if does not exist
     */
    public synchronized Entity getEntity(String objectName) {
        try {
            Dao<Entity, String> dao = dbHelper.getEntityDao();
            return dao.queryForId(objectName);

        } catch (SQLException e) {
            Timber.e(e, "Failed to get the entity!");
            return null;
        }
    }

    public synchronized Entity getEntityByObjectNameIgnoreCase(String objectName) {
        try {
            // This is a linear scan over every row, not a key lookup. The catch of Exception also
            // covers getAllEntities returning null: the for-each then throws, and the method logs
            // and returns null.
            for (Entity entity : getAllEntities()) {
                if (entity.getObjectName().equalsIgnoreCase(objectName) == true)
                    return entity;
            }
        } catch (Exception e) {
            Timber.e(e, "Failed to get the entity!");
        }
        return null;
    }

    /**
     * This is the same scan as getEntityByObjectNameIgnoreCase, with an exact, case-sensitive
     * match. getEntity finds the same row through a primary key lookup.
     */
    public synchronized Entity getEntityByObjectName(String objectName) {
        try {

            for (Entity entity : getAllEntities()) {
                if (entity.getObjectName().equals(objectName) == true)
                    return entity;
            }
        } catch (Exception e) {
            Timber.e(e, "Failed to get the entity!");
        }

        return null;
    }

    public synchronized Entity getSensorAir() {
        try {
            Dao<Entity, String> dao = dbHelper.getEntityDao();
            QueryBuilder<Entity, String> query = dao.queryBuilder();
            query.where().eq("object_name", "_A135");
            return query.queryForFirst();

        } catch (SQLException e) {
            Timber.e(e, "Failed to get all the air sensor!");
            return null;
        }
    }

    public synchronized List<Entity> getAllSensors() {
        try {
            Dao<Entity, String> dao = dbHelper.getEntityDao();
            QueryBuilder<Entity, String> query = dao.queryBuilder();
            query.where().eq("object_type", "SENSE");
            return query.query();

        } catch (SQLException e) {
            Timber.e(e, "Failed to get all sensors");
            return null;
        }
    }

    public synchronized List<Entity> getTemperatureSensorsForCalibration() {
        try {
            Dao<Entity, String> dao = dbHelper.getEntityDao();
            QueryBuilder<Entity, String> query = dao.queryBuilder();
            // This returns all SENSE rows except _A135, which is the row getSensorAir returns.
            query.where().eq("object_type", "SENSE").and().ne("object_name", "_A135");
            return query.query();

        } catch (SQLException e) {
            Timber.e(e, "Failed to get all sensors");
            return null;
        }
    }


    /**
     * fetches all the bodies in the database.
     *
     * @return list of all the bodies or null on failure.
     */
    public synchronized List<Entity> getAllBodies() {
        try {
            Dao<Entity, String> dao = dbHelper.getEntityDao();
            QueryBuilder<Entity, String> query = dao.queryBuilder();
            query.where().eq("object_type", "BODY");
            List<Entity> bodies = query.query();

            return sortByListOrder(bodies);
        } catch (SQLException e) {
            Timber.e(e, "Failed to get all the bodies!");
            return null;
        }
    }

    /**
     * This is an in-place bubble sort on LISTORD, ascending. A missing LISTORD counts as 0, so
     * such entries move ahead of positive ones. Only strictly greater values swap, so equal
     * LISTORDs keep query order. Example: LISTORD 3, absent, 1 sorts to absent, 1, 3. The caller's
     * list is reordered and returned, not copied.
     */
    private List<Entity> sortByListOrder(List<Entity> list){
        // Any exception stops the sort, and the list is returned as far as it got. A null list
        // throws on size(), is caught, and comes back as null.
        try {
            //Sort by LISTORD
            int lenght = list.size();
            for (int i = 0; i < lenght; i++) {
                for (int j = 1; j < (lenght - i); j++) {
                    if (list.get(j-1).getParamInt("LISTORD", 0) > list.get(j).getParamInt("LISTORD", 0)) {
                        //swap elements
                        Entity temp = list.get(j-1);
                        list.set((j-1), list.get(j));
                        list.set(j, temp);
                    }

                }
            }
        } catch(Exception e){
        }
        return list;
    }

    /**
     * fetches all the pools in the database.
     *
     * @return list of all the pools or null on failure.
     */
    public synchronized List<Entity> getAllPools() {
        try {
            Dao<Entity, String> dao = dbHelper.getEntityDao();
            QueryBuilder<Entity, String> query = dao.queryBuilder();
            query.where().eq("object_type", "BODY").and().eq("sub_type", "POOL");
            List<Entity> bodies = query.query();
            return sortByListOrder(bodies);
        } catch (SQLException e) {
            Timber.e(e, "Failed to get all the pools!");
            return null;
        }
    }

    /**
     * fetches all the tokens in the database.
     *
     * @return list of all the tokens or null on failure.
     */
    public synchronized List<Entity> getAllTokens() {
        try {
            Dao<Entity, String> dao = dbHelper.getEntityDao();
            QueryBuilder<Entity, String> query = dao.queryBuilder();
            query.where().eq("object_type", "PERMIT").and().ne("object_name", "UFFFD").and().ne("object_name", "UFFFF");
            return query.query();

        } catch (SQLException e) {
            Timber.e(e, "Failed to get all the tokens!");
            return null;
        }
    }

    /**
     * fetches the user token in the database.
     *
     * @return the first matching token or null.
     */
    public synchronized Entity getUserTokens() {
        try {
            Dao<Entity, String> dao = dbHelper.getEntityDao();
            QueryBuilder<Entity, String> query = dao.queryBuilder();
            Where<Entity, String> where = query.where();
            where.and(where.eq("object_type", "PERMIT"),
                    where.or(where.eq("object_name", "UFFFE"), where.like("object_name", "U0%")));
            return query.queryForFirst();

        } catch (SQLException e) {
            Timber.e(e, "Failed to get all the tokens!");
            return null;
        }
    }

    /**
     * fetches all the status messages in the database.
     *
     * @return list of all the status messages or null on failure.
     */
    public synchronized List<Entity> getAllStatusMessages() {
        try {
            Dao<Entity, String> dao = dbHelper.getEntityDao();
            QueryBuilder<Entity, String> query = dao.queryBuilder();
            query.where().eq("object_type", "STATUS");
            return query.query();

        } catch (SQLException e) {
            Timber.e(e, "Failed to get all the getAllStatusMessages!");
            return null;
        }
    }

    /**
     * fetches all the remotes in the database.
     *
     * @return list of all the remotes or empty list.
     */
    public synchronized List<Entity> getAllRemotes() {
        try {
            Dao<Entity, String> dao = dbHelper.getEntityDao();
            QueryBuilder<Entity, String> query = dao.queryBuilder();
            query.where().eq("object_type", "REMOTE");
            return query.query();

        } catch (SQLException e) {
            Timber.e(e, "Failed to get all the remotes!");
            return new ArrayList<>(0);
        }
    }

    /**
     * fetches the qt remote in the database.
     *
     * @return the qt remote or null in none exists.
     */
    public synchronized Entity getQtRemote() {
        try {
            Dao<Entity, String> dao = dbHelper.getEntityDao();
            QueryBuilder<Entity, String> query = dao.queryBuilder();
            query.where().eq("object_type", "REMOTE").and().eq("sub_type", "QT");
            return query.queryForFirst();

        } catch (SQLException e) {
            Timber.e(e, "Failed to get all the remotes!");
            return null;
        }
    }

    /**
     * fetches the body for the object name.
     *
     * @return body or null if does not exist.
     */
    public synchronized Entity getBody(String objectName) {
        try {
            Dao<Entity, String> dao = dbHelper.getEntityDao();
            QueryBuilder<Entity, String> query = dao.queryBuilder();
            query.where().eq("object_type", "BODY").and().eq("object_name", objectName);
            return query.queryForFirst();

        } catch (SQLException e) {
            Timber.e(e, "Failed to get all the body(%s)!", objectName);
            return null;
        }
    }
    
    /**
     * collects the entities related to the Body (its heaters) to include in displays.
     *
     * @param body
     *
     * @return              List of Entities that are related to the Body. If the Entity passed is not a Body, or if it
     *                      has no heaters, then there will be an empty List.
     */
    public synchronized List<Entity> getRelatedBodyData(Entity body) {

        List<Entity> relatedEntityList = new LinkedList<Entity>();

        // A null body, or one whose type is not BODY, gives an empty, modifiable list, never null.
        if (body == null || !"BODY".equals(body.getObjectType())) {
            Timber.e("Requesting to get related Body data, but this Entity is not a Body!");
            return relatedEntityList;
        }
        List<Entity> heaters = body.getHeaters();
        if (heaters != null) {
            relatedEntityList.addAll(heaters);
        }
        return relatedEntityList;

    }

    /**
     * fetches all the features in the database.
     *
     * @return list of features or empty list.
     */
    public synchronized List<Entity> getAllFeatures() {
        try {
            Dao<Entity, String> dao = dbHelper.getEntityDao();
            QueryBuilder<Entity, String> query = dao.queryBuilder();


            query.where()
                    .eq("object_type", "CIRCUIT").and()
                    .like("shomnu", "%f%").and()
                    .like("shomnu", "%w%");
            return query.query();

        } catch (SQLException e) {
            Timber.e(e, "Failed to get all the features!");
            return new ArrayList<>(0);
        }
    }

    /**
     * fetches all the features in the database to display on the HomeFragment.
     *
     * @return list of features or empty list.
     */
    public synchronized List<Entity> getAllFeaturesHome() {
        try {
            Dao<Entity, String> dao = dbHelper.getEntityDao();
            QueryBuilder<Entity, String> query = dao.queryBuilder();

            query.where()
                    .eq("object_type", "CIRCUIT").and()
                    .ne("sub_type", "CIRCGRP").and()
                    .ne("sub_type", "POOL").and()
                    .ne("sub_type", "LITSHO").and()
                    .ne("sub_type", "ALL").and()
                    .ne("sub_type", "FRZ").and()
                    .like("shomnu", "%f%").and()
                    .like("shomnu", "%w%");
            return query.query();

        } catch (SQLException e) {
            Timber.e(e, "Failed to get all the features!");
            return new ArrayList<>(0);
        }
    }


    /**
     * fetches all the features that are ON.
     * Used by QT
     * to display on the HomeFragment.
     *
     * @return list of features that are on.
     */
    public synchronized List<Entity> getFeaturesOn() {
        List<Entity> featuresList = getAllFeaturesHome();
        List<Entity> onList = new ArrayList<>();

        // getAllFeaturesHome returns an empty list on failure, so this loop is never handed null.
        for (Entity e : featuresList) {
            if ((e.getParam("STATUS") != null) && e.getParam("STATUS").equals("ON")) {
                onList.add(e);
            }
        }
        return onList;
    }


    /**
     * fetches all the circuit groups that are ON.
     *
     * @return list of circuit groups that are on.
     */
    public synchronized List<Entity> getCircuitGroupsOn() {
        List<Entity> circuitsList = getListOfAllCircuits();
        List<Entity> onList = new ArrayList<>();

        for (Entity e : circuitsList) {
            if (e.getSubType().equals("CIRCGRP") &&
                    (e.getParam("STATUS") != null) && e.getParam("STATUS").equals("ON")) {
                onList.add(e);
            }
        }

        return onList;
    }


    /**
     * fetches all the circuits in the database
     *
     * @return list of circuits or empty list.
     */
    public synchronized List<Entity> listAllCircuits() {
        try {
            Dao<Entity, String> dao = dbHelper.getEntityDao();
            QueryBuilder<Entity, String> query = dao.queryBuilder();
            query.where().eq("object_type", "CIRCUIT");
            return query.query();

        } catch (SQLException e) {
            Timber.e(e, "Failed to get all the features!");
            return new ArrayList<>(0);
        }
    }

    /**
     * fetches all the pumps in the database.
     *
     * @return list of all the pumps or empty list.
     */
    public synchronized List<Entity> getAllPumps() {
        try {
            Dao<Entity, String> dao = dbHelper.getEntityDao();
            QueryBuilder<Entity, String> query = dao.queryBuilder();
            query.where().eq("object_type", "PUMP");
            List<Entity> pumps = query.query();
            return sortByListOrder(pumps);
        } catch (SQLException e) {
            Timber.e(e, "Failed to get all the pumps!");
            return new ArrayList<>(0);
        }
    }

    /**
     * fetches all the pumps affects in the database.
     *
     * @return list of all the pump affects or empty list.
     */
    public synchronized List<Entity> getAllPumpsAffect() {
        try {
            Dao<Entity, String> dao = dbHelper.getEntityDao();
            QueryBuilder<Entity, String> query = dao.queryBuilder();
            query.where().eq("object_type", "PMPCIRC");
            return query.query();

        } catch (SQLException e) {
            Timber.e(e, "Failed to get all the pumps!");
            return new ArrayList<>(0);
        }
    }
    /**
     * fetches the circuits affected by the given pump.
     *
     * @return list of the affected circuits or empty list.
     */
    public synchronized List<Entity> getAllPumpAffects(Entity pumpEntity) {

        List<Entity> circuits = new ArrayList<>();

        // PMPCIRC rows link a pump, in their PARENT param, to a circuit, in their CIRCUIT param.
        // Each match triggers a full-table scan in getEntityByObjectName, so cost grows with the
        // number of affects times the number of rows. pumpEntity must not be null. A missing
        // circuit row is skipped, and repeated circuits are not removed.
        for (Entity entity : getAllPumpsAffect()) {
            //match affects whose parent is this pump
            if (entity.getParamString("PARENT", "").equals(pumpEntity.getObjectName())) {
                Entity circuit = getEntityByObjectName(entity.getParamString("CIRCUIT", ""));
                if (circuit != null) {
                    circuits.add(circuit);
                }
            }
        }
        return circuits;
    }

    /**
     * fetches valves
     *
     * @return list of all the Valves or empty list.
     */
    public synchronized List<Entity> getAllValves() {
        try {
            Dao<Entity, String> dao = dbHelper.getEntityDao();
            QueryBuilder<Entity, String> query = dao.queryBuilder();
            query.where().eq("object_type", "VALVE");
            return query.query();

        } catch (SQLException e) {
            Timber.e(e, "Failed to get all the valves!");
            return new ArrayList<>(0);
        }
    }


    /**
     * fetches all the lights in the database.
     *
     * @return list of all the lights or null.
     */
    public synchronized List<Entity> getAllLights() {
        try {
            Dao<Entity, String> dao = dbHelper.getEntityDao();
            QueryBuilder<Entity, String> query = dao.queryBuilder();

            query.where()
                    .eq("object_type", "CIRCUIT").and()
                    .ne("sub_type", "CIRCGRP").and()
                    .ne("sub_type", "LITSHO").and()
                    .like("shomnu", "%l%");
            List<Entity> lights = query.query();
            return sortByListOrder(lights);
        } catch (SQLException e) {
            Timber.e(e, "Failed to get all the lights!");
            return null;
        }
    }


    /**
     * fetches all the lights that are ON.
     * Used by QT
     * to display on the HomeFragment.
     *
     * @return list of lights that are on.
     */
    public synchronized List<Entity> getLightsOn() {
        List<Entity> lightsList = getAllLights();
        List<Entity> onList = new ArrayList<>();

        for (Entity e : lightsList) {
            if ((e.getParam("STATUS") != null) && e.getParam("STATUS").equals("ON")) {
                onList.add(e);
            }
        }
        return onList;
    }

    /**
     * fetches all the light groups in the database.
     *
     * @return list of all the lights groups or null.
     */
    public synchronized List<Entity> getAllLightGroups() {
        try {
            Dao<Entity, String> dao = dbHelper.getEntityDao();
            QueryBuilder<Entity, String> query = dao.queryBuilder();
            query.where()
                    .eq("object_type", "CIRCUIT")
                    .and().eq("sub_type", "CIRCGRP")
                    .or().eq("sub_type", "LITSHO")
                    .and().ne("object_name", "_A110")
                    .and().ne("object_name", "_A111")
                    .and().like("shomnu", "%l%");
            return query.query();

        } catch (SQLException e) {
            Timber.e(e, "Failed to get all the lights!");
            return null;
        }
    }

    /**
     * fetches all the light groups that are ON.
     * Used by QT
     * to display on the HomeFragment.
     *
     * @return list of light groups that are on.
     */
    public synchronized List<Entity> getLightGroupsOn() {
        List<Entity> lightGroupsList = getAllLightGroups();
        List<Entity> onList = new ArrayList<>();

        for (Entity e : lightGroupsList) {
            if ((e.getParam("STATUS") != null) && e.getParam("STATUS").equals("ON")) {
                onList.add(e);
            }
        }

        return onList;
    }

    /**
     * fetches all the heaters that are children of the bodies.
     *
     * @return list of all the heaters or empty list.
     */
    public synchronized List<Entity> getAllHeaters() {

        List<Entity> heatersList = new ArrayList<>();

        // A heater found under several bodies is listed once, in the position of the first body
        // that has it. Bodies arrive LISTORD-sorted from getAllBodies. Duplicate detection relies
        // on Entity.equals.
        for (Entity body : getAllBodies()) {
            for (Entity child : body.getChildren()) {
                if ("HEATER".equals(child.getObjectType()) && !heatersList.contains(child)) {
                    heatersList.add(child);
                }
            }
        }

        return heatersList;
    }

    /**
     * fetches all the heaters in the database.
     *
     * @return list of all the heaters or null on failure.
     */
    public synchronized List<Entity> getAllHeatersWithDetail() {
        try {
            Dao<Entity, String> dao = dbHelper.getEntityDao();
            QueryBuilder<Entity, String> query = dao.queryBuilder();
            query.where().eq("object_type", "HEATER");
            return query.query();

        } catch (SQLException e) {
            Timber.e(e, "Failed to get all heaters!");
            return null;
        }
    }


    /**
     * fetches all the heaters whose sub type is not HEATER.
     *
     * @return list of the matching heaters or null on failure.
     */
    public synchronized List<Entity> getAllHeatersNoGroupNoPref() {
        try {
            Dao<Entity, String> dao = dbHelper.getEntityDao();
            QueryBuilder<Entity, String> query = dao.queryBuilder();
            query.where().eq("object_type", "HEATER").and().ne("sub_type", "HEATER");
            return query.query();

        } catch (SQLException e) {
            Timber.e(e, "Failed to get all heaters!");
            return null;
        }
    }

    /**
     * fetches all the chemistry that are children of the bodies.
     *
     * @return list of all the chemistry or empty list.
     */
    public synchronized List<Entity> getAllChemistry() {

        List<Entity> chemList = new ArrayList<>();

        // This uses the same de-duplication and ordering as getAllHeaters, applied to CHEM
        // children.
        for (Entity body : getAllBodies()) {
            for (Entity child : body.getChildren()) {
                if ("CHEM".equals(child.getObjectType()) && !chemList.contains(child)) {
                    chemList.add(child);
                }
            }
        }

        return chemList;
    }

    /**
     * fetches all the chemistry in the database.
     *
     * @return list of all the chemistry or null on failure.
     */
    public synchronized List<Entity> getAllChemistryWithDetails() {
        try {
            Dao<Entity, String> dao = dbHelper.getEntityDao();
            QueryBuilder<Entity, String> query = dao.queryBuilder();
            query.where().eq("object_type", "CHEM");
            return query.query();

        } catch (SQLException e) {
            Timber.e(e, "Failed to get all chemistry!");
            return null;
        }
    }


    /**
     * fetches the ichlor chem for body
     *
     * @return the chem
     */
    public synchronized Entity getChemistryChlorByBody(String objectName) {
        List<Entity> list = getAllChemistryIChlor();
        for (Entity entity : list) {
            // contains is a substring test. The first ICHLOR whose BODY text includes objectName
            // anywhere wins, including when objectName is only part of a longer value. The result
            // is null when nothing matches, and the list from getAllChemistryIChlor must not be
            // null.
            if (entity.getParamString("BODY").contains(objectName)) {
                return entity;
            }
        }
        return null;
    }

    /**
     * fetches all the ichlor chem in the database.
     *
     * @return list of ichlor chem or null on failure.
     */
    public synchronized List<Entity> getAllChemistryIChlor() {
        try {
            Dao<Entity, String> dao = dbHelper.getEntityDao();
            QueryBuilder<Entity, String> query = dao.queryBuilder();
            query.where().eq("object_type", "CHEM").and().eq("sub_type", "ICHLOR");
            return query.query();

        } catch (SQLException e) {
            Timber.e(e, "Failed to get all chemistry!");
            return null;
        }
    }

    /**
     * fetches the ichem chem for body
     *
     * @return the chem
     */
    public synchronized Entity getChemistryChemByBody(String objectName) {
        List<Entity> list = getAllChemistryIChem();
        for (Entity entity : list) {
            // This uses the same substring rule as getChemistryChlorByBody, over ICHEM rows: the
            // first match wins, and the result is null when there is none.
            if (entity.getParamString("BODY").contains(objectName)) {
                return entity;
            }
        }
        return null;
    }

    /**
     * fetches all the ichem chem in the database.
     *
     * @return list of ichem chem or null on failure.
     */
    public synchronized List<Entity> getAllChemistryIChem() {
        try {
            Dao<Entity, String> dao = dbHelper.getEntityDao();
            QueryBuilder<Entity, String> query = dao.queryBuilder();
            query.where().eq("object_type", "CHEM").and().eq("sub_type", "ICHEM");
            return query.query();

        } catch (SQLException e) {
            Timber.e(e, "Failed to get all chemistry!");
            return null;
        }
    }

    /**
     * fetches systems
     *
     * @return list of system
     */
    public synchronized List<Entity> getAllSystem() {
        try {
            Dao<Entity, String> dao = dbHelper.getEntityDao();
            QueryBuilder<Entity, String> query = dao.queryBuilder();
            query.where().eq("object_type", "SYSTEM");
            return query.query();

        } catch (SQLException e) {
            Timber.e(e, "Failed to get all chemistry!");
            return null;
        }
    }

    /**
     * fetches system
     *
     * @return first system
     */
    public synchronized Entity getSystem() {
        try {
            Dao<Entity, String> dao = dbHelper.getEntityDao();
            QueryBuilder<Entity, String> query = dao.queryBuilder();
            query.where().eq("object_type", "SYSTEM");
            return query.queryForFirst();

        } catch (SQLException e) {
            Timber.e(e, "Failed to get all chemistry!");
            return null;
        }
    }

    /**
     * fetches all panels
     *
     * @return panels
     */
    public synchronized List<Entity> getAllPanels() {
        try {
            Dao<Entity, String> dao = dbHelper.getEntityDao();
            QueryBuilder<Entity, String> query = dao.queryBuilder();
            query.where().eq("object_type", "PANEL");
            return query.query();

        } catch (SQLException e) {
            Timber.e(e, "Failed to get all panels!");
            return null;
        }
    }

    /**
     * fetches first panel
     *
     * @return first panel
     */
    public synchronized Entity getFirstPanel() {
        try {
            Dao<Entity, String> dao = dbHelper.getEntityDao();
            QueryBuilder<Entity, String> query = dao.queryBuilder();
            query.where().eq("object_type", "PANEL");
            return query.queryForFirst();

        } catch (SQLException e) {
            Timber.e(e, "Failed to get panel!");
            return null;
        }
    }

    /**
     * fetches first panel type
     *
     * @return first panel type
     */
    public synchronized String getFirstPanelType() {
        // The PANID of the first panel row is cached every time one is found. A panel without
        // PANID returns "" at once and caches "". With no panel row, as after clearAllTables, the
        // last cached value is returned. If that value is empty, the result is "SHARE".
        Entity panel = getFirstPanel();
        if (panel != null) {
            firstPanelType = panel.getParamString("PANID", "");
            return firstPanelType;
        } else if (firstPanelType != null && firstPanelType.length() != 0) {
            return firstPanelType;
        } else {
            return "SHARE";
        }
    }

    /**
     * checks the sysad for the TEMPNC field
     *
     * @return true if TEMPNC is ON
     */
    public synchronized Boolean isLastKnownTempEnabled() {
        Entity sysad = getEntity("_5451");
        // A missing _5451 row reads as false. Only the exact value ON counts as enabled.
        if (sysad != null) {
            return sysad.getParamString("TEMPNC").equals("ON");
        } else {
            return false;
        }
    }

    /**
     * returns the heaters whose BODY and SHARE params both equal the argument String.
     * @param bodyObjectName
     * @return
     */
    public synchronized List<Entity> getBodyHeaterModes(String bodyObjectName) {
        List<Entity> heaterList = getAllHeaters();
        if (heaterList != null) {
            // The loop walks backwards so that removing index i never shifts an element still
            // waiting to be checked.
            for (int i = heaterList.size() - 1; i >= 0; i--) {
                Entity heater = heaterList.get(i);
                // A heater is kept only when both its BODY and its SHARE param equal
                // bodyObjectName. bodyObjectName must not be null.
                if (bodyObjectName.equals(heater.getParam("BODY")) && bodyObjectName.equals(heater.getParam("SHARE"))) {
                    //ok
                } else {
                    heaterList.remove(i);
                }
            }
        }
        return heaterList;
    }


    /**
     * fetches all the circuits of the given sub type in the database.
     *
     * @return list of the circuits or null on failure.
     */
    public synchronized List<Entity> getCircuitsBySubType(String subtype) {
        try {
            Dao<Entity, String> dao = dbHelper.getEntityDao();
            QueryBuilder<Entity, String> query = dao.queryBuilder();
            query.where()
                    .eq("object_type", "CIRCUIT")
                    .and().eq("sub_type", subtype);

            return query.query();

        } catch (SQLException e) {
            Timber.e(e, "Failed to get all the lights!");
            return null;
        }
    }



    /**
     * fetches the circuits in the database that can be assigned to pumps and valves.
     *
     * @return list of the circuits or null on failure.
     */
    public synchronized List<Entity> getAllCircuitsForPumpsValves() {
        try {
            Dao<Entity, String> dao = dbHelper.getEntityDao();
            QueryBuilder<Entity, String> query = dao.queryBuilder();

            query.where()
                    .eq("object_type", "CIRCUIT")
                    .and().notIn("sub_type", "LITSHO", "ALL");

            List<Entity> circuits = query.query();
            List<Entity> sortedCircuits = new ArrayList<>();
            for (Entity entity : circuits) {
                String name = entity.getObjectName();
                String subType = entity.getSubType();
                // X-named circuits are kept only if listed below, and startsWith is
                // case-sensitive. All other circuits returned by the query pass through in query
                // order.
                if (name.startsWith("X")) {
                    // only these X circuits are kept
                    switch (name) {
                        case "X0034":
                        case "X0035":
                        case "X0036":
                        case "X0044":
                        case "X0045":
                        case "X0046":
                        case "X0047":
                        case "X0051":
                        case "X0052":
                            sortedCircuits.add(entity);
                            break;
                    }
                } else if (subType.equals("LITSHO") || subType.equals("CIRCGRP")) {
                    sortedCircuits.add(entity);
                } else {
                    if (!subType.equals("ALL")) {
                        sortedCircuits.add(entity);
                    }
                }
            }
            return sortedCircuits;

        } catch (SQLException e) {
            Timber.e(e, "Failed to get all the circuits!");
            return null;
        }
    }

    /**
     * fetches all the circuits in the database.
     *
     * @return list of all the circuits or null on failure.
     */
    public synchronized List<Entity> getListOfAllCircuits() {
        try {
            Dao<Entity, String> dao = dbHelper.getEntityDao();
            QueryBuilder<Entity, String> query = dao.queryBuilder();
            query.where().eq("object_type", "CIRCUIT");
            return query.query();

        } catch (SQLException e) {
            Timber.e(e, "Failed to get all the circuits!");
            return null;
        }
    }

    /**
     * fetches all the circuits in the database minus LITSHO, CIRCGRP, ALL, FRZ.
     *
     * @return list of the circuits or null on failure.
     */
    public synchronized List<Entity> getAllCircuitsForCircuitScreen() {
        try {
            Dao<Entity, String> dao = dbHelper.getEntityDao();
            QueryBuilder<Entity, String> query = dao.queryBuilder();
            query.where()
                    .eq("object_type", "CIRCUIT")
                    .and().notIn("sub_type", "LITSHO", "CIRCGRP", "ALL", "FRZ");

            return query.query();

        } catch (SQLException e) {
            Timber.e(e, "Failed to get all the circuits!");
            return null;
        }
    }

    /**
     * fetches all the circuits in the database minus LITSHO, CIRCGRP, ALL, FRZ, POOL.
     *
     * @return list of the circuits or null on failure.
     */
    public synchronized List<Entity> getAllCircuits() {
        try {
            Dao<Entity, String> dao = dbHelper.getEntityDao();
            QueryBuilder<Entity, String> query = dao.queryBuilder();
            query.where()
                    .eq("object_type", "CIRCUIT")
                    .and().notIn("sub_type", "LITSHO", "CIRCGRP", "ALL", "FRZ", "POOL");

            return query.query();

        } catch (SQLException e) {
            Timber.e(e, "Failed to get all the circuits!");
            return null;
        }
    }

    /**
     * fetches all the circuits in the database minus LITSHO.
     *
     * @return list of the circuits or null on failure.
     */
    public synchronized List<Entity> getAllCircuitsForBodies() {
        try {
            Dao<Entity, String> dao = dbHelper.getEntityDao();
            QueryBuilder<Entity, String> query = dao.queryBuilder();
            query.where()
                    .eq("object_type", "CIRCUIT")
                    .and().notIn("sub_type", "LITSHO");

            return query.query();

        } catch (SQLException e) {
            Timber.e(e, "Failed to get all the circuits!");
            return null;
        }
    }

    /**
     * fetches all the circuits in the database minus ALL.
     *
     * @return list of the circuits or null on failure.
     */
    public synchronized List<Entity> getAllCircuitsForCovers() {
        try {
            Dao<Entity, String> dao = dbHelper.getEntityDao();
            QueryBuilder<Entity, String> query = dao.queryBuilder();
            query.where()
                    .eq("object_type", "CIRCUIT")
                    .and().notIn("sub_type", "ALL");

            return query.query();

        } catch (SQLException e) {
            Timber.e(e, "Failed to get all the circuits!");
            return null;
        }
    }

    /**
     * fetches all the circuits in the database minus ALL, FRZ and those named X*.
     *
     * @return list of the circuits or null on failure.
     */
    public synchronized List<Entity> getAllCircuitsForSchedules() {
        try {
            Dao<Entity, String> dao = dbHelper.getEntityDao();
            QueryBuilder<Entity, String> query = dao.queryBuilder();
            query.where()
                    .eq("object_type", "CIRCUIT")
                    .and().notIn("sub_type", "ALL", "FRZ");

            List<Entity> itemToBeRemoved = query.query();

            // Removing through the iterator rather than the list keeps the iteration valid. Every
            // circuit whose name starts with X is dropped.
            for (Iterator<Entity> it = itemToBeRemoved.iterator(); it.hasNext(); ) {
                Entity entity = it.next();
                String name = entity.getObjectName();
                if (name.startsWith("X")) {
                    it.remove();
                }
            }
            return itemToBeRemoved;

        } catch (SQLException e) {
            Timber.e(e, "Failed to get all the circuits!");
            return null;
        }
    }

    /**
     * clears all the data from the databse.
     */
    public synchronized void clearAllTables() {
        try {
            TableUtils.clearTable(dbHelper.getConnectionSource(), Entity.class);
            TableUtils.clearTable(dbHelper.getConnectionSource(), UserParams.class);
            // The flag is set only when both clears succeed. If either table fails, the error is
            // logged and nothing is notified, even when the first table was already cleared.
            notifyChanged = true;
        } catch (Exception e) {
            Timber.e(e, "Failed to clear all the tables!");
        }
    }


    /**
     * fetches all the heater groups in the database.
     *
     * @return list of heater groups or null on failure.
     */
    public List<Entity> getAllHeaterGroups() {
        try {
            Dao<Entity, String> dao = dbHelper.getEntityDao();
            QueryBuilder<Entity, String> query = dao.queryBuilder();
            query.where().eq("object_type", "HEATER").and().eq("sub_type", "HCOMBO");
            return query.query();

        } catch (SQLException e) {
            Timber.e(e, "Failed to get all heaters!");
            return null;
        }
    }

    /**
     * fetches all the schedules in the database.
     *
     * @return list of schedules or null on failure.
     */
    public List<Entity> getAllSchedules() {
        try {
            Dao<Entity, String> dao = dbHelper.getEntityDao();
            QueryBuilder<Entity, String> query = dao.queryBuilder();
            query.where().eq("object_type", "SCHED");
            return query.query();

        } catch (SQLException e) {
            Timber.e(e, "Failed to get all schedules!");
            return null;
        }
    }

    /**
     * fetches all the vacation schedules in the database.
     *
     * @return list of schedules or empty list.
     */
    public List<Entity> getVacationSchedules() {

        List<Entity> allSchedules = getAllSchedules();

        List<Entity> vacationSchedules = new ArrayList<>();

        // getAllSchedules returns null on failure, and that becomes an empty list here.
        if ( allSchedules != null ){
            for( Entity schedule :allSchedules ){
                if (schedule.getParamBool("VACFLO")){
                    vacationSchedules.add(schedule);
                }
            }
        }

        return vacationSchedules;
    }

    /**
     * fetches all the non vacation schedules in the database.
     *
     * @return list of schedules or empty list.
     */
    public List<Entity> getNonVacationSchedules() {

        List<Entity> allSchedules = getAllSchedules();

        List<Entity> vacationSchedules = new ArrayList<>();

        // A null from getAllSchedules becomes an empty list here as well.
        if ( allSchedules != null ){
            for( Entity schedule :allSchedules ){
                if (!schedule.getParamBool("VACFLO")){
                    vacationSchedules.add(schedule);
                }
            }
        }

        return vacationSchedules;
    }

    /**
     * fetches all the covers in the database.
     *
     * @return list of all the covers or null on failure.
     */
    public synchronized List<Entity> getAllCovers() {
        try {
            Dao<Entity, String> dao = dbHelper.getEntityDao();
            QueryBuilder<Entity, String> query = dao.queryBuilder();
            query.where().eq("object_type", "EXTINSTR")
                    .and()
                    .eq("sub_type", "COVER");

            return query.query();

        } catch (SQLException e) {
            Timber.e(e, "Failed to get all the covers!");
            return null;
        }
    }

    /**
     * fetches all the entities of object type CHILD (the virtual cover circuits).
     *
     * @return list of the entities or null on failure.
     */
    public synchronized List<Entity> getAllVirtualCoverCircuitsObjectTypeChild() {
        try {
            Dao<Entity, String> dao = dbHelper.getEntityDao();
            QueryBuilder<Entity, String> query = dao.queryBuilder();
            query.where()
                    .eq("object_type", "CHILD");

            return query.query();
        } catch (SQLException e) {
            Timber.e(e, "Failed to get all the cover circuits!");
            return null;
        }
    }

    public interface DatabaseProvider {
        NextGenDB getDB();
    }
}
