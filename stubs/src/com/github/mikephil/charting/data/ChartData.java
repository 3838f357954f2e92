/*
 * Stand-in for MPAndroidChart 2.2.x (com.github.mikephil.charting), which no registry here serves.
 * Own code written from the app's callers (TabHistoryView, CustomMarkerView): only the members they use.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/** The x values (one label string per x position) and the data sets of one chart. */
public abstract class ChartData<D extends DataSet<? extends Entry>> {

    private final List<String> xVals = new ArrayList<>();
    private final List<D> dataSets = new ArrayList<>();

    public void addXValue(String xVal) {
        xVals.add(xVal);
    }

    public List<String> getXVals() {
        return xVals;
    }

    public int getXValCount() {
        return xVals.size();
    }

    public void addDataSet(D set) {
        if (set != null) {
            dataSets.add(set);
        }
    }

    public List<D> getDataSets() {
        return dataSets;
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    /** The data set at this index, or null. */
    public D getDataSetByIndex(int index) {
        if (index < 0 || index >= dataSets.size()) {
            return null;
        }
        return dataSets.get(index);
    }

    /** Removes every data set and every x value. */
    public void clearValues() {
        dataSets.clear();
        xVals.clear();
    }

    /** Number of x positions: the x values, or the highest entry index + 1 when that is more. */
    public int getXPositionCount() {
        int count = xVals.size();
        for (D set : dataSets) {
            for (Entry e : set.getValues()) {
                count = Math.max(count, e.getXIndex() + 1);
            }
        }
        return count;
    }

    public boolean hasEntries() {
        for (D set : dataSets) {
            if (set.getEntryCount() > 0) {
                return true;
            }
        }
        return false;
    }
}
