package com.garvovex.nextgen.presentation.history.models;

/**
 * One pH or ORP feed sample of a chemistry controller.
 */
public class ChemFeed {
    public Long time;
    public Float value;
    public String objnam;

    public ChemFeed(String time, String value, String objnam) {
        this.time = HistoryValues.parseTime(time);
        this.value = HistoryValues.parseValue(value);
        this.objnam = objnam;
    }
}
