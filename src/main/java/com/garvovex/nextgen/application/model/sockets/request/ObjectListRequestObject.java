package com.garvovex.nextgen.application.model.sockets.request;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The argument of a SETCOMMAND on one object with a list of member objects: written like an
 * entity, with the members in its OBJLIST param, e.g.
 * {"objnam":"PMP01","params":{"OBJLIST":[{"CIRCUIT":"C0001","SPEED":"1000",...}]}}.
 */
public class ObjectListRequestObject<T> implements Serializable {

    @SerializedName("objnam")
    private String objectName;

    @SerializedName("objtyp")
    private String objectType;

    @SerializedName("params")
    private HashMap<String, Object> params = new HashMap<>();

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    protected void setParam(String key, Object value) {
        params.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public void addObject(T object) {
        List<T> objects = (List<T>) params.get("OBJLIST");
        if (objects == null) {
            objects = new ArrayList<>();
            params.put("OBJLIST", objects);
        }
        objects.add(object);
    }
}
