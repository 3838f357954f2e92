package com.garvovex.nextgen.presentation.history.models;

/**
 * One pH or ORP reading of a chemistry controller.
 */
public class ChemLevel {
    public Long time;
    public Float value;
    public String objnam;

    public ChemLevel(String time, String value, String objnam) {
        this.time = HistoryValues.parseTime(time);
        this.value = HistoryValues.parseValue(value);
        this.objnam = objnam;
    }
}
