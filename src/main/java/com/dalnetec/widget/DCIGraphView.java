/*
 * Draws one or more data series as a line chart inside an ImageView. It can add dashed horizontal
 * guides with y labels, x labels above the plot, color bands, vertical lines, a fill rectangle and
 * a movable vertical marker. Data values become pixels through one Matrix, which onDraw builds
 * from the GraphScale ranges and the view size; each helper then adds leftOffset and flips y
 * against the bottom offset. The matrix is rebuilt only after reset clears the initialized flag.
 * The marker is kept in canvas pixels and turned back into a data x with fromCanvasX, so the scale
 * can return the points under it; those points are highlighted and passed to the selection
 * listener. Touch, D-pad keys and setPendingPosition all move the marker and trigger a redraw.
 */
package com.dalnetec.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.dalnetec.mycast.full.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Simple graphical view supporting multiple series
 */
public class DCIGraphView extends ImageView {
    /**
     * Marker x in canvas pixels, not data units; fromCanvasX converts it when the scale is
     * queried.
     */
    private float position;
    /**
     * Data x the marker should jump to on the next draw. Zero means nothing is pending, so a data
     * x of exactly 0 cannot be pinned this way.
     */
    private float pendingPosition;
    private String bottomTitle;
    private String sideTitle;
    private Paint bottomTitlePaint;
    private Paint sideTitlePaint;
    private Paint axisPaint;
    /**
     * Set once onDraw has sized the labels and built the matrix; only reset clears it, so later
     * size or range changes leave the old mapping in place.
     */
    private boolean initialized;
    /**
     * Spacing between grid lines in data units; 5 by default and again after reset.
     */
    private int gridStep;
    private Paint guidePaint;
    private Paint markerPaint;
    private int fillColor;
    /**
     * Set by useFixedRange so that setGrid no longer widens the scale range.
     */
    private boolean fixedRange;
    private ArrayList<ColorBand> bands;
    private GraphSelectionListener selectionListener;
    private LabelFormatter labelFormatter;
    /**
     * Maps data coordinates to pixels relative to the plot's origin; callers add leftOffset for x
     * and subtract from the bottom edge for y.
     */
    private final Matrix matrix;
    private Paint labelPaint;
    private String labelSuffix;
    private GraphScale scale;
    private boolean selectable;
    /**
     * Points under the marker. Null means they are looked up again on the next draw; when
     * selection is disabled this is an empty array.
     */
    private PointF[] selectedPoints;
    /**
     * Text size computed on the first draw and also applied to x labels and marker text; reset
     * does not clear it, so it is not recomputed afterwards.
     */
    private Integer labelTextSize;
    private Paint xLabelsPaint;
    /**
     * Widest y label in pixels plus 4; updateLabelWidth only ever grows it, and reset returns it
     * to 0.
     */
    private int labelWidth;
    /**
     * Marker color from before the focus highlight; 0 means none has been saved yet.
     */
    private int savedColor;
    private ArrayList<GraphLabel> xLabels;
    private ArrayList<Point> verticalLines;
    private Paint verticalLinesPaint;

    /**
     * When true, a touch moves the marker onto the x of the first selected point; setMarker turns
     * it off.
     */
    private boolean snapToPoints;

