/*
 * Pairs a TileSpec key with its decoded image, which may be null, as after a 404 in
 * ContentTileProvider. Bounds and toString come from the key, release recycles the bitmap, and
 * getType returns 0 unless a subclass overrides it.
 */
package com.dalnetec.map;

import android.graphics.Bitmap;
import android.graphics.RectF;

public class TileBitmap
{
    protected boolean stale;
    protected final TileSpec key;
    protected Bitmap bitmap;

    public TileBitmap(TileSpec tile)
    {
        this(tile, null);
    }

    public TileBitmap(TileSpec key, Bitmap image)
    {
        this.key = key;
        bitmap = image;
    }

    public final RectF getBounds()
    {
        return key.bounds;
    }

    public Bitmap getBitmap()
    {
        return bitmap;
    }

    public int getType()
    {
        return 0;
    }

    public final TileSpec getKey()
    {
        return key;
    }

    protected final void recycleBitmap()
    {
        // Checking isRecycled lets release run more than once without recycling twice.
        if (bitmap != null && !bitmap.isRecycled())
        {
            bitmap.recycle();
        }
    }
    
    /**
     * stale is set only here and is never cleared in this class.
     */
    public final synchronized void markStale()
    {
        stale = true;
    }

    public void release()
    {
        recycleBitmap();
    }

    @Override
    public String toString()
    {
        return key.toString();
    }
}
