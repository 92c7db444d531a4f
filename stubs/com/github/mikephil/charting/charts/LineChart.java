// Replacement for MPAndroidChart (not served by a registry): a plain view that keeps the entries
// it is given and draws them as a line over the visible part of the x range, with grid lines,
// axis labels from the axis formatter, and a tap that selects the nearest point (a drag scrolls).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LineChart extends Chart {
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean scaleYEnabled = true;
    private float visibleXRangeMaximum = Float.NaN;
    private float viewportFrom = Float.NaN;
    private float downX;
    private float lastX;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YAxis getAxisLeft() { return axisLeft; }

    public YAxis getAxisRight() { return axisRight; }

    /**
     * This stub only stores the flag and has no pinch or double-tap zoom at all, while
     * MPAndroidChart's LineChart zooms by those gestures and this flag there turns off zooming
     * along y.
     */
    public void setScaleYEnabled(boolean enabled) { scaleYEnabled = enabled; }

    public boolean isScaleYEnabled() { return scaleYEnabled; }

    /** At most this much of the x range is shown at once; the rest is reached by dragging. */
    public void setVisibleXRangeMaximum(float range) {
        visibleXRangeMaximum = range;
        invalidate();
    }

    /** Shows the x range from its start again. */
    public void fitScreen() {
        viewportFrom = Float.NaN;
        invalidate();
    }

    public void resetZoom() {
        fitScreen();
    }

    /** Moves the left edge of the visible range to x (kept inside the axis range). */
    public void moveViewToX(float x) {
        viewportFrom = x;
        invalidate();
    }

    @Override
    public void clear() {
        viewportFrom = Float.NaN;
        super.clear();
    }

    /** The visible x range, {from, to}. */
    public float[] visibleRange() {
        float min = axisMin(xAxis, data == null ? 0f : data.getXMin());
        float max = axisMax(xAxis, data == null ? 1f : data.getXMax(), min);
        float total = max - min;
        float width = visibleXRangeMaximum > 0f ? Math.min(visibleXRangeMaximum, total) : total;
        float from = Float.isNaN(viewportFrom) ? min : Math.max(min, Math.min(viewportFrom, max - width));
        return new float[]{from, from + width};
    }

    private static float axisMin(AxisBase axis, float fallback) {
        return Float.isNaN(axis.getAxisMinimum()) ? fallback : axis.getAxisMinimum();
    }

    private static float axisMax(AxisBase axis, float fallback, float min) {
        float max = Float.isNaN(axis.getAxisMaximum()) ? fallback : axis.getAxisMaximum();
        return max > min ? max : min + 1f;
    }

    private float textSize() {
        return 10f * getResources().getDisplayMetrics().density;
    }

    private RectF plotRect() {
        float pad = textSize();
        float left = axisLeft.isEnabled() ? pad * 4 : pad;
        // In this stub the right axis only takes up room: none of its lines, grid or labels are
        // drawn, while MPAndroidChart draws an enabled right axis as it does the left one.
        float right = axisRight.isEnabled() ? getWidth() - pad * 4 : getWidth() - pad;
        boolean bottomLabels = xAxis.isEnabled() && xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float top = xAxis.isEnabled() && !bottomLabels ? pad * 2 : pad;
        float bottom = getHeight() - (bottomLabels ? pad * 2 : pad) - (legend.isEnabled() ? pad * 2 : 0f);
        return new RectF(left, top, Math.max(left + 1, right), Math.max(top + 1, bottom));
    }

    private float pxForX(float x, float[] range, RectF plot) {
        return plot.left + (x - range[0]) / (range[1] - range[0]) * plot.width();
    }

    private List<Entry> sortedEntries(LineDataSet set) {
        List<Entry> entries = new ArrayList<>(set.getEntries());
        Collections.sort(entries, (a, b) -> Float.compare(a.getX(), b.getX()));
        return entries;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getEntryCount() == 0) {
            if (!noDataText.isEmpty()) {
                canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, infoPaint);
            }
            return;
        }
        RectF plot = plotRect();
        float[] range = visibleRange();
        float yMin = axisMin(axisLeft, Math.min(0f, data.getYMin()));
        float yMax = axisMax(axisLeft, data.getYMax(), yMin);
        paint.setTextSize(textSize());

        if (xAxis.isEnabled()) {
            float step = xAxis.isGranularityEnabled() && xAxis.getGranularity() > 0f
                    ? xAxis.getGranularity() : (range[1] - range[0]) / 5f;
            float first = (float) Math.ceil(range[0] / step) * step;
            boolean bottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
            paint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i <= 100 && first + i * step <= range[1] + step / 1000f; i++) {
                float value = first + i * step;
                float px = pxForX(value, range, plot);
                if (xAxis.isDrawGridLinesEnabled()) {
                    stroke(xAxis.getGridColor(), xAxis.getGridLineWidth());
                    canvas.drawLine(px, plot.top, px, plot.bottom, paint);
                }
                text(xAxis);
                canvas.drawText(xAxis.labelFor(value), px, bottom ? plot.bottom + textSize() * 1.5f : plot.top - textSize() / 2, paint);
            }
            stroke(xAxis.getAxisLineColor(), xAxis.getAxisLineWidth());
            float y = bottom ? plot.bottom : plot.top;
            canvas.drawLine(plot.left, y, plot.right, y, paint);
        }
        if (axisLeft.isEnabled()) {
            paint.setTextAlign(Paint.Align.RIGHT);
            for (int i = 0; i <= 4; i++) {
                float value = yMin + (yMax - yMin) * i / 4f;
                float py = plot.bottom - plot.height() * i / 4f;
                if (axisLeft.isDrawGridLinesEnabled()) {
                    stroke(axisLeft.getGridColor(), axisLeft.getGridLineWidth());
                    canvas.drawLine(plot.left, py, plot.right, py, paint);
                }
                text(axisLeft);
                canvas.drawText(axisLeft.labelFor(value), plot.left - textSize() / 2, py, paint);
            }
            stroke(axisLeft.getAxisLineColor(), axisLeft.getAxisLineWidth());
            canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, paint);
        }

        canvas.save();
        canvas.clipRect(plot);
        float density = getResources().getDisplayMetrics().density;
        for (LineDataSet set : data.getDataSets()) {
            Path path = new Path();
            List<Entry> entries = sortedEntries(set);
            for (int i = 0; i < entries.size(); i++) {
                Entry e = entries.get(i);
                float px = pxForX(e.getX(), range, plot);
                float py = plot.bottom - (e.getY() - yMin) / (yMax - yMin) * plot.height();
                if (i == 0) path.moveTo(px, py); else path.lineTo(px, py);
            }
            stroke(set.getColor(), density);
            canvas.drawPath(path, paint);
            for (Entry e : entries) {
                float px = pxForX(e.getX(), range, plot);
                float py = plot.bottom - (e.getY() - yMin) / (yMax - yMin) * plot.height();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(px, py, 4 * density, paint);
                if (set.isDrawCircleHoleEnabled()) {
                    paint.setColor(0xFFFFFFFF);
                    canvas.drawCircle(px, py, 2 * density, paint);
                }
                if (set.isDrawValuesEnabled()) {
                    paint.setColor(set.getColor());
                    paint.setTextAlign(Paint.Align.CENTER);
                    // This stub draws the raw float text, such as 3.0, and ignores any value
                    // formatter, while MPAndroidChart formats drawn values through the data set's
                    // ValueFormatter.
                    canvas.drawText(String.valueOf(e.getY()), px, py - 6 * density, paint);
                }
            }
        }
        canvas.restore();

        paint.setStyle(Paint.Style.FILL);
        if (description.isEnabled() && description.getText() != null && !description.getText().isEmpty()) {
            text(description.getTextColor(), description.getTypeface());
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), getWidth() - textSize(), getHeight() - textSize() / 2, paint);
        }
        if (legend.isEnabled()) {
            text(legend.getTextColor(), legend.getTypeface());
            paint.setTextAlign(Paint.Align.LEFT);
            float x = plot.left;
            for (LineDataSet set : data.getDataSets()) {
                String label = set.getLabel() == null ? "" : set.getLabel();
                // This stub draws only the label, with no coloured form before it, while
                // MPAndroidChart's legend puts a form in each data set's colour ahead of its
                // label.
                canvas.drawText(label, x, getHeight() - textSize() / 2, paint);
                x += paint.measureText(label) + textSize();
            }
        }
    }

    private void stroke(int color, float width) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(width);
    }

    private void text(AxisBase axis) {
        text(axis.getTextColor(), axis.getTypeface());
    }

    private void text(int color, android.graphics.Typeface typeface) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        paint.setTypeface(typeface);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null || data.getEntryCount() == 0) return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                lastX = downX;
                return true;
            case MotionEvent.ACTION_MOVE: {
                float[] range = visibleRange();
                RectF plot = plotRect();
                viewportFrom = range[0] - (event.getX() - lastX) / plot.width() * (range[1] - range[0]);
                lastX = event.getX();
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getX() - downX) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    selectAt(event.getX());
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** Selects the visible entry nearest to the screen position px, or nothing. */
    private void selectAt(float px) {
        if (selectionListener == null) return;
        float[] range = visibleRange();
        RectF plot = plotRect();
        float x = range[0] + (px - plot.left) / plot.width() * (range[1] - range[0]);
        Entry nearest = null;
        int nearestSet = -1;
        for (int i = 0; i < data.getDataSets().size(); i++) {
            for (Entry e : data.getDataSets().get(i).getEntries()) {
                if (e.getX() < range[0] || e.getX() > range[1]) continue;
                if (nearest == null || Math.abs(e.getX() - x) < Math.abs(nearest.getX() - x)) {
                    nearest = e;
                    nearestSet = i;
                }
            }
        }
        if (nearest == null) {
            selectionListener.onNothingSelected();
        } else {
            // A selection here only calls the listener and nothing marks the point, whereas
            // MPAndroidChart by default also draws highlight lines through the selected value.
            selectionListener.onValueSelected(nearest, new Highlight(nearest.getX(), nearest.getY(), nearestSet));
        }
    }
}
