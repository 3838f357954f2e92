/*
 * Bus event describing a history date choice: either one date or a list of dates, as marked by
 * isSingle.
 */
package com.garvovex.nextgen.application.bus.events;

import java.util.Date;
import java.util.List;

public class HistoryDateSelected {
    private final boolean isSingle;
    private final List<Date> dateList;
    /**
     * Unlike the other fields, singleDate is public and has a setter, so a subscriber can replace
     * it after the event is posted. isSingle does not change with it.
     */
    public Date singleDate;

    public HistoryDateSelected(boolean isSingle, List<Date> dateList, Date singleDate) {
        this.isSingle = isSingle;
        this.dateList = dateList;
        this.singleDate = singleDate;
    }

    public boolean isSingle() {
        return isSingle;
    }

    public List<Date> getDateList() {
        return dateList;
    }

    public Date getSingleDate() {
        return singleDate;
    }

    public void setSingleDate(Date singleDate) {
        this.singleDate = singleDate;
    }

    @Override
    public String toString() {
        return "HistoryDateSelected{" +
                "isSingle=" + isSingle +
                ", dateList=" + dateList +
                ", singleDate=" + singleDate +
                '}';
    }
}
