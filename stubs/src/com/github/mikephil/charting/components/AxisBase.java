/*
 * Stand-in for MPAndroidChart 2.2.x (com.github.mikephil.charting), which no registry here serves.
 * Own code written from the app's callers (TabHistoryView, CustomMarkerView): only the members they use.
 */
package com.github.mikephil.charting.components;

/** What an axis draws: its labels, its grid lines and its own line. */
public abstract class AxisBase extends ComponentBase {

    private boolean drawLabels = true;
    private boolean drawGridLines = true;
    private boolean drawAxisLine = true;

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }
}
