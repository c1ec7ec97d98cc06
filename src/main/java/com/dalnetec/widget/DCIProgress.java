/*
 * Draws an indeterminate progress strip: a drawable slides left to right across the view, wraps
 * around, and can show a label at the lower left, redrawing itself about 30 times a second. show
 * and hide keep a count, so the strip runs until every show has been matched by a hide. After that
 * it fades out over 500 ms of redraws. Every method that changes state or draws is synchronized on
 * the view.
 */
package com.dalnetec.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.dalnetec.mycast.full.R;

/**
 * Styled progress indicator.  Shows a running progress bar on the screen with an associated label.
 */
@SuppressWarnings("PMD.TooManyFields")
public class DCIProgress extends ProgressBar {
    private int indicatorStep;
    private boolean running;

    /**
     * Milliseconds of fade-out left, counted down by the time between frames.
     */
    private long fadeRemaining;
    private long lastFrameTime;
    private String label;
    private Drawable indicator;
    private final Rect bounds;

    private int indicatorWidth;

    /**
     * X of the indicator's right edge. It runs from 0 to the clip width plus the indicator width,
     * so the indicator enters from the left and leaves fully off the right.
     */
    private int offset;
    /**
     * -1 until the first draw reads the canvas clip bounds.
     */
    private int clipHeight;
    private float textPadding;
    private int activeCount;
    private int clipWidth;

    private Paint textPaint;

    public DCIProgress(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        indicatorStep = 1;
        bounds = new Rect();
        indicatorWidth = 100;
        clipHeight = -1;
        textPadding = 2.0F;
        clipWidth = -1;

        indicator = getContext().getResources().getDrawable(R.drawable.progress_bar);
        float density = getContext().getResources().getDisplayMetrics().density;
        // Converts dp to pixels with rounding; for example, density 2 gives 48 * 2 + 0.5 = 96.5,
        // which is truncated to 96.
        indicatorWidth = (int) (48 * density + 0.5f);
        indicatorStep = (int) (2 * density + 0.5f);

        textPaint = new TextPaint();
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setColor(0xAAFFFFFF);
        textPaint.setAntiAlias(true);

        density = getContext().getResources().getDisplayMetrics().density;
        int textSize = (int) (10 * density + 0.5f);
        textPaint.setTextSize(textSize);
        textPadding = (3 * density + 0.5f);
    }

    /**
     * Shows the progress bar.
     */
    public final synchronized void show() {
        activeCount++;
        // The offset resets only when no fade is in progress, so showing again mid-fade keeps the
        // indicator where it is.
        if (fadeRemaining <= 0) {
            offset = 0;
        }
        if (!running) {
            running = true;
            fadeRemaining = 500;
            postInvalidate();
        }
    }

    /**
     * Hides the progress bar.
     */
    public final synchronized void hide() {
        activeCount--;
        // Extra hides clamp the count at 0, so the next show starts the strip again.
        if (activeCount <= 0) {
            running = false;
            activeCount = 0;
        }
    }

    /**
     * Overridden from ProgressBar to do the drawing.
     *
     * @param canvas Android-supplied Canvas to draw into
     */
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        if (running || fadeRemaining > 0 || activeCount > 0) {
            bounds.set(offset - indicatorWidth, 0, offset, clipHeight);
            if (clipWidth == -1) {
                Rect clip = canvas.getClipBounds();
                clipWidth = clip.width();
                clipHeight = clip.height();
            }
            indicator.setBounds(bounds);
            if (!running) {
                float fadeRatio = fadeRemaining / 500f;
                // Alpha follows the remaining fade with white RGB in multiply mode; for example,
                // 250 ms left gives ratio 0.5, alpha 127, so the indicator is multiplied by
                // 0x7FFFFFFF. The text alpha starts from 170, which is 0xAA.
                indicator.setColorFilter((((int) (255f * fadeRatio)) << 24) + 0x00FFFFFF, PorterDuff.Mode.MULTIPLY);
                textPaint.setColor((((int) (170f * fadeRatio)) << 24) + 0x00FFFFFF);
                fadeRemaining -= SystemClock.uptimeMillis() - lastFrameTime;
            } else {
                indicator.setColorFilter(null);
                textPaint.setColor(0xAAFFFFFF);
            }
            indicator.draw(canvas);
            if (label != null) {
                canvas.drawText(label, textPadding, clipHeight - textPadding, textPaint);
            }
            if (running) {
                // For example, with a clip width of 300 and an indicator width of 96, the offset
                // wraps at 396 back to 0.
                offset = (offset + indicatorStep) % (clipWidth + indicatorWidth);
            }

            long delta = SystemClock.uptimeMillis() - lastFrameTime;
            // Integer division makes the frame interval 33 ms; a new frame is posted only once
            // that much time has passed since the last one.
            if (delta >= 1000 / 30) {
                lastFrameTime = SystemClock.uptimeMillis();
                postInvalidateDelayed(1000 / 30);
            }

        }
    }

}
