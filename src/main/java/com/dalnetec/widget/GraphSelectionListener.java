/*
 * Single-method callback in which the index of each array entry identifies its series.
 */
package com.dalnetec.widget;

import android.graphics.PointF;

/**
 * Told by DCIGraphView which points lie under the marker, one entry per series (null where a
 * series has none). userDriven is true when a touch or a d-pad key moved the marker.
 */
public interface GraphSelectionListener {
    void onSelectionChanged(PointF[] points, boolean userDriven);
}
