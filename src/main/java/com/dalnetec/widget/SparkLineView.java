package com.dalnetec.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Simple view for drawing a spark line
 */
public class SparkLineView extends ImageView {
    private SparkLineModel model;
    private double threshold;
    /**
     * Values are handed to the model on every draw; null draws nothing.
     */
    private Number[] values;
    /**
     * Visibility asked for the view's label; this view draws no label, so it is only kept.
     */
    private int labelVisibility;

    public SparkLineView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        model = new SparkLineModel();
        threshold = 0.5;
    }

    public SparkLineView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        model = new SparkLineModel();
        threshold = 0.5;
    }

    /**
     * sets the capacity of the view.  This relates to the number of samples that will be displayed.
     * @param capacity the capacity to use.
     */
    public final void setCapacity(final int capacity) {
        // Forwarded to the model only; the view is not redrawn here.
        model.setCapacity(capacity);
    }

    /**
     * sets the values to use for the view.  This is relatively expensive as it involves re-drawing the spark line.
     * @param values the sequence of values to use.
     */
    public final void setValues(final Number[] values) {
        // The array is kept by reference, so later changes to it show on the next redraw.
        this.values = values;
        invalidate();
    }

    /**
     * sets the visibility of the label, one of the View visibility constants.
     * @param visibility the visibility to use.
     */
    public final void setLabelVisibility(final int visibility) {
        this.labelVisibility = visibility;
    }

    @Override
    public void onDraw(final Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);
        if (values != null) {
            Paint paint = new Paint();

            paint.setDither(true);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(2);
            paint.setAntiAlias(true);

            // The model gets the values and the current view size on each draw, so the path fits
            // the view after a resize.
            model.setValues(values);
            Path path = model.buildPath(getWidth(), getHeight());
            // The paint is FILL_AND_STROKE, so the path is filled in white as well as outlined
            // with a 2 px round-capped line.
            path.setFillType(Path.FillType.WINDING);
            canvas.drawPath(path, paint);
            Paint pt = new Paint();
            pt.setColor(Color.BLUE);
            pt.setAlpha(25);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            canvas.drawColor(Color.TRANSPARENT);
        }
    }
}
