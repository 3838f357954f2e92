/*
 * Stand-in for MPAndroidChart 2.2.x (com.github.mikephil.charting), which no registry here serves.
 * Own code written from the app's callers (TabHistoryView, CustomMarkerView): only the members they use.
 */
package com.github.mikephil.charting.components;

/** A part of a chart that can be switched off. */
public abstract class ComponentBase {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
