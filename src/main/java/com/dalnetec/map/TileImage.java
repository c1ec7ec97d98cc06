package com.dalnetec.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.dalnetec.units.AppUtils;

import java.io.ByteArrayOutputStream;

/**
 * An object which holds a tile image as PNG-compressed data.
 * 
 */
public class TileImage {
    private byte[] pngData;
    private float rotation = -1;
    private float originX;
    private float originY;
    private float opacity = -1;
    private int color = Color.BLACK;
    private int zIndex;
    private String url;
    private final BitmapFactory.Options decodeOptions = AppUtils
            .createBitmapOptions();

    public TileImage() {
    }

    /**
     * Constructor used when Bitmap is prestored locally
     * 
     * @param b The tile itself
     * @param x The upper left x position where the tile goes
     * @param y The upper y position where the tile goes
     */
    public TileImage(Bitmap b, float x, float y, int zIndex) {
        this();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 0 has no effect; the whole bitmap is re-encoded
        // here.
        b.compress(Bitmap.CompressFormat.PNG, 0, out);
        this.pngData = out.toByteArray();
        this.originX = x;
        this.originY = y;
        this.zIndex = zIndex;
    }

    /**
     * Constructor used when the tile image is referenced by URL
     * 
     * @param url The URL of the tile image
     * @param x The upper left x position where the tile goes
     * @param y The upper y position where the tile goes
     * @param zIndex The z index of the tile
     */
    private TileImage(String url, float x, float y, int zIndex) {
        // URL-referenced tiles hold no PNG data, so decodeBitmap returns null for them.
        this();
        this.originX = x;
        this.originY = y;
        this.url = url;
        this.zIndex = zIndex;
    }

    public TileImage(String url, float x, float y, int zIndex, int color) {
        // The only way to set a non-default color from outside this class.
        this(url, x, y, zIndex);
        this.color = color;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Clear all graphics data associated with this TileImage in order to
     * release memory
     */
    public final void clearData() {
        // Afterwards decodeBitmap and getUrl both return null; origin and color stay set.
        pngData = null;
        url = null;
    }

    /**
     * Decode this object's PNG data into a Bitmap
     * 
     * @return The Bitmap represented by the data, or null if data is empty or
     *         invalid
     */
    public final Bitmap decodeBitmap() {
        Bitmap ret = null;

        if (pngData != null) {
            try {
                ret = BitmapFactory.decodeByteArray(pngData, 0,
                        pngData.length, this.decodeOptions);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    public final float getOriginX() {
        return originX;
    }

    public final float getOriginY() {
        return originY;
    }

    public final int getColor() {
        return color;
    }
}
