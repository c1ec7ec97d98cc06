/*
 * Hash key for an icon drawn at a map position. Equality and hash use only x and y, so icon and
 * vertices never affect lookups.
 */
package com.dalnetec.map;

import android.graphics.Bitmap;
import android.graphics.PointF;

public final class PositionKey {
    //x and y are used as an approximation of position for hash-map comparison
    float x;
    float y;
    Bitmap icon;
    PointF[] vertices;

    public PositionKey(float x, float y, Bitmap icon) {
        this.x = x;
        this.y = y;
        this.icon = icon;
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj)
            return true;
        if(!(obj instanceof PositionKey))
            return false;
        PositionKey other = (PositionKey)obj;
        // Raw bits are compared, so 0.0f and -0.0f are different keys while NaN equals NaN.
        return (Float.floatToIntBits(other.x) == Float.floatToIntBits(x) && Float.floatToIntBits(other.y) == Float.floatToIntBits(y));
    }

    @Override
    public int hashCode() {
        return ((Float.floatToIntBits(x) + 31) * 31 + Float.floatToIntBits(y));
    }
}
