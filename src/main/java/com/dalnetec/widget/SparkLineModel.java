/*
 * Holds a sample array and an optional limit, then maps the newest samples onto a width-by-height
 * box, x spread evenly from 0 to width and y inverted so larger values sit higher.
 */
package com.dalnetec.widget;

import android.graphics.Path;

/**
 * Turns the last capacity samples into a spark line path, scaled so the smallest sample touches
 * the bottom of the view and the largest the top. The path is closed along the bottom edge so it
 * can be filled.
 */
public class SparkLineModel {
    private int capacity;
    private Number[] values;

    public SparkLineModel() {
    }

    /**
     * Zero or negative means no limit: buildPath then draws every sample.
     */
    public final void setCapacity(final int capacity) {
        this.capacity = capacity;
    }

    public final void setValues(final Number[] values) {
        this.values = values;
    }

    /**
     * Example: values 2, 4, 6 at 100 by 50 give step 50 and points (0,50), (50,25), (100,0), then
     * a drop to (100,50) and a close back to the start. Every element in the drawn range must be
     * non-null.
     */
    public final Path buildPath(final int width, final int height) {
        Path path = new Path();
        if (values == null || values.length == 0) {
            return path;
        }
        // Only the newest samples are drawn when there are more than capacity.
        int count = (capacity > 0 && values.length > capacity) ? capacity : values.length;
        int first = values.length - count;
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        for (int i = first; i < values.length; i++) {
            min = Math.min(min, values[i].doubleValue());
            max = Math.max(max, values[i].doubleValue());
        }
        // A single sample has step 0, so all its points sit at x 0.
        float step = count > 1 ? (float) width / (count - 1) : 0f;
        path.moveTo(0, height);
        for (int i = 0; i < count; i++) {
            double value = values[first + i].doubleValue();
            // A flat series is drawn across the middle.
            float y = (max > min) ? (float) (height - (value - min) / (max - min) * height) : height / 2f;
            path.lineTo(i * step, y);
        }
        path.lineTo((count - 1) * step, height);
        path.close();
        return path;
    }
}
