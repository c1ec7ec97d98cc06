/*
 * Plain holder whose public fields may be changed after construction.
 */
package com.dalnetec.widget;

/**
 * A label drawn above a DCIGraphView at data x.
 */
public class GraphLabel {
    public float x;
    public String text;

    public GraphLabel(final float x, final String text) {
        this.x = x;
        this.text = text;
    }
}
