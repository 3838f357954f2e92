package com.garvovex.nextgen.application.model.sockets;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A command on a list of objects (GETPARAMLIST, SETPARAMLIST, CREATEOBJECT, REQUESTPARAMLIST and
 * the controller's NOTIFYLIST / WRITEPARAMLIST / WRITEHISTORYMESSAGE), optionally narrowed by a
 * condition such as "OBJTYP=PUMP".
 */
public class ObjectListMessage<T> extends CommandMessage {

    @SerializedName("objectList")
    private List<T> objectList = new ArrayList<>();

    @SerializedName("condition")
    private String condition;

    public List<T> getObjectList() {
        return objectList;
    }

    public void addToObjectList(T object) {
        objectList.add(object);
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }
}
