package com.garvovex.nextgen.data.model;

import com.garvovex.nextgen.application.model.LightMode;
import com.garvovex.nextgen.data.NextGenDB;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One controller object (body, circuit, heater, pump, schedule, ...), stored as one row keyed by
 * its object name.
 * <p>
 * The controller sends objects as {"objnam":"B1101","objtyp":"BODY","params":{"SUBTYP":"POOL",
 * "SNAME":"Pool",...}}. Every param value is kept as text; a boolean set through setParam is kept
 * as "ON"/"OFF", the form the controller uses. The object type, sub type, display name and menu
 * flags are also kept in their own columns (object_type, sub_type, name, shomnu), in step with
 * the OBJTYP, SUBTYP, SNAME and SHOMNU params, so that NextGenDB can query them.
 * <p>
 * Nested objects arrive as a list of objects under the OBJLIST param (a body's heaters and
 * chemistry, a pump's circuits, a valve's or group's circuits). They become the children map,
 * keyed by object name, and are not params. An entity whose message carried no OBJLIST has no
 * children map (null), so a save of it leaves the stored children alone.
 */
@DatabaseTable(tableName = "entity")
public class Entity implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String CHILDREN_KEY = "OBJLIST";

    @DatabaseField(id = true, columnName = "object_name")
    private String objectName = "";

    @DatabaseField(columnName = "object_type")
    private String objectType = "";

    @DatabaseField(columnName = "sub_type")
    private String subType = "";

    @DatabaseField(columnName = "name")
    private String name = "";

    @DatabaseField(columnName = "shomnu")
    private String shomnu = "";

    @DatabaseField(columnName = "params", dataType = DataType.SERIALIZABLE)
    private LinkedHashMap<String, Object> params = new LinkedHashMap<>();

    // Read and written through getChildrenMap/setChildrenMap, so a row stored without children
    // loads with an empty map instead of null.
    @DatabaseField(columnName = "children", dataType = DataType.SERIALIZABLE, useGetSet = true)
    private LinkedHashMap<String, Entity> childrenMap;

    public Entity() {
    }

    public Entity(String objectName) {
        this.objectName = objectName;
    }

    public Entity(String objectName, String objectType, String subType) {
        this.objectName = objectName;
        setObjectType(objectType);
        if (subType != null && !subType.isEmpty()) {
            setParam("SUBTYP", subType);
        }
    }

    public Entity(String objectName, String objectType, String subType, String name) {
        this(objectName, objectType, subType);
        setName(name);
    }

    // ------------------------------------------------------------------------------------------
    // JSON

    /**
     * Builds an entity from {"objnam", "objtyp" (optional), "params": {...}}; params.OBJLIST
     * holds the nested child objects in the same form.
     */
    public static Entity buildEntity(JSONObject json) {
        Entity entity = new Entity(json.isNull("objnam") ? null : json.optString("objnam"));
        JSONObject params = json.optJSONObject("params");
        if (params != null) {
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = params.opt(key);
                if (value == null || value == JSONObject.NULL) {
                    continue;
                }
                if (CHILDREN_KEY.equals(key) && isObjectList(value)) {
                    JSONArray list = (JSONArray) value;
                    LinkedHashMap<String, Entity> children = new LinkedHashMap<>();
                    for (int i = 0; i < list.length(); i++) {
                        Entity child = buildEntity(list.optJSONObject(i));
                        children.put(child.getObjectName(), child);
                    }
                    entity.childrenMap = children;
                    continue;
                }
                entity.setParam(key, toJava(value));
            }
        }
        if (!json.isNull("objtyp") && !json.optString("objtyp").isEmpty()) {
            entity.setObjectType(json.optString("objtyp"));
        }
        return entity;
    }

    private static boolean isObjectList(Object value) {
        if (!(value instanceof JSONArray)) {
            return false;
        }
        JSONArray list = (JSONArray) value;
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.optJSONObject(i);
            if (o == null || !o.has("objnam")) {
                return false;
            }
        }
        return true;
    }

    // Nested JSON becomes HashMap/ArrayList with text leaves (e.g. a remote's BUTTONS list).
    private static Object toJava(Object value) {
        if (value instanceof JSONObject) {
            JSONObject o = (JSONObject) value;
            HashMap<String, Object> map = new HashMap<>();
            Iterator<String> keys = o.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object v = o.opt(key);
                map.put(key, v == JSONObject.NULL ? null : toJava(v));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray a = (JSONArray) value;
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) {
                Object v = a.opt(i);
                list.add(v == JSONObject.NULL ? null : toJava(v));
            }
            return list;
        }
        if (value instanceof Boolean) {
            return value;
        }
        return String.valueOf(value);
    }

    // ------------------------------------------------------------------------------------------
    // Identity

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public String getObjectType() {
        return objectType == null ? "" : objectType;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType == null ? "" : objectType;
    }

    public String getSubType() {
        return subType == null ? "" : subType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    // ------------------------------------------------------------------------------------------
    // Params

    public Map<String, Object> getParams() {
        if (params == null) {
            params = new LinkedHashMap<>();
        }
        return params;
    }

    public void addParams(Map<String, ?> newParams) {
        if (newParams == null) {
            return;
        }
        for (Map.Entry<String, ?> param : newParams.entrySet()) {
            setParam(param.getKey(), param.getValue());
        }
    }

    /**
     * Booleans are stored as "ON"/"OFF", numbers and text as their text, lists and maps as they
     * are. A null value removes the param. OBJTYP, SUBTYP, SNAME and SHOMNU also set their column.
     */
    public void setParam(String key, Object value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            getParams().remove(key);
            if ("SUBTYP".equals(key)) subType = "";
            if ("SHOMNU".equals(key)) shomnu = "";
            return;
        }
        Object stored;
        if (value instanceof Boolean) {
            stored = ((Boolean) value) ? "ON" : "OFF";
        } else if (value instanceof CharSequence || value instanceof Number || value instanceof Character) {
            stored = value.toString();
        } else {
            stored = value;
        }
        getParams().put(key, stored);
        switch (key) {
            case "SUBTYP":
                subType = stored.toString();
                break;
            case "SHOMNU":
                shomnu = stored.toString();
                break;
            case "OBJTYP":
                if (!stored.toString().isEmpty()) {
                    objectType = stored.toString();
                }
                break;
            case "SNAME":
                name = stored.toString();
                break;
        }
    }

    public Object getParam(String key) {
        return getParams().get(key);
    }

    /**
     * @return the param as text, or "" when it is not set.
     */
    public String getParamString(String key) {
        return getParamString(key, "");
    }

    public String getParamString(String key, String defaultValue) {
        Object value = getParam(key);
        return value == null ? defaultValue : value.toString();
    }

    /**
     * @return the param as text, or "--" when it is not set or empty.
     */
    public String getParamStringWithDefault(String key) {
        String value = getParamString(key, "");
        return value.isEmpty() ? "--" : value;
    }

    public boolean getParamBool(String key) {
        return getParamBool(key, false);
    }

    /**
     * ON/TRUE/YES/1 read as true and OFF/FALSE/NO/0 as false (any case); anything else, or no
     * value, gives the default.
     */
    public boolean getParamBool(String key, boolean defaultValue) {
        Object value = getParam(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value == null) {
            return defaultValue;
        }
        switch (value.toString().trim().toUpperCase()) {
            case "ON":
            case "TRUE":
            case "YES":
            case "1":
                return true;
            case "OFF":
            case "FALSE":
            case "NO":
            case "0":
                return false;
            default:
                return defaultValue;
        }
    }

    public int getParamInt(String key, int defaultValue) {
        return (int) getParamLong(key, defaultValue);
    }

    public long getParamLong(String key, long defaultValue) {
        Object value = getParam(key);
        if (value == null) {
            return defaultValue;
        }
        String text = value.toString().trim();
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(text);
            } catch (NumberFormatException e2) {
                return defaultValue;
            }
        }
    }

    public int getListOrder() {
        return getParamInt("LISTORD", 0);
    }

    // ------------------------------------------------------------------------------------------
    // Children

    /**
     * @return the children map, or null when this entity was built without child information.
     */
    public LinkedHashMap<String, Entity> getChildrenMap() {
        return childrenMap;
    }

    public void setChildrenMap(LinkedHashMap<String, Entity> childrenMap) {
        this.childrenMap = childrenMap == null ? new LinkedHashMap<String, Entity>() : childrenMap;
    }

    public void addChildren(Map<String, Entity> children) {
        if (childrenMap == null) {
            childrenMap = new LinkedHashMap<>();
        }
        if (children != null) {
            childrenMap.putAll(children);
        }
    }

    public void setChild(String key, Entity child) {
        if (childrenMap == null) {
            childrenMap = new LinkedHashMap<>();
        }
        childrenMap.put(key, child);
    }

    /**
     * @return a new list of the children in the order they came; empty when there are none.
     */
    public List<Entity> getChildren() {
        return childrenMap == null ? new ArrayList<Entity>() : new ArrayList<>(childrenMap.values());
    }

    private List<Entity> getChildrenOfType(String type) {
        List<Entity> list = new ArrayList<>();
        for (Entity child : getChildren()) {
            if (child != null && type.equals(child.getObjectType())) {
                list.add(child);
            }
        }
        return list;
    }

    public List<Entity> getHeaters() {
        return getChildrenOfType("HEATER");
    }

    /**
     * The heater children whose BODY param names this body (or that name no body).
     */
    public List<Entity> getHeatersBody() {
        List<Entity> list = new ArrayList<>();
        for (Entity heater : getHeaters()) {
            String body = heater.getParamString("BODY").trim();
            if (body.isEmpty() || Arrays.asList(body.split("\\s+")).contains(objectName)) {
                list.add(heater);
            }
        }
        return list;
    }

    public Entity getIntelliChem() {
        return getChemistry("ICHEM");
    }

    public Entity getIntelliChlor() {
        return getChemistry("ICHLOR");
    }

    private Entity getChemistry(String subtype) {
        for (Entity chem : getChildrenOfType("CHEM")) {
            if (subtype.equals(chem.getSubType())) {
                return chem;
            }
        }
        return null;
    }

    /**
     * @return the stored copy of this entity, or this entity when the database has none.
     */
    public Entity refresh(NextGenDB db) {
        Entity stored = db == null ? null : db.getEntity(objectName);
        return stored == null ? this : stored;
    }

    // ------------------------------------------------------------------------------------------
    // Behaviour

    public boolean isPoweredOn() {
        return "ON".equals(getParamString("STATUS"));
    }

    /**
     * Heat-and-cool heat pumps: the ULTRA sub type, and the HXULT preferred-mode heater.
     */
    public boolean hasCoolingCapabilities() {
        return "ULTRA".equals(getSubType()) || (objectName != null && objectName.startsWith("HXULT"));
    }

    public boolean hasCoolingEnabled() {
        return getParamBool("COOL", false);
    }

    /**
     * Every heater heats except the "00000" no-heater placeholder.
     */
    public boolean hasHeatingCapabilities() {
        return !"00000".equals(objectName) && !"00000".equals(getSubType());
    }

    /**
     * True when the light's USAGE holds the flag of a colour mode, or its sub type is a colour
     * light.
     */
    public boolean hasLightColorCapabilities() {
        String usage = getParamString("USAGE");
        for (LightMode mode : getLightModes()) {
            if (mode.isColor() && usage.contains(mode.getFlag())) {
                return true;
            }
        }
        return COLOR_LIGHT_SUBTYPES.contains(getSubType());
    }

    /**
     * DIMMER lights, and lights whose USAGE holds the dimmer flag "D".
     */
    public boolean isDimmable() {
        return "DIMMER".equals(getSubType()) || getParamString("USAGE").contains("D");
    }

    // ------------------------------------------------------------------------------------------
    // Kinds

    private static final List<String> COLOR_LIGHT_SUBTYPES =
            Arrays.asList("INTELLI", "GLOW", "MAGIC2", "SAML", "CLRCASC", "PHOTON");

    private static final List<String> LIGHT_SUBTYPES =
            Arrays.asList("LIGHT", "INTELLI", "GLOW", "MAGIC2", "SAML", "DIMMER", "CLRCASC", "PHOTON");

    private static boolean isType(Entity entity, String type) {
        return entity != null && type.equals(entity.getObjectType());
    }

    public static boolean isBody(Entity entity) {
        return isType(entity, "BODY");
    }

    public static boolean isPool(Entity entity) {
        return isBody(entity) && "POOL".equals(entity.getSubType());
    }

    public static boolean isSpa(Entity entity) {
        return isBody(entity) && "SPA".equals(entity.getSubType());
    }

    public static boolean isChemistry(Entity entity) {
        return isType(entity, "CHEM");
    }

    public static boolean isIChlor(Entity entity) {
        return isChemistry(entity) && "ICHLOR".equals(entity.getSubType());
    }

    public static boolean isPump(Entity entity) {
        return isType(entity, "PUMP");
    }

    public static boolean isSchedule(Entity entity) {
        return isType(entity, "SCHED");
    }

    /**
     * A circuit shown on the features menu (SHOMNU flags f and w), as NextGenDB.getAllFeaturesHome
     * selects them.
     */
    public static boolean isFeature(Entity entity) {
        if (!isType(entity, "CIRCUIT")) {
            return false;
        }
        String sub = entity.getSubType();
        if (Arrays.asList("CIRCGRP", "POOL", "LITSHO", "ALL", "FRZ").contains(sub)) {
            return false;
        }
        String menu = entity.shomnu == null ? "" : entity.shomnu;
        return menu.contains("f") && menu.contains("w");
    }

    /**
     * A single light circuit (not a group): SHOMNU flag l, as NextGenDB.getAllLights selects
     * them, or a light sub type.
     */
    public static boolean isLight(Entity entity) {
        if (!isType(entity, "CIRCUIT")) {
            return false;
        }
        String sub = entity.getSubType();
        if ("CIRCGRP".equals(sub) || "LITSHO".equals(sub)) {
            return false;
        }
        String menu = entity.shomnu == null ? "" : entity.shomnu;
        return menu.contains("l") || LIGHT_SUBTYPES.contains(sub);
    }

    public static boolean isLightGroup(Entity entity) {
        return isType(entity, "CIRCUIT")
                && ("LITSHO".equals(entity.getSubType()) || "CIRCGRP".equals(entity.getSubType()));
    }

    /**
     * A pump circuit with no circuit assigned ("00000") is the pump's priming entry.
     */
    public static boolean isPrimingPumpAffect(Entity entity) {
        return entity != null && "00000".equals(entity.getParamString("CIRCUIT"));
    }

    // ------------------------------------------------------------------------------------------
    // Light modes

    private static List<LightMode> lightModes;

    /**
     * The light modes a light can show; a light offers those whose flag is in its USAGE param.
     * The code is the USE/ACT value.
     */
    public static synchronized List<LightMode> getLightModes() {
        if (lightModes == null) {
            List<LightMode> modes = new ArrayList<>();
            modes.add(new LightMode('y', "PARTY", "Party", true));
            modes.add(new LightMode('M', "ROMANCE", "Romance", true));
            modes.add(new LightMode('b', "CARIBBEAN", "Caribbean", true));
            modes.add(new LightMode('a', "AMERICAN", "American", true));
            modes.add(new LightMode('S', "SUNSET", "California Sunset", true));
            modes.add(new LightMode('o', "ROYAL", "Royal", true));
            modes.add(new LightMode('s', "PASTEL", "Pastel", true));
            modes.add(new LightMode('B', "BLUE", "Blue", true));
            modes.add(new LightMode('l', "BLUE", "Blue", true));
            modes.add(new LightMode('g', "GREEN", "Green", true));
            modes.add(new LightMode('n', "GREEN", "Green", true));
            modes.add(new LightMode('G', "LIME", "Lime", true));
            modes.add(new LightMode('R', "RED", "Red", true));
            modes.add(new LightMode('e', "RED", "Red", true));
            modes.add(new LightMode('L', "ORANGE", "Orange", true));
            modes.add(new LightMode('w', "WHITE", "White", true));
            modes.add(new LightMode('i', "WHITE", "White", true));
            modes.add(new LightMode('A', "MAGENTA", "Magenta", true));
            modes.add(new LightMode('T', "MAGENTA", "Magenta", true));
            modes.add(new LightMode('q', "LAVENDER", "Lavender", true));
            lightModes = Collections.unmodifiableList(modes);
        }
        return lightModes;
    }

    /**
     * @return the mode whose code is the given USE value, or null.
     */
    public static LightMode getLightMode(String code) {
        if (code == null) {
            return null;
        }
        for (LightMode mode : getLightModes()) {
            if (code.equals(mode.getCode())) {
                return mode;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------------------------------

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Entity other = (Entity) o;
        return objectName == null ? other.objectName == null : objectName.equals(other.objectName);
    }

    @Override
    public int hashCode() {
        return objectName == null ? 0 : objectName.hashCode();
    }

    @Override
    public String toString() {
        if (name != null && !name.isEmpty()) {
            return name;
        }
        return objectName == null ? "" : objectName;
    }
}
