/*
 * Plain mutable holder whose start, end and color are set by writing the fields directly.
 */
package com.dalnetec.widget;

/**
 * A background band drawn behind a DCIGraphView's series, from data x start to data x end.
 */
public class ColorBand {
    public float start;
    public float end;
    public int color;

    public ColorBand() {
    }
}