    public DCIGraphView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        gridStep = 5;
        selectable = true;
        matrix = new Matrix();
        guidePaint = new Paint();
        axisPaint = new Paint();
        // initPaints also creates the empty scale and band list that the drawing helpers read.
        initPaints();
    }

    public DCIGraphView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        gridStep = 5;
        selectable = true;
        matrix = new Matrix();
        guidePaint = new Paint();
        axisPaint = new Paint();
        initPaints();
    }

    /**
     * utility method to get the height of a string given a paint.
     *
     * @param paint the paint used for the text
     * @param text  the text actually drawn
     * @return the height of the text
     */
    private static int textHeight(final Paint paint, String text) {
        Rect bounds = new Rect();
        // With null text a sample holding both tall and descending letters is measured, which
        // gives a full line height whatever the real text is.
        if (text == null) {
            text = "Tjqpy";
        }
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.height();
    }

    private void drawBands(final Canvas canvas) {
        for (ColorBand band : bands) {
            // Only x is used from the mapped pair; the y of 0 is ignored, because each band covers
            // the full plot height.
            float[] points = new float[]{band.start, 0};
            matrix.mapPoints(points);

            final float xLeft = leftOffset();
            float left = points[0] + xLeft;
            final float top = topOffset();
            points = new float[]{band.end, 0};
            matrix.mapPoints(points);
            float right = points[0] + xLeft;

            // Both edges are clamped to the plot's left edge, so a band that lies wholly left of
            // the plot has zero width.
            if (left < xLeft) {
                left = xLeft;
            }
            if (right < xLeft) {
                right = xLeft;
            }
            final float bottom = getHeight() - bottomOffset();

            // The right edge is clamped to the view width minus the left padding.
            if (right > getWidth() - getPaddingLeft()) {
                right = getWidth() - getPaddingLeft();
            }

            RectF rect = new RectF(left, top, right, bottom);

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            paint.setColor(band.color);
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(2);
            canvas.drawRect(rect, paint);
        }
    }

    private void drawSeries(final Canvas canvas, final Paint paint, final Paint highlightPaint, final List<PointF> selectedPoints, final ArrayList<PointF> points) {
        // Round caps and joins are set on the caller's paint itself, so the change stays on that
        // paint.
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        Path path = new Path();
        if (getHeight() > 0) {


            final float bottomOffset = bottomOffset();


            boolean moveTo = true;
            float lastX = 0;

            ArrayList<PointF> pts = new ArrayList<PointF>();
            for (PointF point : points) {
                float[] pair =
                        new float[]{
                                point.x,
                                point.y
                        };
                matrix.mapPoints(pair);
                lastX = pair[0] + leftOffset();
                // Canvas y grows downward, so the scaled value is measured up from the bottom
                // offset. For example, with height 300, bottom offset 5 and scaled y 100, the
                // point is drawn at y 195.
                float y = getHeight() - bottomOffset - pair[1];
                pts.add(new PointF(lastX, y));
                if (moveTo) {
                    path.moveTo(lastX, y);
                    moveTo = false;
                } else {
                    path.lineTo(lastX, y);
                }
            }

            // The fill branch needs at least one point, because the polygon is closed through the
            // first mapped point.
            if((paint.getStyle() == Paint.Style.FILL_AND_STROKE || paint.getStyle() == Paint.Style.FILL) && pts.size() > 0)
            {
                Path fillPath = new Path();
                fillPath.addPath(path);
                // The fill polygon follows the line, drops to the baseline at the last x, runs
                // back to the first x and closes, so only the area under the curve is shaded.
                fillPath.lineTo(lastX, getHeight() - bottomOffset);
                fillPath.lineTo(pts.get(0).x, getHeight() - bottomOffset);
                fillPath.lineTo(pts.get(0).x, (pts.get(0).y));
                fillPath.close();
                Paint p = new Paint();
                p.set(paint);
                // The shaded area uses alpha 90 of 255 on a copy, so the series paint keeps its
                // own alpha for the outline.
                p.setAlpha(90);
                canvas.drawPath(fillPath, p);
                // The line itself is stroked on top of the shading, and the style is then set back
                // to FILL_AND_STROKE.
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawPath(path, paint);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
            }
            else
            {
                canvas.drawPath(path, paint); // line drawn here
            }

            if (highlightPaint != null) {

                Paint highlight = new Paint();
                highlight.set(highlightPaint);
                // Selected points get a stroke of 1.63 times the normal width; for example a width
                // of 8 becomes 13.04.
                highlight.setStrokeWidth(highlightPaint.getStrokeWidth() + highlightPaint.getStrokeWidth() * DCIGraphView.HIGHLIGHT_SCALE);

                for (PointF point : pts) {
                    Paint p = highlightPaint;
                    // indexOf takes the first equal pixel point, which ties each mapped point to
                    // its data point so it can be matched against the selection by equality.
                    // Duplicate pixel points all map to the first index.
                    if (selectedPoints.contains(points.get(pts.indexOf(point)))) {
                        p = highlight;
                    }
                    canvas.drawPoint(point.x, point.y, p);
                }
            }
        }

    }

    /**
     * Draws the integer part of each grid value plus the suffix, right-aligned at the end of the
     * label column and vertically centred on its guide line.
     */
    private void drawYLabels(final Canvas canvas, final String suffix) {
        for (Float grid : gridValues()) {
            int tick = grid.intValue();


            Rect bounds = new Rect();
            // The int and the suffix are joined as a string, so tick 10 with suffix "%" gives
            // "10%".
            String label = String.valueOf(tick + suffix);
            labelPaint.getTextBounds(label, 0, label.length(), bounds);

            // The label column starts after the left padding and after one line height for the
            // rotated side title, if there is one.
            final float x = getPaddingLeft() + (sideTitle != null ? textHeight(sideTitlePaint, null) : 0);
            float y = toCanvasY(grid);
            labelPaint.setTextAlign(Paint.Align.RIGHT);


            // A label whose bottom would fall below the plot's bottom edge is skipped.
            if (bounds.height() + y <= getHeight() - bottomOffset()) {
                canvas.drawText(label, x + labelWidth - 4, y + bounds.height() / 2, labelPaint);
            }
        }
    }

    /**
     * Measures the same labels that drawYLabels draws and keeps the largest width plus 4 pixels,
     * so leftOffset leaves room for every label.
     */
    private void updateLabelWidth(final String suffix) {
        for (Float grid : gridValues()) {
            int tick = grid.intValue();

            Rect b = new Rect();
            String lbl = String.valueOf(tick + suffix);
            labelPaint.getTextBounds(lbl, 0, lbl.length(), b);

            if (b.width() + 4 > labelWidth) {
                labelWidth = b.width() + 4;
            }
        }
    }

    private float toCanvasX(final float x) {
        float[] pair =
                new float[]{x, 1f};
        matrix.mapPoints(pair);
        return pair[0] + leftOffset();
    }

    /**
     * X labels are drawn centred on their mapped x, with the baseline just above the plot's top
     * edge, which topOffset reserves.
     */
    private void drawXLabels(final Canvas canvas) {
        float xOffset = leftOffset();
        if (this.labelTextSize != null) {
            // Uses the size computed for the y labels, so both axes share one text size.
            xLabelsPaint.setTextSize(labelTextSize);
        }
        for (GraphLabel label : xLabels) {

            float[] pair =
                    new float[]{
                            label.x,
                            0
                    };
            matrix.mapPoints(pair);
            float x = pair[0] + xOffset;

            Rect bounds = new Rect();
            xLabelsPaint.getTextBounds(label.text, 0, label.text.length(), bounds);
            xLabelsPaint.setTextAlign(Paint.Align.CENTER);

            // A label is skipped if it lies left of the plot or if half its width would cross the
            // right padding.
            if (x >= xOffset && x < getWidth() - getPaddingRight() - bounds.centerX()) {
                canvas.drawText(label.text, x, topOffset() - 2, xLabelsPaint);
            }
        }
    }

    private float toCanvasY(final float y) {
        float[] pair =
                new float[]{1f, y};
        matrix.mapPoints(pair);
        // The bottom margin is half the axis line plus the bottom padding, plus the bottom title's
        // text size when there is a title.
        float off = scale.getLineWidth() / 2f + getPaddingBottom();
        if (bottomTitle != null) {
            off += bottomTitlePaint.getTextSize();
        }

        return getHeight() - off - pair[1];
    }

    /**
     * Draws each vertical line at its Point's x with the guide paint, from the plot's top to its
     * bottom; the Point's y is not used, and lines at or left of the plot edge are skipped.
     */
    private void drawVerticalLines(final Canvas canvas) {
        float xOffset = leftOffset();
        float yOffset = 0;

        for (Point point : verticalLines) {
            float[] pair =
                    new float[]{
                            point.x,
                            yOffset
                    };
            matrix.mapPoints(pair);
            float x = pair[0] + xOffset;
            yOffset = topOffset();
            if (x > xOffset) {
                canvas.drawLine(x, yOffset, x, getHeight() - bottomOffset(), guidePaint);
            }
        }
    }

    /**
     * Reverses toCanvasX: it removes leftOffset and then applies an inverse of the matrix, which
     * is built anew on each call.
     */
    private float fromCanvasX(final float x) {
        float offset = x - leftOffset();
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point =
                new float[]{offset, 1};
        inverse.mapPoints(point);
        return point[0];
    }

    private void drawGuides(final Canvas canvas) {
        for (Float guide : gridValues()) {
            float guideOffset = leftOffset();

            float guideY = toCanvasY(guide);
            // Dashes are 9 pixels on and 3 off, starting 1 pixel into the pattern.
            DashPathEffect dashPath = new DashPathEffect(new float[]{9, 3}, 1);
            // Change the paint to draw the guide lines
            guidePaint.setPathEffect(dashPath);

            canvas.drawLine(guideOffset, guideY, getWidth() - getPaddingRight(), guideY, guidePaint);
            // The dash effect is removed after each line, so drawVerticalLines draws solid lines
            // with the same paint.
            guidePaint.setPathEffect(null);
        }
    }


    /**
     * Grid values are the multiples of gridStep above the scale start and below its end. For
     * example, start 3, end 22 and step 5 give 5, 10, 15, 20; a start of exactly 10 gives 15
     * first, because 10 % 5 is 0 and a full step is added.
     */
    private Float[] gridValues() {
        float start = scale.getStart();
        float grid = (start + (gridStep - (start % gridStep)));
        ArrayList<Float> values = new ArrayList<Float>();
        while (grid < scale.getEnd()) {
            values.add(grid);
            grid = grid + gridStep;
        }
        return values.toArray(new Float[values.size()]);
    }

    /**
     * The plot's left edge is the padding plus half the axis line, plus one line height for the
     * rotated side title, plus the y label column whenever a label paint exists.
     */
    private float leftOffset() {
        float left = getPaddingLeft() + scale.getLineWidth() / 2f;
        if (sideTitle != null) {
            left = left + textHeight(sideTitlePaint, null);
        }
        if (labelPaint != null) {
            left = left + labelWidth;
        }
        return left;
    }

    private float bottomOffset() {
        float bottom = scale.getLineWidth() / 2f + getPaddingBottom();
        if (bottomTitle != null) {
            // The bottom title's height is subtracted from this margin.
            bottom = bottom - textHeight(bottomTitlePaint, bottomTitle);
        }
        return bottom;
    }

    /**
     * The top margin reserves one x label's height when labels are set, plus 4 pixels.
     */
    private float topOffset() {
        float top = getPaddingTop();
        if (xLabels != null && xLabels.size() > 0) {
            top = top + textHeight(xLabelsPaint, xLabels.get(0).text);
        }
        top = top + 4;
        return top;
    }

    private void initPaints() {
        scale = new GraphScale();
        bands = new ArrayList<ColorBand>();
        axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        axisPaint.setColor(Color.BLACK);
        axisPaint.setStyle(Paint.Style.STROKE);
        axisPaint.setStrokeWidth(2);
        guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        guidePaint.setColor(0xFF050505);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setStrokeWidth(2);
    }

    /**
     * Extra stroke fraction added for highlighted points in drawSeries.
     */
    private static float HIGHLIGHT_SCALE = 0.63f;

    /**
     * reset all of the data presented in the view.
     */
    public final void reset() {
        // Clears the data, labels, titles and marker settings, and clears initialized so the next
        // draw builds the matrix again. Bands become null, so none are drawn until setBands is
        // called.
        scale.reset();
        bands = null;
        xLabels = null;
        verticalLines = null;
        xLabelsPaint = null;
        verticalLinesPaint = null;
        gridStep = 5;
        labelPaint = null;
        labelWidth = 0;
        position = 0;
        markerPaint = null;

        labelFormatter = null;
        selectedPoints = null;
        bottomTitle = null;
        bottomTitlePaint = null;
        sideTitle = null;
        sideTitlePaint = null;

        position = 0;
        initialized = false;
    }

    /**
     * this can be called to pin the vertical marker at a certain value.
     *
     * @param position the position to pin the marker at
     */
    public final void setPendingPosition(final float position) {
        this.pendingPosition = position;
    }

    /**
     * Provide a way to set the fill color for the graph area
     *
     * @param color The fill color
     */
    public final void setFillColor(final int color) {
        this.fillColor = color;
    }

    /**
     * setup the grid for the view.  This controls the grid line interval, and
     * the label format
     *
     * @param step   the step interval to place the grid lines at
     * @param paint  the paint to use when drawing the labels
     * @param suffix the string to append to each label
     */
    public final void setGrid(final int step, final Paint paint, final String suffix) {
        this.gridStep = step;
        this.labelPaint = paint;
        labelSuffix = suffix;
        // Rounds the range out to whole steps and then adds one more step on each side. For
        // example, start 3, end 42 and step 5 give min 0 and max 45, so the range becomes -5 to
        // 50; an end of exactly 40 still gives max 45.
        float max = scale.getEnd() + (step - (scale.getEnd() % step));
        float min = scale.getStart() - (scale.getStart() % step);
        if (!fixedRange) {
            scale.setRange(min - step, max + step);
        }
    }

    /**
     * allows the marker to be customized.
     *
     * @param paint     the paint to use
     * @param formatter the formatter to use when creating marker text.
     */
    public final void setMarker(final Paint paint, final LabelFormatter formatter) {
        this.markerPaint = paint;
        this.labelFormatter = formatter;
        snapToPoints = false;
    }

    /**
     * sets a selection listener.  The listener will be notified when points are selected
     *
     * @param selectionListener the listener to notify
     */
    public final void setSelectionListener(final GraphSelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Sets the color bands for the graph.  If unused, leave this method unused.
     *
     * @param bands the color bands
     */
    public final void setBands(final ArrayList<ColorBand> bands) {
        this.bands = bands;
    }

    /**
     * Adds a data series to the graph view.
     *
     * @param points the data to be graphed
     * @param paint  the paint used to display the data.
     */
    public final void addSeries(final ArrayList<PointF> points, final Paint paint) {
        // The series is built before it is added to the scale. The matrix does not change until
        // reset clears initialized, so a series added after the first draw uses the old mapping.
        if (scale != null) {
            GraphSeries series = new GraphSeries();
            series.setValues(points);
            series.setPaint(paint);
            series.build();
            scale.addSeries(series);
        }
    }

    /**
     * gets the x position of the selected point.
     *
     * @return the position of the marker
     */
    public final float getPosition() {
        return this.position;
    }

    /**
     * allows the x axis labels to be explicitly set.
     *
     * @param labels the labels to set
     * @param paint  the paint to use when drawing them.
     */
    public final void setXLabels(final ArrayList<GraphLabel> labels, final Paint paint) {
        this.xLabels = labels;
        this.xLabelsPaint = paint;
    }

    /**
     * retrieves the value corresponding to the marker position.
     *
     * @return the value at the marker
     */
    public final float getValue() {
        // Converts the marker's pixel x back into a data x.
        return fromCanvasX(position);
    }

    /**
     * allows vertical lines to be explicitly set.
     *
     * @param lines the set of vertical lines.
     * @param paint  the paint to use when drawing them
     */
    public final void setVerticalLines(final ArrayList<Point> lines, final Paint paint) {
        this.verticalLines = lines;
        this.verticalLinesPaint = paint;
    }

    /**
     * notifies the selection listener that a selection has occurred.
     */
    public final void notifySelection() {
        if (this.selectionListener != null && this.selectedPoints != null) {
            // Passes true, as touch and key handling do; selections made during a draw pass false.
            this.selectionListener.onSelectionChanged(this.selectedPoints, true);
        }
    }

    /**
     * by default, the view is selectable.  Call this method to disable the selection.
     */
    public final void disableSelection() {
        this.selectable = false;
    }

    public final void useFixedRange() {
        // Pins the range to 0 to 100 and sets the flag that stops setGrid from changing it.
        scale.setRange(0, 100);
        fixedRange = true;
    }

    @Override
    public void onDraw(final Canvas canvas) {
        // Nothing is drawn until the scale has data. Later steps paint over earlier ones in order:
        // y labels, fill, bands, guides, x labels, vertical lines, series, marker and titles.
        if (!scale.isEmpty()) {

            if (!initialized) {
                Float[] values = gridValues();
                // The label size is scaled so that about ten label heights fit in the plot. For
                // example, a plot height of 375, a bounds height of 10 (interval 105) and a text
                // size of 12 give 375 / 105 * 12 ≈ 42, which is then capped at 26.
                if (values.length > 0 && labelTextSize == null) {
                    Rect bounds = new Rect();
                    String label = String.valueOf(values[0].intValue() + labelSuffix);
                    labelPaint.getTextBounds(label, 0, label.length(), bounds);
                    int padding = 5;
                    int interval = (bounds.height() * 10) + padding;
                    int textSize = (int) (((getHeight() - topOffset() - bottomOffset()) / interval) * labelPaint.getTextSize());
                    if (textSize > 26) {
                        textSize = 26;
                    }
                    labelTextSize = textSize;

                    labelPaint.setTextSize(textSize);
                }
                if (labelPaint != null) {
                    updateLabelWidth(labelSuffix);
                }

                // The plot height is the view height without paddings, axis line, bottom title and
                // x label row.
                float height = getHeight() - getPaddingTop() - getPaddingBottom() - scale.getLineWidth();

                float width = getWidth() - getPaddingRight() - leftOffset();

                if (bottomTitle != null) {
                    height -= textHeight(bottomTitlePaint, bottomTitle);
                }
                if (xLabels != null && xLabels.size() > 0) {
                    height = height - textHeight(xLabelsPaint, xLabels.get(0).text);
                }
                // For example, a plot width of 300 and a scale width range of 60 give scaleX 5, so
                // data x 12 at scale left 0 maps to 60 pixels plus leftOffset.
                float scaleX = width / scale.getWidthRange();
                float scaleY = height / scale.getHeightRange();
                matrix.reset();
                // Translating by the scale's left and start first puts the data minimum at the
                // plot origin before scaling.
                matrix.setTranslate(-scale.getLeft(), -scale.getStart());
                matrix.postScale(scaleX, scaleY);

                initialized = true;
            }


            if (labelPaint != null) {
                drawYLabels(canvas, labelSuffix);
            }


            // A fill color of 0 means no fill, so fully transparent black cannot be chosen. The
            // rectangle is drawn before the series and bands so they appear on top of it.
            if (fillColor != 0) {
                float left = leftOffset();

                float top = topOffset();

                float right = getWidth();

                float bottom = getHeight() - getPaddingBottom() - scale.getLineWidth() / 2f;

                RectF rect = new RectF(left, top, right, bottom);

                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

                paint.setColor(fillColor);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(rect, paint);
            } // if we have bands to draw, do this

            if (bands != null) {
                drawBands(canvas);
            }  // if a particular position is pending, set x based on that value

            // The pending value is clamped to the data range, converted to canvas pixels and
            // cleared, so it is applied once. The selection is then taken again at the new marker.
            if (pendingPosition != 0) {
                if (pendingPosition > this.scale.getRight()) {
                    pendingPosition = this.scale.getRight();
                }
                if (pendingPosition < this.scale.getLeft()) {
                    pendingPosition = this.scale.getLeft();
                }
                this.position = toCanvasX(pendingPosition);
                pendingPosition = 0;
                selectedPoints = null;
            }

            if (!selectable) {
                selectedPoints = new PointF[0]; // no points selectable
            } else if (selectedPoints == null) {
                // If the marker was never placed, it starts 30 pixels inside the plot's left edge.
                if (this.position <= leftOffset()) {
                    this.position = leftOffset() + 30;
                }
                selectedPoints = this.scale.pointsAt(fromCanvasX(this.position));

                if (selectable && selectedPoints != null) {
                    if (selectionListener != null) {
                        // False here marks a selection found during drawing, as opposed to one
                        // made by the user.
                        this.selectionListener.onSelectionChanged(selectedPoints, false);
                    }
                }
            }


            if (labelPaint != null) {
                drawGuides(canvas);
            }
            if (xLabels != null) {
                drawXLabels(canvas);
            }
            if (verticalLines != null) {
                drawVerticalLines(canvas);
            }

            for (GraphSeries series : scale.getSeries()) {
                if (series.getValues() != null) {
                    // The same selection array highlights matching points in every series.
                    drawSeries(canvas, series.getPaint(), series.getPointPaint(), Arrays.asList(selectedPoints), series.getValues());
                }
            }

            if (markerPaint != null) {
                float bottom = getHeight() - getPaddingBottom();
                float topVal = topOffset();
                // The marker is clamped between the plot's left edge and the right padding before
                // the scale is queried.
                if (position < leftOffset()) {
                    position = leftOffset();
                }
                if (position > getWidth() - getPaddingRight()) {
                    position = getWidth() - getPaddingRight();
                }
                PointF[] points = scale.pointsAt(fromCanvasX(position));

                // When the first point under the marker is null, no label, line or shadow is
                // drawn.
                if (points[0] != null) {

                    // The label text comes from the formatter applied to the first point's x.
                    String labelText = labelFormatter.format(points[0].x);

                    if (labelTextSize != null) {
                        this.markerPaint.setTextSize(labelTextSize);
                    }

                    Rect bounds = new Rect();
                    markerPaint.getTextBounds(labelText, 0, labelText.length(), bounds);
                    int height = textHeight(markerPaint, null);
                    // A view that gains focus before its first draw still shows the highlight
                    // color; the original color is saved only once.
                    if (this.hasFocus()) {
                        if (savedColor == 0) {
                            savedColor = markerPaint.getColor();
                        }
                        markerPaint.setColor(getResources().getColor(R.color.selected_item));
                    }

                    // The label is centred on the marker, shifted left to stay inside the right
                    // padding and pinned to the plot's left edge.
                    float textLeft = position - bounds.centerX();
                    float textRight = position + bounds.centerX();
                    float left = textLeft;
                    // For example, with width 400, right padding 10, position 390 and bounds
                    // centre 20, textRight is 410, so the label moves left by 20 and ends at 390.
                    if (textRight > getWidth() - getPaddingRight()) {
                        left = textLeft - (textRight - (getWidth() - getPaddingRight()));
                    }

                    // If the centred label would start left of the plot, it is drawn from the
                    // plot's left edge instead.
                    canvas.drawText(labelText, position - bounds.centerX() < leftOffset() ? leftOffset() : left, height + topVal, markerPaint);

                    Paint marker = new Paint();
                    marker.set(markerPaint);
                    marker.setStrokeWidth(4);
                    // The 4-pixel line runs from just below the label's descent to the bottom
                    // padding, shifted left by half its width so the shadow can sit to its right.
                    canvas.drawLine(position - marker.getStrokeWidth() / 2, height + topVal + markerPaint.descent(), position - marker.getStrokeWidth() / 2, bottom, marker);
                    // A 5-pixel gradient from darker to lighter translucent black, placed right of
                    // the marker line.
                    GradientDrawable shadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0x90000000, 0x20000000});
                    int l = (int) ((position - 1) + marker.getStrokeWidth() / 2);
                    shadow.setBounds(l, (int) (height + topVal + markerPaint.descent()), l + 5, (int) bottom);
                    shadow.draw(canvas);
                }
            }
            if (bottomTitle != null) {
                Rect bounds = new Rect();
                bottomTitlePaint.getTextBounds(bottomTitle, 0, bottomTitle.length(), bounds);
                // The bottom title is centred horizontally, with its baseline on the bottom
                // padding.
                canvas.drawText(bottomTitle, getWidth() / 2 - bounds.centerX(), getHeight() - getPaddingBottom(), bottomTitlePaint);
            }

            if (sideTitle != null) {

                Rect bounds = new Rect();
                sideTitlePaint.getTextBounds("Tjqpy", 0, "Tjqpy".length(), bounds);
                sideTitlePaint.setTextAlign(Paint.Align.CENTER);
                // The side title is rotated -90 degrees about a point at half the view height, one
                // line height in from the left padding, so it reads bottom to top along the y
                // axis.
                float x = getPaddingLeft() + bounds.height() - sideTitlePaint.descent();
                float y = getHeight() / 2;
                canvas.save();
                canvas.translate(x, y);
                canvas.rotate(-90);
                canvas.drawText(sideTitle, 0, 0, sideTitlePaint);
                canvas.restore();
            }

        }
    }

    @Override
    protected void onFocusChanged(final boolean focused, final int direction, final Rect previouslyFocusedRect) {
        // On focus the current marker color is saved once and swapped for the selected-item color;
        // on losing focus the saved color is put back.
        if (markerPaint != null) {
            if (focused) {
                if (savedColor == 0) {
                    savedColor = markerPaint.getColor();
                }
                markerPaint.setColor(getResources().getColor(R.color.selected_item));
            } else {
                markerPaint.setColor(savedColor);
            }
        }
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        Configuration c = getResources().getConfiguration();
        float x = 0;
        if (c.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                selectedPoints = this.scale.pointsAt(fromCanvasX(position));
                x = scale.nextX(selectedPoints);
                // The marker is placed at the new data x, and the selection is read there directly
                // instead of going through pixels.
                position = toCanvasX(x);
                selectedPoints = this.scale.pointsAt(x);

                if (selectionListener != null && selectedPoints != null && selectedPoints.length > 0) {
                    selectionListener.onSelectionChanged(selectedPoints, true);
                }

                invalidate();
                return true;
            }

            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                selectedPoints = this.scale.pointsAt(fromCanvasX(position));
                x = scale.previousX(selectedPoints);
                position = toCanvasX(x);
                selectedPoints = this.scale.pointsAt(x);
                invalidate();

                if (selectionListener != null && selectedPoints != null && selectedPoints.length > 0) {
                    selectionListener.onSelectionChanged(selectedPoints, true);
                }

                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Configuration c = getResources().getConfiguration();
        boolean result;
        if (!selectable || scale == null) {
            result = false;
        } else if (c.orientation == Configuration.ORIENTATION_PORTRAIT && event.getAction() != MotionEvent.ACTION_UP) {
            result = true;
        } else {
            position = event.getX();
            if (position < leftOffset()) {
                position = leftOffset();
            }
            if (position > getWidth() - getPaddingRight()) {
                position = getWidth() - getPaddingRight();
            }
            selectedPoints = this.scale.pointsAt(fromCanvasX(position));
            if (snapToPoints) {
                // When snapping, the marker is moved onto the first selected point, so it never
                // rests between data points.
                if (selectedPoints[0] != null) {
                    position = toCanvasX(selectedPoints[0].x);
                }
            }
            invalidate();

            if (selectionListener != null && selectedPoints != null && selectedPoints.length > 0) {
                selectionListener.onSelectionChanged(selectedPoints, true);
            }

            result = true;
        }
        return result;
    }

    @Override
    protected void onWindowVisibilityChanged(final int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.VISIBLE) {
            if (selectable && selectedPoints != null) {
                if (selectionListener != null) {
                    this.selectionListener.onSelectionChanged(selectedPoints, false);
                }
            }
        }
    }
}
