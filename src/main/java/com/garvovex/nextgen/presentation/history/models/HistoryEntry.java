package com.garvovex.nextgen.presentation.history.models;

/**
 * One recorded change in a history reply: the param, its value and the time (epoch seconds, as
 * text).
 */
public class HistoryEntry {
    public String param;
    public String value;
    public String time;
}
