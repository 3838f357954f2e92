package com.garvovex.nextgen.presentation.history.models;

/**
 * One on/off sample of a body, heater or light: value 1 when ON, 0 when OFF.
 */
public class EntityUsage {
    public Long time;
    public Integer value;
    public String objnam;
    public String sname;

    public EntityUsage(String time, String value, String objnam, String sname) {
        this.time = HistoryValues.parseTime(time);
        this.value = HistoryValues.parseValue(value).intValue();
        this.objnam = objnam;
        this.sname = sname;
    }
}
