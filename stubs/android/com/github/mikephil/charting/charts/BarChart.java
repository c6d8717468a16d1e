// Small working replacement for MPAndroidChart: a bar chart view drawing stacked bars, axes and their labels.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.text.DecimalFormat;

/**
 * Draws the whole chart on each onDraw from the current BarData and axis settings. It works out
 * the ranges first, then draws the grid and labels, then the stacked bars clipped to the plot
 * area, then the value texts and axis lines. Unlike MPAndroidChart, it never draws the legend or
 * description that its getters hand out. Highlighting, dragging and zooming are off no matter what
 * their setters are given.
 */
public class BarChart extends View {
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final XAxis xAxis = new XAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData data;
    private String noDataText = "No chart data available.";
    private int maxVisibleValueCount = 100;
    private boolean drawGridBackground;
    private boolean drawBarShadow;
    private boolean drawValueAboveBar = true;
    private boolean fitBars;
    // Kept only: the chart takes no touch input.
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean pinchZoom;
    private boolean highlightFullBar;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(10 * getResources().getDisplayMetrics().density);
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public BarData getData() {
        return data;
    }

    public void setData(BarData data) {
        this.data = data;
    }

    /** The chart reads its data at every draw, so there is nothing to recompute here. */
    public void notifyDataSetChanged() {
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setMaxVisibleValueCount(int count) {
        maxVisibleValueCount = count;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
    }

    /** Pads the x range by half a bar width at each end, so the end bars are whole. */
    public void setFitBars(boolean enabled) {
        fitBars = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setHighlightFullBarEnabled(boolean enabled) {
        highlightFullBar = enabled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        BarData d = data;
        float textSize = paint.getTextSize();
        if (d == null) {
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        // Ranges: x spans the bars, y runs from the axis minimum (or 0) to the highest stack plus 10 %.
        float pad = fitBars ? d.getBarWidth() / 2 : 0;
        float xMin = d.getXMin() - pad;
        float xMax = d.getXMax() + pad;
        float yMin = Float.isNaN(axisLeft.getAxisMinimum()) ? Math.min(0, d.getYMin()) : axisLeft.getAxisMinimum();
        float yMax = d.getYMax() + (d.getYMax() - yMin) * 0.1f;
        if (yMax <= yMin) {
            yMax = yMin + 1;
        }
        float[] yTicks = ticks(yMin, yMax, axisLeft.getLabelCount());
        float[] xTicks = ticks(xMin, xMax, xAxis.getLabelCount());
        float yLabelWidth = 0;
        for (float v : yTicks) {
            yLabelWidth = Math.max(yLabelWidth, paint.measureText(axisLeft.getFormattedLabel(v)));
        }
        boolean xBottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float xLabelSpace = xAxis.isEnabled() ? textSize * 1.5f : 0;
        float left = textSize + (axisLeft.isEnabled() ? yLabelWidth + textSize / 2 : 0);
        float right = getWidth() - textSize - (axisRight.isEnabled() ? yLabelWidth + textSize / 2 : 0);
        float top = textSize * 1.5f + (xBottom ? 0 : xLabelSpace);
        float bottom = getHeight() - textSize / 2 - (xBottom ? xLabelSpace : 0);
        if (right <= left || bottom <= top) {
            return;
        }
        float sx = (right - left) / (xMax - xMin);
        float sy = (bottom - top) / (yMax - yMin);

        paint.setStyle(Paint.Style.FILL);
        if (drawGridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left, top, right, bottom, paint);
        }
        paint.setStrokeWidth(1);
        for (float v : yTicks) {
            float y = bottom - (v - yMin) * sy;
            drawYAxisLabel(canvas, axisLeft, v, left - textSize / 2, y, Paint.Align.RIGHT, left, right);
            drawYAxisLabel(canvas, axisRight, v, right + textSize / 2, y, Paint.Align.LEFT, left, right);
        }
        for (float v : xTicks) {
            float x = left + (v - xMin) * sx;
            if (xAxis.isDrawGridLinesEnabled()) {
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(x, top, x, bottom, paint);
            }
            if (xAxis.isEnabled()) {
                paint.setColor(xAxis.getTextColor());
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(xAxis.getFormattedLabel(v), x, xBottom ? bottom + textSize * 1.25f : top - textSize / 2, paint);
            }
        }

        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        for (int s = 0; s < d.getDataSetCount(); s++) {
            IBarDataSet set = d.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float l = left + (e.getX() - d.getBarWidth() / 2 - xMin) * sx;
                float r = left + (e.getX() + d.getBarWidth() / 2 - xMin) * sx;
                if (drawBarShadow) {
                    paint.setColor(Color.rgb(215, 215, 215));
                    canvas.drawRect(l, top, r, bottom, paint);
                }
                float base = 0;
                float[] stack = e.getYVals();
                for (int j = 0; j < stack.length; j++) {
                    paint.setColor(set.getColor(j));
                    // Each stack part starts at the running sum of the parts before it, negative
                    // parts included; MPAndroidChart instead stacks negative parts downward from
                    // zero, apart from the positive ones.
                    canvas.drawRect(l, bottom - (base + stack[j] - yMin) * sy, r, bottom - (base - yMin) * sy, paint);
                    base += stack[j];
                }
            }
        }
        canvas.restore();

        // Each stack part's value at its top, while there are fewer bars than maxVisibleValueCount.
        if (d.getEntryCount() < maxVisibleValueCount) {
            DecimalFormat format = new DecimalFormat("0.0");
            paint.setTextAlign(Paint.Align.CENTER);
            for (int s = 0; s < d.getDataSetCount(); s++) {
                IBarDataSet set = d.getDataSetByIndex(s);
                if (!set.isDrawValuesEnabled()) {
                    continue;
                }
                paint.setColor(set.getValueTextColor());
                for (int i = 0; i < set.getEntryCount(); i++) {
                    BarEntry e = set.getEntryForIndex(i);
                    float x = left + (e.getX() - xMin) * sx;
                    float base = 0;
                    for (float v : e.getYVals()) {
                        base += v;
                        float y = bottom - (base - yMin) * sy;
                        canvas.drawText(format.format(v), x, drawValueAboveBar ? y - textSize / 3 : y + textSize, paint);
                    }
                }
            }
        }

        if (xAxis.isEnabled()) {
            paint.setColor(xAxis.getAxisLineColor());
            float y = xBottom ? bottom : top;
            canvas.drawLine(left, y, right, y, paint);
        }
        if (axisLeft.isEnabled()) {
            paint.setColor(axisLeft.getAxisLineColor());
            canvas.drawLine(left, top, left, bottom, paint);
        }
        if (axisRight.isEnabled()) {
            paint.setColor(axisRight.getAxisLineColor());
            canvas.drawLine(right, top, right, bottom, paint);
        }
    }

    private void drawYAxisLabel(Canvas canvas, YAxis axis, float value, float x, float y,
                                Paint.Align align, float left, float right) {
        if (!axis.isEnabled()) {
            return;
        }
        if (axis.isDrawGridLinesEnabled()) {
            paint.setColor(Color.LTGRAY);
            canvas.drawLine(left, y, right, y, paint);
        }
        paint.setColor(axis.getTextColor());
        paint.setTextAlign(align);
        canvas.drawText(axis.getFormattedLabel(value), x, y + paint.getTextSize() / 3, paint);
    }

    /**
     * Label values: the range split into about count - 1 steps, the step rounded to one significant
     * digit, labels at the step's multiples inside the range (0 .. 6 for seven bars at 0 .. 6).
     */
    private static float[] ticks(float min, float max, int count) {
        double raw = (max - min) / Math.max(1, count - 1);
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double step = Math.round(raw / magnitude) * magnitude;
        if (!(step > 0)) {
            return new float[0];
        }
        long first = (long) Math.ceil(min / step);
        long last = (long) Math.floor(max / step);
        float[] values = new float[(int) Math.max(0, last - first + 1)];
        for (int i = 0; i < values.length; i++) {
            values[i] = (float) ((first + i) * step);
        }
        return values;
    }
}
