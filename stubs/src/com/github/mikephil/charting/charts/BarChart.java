/*
 * Stand-in for MPAndroidChart 2.2.x (com.github.mikephil.charting), which no registry here serves.
 * Own code written from the app's callers (TabHistoryView, CustomMarkerView): only the members they use.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

/**
 * Draws one bar per entry from zero to its value; several data sets share each x slot side by
 * side. The highlighted x index is drawn in each set's highlight colour.
 */
public class BarChart extends BarLineChartBase<BarData> {

    private boolean drawBarShadow;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Draws a grey full-height shadow behind each bar. */
    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    @Override
    protected boolean startAtZero() {
        return true;
    }

    @Override
    protected void drawData(Canvas canvas) {
        drawBars(canvas, -1);
    }

    @Override
    protected void drawHighlight(Canvas canvas) {
        BarDataSet set = mData.getDataSetByIndex(mHighlight.getDataSetIndex());
        if (set != null) {
            // a thin column marks the selected time even where the bar is (nearly) empty
            fillPaint.setColor(set.getHighLightColor());
            float x = xPixel(mHighlight.getXIndex());
            canvas.drawRect(x - density / 2f, content().top, x + density / 2f, content().bottom, fillPaint);
        }
        drawBars(canvas, mHighlight.getXIndex());
    }

    /** Draws every bar, or with onlyIndex >= 0 just that x index in highlight colours. */
    private void drawBars(Canvas canvas, int onlyIndex) {
        List<BarDataSet> sets = mData.getDataSets();
        int count = sets.size();
        float slot = slotWidth();
        float barWidth = slot * 0.85f / Math.max(1, count);
        float zero = yPixel(0f);
        for (int s = 0; s < count; s++) {
            BarDataSet set = sets.get(s);
            for (BarEntry e : set.getValues()) {
                if (onlyIndex >= 0 && e.getXIndex() != onlyIndex) {
                    continue;
                }
                float center = xPixel(e.getXIndex());
                if (center + slot < content().left || center - slot > content().right) {
                    continue;
                }
                float left = center - slot * 0.425f + s * barWidth;
                if (drawBarShadow && onlyIndex < 0) {
                    fillPaint.setColor(Color.rgb(215, 215, 215));
                    canvas.drawRect(left, content().top, left + barWidth, content().bottom, fillPaint);
                }
                if (onlyIndex >= 0) {
                    fillPaint.setColor(set.getHighLightColor());
                    fillPaint.setAlpha(set.getHighLightAlpha());
                } else {
                    fillPaint.setColor(set.getColor());
                }
                float top = yPixel(e.getVal());
                canvas.drawRect(left, Math.min(top, zero), left + barWidth, Math.max(top, zero), fillPaint);
                fillPaint.setAlpha(255);
            }
        }
    }
}
