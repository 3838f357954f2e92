/*
 * Stand-in for MPAndroidChart 2.2.x (com.github.mikephil.charting), which no registry here serves.
 * Own code written from the app's callers (TabHistoryView, CustomMarkerView): only the members they use.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

/** Draws each data set as a line through its values, with the marker view at the highlight. */
public class LineChart extends BarLineChartBase<LineData> {

    private MarkerView markerView;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMarkerView(MarkerView v) {
        markerView = v;
    }

    @Override
    protected boolean startAtZero() {
        return false;
    }

    @Override
    protected void drawData(Canvas canvas) {
        for (LineDataSet set : mData.getDataSets()) {
            Path path = new Path();
            boolean started = false;
            float prevX = 0f;
            float prevY = 0f;
            for (Entry e : set.getValues()) {
                float x = xPixel(e.getXIndex());
                float y = yPixel(e.getVal());
                if (!started) {
                    path.moveTo(x, y);
                    started = true;
                } else if (set.isDrawCubicEnabled()) {
                    // Both control points sit halfway between the two points, at their own
                    // heights, with no cubic intensity and no regard for neighbouring points. The
                    // library shapes the curve from the neighbours, with an intensity of 0.2 by
                    // default.
                    float mid = (prevX + x) / 2f;
                    path.cubicTo(mid, prevY, mid, y, x, y);
                } else {
                    path.lineTo(x, y);
                }
                prevX = x;
                prevY = y;
            }
            linePaint.setColor(set.getColor());
            linePaint.setStrokeWidth(set.getLineWidth() * density);
            linePaint.setStrokeJoin(Paint.Join.ROUND);
            canvas.drawPath(path, linePaint);

            float radius = set.getCircleRadius() * density;
            if (radius > 0f) {
                for (Entry e : set.getValues()) {
                    float x = xPixel(e.getXIndex());
                    if (!isVisibleX(x)) {
                        continue;
                    }
                    fillPaint.setColor(set.getCircleColor());
                    canvas.drawCircle(x, yPixel(e.getVal()), radius, fillPaint);
                    if (set.isDrawCircleHoleEnabled()) {
                        fillPaint.setColor(Color.WHITE);
                        canvas.drawCircle(x, yPixel(e.getVal()), radius / 2f, fillPaint);
                    }
                }
            }
        }
    }

    @Override
    protected void drawHighlight(Canvas canvas) {
        LineDataSet set = mData.getDataSetByIndex(mHighlight.getDataSetIndex());
        if (set == null) {
            return;
        }
        Entry e = set.getEntryForXIndex(mHighlight.getXIndex());
        if (e == null) {
            return;
        }
        float x = xPixel(e.getXIndex());
        float y = yPixel(e.getVal());
        if (!isVisibleX(x)) {
            return;
        }
        if (set.isDrawHighlightIndicatorsEnabled()) {
            // The colour and width are fixed, and the set's highlight colour is ignored; the
            // library draws these lines in the set's highlight colour.
            linePaint.setColor(Color.rgb(255, 187, 115));
            linePaint.setStrokeWidth(1f * density);
            canvas.drawLine(x, content().top, x, content().bottom, linePaint);
            canvas.drawLine(content().left, y, content().right, y, linePaint);
        }
        fillPaint.setColor(set.getColor());
        canvas.drawCircle(x, y, 4f * density, fillPaint);
    }

    @Override
    protected void drawMarker(Canvas canvas) {
        LineDataSet set = mData.getDataSetByIndex(mHighlight.getDataSetIndex());
        Entry e = set == null ? null : set.getEntryForXIndex(mHighlight.getXIndex());
        if (markerView == null || e == null) {
            return;
        }
        float x = xPixel(e.getXIndex());
        float y = yPixel(e.getVal());
        if (!isVisibleX(x)) {
            return;
        }
        markerView.refreshContent(e, mHighlight);
        int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        markerView.measure(spec, spec);
        markerView.layout(0, 0, markerView.getMeasuredWidth(), markerView.getMeasuredHeight());
        // keep the whole marker inside this chart
        float left = x + markerView.getXOffset(x);
        float top = y + markerView.getYOffset(y);
        float shiftX = Math.max(0, Math.min(left, getWidth() - markerView.getWidth())) - left;
        float shiftY = Math.max(0, Math.min(top, getHeight() - markerView.getHeight())) - top;
        markerView.draw(canvas, x + shiftX, y + shiftY);
    }
}
