/*
 * Mutable series whose bounds are cached. setValues stores the list reference as given, and build
 * must run afterwards to refresh minX through maxY, which GraphScale reads through the
 * package-private getters.
 */
package com.dalnetec.widget;

import android.graphics.Paint;
import android.graphics.PointF;

import java.util.ArrayList;

/**
 * One data series of a DCIGraphView: its points, in increasing x, the paint its line is drawn
 * with, and the bounds build() finds.
 */
public class GraphSeries {
    private ArrayList<PointF> values;
    private Paint paint;
    /**
     * Paint for a dot at each point; null draws no dots.
     */
    private Paint pointPaint;
    private float minX;
    private float maxX;
    private float minY;
    private float maxY;

    public GraphSeries() {
    }

    public final void setValues(final ArrayList<PointF> values) {
        this.values = values;
    }

    public final ArrayList<PointF> getValues() {
        return values;
    }

    public final void setPaint(final Paint paint) {
        this.paint = paint;
    }

    public final Paint getPaint() {
        return paint;
    }

    public final Paint getPointPaint() {
        return pointPaint;
    }

    /**
     * Finds the x and y bounds of the points; call after setValues.
     */
    public final void build() {
        // Starting from the opposite extremes lets the first point set every bound. With no points
        // the bounds stay inverted, for example minX Float.MAX_VALUE above maxX -Float.MAX_VALUE.
        minX = Float.MAX_VALUE;
        maxX = -Float.MAX_VALUE;
        minY = Float.MAX_VALUE;
        maxY = -Float.MAX_VALUE;
        // A null list is accepted and leaves those inverted bounds. isEmpty reports such a series
        // as empty, and GraphScale then skips its bounds.
        if (values != null) {
            for (PointF point : values) {
                minX = Math.min(minX, point.x);
                maxX = Math.max(maxX, point.x);
                minY = Math.min(minY, point.y);
                maxY = Math.max(maxY, point.y);
            }
        }
    }

    /**
     * Package-private; GraphScale uses it to skip series whose bounds mean nothing.
     */
    final boolean isEmpty() {
        return values == null || values.isEmpty();
    }

    final float getMinX() {
        return minX;
    }

    final float getMaxX() {
        return maxX;
    }

    final float getMinY() {
        return minY;
    }

    final float getMaxY() {
        return maxY;
    }
}
