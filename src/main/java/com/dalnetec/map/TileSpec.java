/*
 * Pooled key for one map tile at a zoom within a TileGroup, carrying its wrapped column, map
 * bounds and relative image URL. obtain() takes an instance from a synchronized pool and sets
 * every field, and release() hands it back to the pool. Equality and hashing use only tileX,
 * tileY, zoom and layerKey.
 */
package com.dalnetec.map;

import android.graphics.RectF;

import com.dalnetec.units.FactoryPool;
import com.dalnetec.units.Pool;
import com.dalnetec.units.Poolable;
import com.dalnetec.units.SynchronizedPool;

public final class TileSpec implements Poolable {
	private static final Pool pool;
	static {
		pool = new SynchronizedPool(new FactoryPool(new TileFactory()));
	}

	int tileX;
	int tileY;
	public int zoom;
	private int layerKey;
	/**
	 * Link the pool follows through getNext() and setNext().
	 */
	private TileSpec pooledNext;
	private int sourceId;
	private String urlPrefix;
	private String url;
	int column;
	int row;
	RectF bounds;
	private int layerType;

	TileSpec() {
	}

	public static TileSpec obtain(int tileX, int tileY, int zoom,
			TileGroup source) {
		TileSpec instance;
		instance = (TileSpec) pool.acquire();
		instance.tileX = tileX;
		instance.tileY = tileY;
		instance.zoom = zoom;
		// With a null source, layerKey, sourceId and layerType are 0 and urlPrefix is empty, as
		// on a new instance, whatever the instance taken from the pool held.
		if(source != null) {
		    instance.layerKey = source.getHash();
		    instance.urlPrefix = source.getName();
		    instance.sourceId = source.getStatus();
		    instance.layerType = source.getLayerType();
		} else {
		    instance.layerKey = 0;
		    instance.urlPrefix = "";
		    instance.sourceId = 0;
		    instance.layerType = 0;
		}

		// multWidth is the number of tiles per row; the column wraps tileX into 0..multWidth-1,
		// e.g. zoom 2 and tileX -1 give -1 % 4 = -1, then 3. The row is tileY unchanged.
		int multWidth = (int)Math.pow(2, zoom);
		int baseColumn = tileX % multWidth;
		if (baseColumn < 0) {
			baseColumn += multWidth;
		}
		instance.column = baseColumn;
		instance.row = tileY;
		// The URL below uses the wrapped column, e.g. prefix "a/", zoom 2, column 3, row 1 give
		// a/2/3/1.png.
		instance.updateBounds(256);
        //should be <zoom_level>/<column>/<row>.<ext>
        instance.url = new StringBuilder(instance.urlPrefix).append(zoom).append("/").append(instance.column).append("/").append(instance.row).append(".png").toString();
		return instance;
	}

	/**
	 * Bounds use the unwrapped tileX and a negated Y, e.g. tileX 1, tileY 2 and size 256 give left
	 * 256, top -768, right 512, bottom -512.
	 */
	public void updateBounds(float tileSize) {
		float left = Math.round(this.tileX * tileSize);
		float top = Math.round(-(this.tileY + 1) * tileSize);
		float right = Math.round((this.tileX + 1) * tileSize);
		float bottom = Math.round(-(this.tileY * tileSize));
		bounds = new RectF(left, top, right, bottom);
	}

	@Override
	public final Object getNext() {
		return pooledNext;
	}

	@Override
	public final void setNext(Object next) {
		pooledNext = (TileSpec) next;
	}

	public int getSourceId() {
		return sourceId;
	}

	public int getZoom() {
		return zoom;
	}

	public int getColumn() {
		return column;
	}

	public int getRow() {
		return row;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof TileSpec))
			return false;
		TileSpec other = (TileSpec) obj;
		// sourceId, url and layerType are ignored, so specs that share these four fields are equal
		// even when their other fields differ.
		return other.tileX == this.tileX && other.tileY == this.tileY
				&& other.zoom == this.zoom
                && other.layerKey == this.layerKey;
	}

	public int getLayerType() {
		return layerType;
	}

	public String getUrl() {
		return url;
	}

	public void release() {
		pool.release(this);
	}

    @Override
    public int hashCode() {
        // Mixes the same four fields that equals() compares, so equal specs always hash alike.
        final int prime = 31;
        int result = 1;
        result = prime * result + tileX;
        result = prime * result + tileY;
        result = prime * result + zoom;
        result = prime * result + layerKey;
        return result;
    }

    @Override
    public String toString() {
        return "TileSpec: "+url;
    }
}
