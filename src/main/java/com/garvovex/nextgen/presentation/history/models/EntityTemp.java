package com.garvovex.nextgen.presentation.history.models;

/**
 * One temperature sample of a body or sensor.
 */
public class EntityTemp {
    public Long time;
    public Float value;
    public String objnam;
    public String sname;

    public EntityTemp(String time, String value, String objnam, String sname) {
        this.time = HistoryValues.parseTime(time);
        this.value = HistoryValues.parseValue(value);
        this.objnam = objnam;
        this.sname = sname;
    }
}
