/*
 * Stand-in for MPAndroidChart 2.2.x (com.github.mikephil.charting), which no registry here serves.
 * Own code written from the app's callers (TabHistoryView, CustomMarkerView): only the members they use.
 */
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * A small view, inflated from a layout, that a chart draws next to its highlighted value. The
 * subclass fills it in refreshContent and places it through the two offsets.
 */
public abstract class MarkerView extends RelativeLayout {

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    /** Called before each draw with the highlighted entry. */
    public abstract void refreshContent(Entry e, Highlight highlight);

    /** Horizontal offset in px from the highlighted point to the marker's left edge. */
    public abstract int getXOffset(float xpos);

    /** Vertical offset in px from the highlighted point to the marker's top edge. */
    public abstract int getYOffset(float ypos);

    /** Lays the marker out at its own size and draws it at the point plus its offsets. */
    public void draw(Canvas canvas, float posx, float posy) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        measure(spec, spec);
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
        float x = posx + getXOffset(posx);
        float y = posy + getYOffset(posy);
        int save = canvas.save();
        canvas.translate(x, y);
        draw(canvas);
        canvas.restoreToCount(save);
    }
}
