/*
 * Single-method hook; the float it receives is a data x, not a pixel position.
 */
package com.dalnetec.widget;

/**
 * Turns the data x under the DCIGraphView marker into the marker's label text.
 */
public interface LabelFormatter {
    String format(float value);
}
