/*
 * Bus event carrying history rows together with an error flag. The constructor takes the list
 * first and the flag second, the reverse of the field order.
 */
package com.garvovex.nextgen.application.bus.events;

import com.garvovex.nextgen.presentation.history.models.HistoryData;

import java.util.List;

public class HistoryResponseEvent {
    private final boolean error;
    private final List<HistoryData> data;

    public HistoryResponseEvent(List<HistoryData> data, boolean error) {
        this.error = error;
        this.data = data;
    }

    public boolean isError() {
        return error;
    }

    public List<HistoryData> getHistoryData() {
        return data;
    }
}
