package com.garvovex.nextgen.presentation.modelPresentation;

import com.garvovex.nextgen.application.model.sockets.ObjectListMessage;
import com.garvovex.nextgen.application.model.sockets.request.RequestObject;
import com.garvovex.nextgen.data.NextGenDB;
import com.garvovex.nextgen.data.model.Entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Map data model to UI & vice versa.
 */

public class CircuitsMapper {

    /**
     * Builds one REQUESTPARAMLIST request for every circuit field the screens read.
     */
    public static ObjectListMessage<RequestObject> createRequestParamMessage(String objectName) {

        ObjectListMessage<RequestObject> retObj = new ObjectListMessage<>();
        retObj.setCommand("REQUESTPARAMLIST");
        List<String> keys = new ArrayList<>();
        keys.add("OBJNAM");
        keys.add("OBJTYP");
        keys.add("SUBTYP");
        keys.add("SNAME");
        keys.add("HNAME");
        keys.add("STATUS");
        keys.add("FREEZE");
        keys.add("DNTSTP");
        keys.add("FEATR");
        keys.add("TIME");
        keys.add("BODY");

        RequestObject requestObject = new RequestObject();
        requestObject.setObjectName(objectName);
        requestObject.getKeys().addAll(keys);
        retObj.addToObjectList(requestObject);

        return retObj;
    }

    /**
     * The label a circuit subtype code is shown with; an unknown code is shown as it is.
     */
    public static String getSubtype(String subtype) {
        if (subtype == null) {
            return "";
        }
        switch (subtype) {
            case "GENERIC":
                return "Generic";
            case "SPILL":
                return "Spillway";
            case "MASTER":
                return "Master cleaner";
            case "MASTER2":
                return "Second cleaner";
            case "CHEM":
                return "Chemistry feed";
            case "LIGHT":
                return "Light";
            case "INTELLI":
                return "Color light";
            case "GLOW":
                return "Glow light";
            case "GLOWT":
                return "Glow white light";
            case "MAGIC2":
                return "Color effects light";
            case "DIMMER":
                return "Dimmer";
            case "CLRCASC":
                return "Color cascade";
            case "POOL":
                return "Pool";
            case "SPA":
                return "Spa";
            case "CIRCGRP":
                return "Circuit group";
            case "LITSHO":
                return "Light show";
            case "FRZ":
                return "Freeze protection";
            default:
                return subtype;
        }
    }

    /**
     * The circuits the circuit screen edits: the given ones without the controller's internal
     * circuits (object names starting with "X"), in LISTORD order. Returns a new list.
     */
    public static List<Entity> prepareCircuits(List<Entity> circuits) {
        List<Entity> list = new ArrayList<>();
        if (circuits == null) {
            return list;
        }
        for (Entity circuit : circuits) {
            if (circuit == null || circuit.getObjectName() == null || circuit.getObjectName().startsWith("X")) {
                continue;
            }
            list.add(circuit);
        }
        Collections.sort(list, (c1, c2) -> Integer.compare(c1.getListOrder(), c2.getListOrder()));
        return list;
    }

    /**
     * The member circuits of a circuit group, one entry per member in the order of the group's
     * children (each names its circuit in CIRCUIT); a group stored without children is read from
     * its space-separated CHILD param. A member whose circuit is not in the database gives null.
     * Returns a new, mutable list.
     */
    public static List<Entity> prepareCircuitsForCircuitGroupLG(Entity circuitGroup, NextGenDB nextGenDB) {
        List<Entity> list = new ArrayList<>();
        List<Entity> children = circuitGroup.getChildren();
        if (!children.isEmpty()) {
            for (Entity child : children) {
                list.add(child == null ? null : nextGenDB.getEntity(child.getParamString("CIRCUIT")));
            }
        } else {
            for (String objectName : circuitGroup.getParamString("CHILD").split(" ")) {
                list.add(objectName.isEmpty() ? null : nextGenDB.getEntity(objectName));
            }
        }
        return list;
    }
}
