/*
 * Renders a tiled, rotatable weather map onto a SurfaceHolder from its own thread: run() loops
 * while running is true, advancing playback, easing zoom and fling motion, rebuilding the visible
 * tile set when dirty and drawing each frame. Touch and control methods called from other threads
 * change center, scale, rotation and mode, most of them under a lock on the SurfaceHolder, the
 * same lock each render pass holds. Tiles are requested through a TileProviderHandler on a
 * HandlerThread created in run(), and cacheTile stores loaded tiles in a bounded TileCache.
 * Zoom-level changes, frame labels and play state go to the UI handler as messages 100, 101 and
 * 102.
 */
package com.dalnetec.map;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextPaint;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.Scroller;

import com.dalnetec.mycast.full.R;
import com.dalnetec.units.AppUtils;
import com.dalnetec.units.MotionEventUtils;
import com.dalnetec.units.TileCache;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class MapRenderer implements Runnable {

    /**
     * mHolder doubles as the lock object: every synchronized block here and each render pass in
     * run() lock it, so those calls never change state in the middle of a frame.
     */
    private final SurfaceHolder mHolder;
    private final Context mContext;
    /**
     * mHandler receives what=100 with the new zoom level in arg1, what=101 with the frame index,
     * the last valid index and the label, and what=102 with the play state as a Boolean.
     */
    private final Handler mHandler;
    private final Scroller mScroller;
    private final DisplayMetrics mDisplayMetrics;

    private final BitmapFactory.Options mOptions;
    private final Bitmap mMarkerBitmap;
    private final Paint mBackgroundPaint;
    private final BitmapShader mBackgroundShader;
    private final Paint mStrokePaint;
    private final TextPaint mTextPaint;
    private final TextPaint mCenterTextPaint;
    private final TextPaint mLeftTextPaint;
    private final TextPaint mRightTextPaint;

    private final Paint mPlaceholderPaint;

    private boolean playing;

    private float tileSize = 256F;
    /**
     * -1 until a frame is picked; it indexes timeline in mode 0 and the label frames in mode 1.
     */
    private int currentFrame = -1;

    /**
     * TimedEntry items gathered from every layer's tile keys, sorted by TimedEntry.comparator and
     * rebuilt by updateTiles in mode 0 while timelineDirty is set.
     */
    private final ArrayList timeline = new ArrayList();

    // 0 = animation timeline, 1 = realtime radar
    private int mode;
    /**
     * advancePending is set by setPlaying and by run() when it advances a mode 1 frame;
     * updateTiles clears it and sets sendFrameOnDraw so drawFrame reports the new label once.
     */
    private boolean advancePending;
    private int frameCount;
    private boolean timelineInitialized;
    private boolean sendFrameOnDraw;

    private TileCache tileCache = new TileCache();

    /**
     * Set by any change to the view or tiles; run() calls updateTiles only while it is true, and
     * updateTiles clears it first.
     */
    private boolean dirty = true;

    /**
     * scale is the continuous zoom factor; it starts equal to worldTileCount at zoom 6, and
     * updateTiles derives tileSize and the nearest whole zoomLevel from it.
     */
    private float scale = (float) Math.pow(2, 6);
    private int worldTileCount = (int) Math.pow(2, 6);
    private int zoomLevel = 6;
    private boolean touching = false;

    private long lastDrawTime = 0;

    private final ArrayList layers = new ArrayList();

    /**
     * Unbounded until the first updateTiles, which limits only the vertical range.
     */
    private final RectF scrollBounds = new RectF(Float.NEGATIVE_INFINITY,
            Float.NEGATIVE_INFINITY, Float.POSITIVE_INFINITY,
            Float.POSITIVE_INFINITY);

    private float rotation = 0F;
    private final Matrix rotationMatrix = new Matrix();

    private final ArrayList markers = new ArrayList();

    // multiplier for the tile cache size in animation mode
    private int cacheFactor = 4;

    private final PointF pinchCenter = new PointF();
    private float pinchStartScale;
    private float pinchStartDistance;

    /**
     * Map pixel coordinate, at the current scale, that is drawn at the middle of the view.
     */
    private final PointF center = new PointF();

    private boolean timelineDirty = true;

    private boolean running = false;

    private boolean zooming = false;
    private float targetScale;

    private boolean flinging = false;

    private final RectF viewport = new RectF();

    private boolean snapshotPending;
    private int viewWidth, viewHeight;

    /**
     * maxScale and minScale equal 2^9 and 2^3, the same range of zoom levels updateTiles chooses
     * from; a pinch may go beyond them and is eased back on release.
     */
    private static float maxScale = (float) Math.pow(2, 9);

    private static float minScale = (float) Math.pow(2, 3);
    /**
     * Screen point a zoom animation keeps fixed; null makes the zoom happen about the view center.
     */
    private PointF touchPoint;

    private PositionKey marker;
    private long lastAdvanceTime;
    private Canvas snapshotCanvas;
    private Bitmap snapshot;
    private HandlerThread loaderThread;
    private TileProviderHandler loader;

    /**
     * Scratch lists for updateTiles; both are cleared at its end.
     */
    private final ArrayList pendingTiles = new ArrayList();
    private final ArrayList tilesToRemove = new ArrayList();

    /**
     * Keeps the application context rather than the caller's, and starts centered on latitude 0,
     * longitude 0 at zoom 6.
     */
    public MapRenderer(SurfaceHolder holder, Context context, Handler handler) {
        this.mHolder = holder;
        mContext = context.getApplicationContext();
        this.mScroller = new Scroller(mContext);
        this.mHandler = handler;

        mOptions = AppUtils.createBitmapOptions();

        mDisplayMetrics = mContext.getResources().getDisplayMetrics();

        mMarkerBitmap = BitmapFactory.decodeResource(
                mContext.getResources(), R.drawable.map_loc_marker, mOptions);

        center.set(MapTileMath.projectLatLonWithScale(0F, 0F, zoomLevel, scale, tileSize));

        // A 2x2 white and light-gray bitmap, repeated and scaled 16 times by the shader matrix,
        // gives a checkerboard of 16-pixel squares drawn behind tiles that have not loaded.
        Bitmap bitmap = Bitmap.createBitmap(new int[] {
                Color.WHITE, 0xFFDDDDDD, 0xFFDDDDDD, Color.WHITE,
        }, 2, 2, Bitmap.Config.RGB_565);
        mBackgroundShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        Matrix m = new Matrix();
        m.setScale(16, 16);
        mBackgroundShader.setLocalMatrix(m);
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setStyle(Paint.Style.FILL);
        mBackgroundPaint.setShader(mBackgroundShader);

        mCenterTextPaint = new TextPaint();
        mCenterTextPaint.setTextAlign(Paint.Align.CENTER);
        mCenterTextPaint.setTextSize(20F);

        mLeftTextPaint = new TextPaint();
        mLeftTextPaint.setTextAlign(Paint.Align.LEFT);
        mLeftTextPaint.setTextSize(20F);

        mRightTextPaint = new TextPaint();
        mRightTextPaint.setTextAlign(Paint.Align.RIGHT);
        mRightTextPaint.setTextSize(20F);

        mStrokePaint = new Paint();
        mStrokePaint.setColor(Color.WHITE);
        mStrokePaint.setStyle(Paint.Style.STROKE);

        this.mTextPaint = new TextPaint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextAlign(Paint.Align.CENTER);

        this.mPlaceholderPaint = new Paint();
        mPlaceholderPaint.setColor(Color.GRAY);
    }

    /**
     * Pinch zoom about the midpoint of the two fingers. distance is the squared finger spacing, so
     * the square root of its ratio to the start value is the linear scale ratio: fingers moving
     * from 100 to 200 px apart give sqrt(40000 / 10000) = 2, taking scale 64 to 128.
     */
    public final boolean onPinch(MotionEvent event) {
        boolean handled = false;
        synchronized (mHolder) {
            float x1 = event.getX();
            float y1 = event.getY();
            float x2 = MotionEventUtils.getSecondX(event);
            float y2 = MotionEventUtils.getSecondY(event);
            float dx = x2 - x1;
            float dy = y2 - y1;
            float centerX = (x1 + x2) / 2F;
            float centerY = (y1 + y2) / 2F;
            float distance = (dx * dx) + (dy * dy);

            switch (event.getAction()) {
                case MotionEvent.ACTION_POINTER_1_DOWN:
                case MotionEvent.ACTION_POINTER_2_DOWN: {
                    pinchStartScale = scale;
                    pinchStartDistance = distance;
                    pinchCenter.set(centerX, centerY);
                    handled = true;
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    float oldScale = scale;

                    float scaleChange = (float) Math.sqrt(distance /
                            pinchStartDistance);
                    scale = pinchStartScale * scaleChange;
                    // Scale may pass minScale and maxScale during the gesture but never drops
                    // below 1; scaleChange is recomputed so the center math uses the ratio
                    // actually applied.
                    scale = Math.max(scale, 1F);
                    scaleChange = (scale / oldScale);

                    // The first shift moves center toward or away from the map point under the
                    // fingers so that point stays under them; the multiplication then carries
                    // center into coordinates at the new scale, since map pixels grow with scale.
                    PointF translation = screenToMap(centerX, centerY);

                    center.x += (center.x - translation.x) * (1F - scaleChange);
                    center.y += (center.y - translation.y) * (1F - scaleChange);

                    center.x = center.x * scaleChange;
                    center.y = center.y * scaleChange;

                    handled = true;
                    dirty = true;
                    break;
                }

                case MotionEvent.ACTION_POINTER_1_UP:
                case MotionEvent.ACTION_POINTER_2_UP: {
                    // On release, an out-of-range scale starts an eased zoom back to the nearest
                    // limit; touchPoint is cleared so that ease runs about the view center.
                    touchPoint = null;
                    if (scale > maxScale) {
                        targetScale = maxScale;
                        zooming = true;
                    } else if (scale < minScale) {
                        targetScale = minScale;
                        zooming = true;
                    }
                    handled = true;
                    break;
                }
            }
        }
        return handled;
    }

    /**
     * Zooms in one level, keeping the tapped screen point fixed while run() eases the scale.
     */
    public final boolean onDoubleTap(MotionEvent event) {
        synchronized (mHolder) {
            touchPoint = new PointF(event.getX(), event.getY());
            zoom(true);
            return true;
        }
    }

    /**
     * Any running fling or scroll is stopped first. The screen-space distance is rotated by the
     * map rotation so dragging follows the finger on a rotated map.
     */
    public final boolean scrollBy(float distanceX, float distanceY) {
        synchronized (mHolder) {
            mScroller.forceFinished(true);

            float[] scrollCoords = { distanceX, distanceY };
            rotationMatrix.setRotate(rotation);
            rotationMatrix.mapPoints(scrollCoords);

            float x = scrollCoords[0];
            float y = scrollCoords[1];

            setCenter(center.x + x, center.y + y);
            dirty = true;

            return true;
        }
    }

    /**
     * Caps the speed at 800 px/s while keeping direction: a fling of (600, 800) has magnitude 1000
     * and becomes (480, 640). The velocity is rotated into map space and negated, because a fling
     * moves the content and the center must move the opposite way.
     */
    public final boolean fling(float velocityX, float velocityY) {
        synchronized (mHolder) {

            float mag = FloatMath.sqrt(velocityX * velocityX + velocityY * velocityY);

            if (mag > 800) {
                velocityX /= mag;
                velocityX *= 800;
                velocityY /= mag;
                velocityY *= 800;
            }

            float[] vels = new float[] { velocityX, velocityY };
            rotationMatrix.setRotate(rotation);
            rotationMatrix.mapPoints(vels);

            // Math.round maps the infinite horizontal bounds to Integer.MIN_VALUE and
            // Integer.MAX_VALUE, so the fling is limited only vertically.
            Rect bounds = new Rect(Math.round(scrollBounds.left), Math.round(scrollBounds.top),
                    Math.round(scrollBounds.right), Math.round(scrollBounds.bottom));

            mScroller.fling((int) center.x, (int) center.y, -(int) vels[0], -(int) vels[1],
                    bounds.left, bounds.right, bounds.top, bounds.bottom);
            flinging = true;
            // In realtime mode, moving the map pauses playback and reports the new state to the
            // handler.
            if (mode == 1 && isPlaying()) {
                setPlaying(false);
                mHandler.sendMessage(mHandler.obtainMessage(102,
                        Boolean.valueOf(isPlaying())));
            }
            touching = false;
            return true;
        }
    }

    /**
     * Marks the map as touched, which makes updateTiles skip tile requests and slot rendering for
     * type 1 layers, halts any scroll and pauses realtime playback. Returns false so the event is
     * not treated as consumed.
     */
    public final boolean stopScroll() {
        touching = true;
        synchronized (mHolder) {
            mScroller.forceFinished(true);
            if (mode == 1 && isPlaying()) {
                setPlaying(false);
                mHandler.sendMessage(mHandler.obtainMessage(102,
                        Boolean.valueOf(isPlaying())));
            }
            return false;
        }
    }

    public final void setCurrentFrame(int value) {
        synchronized (mHolder) {
            currentFrame = value;
        }
    }

    /**
     * Returns the renderer's own PointF, not a copy, so later moves show through it.
     */
    public final PointF getCenter() {
        synchronized (mHolder) {
            return center;
        }
    }

    public final void setCenter(float x, float y) {
        synchronized (mHolder) {
            center.set(x, y);
        }
    }

    public final float getScale() {
        synchronized (mHolder) {
            return scale;
        }
    }

    public final void setScale(float scale) {
        synchronized (mHolder) {
            this.scale = scale;
        }
    }

    public final DisplayMetrics getDisplayMetrics() {
        return mDisplayMetrics;
    }

    public final boolean isPlaying() {
        synchronized (mHolder) {
            return this.playing;
        }
    }

    public final void setRunning(boolean value) {
        this.running = value;
    }

    /**
     * Button zooms clear touchPoint so the scale eases about the view center.
     */
    public final void zoomIn() {
        synchronized (mHolder) {
            touchPoint = null;
            zoom(true);
        }
    }

    public final void zoomOut() {
        synchronized (mHolder) {
            touchPoint = null;
            zoom(false);
        }
    }

    public final List getLayers() {
        synchronized (mHolder) {
            // The returned view is backed by layers, so changes made through it reach the
            // renderer's list, each under the same lock as a render pass.
            return new AbstractList() {
                public Object get(int index) { synchronized (mHolder) { return layers.get(index); } }
                public int size() { synchronized (mHolder) { return layers.size(); } }
                public Object set(int index, Object layer) { synchronized (mHolder) { return layers.set(index, layer); } }
                public void add(int index, Object layer) { synchronized (mHolder) { layers.add(index, layer); } }
                public Object remove(int index) { synchronized (mHolder) { return layers.remove(index); } }
            };
        }
    }

    public final void setSize(int width, int height) {
        synchronized (mHolder) {
            viewWidth = width;
            viewHeight = height;

            resizeCache();

            this.dirty = true;
        }
    }

    public final void invalidate() {
        synchronized (mHolder) {
            this.dirty = true;
            this.timelineDirty = true;
        }
    }

    /**
     * Resetting lastAdvanceTime makes the first advance wait a full frame interval; advancePending
     * mirrors playing so updateTiles reports the label at the next draw.
     */
    public final void setPlaying(boolean playing) {
        synchronized (mHolder) {
            lastAdvanceTime = System.currentTimeMillis();
            this.playing = playing;
            advancePending = playing;
            dirty = true;
        }
    }

    /**
     * Stores the tile under its key and forces a tile pass so the new bitmap is picked up.
     */
    public final void cacheTile(TileBitmap tile) {
        synchronized (mHolder) {
            tileCache.put(tile.getKey(), tile);
            dirty = true;
        }
    }

    public final boolean hasTile(TileSpec spec) {
        return tileCache == null ? false : tileCache.getTile(spec) != null;
    }

    public final int getFrameIndex() {
        synchronized (mHolder) {
            return currentFrame;
        }
    }

    /**
     * Sets targetScale one power of two away from the current level's tile count, within levels 3
     * to 9, and run() then eases scale toward it. At zoom 6 worldTileCount is 64, so zooming in
     * targets 128 and zooming out targets 32. Callers hold the mHolder lock.
     */
    private void zoom(boolean zoomIn) {
        if (zoomIn) {
            if (zoomLevel < 9) {
                targetScale = worldTileCount * 2;
                zooming = true;
            }
        } else {
            if (zoomLevel > 3) {
                targetScale = (worldTileCount / 2);
                zooming = true;
            }
        }
    }

    /**
     * Empties the tile cache, pauses realtime playback, and clears every child tile group of each
     * layer so all tiles must load again.
     */
    public final void clearAll() {
        synchronized (mHolder) {
            tileCache.clear();

            if (mode == 1) {
                setPlaying(false);
                mHandler.sendMessage(mHandler.obtainMessage(102,
                        Boolean.valueOf(isPlaying())));
            }

            Iterator it = layers.iterator();
            while (it.hasNext()) {
                MapLayer layer = (MapLayer) it.next();
                ArrayList children = layer.getChildren();
                for (int i = 0; i < children.size(); i++) {
                    TileGroup tg = (TileGroup) children.get(i);
                    tg.clear();
                }
            }

            dirty = true;
        }
    }

    /**
     * Places the location marker and scrolls from the current center to that point over 1000 ms;
     * setting flinging makes run() follow the scroller each pass.
     */
    public final void animateTo(float latitude, float longitude) {
        synchronized (mHolder) {
            setMarker(latitude, longitude);
            PointF p = MapTileMath.projectLatLonWithScale(latitude, longitude, zoomLevel, scale, tileSize);
            float x = p.x;
            float y = p.y;
            int endX = Math.round(x - center.x);
            int endY = Math.round(y - center.y);
            mScroller.startScroll(Math.round(center.x), Math.round(center.y), endX, endY, 1000);
            flinging = true;
        }
    }

    /**
     * Like animateTo, but the center moves at once.
     */
    public final void jumpTo(float latitude, float longitude) {
        synchronized (mHolder) {
            setMarker(latitude, longitude);
            PointF p = MapTileMath.projectLatLonWithScale(latitude, longitude, zoomLevel, scale, tileSize);
            setCenter(p.x, p.y);
            dirty = true;
        }
    }

    /**
     * Changing mode resizes the cache, because mode 0 keeps cacheFactor extra screens of tiles.
     */
    public final void setMode(int value) {
        synchronized (mHolder) {
            if (this.mode != value && value == 1) {
                showFrame(0);
            }
            this.mode = value;

            resizeCache();
        }
    }

    public final Bitmap getSnapshot() {
        return snapshot == null ? null : Bitmap.createBitmap(snapshot);
    }

    public final int getCurrentFrame() {
        synchronized (mHolder) {
            return this.currentFrame;
        }
    }

    /**
     * Drops stale cache entries, then returns the live layers list and cache in a LayerCache for
     * restoreState.
     */
    public final Object saveState() {
        LayerCache state = new LayerCache();

        state.layers = layers;
        tileCache.evictStale();
        state.cache = tileCache;

        return state;
    }

    /**
     * Merges the saved tiles and layers into the current ones rather than replacing them; any
     * other object is ignored.
     */
    public final void restoreState(Object state) {
        if (state instanceof LayerCache) {
            LayerCache layerCache = (LayerCache) state;

            synchronized (mHolder) {
                tileCache.putAll(layerCache.cache);
                layers.addAll(layerCache.layers);
            }
        }
    }

    /**
     * If the center lies outside scrollBounds, it is clamped on each axis and a 500 ms scroll to
     * the clamped point starts. Either way the touch ends and a tile pass is forced.
     */
    public final void snapToBounds() {
        synchronized (mHolder) {
            if (!scrollBounds.contains(center.x, center.y)) {
                float x = Math.max(Math.min(center.x, scrollBounds.right), scrollBounds.left);
                float y = Math.max(Math.min(center.y, scrollBounds.bottom), scrollBounds.top);

                PointF p = new PointF(x, y);

                int endX = Math.round(p.x - center.x);
                int endY = Math.round(p.y - center.y);
                mScroller.startScroll((int) center.x, (int) center.y, endX, endY, 500);
            }
            touching = false;
            dirty = true;
        }
    }

    public final void requestSnapshot() {
        this.snapshotPending = true;
    }

    public final Context getContext() {
        return mContext;
    }

    final void markDirty() {
        dirty = true;
    }

    /**
     * values[0] is an angle in radians converted to degrees; pi/2 gives 90.
     */
    protected final void setRotation(float[] values) {
        synchronized (mHolder) {
            rotation = values[0] * 180F / (float) Math.PI;
            dirty = true;
        }
    }

    /**
     * Canvas transforms apply to points in reverse order: a map point is shifted by -center, then
     * by half the view, then rotated about the view center, so center lands in the middle of the
     * screen. The viewport rectangle, in map coordinates, is filled with the checkerboard before
     * tiles go on top.
     */
    private void drawFrame(Canvas c) {
        if (c == null) {
            return;
        }

        // rotate map

        c.save();

        c.rotate(-rotation, viewWidth / 2, viewHeight / 2);
        c.translate(-center.x, -center.y);
        c.translate(viewWidth / 2, viewHeight / 2);
        c.drawRect(viewport, mBackgroundPaint);

        // draw each group of tiles
        MapLayer layer;
        TileGroup tiles;

        int numLayers = layers.size();
        int textSize = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 16F, mDisplayMetrics);
        mTextPaint.setTextSize(textSize);

        // Layers are drawn in list order, so later layers cover earlier ones; each tile bitmap is
        // stretched into its key's bounds.
        for (int i = 0; i < numLayers; i++) {
            layer = (MapLayer) layers.get(i);
            tiles = layer.getTileGroup();

            if (tiles != null) {
                ArrayList tileList = tiles.getTiles();

                for (int j = 0; j < tileList.size(); j++) {

                    TileBitmap t = (TileBitmap) tileList.get(j);
                    Bitmap bitmap = t.getBitmap();

                    if (bitmap != null && !bitmap.isRecycled()) {
                        c.drawBitmap(bitmap, null, t.getKey().bounds, null);
                    }
                }
            }
        }

        // draw markers
        for (int i = 0; i < markers.size(); i++) {
            PositionKey marker = (PositionKey) markers.get(i);
            Bitmap bitmap = marker.icon;
            if (bitmap == null || marker.vertices == null) {
                continue;
            }

            for (int v = 0; v < marker.vertices.length; v++) {
                PointF p = marker.vertices[v];

                // Each marker icon is rotated back by the map rotation about its own point so it
                // stays upright on screen, and it is centered on that point.
                c.save();
                c.rotate(rotation, p.x, p.y);
                c.drawBitmap(bitmap, p.x - bitmap.getWidth() / 2, p.y - bitmap.getHeight() / 2, null);
                c.restore();
            }
        }

        // sendFrameOnDraw is cleared whether or not a label was sent, so a second drawFrame in the
        // same pass, as for a snapshot, does not repeat it.
        if (sendFrameOnDraw && mode == 1) {
            sendFrameLabel();
        }

        sendFrameOnDraw = false;

        c.restore();
    }

    /**
     * Turns a screen point into map coordinates: its offset from the view center is added to
     * center and then rotated about center by the map rotation, undoing the rotation drawFrame
     * applies.
     */
    private PointF screenToMap(float screenX, float screenY) {
        float[] pos = new float[] {
                center.x + screenX - viewWidth / 2,
                center.y + screenY - viewHeight / 2,
        };

        rotationMatrix.setRotate(rotation, center.x, center.y);
        rotationMatrix.mapPoints(pos);
        return new PointF(pos[0], pos[1]);
    }

    /**
     * Only one location marker is kept and reused. Latitude goes in x and longitude in y, the
     * order in which updateTiles passes them to getGridPoints.
     */
    private void setMarker(float latitude, float longitude) {
        if (marker == null) {
            marker = new PositionKey(latitude, longitude, mMarkerBitmap);
            markers.add(marker);
        } else {
            marker.x = latitude;
            marker.y = longitude;
        }
    }

    /**
     * Posts what=101 with the frame index, the last valid index and the label for that frame.
     */
    private void sendFrameLabel() {
        String label = WeatherMapLayer.getLabel(currentFrame);
        Message msg = mHandler.obtainMessage(101,
                currentFrame, frameCount - 1, label);
        mHandler.sendMessageDelayed(msg, 0);
    }

    /**
     * Sizes the cache from how many 153-pixel cells cover the view, plus a border of two: a
     * 480x800 view gives (3 + 2) * (5 + 2) = 35, so mode 0 allows 35 + 4 * 35 = 175 entries and
     * mode 1 allows 70.
     */
    private void resizeCache() {
        int tileCount = ((viewWidth / 153 + 2)
                * (viewHeight / 153 + 2));
        int newSize = tileCount + (mode == 0 ? cacheFactor : 1) * tileCount;

        if (tileCache == null) {
            Log.i("map", "creating mCache of size: " + newSize);
            tileCache = new TileCache(newSize);
        } else {
            Log.i("map", "re-sizing mCache to size: " + newSize);
            tileCache.setMaxEntries(newSize);
        }
    }

    /**
     * In mode 1, frameCount is refreshed from the label list when a type 1 layer exists, and an
     * index outside it falls back to 0. In mode 0, a valid index is passed to every layer through
     * onEvent and its timestamp, in seconds, is formatted as hour:minute AM/PM for the label; an
     * invalid index is only logged and currentFrame is kept.
     */
    final void showFrame(int value) {
        synchronized (mHolder) {
            switch (mode) {
                case 1:
                    Iterator it = layers.iterator();
                    while (it.hasNext()) {
                        MapLayer layer = (MapLayer) it.next();
                        if (layer.getLayerType() == 1) {
                            frameCount = WeatherMapLayer.getLabelCount();
                        }
                    }

                    if (value < 0 || value >= frameCount) {
                        currentFrame = 0;
                    } else {
                        currentFrame = value;
                    }

                    sendFrameLabel();

                    dirty = true;
                    break;

                case 0:
                    if (timeline == null) {
                        Log.w("MapView", "setFrame: mAnimationTimeline is null");
                        break;
                    }

                    if (value >= 0 && value < timeline.size()) {
                        currentFrame = value;
                        TimedEntry current = (TimedEntry) timeline.get(currentFrame);

                        Iterator i = layers.iterator();
                        while (i.hasNext()) {
                            MapLayer layer = (MapLayer) i.next();
                            layer.onEvent(current);
                        }

                        Time time = new Time();
                        time.set(current.timestamp * 1000L);
                        String label = time.format("%l:%M %p");
                        Message msg = mHandler.obtainMessage(101, currentFrame, timeline.size() - 1, label);
                        mHandler.sendMessage(msg);
                    } else {
                        Log.w("MapView", "setFrame: index out of range");
                    }
                    break;
            }
        }
    }

    /**
     * Runs on each dirty pass under the lock. It picks the zoom level, derives tileSize, scroll
     * bounds and the rotated viewport, places markers, rebuilds the frame list when needed, then
     * gathers the tiles each layer needs and hands them to the loader.
     */
    private void updateTiles() {
        dirty = false;

        int oldZoom = zoomLevel;
        float oldScale = scale;

        float logDiff;
        float maxLogDiff = Float.MAX_VALUE;
        int maxDiffZoom = 3;

        // pick the zoom level whose power of two is closest to the current scale
        for (int i = 3; i <= 9; i++) {
            // Comparing logs picks the nearest level by ratio: for scale 100, level 6 gives
            // |ln(100/64)| = 0.45 and level 7 gives |ln(100/128)| = 0.25, so zoom 7 wins. Ties
            // keep the lower level because the test is strict.
            logDiff = (float) Math.abs(Math.log(oldScale / (float) Math.pow(2, i)));

            if (logDiff < maxLogDiff) {
                maxLogDiff = logDiff;
                maxDiffZoom = i;
            }
        }

        zoomLevel = maxDiffZoom;
        worldTileCount = (int) Math.pow(2, zoomLevel);

        if (oldZoom != zoomLevel) {
            timelineDirty = true;
            mHandler.sendMessage(
                    mHandler.obtainMessage(100,
                            this.zoomLevel, 0));
        }

        // tileSize is 256 pixels exactly when scale is a power of two; scale 100 at zoom 7 gives
        // 256 * 100 / 128 = 200.
        tileSize = (256F * scale) / worldTileCount;

        PointF p1 = MapTileMath.projectLatLonWithScale(75, 0, zoomLevel, scale, tileSize);
        PointF p2 = MapTileMath.projectLatLonWithScale(-75, 0, zoomLevel, scale, tileSize);
        // Vertical scrolling is limited to the band between latitudes 75 north and 75 south;
        // horizontal scrolling stays unbounded.
        scrollBounds.set(Float.NEGATIVE_INFINITY, p1.y, Float.POSITIVE_INFINITY, p2.y);

        float left = center.x - viewWidth / 2;
        float top = center.y - viewHeight / 2;
        float right = center.x + viewWidth / 2;
        float bottom = center.y + viewHeight / 2;

        viewport.set(left, top, right, bottom);

        // Rotating the view rectangle about center and taking its bounding box makes viewport
        // cover the corners of a rotated screen, so tiles load there too.
        rotationMatrix.setRotate(-rotation, center.x, center.y);
        rotationMatrix.mapRect(viewport);

        PositionKey marker;
        for (int i = 0; i < markers.size(); i++) {
            marker = (PositionKey) markers.get(i);
            marker.vertices = MapTileMath.getGridPoints(marker.x, marker.y,
                    zoomLevel, scale, tileSize, worldTileCount, viewport);
        }

        if (timelineDirty) {
            switch (mode) {
                case 0:
                    timeline.clear();
                    MapLayer layer;
                    for (int i = 0; i < layers.size(); i++) {
                        layer = (MapLayer) layers.get(i);
                        layer.rebuildFrames(zoomLevel, cacheFactor);
                        timeline.addAll(layer.getTileKeys());
                    }

                    Collections.sort(timeline, TimedEntry.comparator);
                    timelineDirty = false;

                    // -1 means no frame has been chosen yet. The first build starts at the last
                    // entry in sorted order, and so does an index left past the end by another
                    // layer.
                    if (currentFrame == -1 || currentFrame >= timeline.size()) {
                        currentFrame = timeline.size() - 1;
                    }
                    showFrame(currentFrame);

                    break;

                case 1:
                    Iterator it = layers.iterator();
                    while (it.hasNext()) {
                        layer = (MapLayer) it.next();
                        if (layer.getLayerType() == 1) {
                            frameCount = WeatherMapLayer.getLabelCount();
                        }
                    }

                    if (currentFrame == -1 || currentFrame >= frameCount) {
                        currentFrame = 0;
                    }

                    // In mode 1 the frame is shown only on the first build; later rebuilds just
                    // keep currentFrame within range.
                    if (!timelineInitialized) {
                        showFrame(currentFrame);
                        timelineInitialized = true;
                    }
            }
        }

        ArrayList queue = new ArrayList();

        for (int i = 0; i < layers.size(); i++) {
            MapLayer layer = (MapLayer) layers.get(i);
            TileGroup tiles = layer.getTileGroup();

            if (layer.isAvailable()) {
                layer.setView(tileCache, viewport, tileSize, scale, zoomLevel);
                loader.queueUpdate(layer);
            }

            // Type 0 layers: while paused only the current tile group is gathered; while playing
            // every child group is gathered so upcoming frames load ahead.
            switch (layer.getLayerType()) {
                case 0:
                    if (!isPlaying()) {
                        if (tiles != null) {
                            tiles.collectVisibleTiles(queue, tileCache, viewport, tileSize, scale, zoomLevel);
                        }
                    } else {
                        ArrayList children = layer.getChildren();
                        for (int j = 0; j < children.size(); j++) {
                            TileGroup child = (TileGroup) children.get(j);
                            child.collectVisibleTiles(queue, tileCache, viewport, tileSize, scale, zoomLevel);
                        }
                    }
                    break;

                case 1:
                    if (tiles == null) {
                        break;
                    }

                    tiles.collectVisibleTiles(pendingTiles, tileCache, viewport,
                            tileSize, scale, zoomLevel);

                    ArrayList required = MapTileMath.getTilesInRect(viewport,
                            tiles, tileSize, zoomLevel);

                    loader.setVisibleTiles(required);

                    LabeledTile label = null;
                    for (int j = 0; j < pendingTiles.size(); j++) {

                        TileSpec spec = (TileSpec) pendingTiles.get(j);
                        TileBitmap t = tileCache.getTile(spec);

                        if (t == null || t.getType() != 1) {
                            continue;
                        }

                        label = (LabeledTile) t;

                        // While the map moves, labeled tiles are marked for removal from
                        // pendingTiles, so nothing new is requested during the motion.
                        if ((flinging || zooming || touching)) {
                            tilesToRemove.add(spec);
                            continue;
                        }

                        // Only tiles whose getMode() is MODE_UNINITIALIZED are requested and removed here. The rest
                        // stay in pendingTiles and are queued below.
                        if (label.getMode() == LabeledTile.MODE_UNINITIALIZED) {
                            loader.queueRequest(label);
                            tilesToRemove.add(spec);
                        }
                    }

                    pendingTiles.removeAll(tilesToRemove);

                    ArrayList timeTiles = tiles.getTiles();

                    int index = currentFrame;
                    boolean inhibit = false;
                    if (index >= 0 && index < WeatherMapLayer.LABELS.length) {

                        for (int j = 0; j < timeTiles.size(); j++) {
                            label = (LabeledTile) timeTiles.get(j);

                            // During motion each tile shows the current slot without rendering,
                            // releasing its bitmap when that slot differs from the one it showed.
                            // inhibit only turns true inside this branch, and it then also clears
                            // pendingTiles below.
                            if (flinging || touching || zooming || inhibit) {
                                if (label.getCurrentSlot() != index) {
                                    label.recycleBitmap();
                                }
                                label.showSlot(index);
                                inhibit = true;
                                continue;
                            }

                            // When idle, stale tiles lose their slots, and a slot that is missing
                            // or has no tileBytes is rendered before it is shown.
                            if (label.isStale()) {
                                label.clearSlots();
                            }

                            if (label.slots[index] == null
                                    || label.slots[index].tileBytes == null) {
                                label.renderSlot(zoomLevel, worldTileCount, index);
                            }

                            label.showSlot(index);
                        }
                    }

                    if (zooming || flinging || touching || inhibit) {
                        pendingTiles.clear();
                    }

                    queue.addAll(pendingTiles);

                    break;
            }

            // The pending advance is consumed on the first layer pass and becomes one label
            // message at the next draw.
            if (advancePending) {
                advancePending = false;
                sendFrameOnDraw = true;
            }
        }

        // enqueue tiles to be loaded

        if (queue.size() > 0) {
            // The loader gets the current center along with the queue; this runs only when some
            // layer gathered tiles.
            loader.setCenter(getCenter());
            loader.queueTiles(queue);
        }

        pendingTiles.clear();
        tilesToRemove.clear();
    }

    public final void reloadTimeline() {
        timelineDirty = true;
    }

    /**
     * Creates the loader thread first, then loops while running; each pass locks the canvas and
     * holds mHolder for all state changes and drawing. When the loop ends or throws, the loader is
     * shut down and a STOPPED broadcast is sent.
     */
    @Override
    public final void run() {
        try {
            loaderThread = new HandlerThread("MapLoader");
            loaderThread.start();
            loader = new TileProviderHandler(loaderThread.getLooper(), this);

            while (running) {
                Canvas c = null;
                try {
                    c = mHolder.lockCanvas();

                    synchronized (mHolder) {
                        if (isPlaying()) {

                            switch (mode) {
                                case 0:

                                    // Mode 0 advances once more than 500 ms have passed and holds
                                    // the last frame for 1000 ms before wrapping: with 10 entries,
                                    // frame 9 waits 1000 ms and then returns to 0.
                                    if (timeline != null && !timeline.isEmpty()) {
                                        long current = System.currentTimeMillis();
                                        long threshold = 500;
                                        long delta = current - lastAdvanceTime;

                                        if (currentFrame == timeline.size() - 1) {
                                            threshold = 1000;
                                        }

                                        if (delta > threshold) {
                                            lastAdvanceTime = current;
                                            currentFrame = (currentFrame + 1) % timeline.size();
                                            showFrame(currentFrame);
                                        }
                                    }
                                    break;

                                case 1:
                                    // Mode 1 waits until updateTiles has consumed the previous
                                    // advance and there are label frames. Frames last 1500 ms, and
                                    // 2250 ms on the last one.
                                    if (!advancePending && frameCount > 0) {
                                        long delta = System.currentTimeMillis() - lastAdvanceTime;
                                        long threshold = 1500;
                                        if (currentFrame >= frameCount - 1) {
                                            threshold = 2250;
                                        }
                                        if (delta > threshold) {
                                            currentFrame = ((currentFrame + 1) % frameCount);
                                            advancePending = true;
                                            lastAdvanceTime = System.currentTimeMillis();
                                            dirty = true;
                                        }
                                    }
                            }
                        }

                        // A zoom animation cancels any fling and pauses realtime playback.
                        if (zooming) {
                            mScroller.forceFinished(true);
                            flinging = false;

                            if (mode == 1) {
                                setPlaying(false);
                                mHandler.sendMessage(
                                        mHandler.obtainMessage(102,
                                                Boolean.valueOf(isPlaying())));
                            }

                            // Each pass closes a quarter of the remaining gap: from 64 toward 128,
                            // scale goes 80, 92, 101 and so on, then snaps to the target once
                            // within 0.2.
                            float delta = scale - targetScale;
                            float oldScale = scale;

                            if (Math.abs(delta) > 0.2F) {
                                scale -= delta / 4F;
                            } else {
                                scale = targetScale;
                                zooming = false;
                            }

                            float scaleChange = scale / oldScale;
                            // With touchPoint set, center is shifted so that screen point stays
                            // over the same map point; center is then rescaled, as in onPinch.
                            if (touchPoint != null) {
                                PointF translation = screenToMap(touchPoint.x, touchPoint.y);
                                center.x += (center.x - translation.x) * (1F - scaleChange);
                                center.y += (center.y - translation.y) * (1F - scaleChange);
                            }

                            center.x = center.x * scaleChange;
                            center.y = center.y * scaleChange;

                            dirty = true;

                        }

                        // computeScrollOffset returns false once the scroll has ended, so the
                        // final position is still applied on that pass and flinging then stops.
                        if (flinging) {
                            flinging = mScroller.computeScrollOffset();
                            setCenter(mScroller.getCurrX(), mScroller.getCurrY());
                            dirty = true;
                        }

                        if (dirty) {
                            updateTiles();
                        }

                        drawFrame(c);

                        // The snapshot bitmap is allocated on the first request at the view size
                        // of that moment, and the frame is drawn into it a second time.
                        if (snapshotPending) {

                            if (snapshot == null) {
                                snapshot = Bitmap.createBitmap(viewWidth,
                                        viewHeight, Bitmap.Config.RGB_565);
                            }

                            snapshotCanvas = new Canvas(snapshot);
                            drawFrame(snapshotCanvas);
                            snapshotPending = false;
                        }

                        lastDrawTime = System.currentTimeMillis();
                    }

                } finally {
                    // lockCanvas can return null while the surface is not ready; drawFrame then
                    // does nothing and no canvas is posted.
                    if (c != null) {
                        mHolder.unlockCanvasAndPost(c);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (loader != null) {
                loader.shutdown();
                loader.destroy();
            }
            notifyStopped();
            loaderThread = null;
            loader = null;
        }
    }

    /**
     * Broadcasts that rendering started; the matching STOPPED broadcast is sent from run() when
     * its loop ends.
     */
    public final void notifyStarted() {
        if (mContext != null) {
            mContext.sendBroadcast(
                    new Intent("com.dalnetec.action.STARTED"));
        }
    }

    public final void notifyStopped() {
        if (mContext != null) {
            mContext.sendBroadcast(
                    new Intent("com.dalnetec.action.STOPPED"));
        }
    }
}
