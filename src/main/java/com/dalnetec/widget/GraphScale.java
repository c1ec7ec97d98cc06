/*
 * Holds the series a graph draws and tracks the data bounds used to place them. addSeries widens
 * left, right, start and end from each series' cached bounds, and setRange can override the y
 * range. pointsAt, nextX and previousX let a marker find data x values and step between them
 * across all series. reset clears the series and sets every bound back to zero.
 */
package com.dalnetec.widget;

import android.graphics.PointF;

import java.util.ArrayList;

/**
 * The series of a DCIGraphView and the data range they span: x from left to right, y from start
 * to end. Adding a series widens the range to take in its points.
 */
public class GraphScale {
    private final ArrayList<GraphSeries> series;
    private float left;
    private float right;
    private float start;
    private float end;
    /**
     * Width of the axis line, which the view keeps clear around the plot.
     */
    private final float lineWidth;

    public GraphScale() {
        series = new ArrayList<GraphSeries>();
        // Fixed at 2; nothing in this class changes it.
        lineWidth = 2f;
        reset();
    }

    public final void reset() {
        series.clear();
        left = 0f;
        right = 0f;
        start = 0f;
        end = 0f;
    }

    public final void addSeries(final GraphSeries graphSeries) {
        // Emptiness is tested before the add, so the first series with points sets the bounds
        // outright instead of being compared with the zero defaults. For example, a lone series
        // spanning y 50 to 80 gives start 50, not 0.
        boolean first = isEmpty();
        series.add(graphSeries);
        // A series without points is still stored, so pointsAt gives it a slot, but it does not
        // touch the bounds.
        if (graphSeries.isEmpty()) {
            return;
        }
        if (first) {
            // The bounds come from the series' cached fields, so build() must have run on it after
            // its values were set.
            left = graphSeries.getMinX();
            right = graphSeries.getMaxX();
            start = graphSeries.getMinY();
            end = graphSeries.getMaxY();
        } else {
            left = Math.min(left, graphSeries.getMinX());
            right = Math.max(right, graphSeries.getMaxX());
            start = Math.min(start, graphSeries.getMinY());
            end = Math.max(end, graphSeries.getMaxY());
        }
    }

    /**
     * True while no series holds a point.
     */
    public final boolean isEmpty() {
        for (GraphSeries s : series) {
            if (!s.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    public final Iterable<GraphSeries> getSeries() {
        return series;
    }

    public final float getStart() {
        return start;
    }

    public final float getEnd() {
        return end;
    }

    /**
     * Overrides only the y range. A later addSeries widens the range starting from these values.
     */
    public final void setRange(final float start, final float end) {
        this.start = start;
        this.end = end;
    }

    public final float getHeightRange() {
        return end - start;
    }

    public final float getLeft() {
        return left;
    }

    public final float getRight() {
        return right;
    }

    public final float getWidthRange() {
        return right - left;
    }

    public final float getLineWidth() {
        return lineWidth;
    }

    /**
     * For each series, the point nearest to data x, or null when x lies outside that series. The
     * array has one entry per series and at least one entry.
     */
    public final PointF[] pointsAt(final float x) {
        // Math.max keeps at least one slot, so with no series the result is a single null entry.
        PointF[] points = new PointF[Math.max(1, series.size())];
        for (int i = 0; i < series.size(); i++) {
            GraphSeries s = series.get(i);
            // For example, with spans 0 to 10 and 20 to 30, x = 15 lies outside both and yields
            // two nulls.
            if (s.isEmpty() || x < s.getMinX() || x > s.getMaxX()) {
                continue;
            }
            PointF nearest = null;
            for (PointF point : s.getValues()) {
                // Strict less-than keeps the earlier point on a tie. For example, points at x 2
                // and 4 with x = 3 pick 2.
                if (nearest == null || Math.abs(point.x - x) < Math.abs(nearest.x - x)) {
                    nearest = point;
                }
            }
            points[i] = nearest;
        }
        return points;
    }

    /**
     * The first data x after the given points, or their own x when none follows.
     */
    public final float nextX(final PointF[] points) {
        // With no selected point, current starts at left, so the step lands on the smallest x
        // greater than left. For example, x values 0, 1 and 2 give 1.
        float current = selectedX(points, left);
        float next = Float.MAX_VALUE;
        for (GraphSeries s : series) {
            if (!s.isEmpty()) {
                for (PointF point : s.getValues()) {
                    // Scanning every series finds the nearest larger x anywhere, so steps visit
                    // the union of all series' x values.
                    if (point.x > current && point.x < next) {
                        next = point.x;
                    }
                }
            }
        }
        // MAX_VALUE means nothing larger was found, and the current x is returned unchanged.
        return next == Float.MAX_VALUE ? current : next;
    }

    /**
     * The last data x before the given points, or their own x when none comes before.
     */
    public final float previousX(final PointF[] points) {
        // With no selected point, current starts at right, so the step goes to the largest x below
        // right.
        float current = selectedX(points, right);
        float previous = -Float.MAX_VALUE;
        for (GraphSeries s : series) {
            if (!s.isEmpty()) {
                for (PointF point : s.getValues()) {
                    if (point.x < current && point.x > previous) {
                        previous = point.x;
                    }
                }
            }
        }
        // Returns the current x unchanged when no smaller x exists.
        return previous == -Float.MAX_VALUE ? current : previous;
    }

    /**
     * Uses the first non-null entry. Series are scanned in the order they were added, so the
     * earliest series that has a point decides.
     */
    private static float selectedX(final PointF[] points, final float fallback) {
        if (points != null) {
            for (PointF point : points) {
                if (point != null) {
                    return point.x;
                }
            }
        }
        return fallback;
    }
}
