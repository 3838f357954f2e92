/*
 * Stand-in for MPAndroidChart 2.2.x (com.github.mikephil.charting), which no registry here serves.
 * Own code written from the app's callers (TabHistoryView, CustomMarkerView): only the members they use.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.XAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.util.List;

/**
 * A chart with x positions along the bottom and values up the left axis. It shows a window of
 * at most the visible x range, which a drag scrolls, a pinch (when enabled) zooms and
 * centerViewToAnimated moves. A tap highlights the nearest value and tells the listener.
 * Subclasses draw the data sets in the content area through xPixel / yPixel.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {

    protected T mData;
    protected Highlight mHighlight;
    protected final ViewPortHandler mViewPortHandler = new ViewPortHandler();

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Legend legend = new Legend();

    private OnChartValueSelectedListener selectionListener;
    /**
     * Empty by default, so no description is drawn until one is set; in the library the default
     * text is "Description".
     */
    private String description = "";
    private String noDataText = "No chart data available.";
    private boolean autoScaleMinMax;
    private boolean drawGridBackground = true;
    private boolean pinchZoom;
    private float[] offsets;

    private float visibleXRangeMaximum = Float.MAX_VALUE;
    private float zoomedRange;
    private float lowestVisibleX;
    private ValueAnimator centerAnimator;

    /** Value range of the last draw, used to map values to pixels. */
    protected float yMin;
    protected float yMax;

    protected final float density;
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    public BarLineChartBase(Context context) {
        this(context, null, 0);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = context.getResources().getDisplayMetrics().density;
        textPaint.setColor(Color.rgb(68, 68, 68));
        textPaint.setTextSize(10f * density);
        linePaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStyle(Paint.Style.FILL);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap always sets a fresh highlight here, even on the value that is already
                // highlighted; the library instead clears the highlight and reports nothing
                // selected when the same value is tapped again.
                highlightAt(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Drags move only the x window; the library also drags vertically when the value
                // axis is zoomed in.
                scrollTo(lowestVisibleX + distanceX / slotWidth());
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float range = visibleRange();
                float center = lowestVisibleX + range / 2f;
                zoomedRange = Math.max(2f, range / detector.getScaleFactor());
                scrollTo(center - visibleRange() / 2f);
                return true;
            }
        });
    }

    // ---- settings ----

    public void setData(T data) {
        mData = data;
        mHighlight = null;
        lowestVisibleX = 0f;
        zoomedRange = 0f;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    /** Removes the data; the chart shows its no-data text. */
    public void clear() {
        mData = null;
        mHighlight = null;
        invalidate();
    }

    /** Call after changing the data in place. */
    public void notifyDataSetChanged() {
        scrollTo(lowestVisibleX);
        if (mHighlight != null && mHighlight.getXIndex() >= xCount()) {
            mHighlight = null;
        }
    }

    /** Text shown while the chart has no entries; may be set from any thread. */
    public void setNoDataText(String text) {
        noDataText = text;
        postInvalidate();
    }

    public void setDescription(String desc) {
        description = desc;
    }

    public void setAutoScaleMinMaxEnabled(boolean enabled) {
        autoScaleMinMax = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        selectionListener = l;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    /**
     * Here false turns pinch zooming off completely, and true zooms only the x range. In the
     * library, false still allows zooming, with the x and y axes scaled separately.
     */
    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    /** Fixed margins in px between the view's edges and the data area. */
    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        offsets = new float[]{left, top, right, bottom};
        invalidate();
    }

    /** At most this many x positions are shown at once; drag to see the rest. */
    public void setVisibleXRangeMaximum(float maxXRange) {
        visibleXRangeMaximum = Math.max(1f, maxXRange);
        scrollTo(lowestVisibleX);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    /** Highlights this value without telling the listener; null or an unknown index clears it. */
    public void highlightValue(Highlight h) {
        if (h == null || mData == null || h.getXIndex() < 0 || h.getXIndex() >= xCount()
                || mData.getDataSetByIndex(h.getDataSetIndex()) == null) {
            mHighlight = null;
        } else {
            mHighlight = h;
        }
        invalidate();
    }

    /** Scrolls, over duration ms, so that this x index is in the middle of the visible window. */
    public void centerViewToAnimated(float xIndex, float yValue, YAxis.AxisDependency axis, long duration) {
        if (mData == null) {
            return;
        }
        if (centerAnimator != null) {
            centerAnimator.cancel();
        }
        // yValue and axis are ignored, so only the x window moves; the library also centers the
        // value axis on yValue.
        float target = clampX(xIndex + 0.5f - visibleRange() / 2f);
        centerAnimator = ValueAnimator.ofFloat(lowestVisibleX, target);
        centerAnimator.setDuration(duration);
        centerAnimator.addUpdateListener(a -> scrollTo((Float) a.getAnimatedValue()));
        centerAnimator.start();
    }

    // ---- geometry ----

    protected int xCount() {
        return mData == null ? 0 : mData.getXPositionCount();
    }

    protected float visibleRange() {
        float range = Math.min(xCount(), visibleXRangeMaximum);
        if (zoomedRange > 0f) {
            range = Math.min(range, zoomedRange);
        }
        return Math.max(1f, range);
    }

    private float clampX(float x) {
        return Math.max(0f, Math.min(x, xCount() - visibleRange()));
    }

    private void scrollTo(float x) {
        float clamped = clampX(x);
        if (clamped != lowestVisibleX) {
            lowestVisibleX = clamped;
            invalidate();
        }
    }

    protected RectF content() {
        return mViewPortHandler.getContentRect();
    }

    protected float slotWidth() {
        return content().width() / visibleRange();
    }

    /** Pixel x of the middle of this x position's slot. */
    protected float xPixel(float xIndex) {
        return content().left + (xIndex - lowestVisibleX + 0.5f) * slotWidth();
    }

    protected float yPixel(float value) {
        RectF c = content();
        float span = yMax - yMin;
        if (span <= 0f) {
            return c.centerY();
        }
        return c.bottom - (value - yMin) / span * c.height();
    }

    protected boolean isVisibleX(float px) {
        return px >= content().left - 1f && px <= content().right + 1f;
    }

    /** Whether the value axis starts at zero (bars) or follows the data (lines). */
    protected abstract boolean startAtZero();

    protected abstract void drawData(Canvas canvas);

    protected abstract void drawHighlight(Canvas canvas);

    /** Draws what belongs to the highlight outside the data area (the marker view). */
    protected void drawMarker(Canvas canvas) {
    }

    private void computeYRange() {
        int from = (int) Math.floor(lowestVisibleX);
        int to = (int) Math.ceil(lowestVisibleX + visibleRange());
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (DataSet<? extends Entry> set : mData.getDataSets()) {
            for (Entry e : set.getValues()) {
                if (autoScaleMinMax && (e.getXIndex() < from || e.getXIndex() > to)) {
                    continue;
                }
                min = Math.min(min, e.getVal());
                max = Math.max(max, e.getVal());
            }
        }
        if (min > max) {
            min = 0f;
            max = 1f;
        }
        if (startAtZero()) {
            min = Math.min(0f, min);
            max = Math.max(0f, max);
            if (max == min) {
                max = min + 1f;
            }
        } else {
            float pad = (max - min) * 0.1f;
            if (pad == 0f) {
                pad = Math.max(1f, Math.abs(max) * 0.05f);
            }
            min -= pad;
            max += pad;
        }
        yMin = min;
        yMax = max;
    }

    /** Works out the visible window, the value range and the data area for the current size. */
    private void prepare() {
        lowestVisibleX = clampX(lowestVisibleX);
        computeYRange();
        computeContent();
    }

    private String yLabel(float value) {
        float span = yMax - yMin;
        DecimalFormat f = new DecimalFormat(span < 2f ? "0.00" : span < 20f ? "0.0" : "0");
        return f.format(value);
    }

    private String xLabel(int index) {
        List<String> xVals = mData.getXVals();
        String original = index < xVals.size() ? xVals.get(index) : String.valueOf(index);
        XAxisValueFormatter formatter = xAxis.getValueFormatter();
        if (formatter == null) {
            return original;
        }
        // A formatter that throws falls back to the unformatted label here; the library calls the
        // formatter without catching.
        try {
            return formatter.getXValue(original, index, mViewPortHandler);
        } catch (RuntimeException e) {
            return original;
        }
    }

    private void computeContent() {
        float gap = 8f * density;
        float left;
        float top;
        float right;
        float bottom;
        if (offsets != null) {
            left = offsets[0];
            top = offsets[1];
            right = offsets[2];
            bottom = offsets[3];
        } else {
            left = gap;
            top = gap;
            right = gap;
            bottom = gap;
            if (axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled()
                    && axisLeft.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART) {
                left += textPaint.measureText(yLabel(yMax)) + gap;
            }
            if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled() && xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
                bottom += textPaint.getTextSize() + gap;
            }
            if (legend.isEnabled()) {
                bottom += textPaint.getTextSize() + gap;
            }
        }
        content().set(left, top, Math.max(left + 1f, getWidth() - right), Math.max(top + 1f, getHeight() - bottom));
    }

    // ---- drawing ----

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || !mData.hasEntries()) {
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText == null ? "" : noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }
        prepare();
        RectF c = content();

        if (drawGridBackground) {
            fillPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(c, fillPaint);
        }
        drawYAxis(canvas, c);
        drawXAxis(canvas, c);

        int save = canvas.save();
        canvas.clipRect(c.left, 0, c.right, getHeight());
        drawData(canvas);
        if (mHighlight != null) {
            drawHighlight(canvas);
        }
        canvas.restoreToCount(save);
        if (mHighlight != null) {
            drawMarker(canvas);
        }

        drawLegendAndDescription(canvas);
    }

    private void drawYAxis(Canvas canvas, RectF c) {
        // There are always five evenly spaced labels from yMin to yMax, whatever the axis
        // settings; the library's YAxis defaults to six labels on rounded intervals.
        int ticks = 5;
        linePaint.setStrokeWidth(1f);
        linePaint.setColor(Color.rgb(160, 160, 160));
        for (int i = 0; i < ticks; i++) {
            float value = yMin + (yMax - yMin) * i / (ticks - 1);
            float y = yPixel(value);
            if (axisLeft.isEnabled() && axisLeft.isDrawGridLinesEnabled()) {
                canvas.drawLine(c.left, y, c.right, y, linePaint);
            }
            boolean xLabelsInside = xAxis.isEnabled() && xAxis.isDrawLabelsEnabled()
                    && xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM_INSIDE;
            if (axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled() && !(i == 0 && xLabelsInside)) {
                boolean outside = axisLeft.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART;
                textPaint.setTextAlign(outside ? Paint.Align.RIGHT : Paint.Align.LEFT);
                float x = outside ? c.left - 4f * density : c.left + 4f * density;
                canvas.drawText(yLabel(value), x, y + textPaint.getTextSize() / 3f, textPaint);
            }
            if (axisRight.isEnabled() && axisRight.isDrawLabelsEnabled()) {
                textPaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(yLabel(value), c.right + 4f * density, y + textPaint.getTextSize() / 3f, textPaint);
            }
        }
        linePaint.setColor(Color.rgb(100, 100, 100));
        if (axisLeft.isEnabled() && axisLeft.isDrawAxisLineEnabled()) {
            canvas.drawLine(c.left, c.top, c.left, c.bottom, linePaint);
        }
        if (axisRight.isEnabled() && axisRight.isDrawAxisLineEnabled()) {
            canvas.drawLine(c.right, c.top, c.right, c.bottom, linePaint);
        }
    }

    private void drawXAxis(Canvas canvas, RectF c) {
        if (!xAxis.isEnabled()) {
            return;
        }
        linePaint.setStrokeWidth(1f);
        linePaint.setColor(Color.rgb(100, 100, 100));
        if (xAxis.isDrawAxisLineEnabled()) {
            canvas.drawLine(c.left, c.bottom, c.right, c.bottom, linePaint);
        }
        if (!xAxis.isDrawLabelsEnabled() && !xAxis.isDrawGridLinesEnabled()) {
            return;
        }
        int first = (int) Math.floor(lowestVisibleX);
        int last = Math.min(xCount() - 1, (int) Math.ceil(lowestVisibleX + visibleRange()));
        float widest = 0f;
        for (int i = first; i <= last; i++) {
            widest = Math.max(widest, textPaint.measureText(xLabel(i)));
        }
        int step = Math.max(1, (int) Math.ceil((widest + 8f * density) / slotWidth()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.rgb(200, 200, 200));
        for (int i = (first / step) * step; i <= last; i += step) {
            float x = xPixel(i);
            if (!isVisibleX(x)) {
                continue;
            }
            if (xAxis.isDrawGridLinesEnabled()) {
                canvas.drawLine(x, c.top, x, c.bottom, linePaint);
            }
            if (xAxis.isDrawLabelsEnabled()) {
                String label = xLabel(i);
                float half = textPaint.measureText(label) / 2f;
                float lx = Math.max(half, Math.min(x, getWidth() - half));
                XAxis.XAxisPosition p = xAxis.getPosition();
                float y;
                if (p == XAxis.XAxisPosition.TOP) {
                    y = c.top - 4f * density;
                } else if (p == XAxis.XAxisPosition.TOP_INSIDE) {
                    y = c.top + textPaint.getTextSize() + 2f * density;
                } else if (p == XAxis.XAxisPosition.BOTTOM_INSIDE) {
                    y = c.bottom - 4f * density;
                } else {
                    y = c.bottom + textPaint.getTextSize() + 2f * density;
                }
                canvas.drawText(label, lx, y, textPaint);
            }
        }
    }

    private void drawLegendAndDescription(Canvas canvas) {
        float size = textPaint.getTextSize();
        float y = getHeight() - 4f * density;
        if (legend.isEnabled()) {
            float x = 4f * density;
            textPaint.setTextAlign(Paint.Align.LEFT);
            for (DataSet<? extends Entry> set : mData.getDataSets()) {
                fillPaint.setColor(set.getColor());
                canvas.drawRect(x, y - size * 0.8f, x + size * 0.8f, y, fillPaint);
                x += size;
                String label = set.getLabel() == null ? "" : set.getLabel();
                canvas.drawText(label, x, y, textPaint);
                x += textPaint.measureText(label) + size;
            }
        }
        if (description != null && description.length() > 0) {
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - 4f * density, y, textPaint);
        }
    }

    // ---- touch ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mData == null || !mData.hasEntries()) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            prepare();
            if (getParent() != null) {
                // Horizontal drags scroll the chart, not the pager it sits in.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        if (pinchZoom) {
            scaleDetector.onTouchEvent(event);
            if (scaleDetector.isInProgress()) {
                return true;
            }
        }
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    /** Highlights the value nearest to a tap and tells the listener. */
    private void highlightAt(float x, float y) {
        int xIndex = Math.round(lowestVisibleX + (x - content().left) / slotWidth() - 0.5f);
        Entry best = null;
        int bestSet = -1;
        float bestDistance = Float.MAX_VALUE;
        if (xIndex >= 0 && xIndex < xCount()) {
            List<? extends DataSet<? extends Entry>> sets = mData.getDataSets();
            for (int i = 0; i < sets.size(); i++) {
                Entry e = sets.get(i).getEntryForXIndex(xIndex);
                if (e != null && Math.abs(yPixel(e.getVal()) - y) < bestDistance) {
                    bestDistance = Math.abs(yPixel(e.getVal()) - y);
                    best = e;
                    bestSet = i;
                }
            }
        }
        if (best == null) {
            mHighlight = null;
            invalidate();
            if (selectionListener != null) {
                selectionListener.onNothingSelected();
            }
            return;
        }
        mHighlight = new Highlight(xIndex, bestSet);
        invalidate();
        if (selectionListener != null) {
            selectionListener.onValueSelected(best, bestSet, mHighlight);
        }
    }
}
