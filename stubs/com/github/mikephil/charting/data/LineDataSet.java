// Replacement for MPAndroidChart (not served by a registry): the entries of one line and how
// the line is drawn.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * Copies the given entries, with null giving an empty list, unlike MPAndroidChart, which keeps the
 * caller's list itself.
 */
public class LineDataSet {
    private final List<Entry> entries;
    private final String label;
    private boolean drawValues = true;
    private boolean drawCircleHole = true;
    private int circleColor = Color.BLUE;
    private int color = Color.BLUE;

    public LineDataSet(List<Entry> values, String label) {
        this.entries = values == null ? new ArrayList<>() : new ArrayList<>(values);
        this.label = label;
    }

    public List<Entry> getEntries() { return entries; }

    public String getLabel() { return label; }

    public void setDrawValues(boolean enabled) { drawValues = enabled; }

    public boolean isDrawValuesEnabled() { return drawValues; }

    public void setDrawCircleHole(boolean enabled) { drawCircleHole = enabled; }

    public boolean isDrawCircleHoleEnabled() { return drawCircleHole; }

    public int getCircleColor() { return circleColor; }

    public void setCircleColor(int color) { circleColor = color; }

    public int getColor() { return color; }

    public void setColor(int color) { this.color = color; }
}
