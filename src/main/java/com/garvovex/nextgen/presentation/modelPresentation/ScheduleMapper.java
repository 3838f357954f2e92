/*
 * Converts schedule fields between the controller's text form and UI values, and builds the
 * schedule parameter request. Day codes become short weekday names. "hour,minute" times become
 * either a 12-hour label or an hour/minute pair. On input they cannot parse, the time helpers
 * return fallbacks rather than throwing.
 */
package com.garvovex.nextgen.presentation.modelPresentation;

import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.garvovex.nextgen.application.model.sockets.ObjectListMessage;
import com.garvovex.nextgen.application.model.sockets.request.RequestObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Map data model to UI & vice versa.
 */

public class ScheduleMapper {

    /**
     * Any seven-character code reads as "Every day". Otherwise each known letter adds its weekday
     * in input order, unknown letters are skipped, and U is put first, so "MWU" gives "Sun, Mon,
     * Wed".
     */
    public static String getActiveDaysString(String days) {
        if (days.length() == 7) {
            return "Every day";
        } else {
            ArrayList<String> list = new ArrayList<>();
            for (char c : days.toCharArray()) {
                switch (c) {
                    case 'A':
                        list.add("Sat");
                        break;
                    case 'F':
                        list.add("Fri");
                        break;
                    case 'M':
                        list.add("Mon");
                        break;
                    case 'R':
                        list.add("Thu");
                        break;
                    case 'T':
                        list.add("Tue");
                        break;
                    case 'U':
                        list.add(0, "Sun");
                        break;
                    case 'W':
                        list.add("Wed");
                        break;
                    default:
                        break;
                }
            }
            return TextUtils.join(", ", list);
        }
    }

    /**
     * Reads the hour and minute from "hour,minute" and keeps the minute text as given, so "13,05"
     * gives "1:05PM", "0,30" gives "12:30AM" and "12,00" gives "12:00PM". Input that fails to
     * split or parse gives "".
     */
    public static String getTimeString(String timIn) {
        try {
            String[] components = timIn.split(",");

            String ap = "AM";

            int hour = Integer.valueOf(components[0]);

            if (hour >= 12) {
                ap = "PM";
            }

            if (hour > 12) {
                hour -= 12;
            } else if (hour == 0) {
                hour = 12;
            }

            return String.format("%s:%s%s", hour, components[1], ap);
        } catch (Exception e) {
            return "";
        }
    }
    /**
     * Parses "7,45" to (7, 45); any failure, such as a missing comma or a non-numeric part, gives
     * 8:00.
     */
    public static Pair<Integer, Integer> extractTime(String timIn) {
        try {
            String[] components = timIn.split(",");

            int hour = Integer.valueOf(components[0]);
            int minute = Integer.valueOf(components[1]);

            return new Pair<>(hour, minute);
        } catch (Exception e) {
            return new Pair<>(8, 0); // return default
        }
    }

    /**
     * Returns a REQUESTPARAMLIST message with one RequestObject for objectName that asks for all
     * fifteen schedule keys listed below.
     */
    public static ObjectListMessage<RequestObject> createRequestParamMessage(String objectName) {

        ObjectListMessage<RequestObject> retObj = new ObjectListMessage<>();
        retObj.setCommand("REQUESTPARAMLIST");
        List keys = new ArrayList<>();
        keys.add("TIME");
        keys.add("TIMOUT");
        keys.add("CIRCUIT");
        keys.add("DNTSTP");
        keys.add("SINGLE");
        keys.add("STATUS");
        keys.add("ACT");
        keys.add("HNAME");
        keys.add("DAY");
        keys.add("VACFLO");
        keys.add("SNAME");
        keys.add("SUBTYP");
        keys.add("OBJTYP");
        keys.add("OBJNAM");
        keys.add("MODE");

        RequestObject requestObject = new RequestObject();
        requestObject.setObjectName(objectName);
        requestObject.getKeys().addAll(keys);
        retObj.addToObjectList(requestObject);

        return retObj;
    }
}
