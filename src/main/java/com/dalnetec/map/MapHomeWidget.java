/*
 * Dashboard item that shows a map image kept as a PNG file in the app cache directory. loadImage
 * shows the cached file when it is under five minutes old. Otherwise it clears the image, disables
 * the snapshot and configures a MapWidgetRenderer around the current device location, with a
 * TileBitmapHandler on the main looper. setImage takes the rendered bitmap, rewrites the cache
 * file and clears the loading flag. onShown forces a reload when the location has changed,
 * onAttach deletes the cache file, and subclasses supply the stored location, map type, cache file
 * name and the extras for the MapActivity opened by onActivate.
 */
package com.dalnetec.map;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.dalnetec.DCIApplication;
import com.dalnetec.home.DashboardController;
import com.dalnetec.home.ViewHomeItem;
import com.dalnetec.location.SavedLocation;
import com.dalnetec.mycast.full.R;
import com.dalnetec.units.AppUtils;

import java.io.File;

/**
 * Dashboard item showing a map snapshot.
 */
public abstract class MapHomeWidget extends ViewHomeItem {
    private final String widgetName;
    /**
     * True from the moment a render is configured until setImage or clearLoading resets it; while
     * true, loadImage does nothing unless five minutes have passed since lastUpdate.
     */
    private boolean loading = false;
    /**
     * Milliseconds since the epoch, taken either from the cache file's modification time or from
     * the start of the last render; both the freshness test and the loading timeout count five
     * minutes from it.
     */
    private long lastUpdate;
    /**
     * Built lazily in loadImage from the cache directory and getCacheName(); onShown sets it back
     * to null after a location change so it is rebuilt.
     */
    private String cachePath = null;
    /**
     * Decoded copy of the cache file, reused by later fresh loads; it is recycled before a new
     * render starts.
     */
    private Bitmap cachedBitmap = null;
    private ImageView imageView = null;
    private final BitmapFactory.Options decodeOptions;

    protected abstract void updateLocation(SavedLocation location);

    protected abstract SavedLocation getLocation();

    protected abstract int getMapType();

    protected abstract String getCacheName();

    protected abstract Bundle getExtras();

    /**
     * Assumes loadImage has already run, because that call sets both imageView and cachePath;
     * writing the PNG first lets a later load within five minutes read it from disk instead of
     * rendering.
     */
    public final void setImage(Bitmap result) {
        /* Cache the bitmap */
        AppUtils.saveBitmapPng(result, cachePath);

        loading = false;
        imageView.setImageBitmap(result);
        getView(true);
        contentView.invalidate();
    }

    /**
     * Resets the flag without delivering an image, so the next loadImage can start a render at
     * once instead of waiting out the five-minute timeout.
     */
    static void clearLoading(MapHomeWidget widget) {
        widget.loading = false;
    }

    /**
     * Shows the snapshot once the rendered image has arrived.
     */
    final void finishLoading() {
        // Unlike setImage, this neither writes the cache nor resets the loading flag.
        setSnapshotEnabled(true);
        requestRefresh();
    }

    public MapHomeWidget(Context context,
                         final DashboardController newController) {
        super(context, newController);
        widgetName = "MapWidget";
        this.setTitle("Map");
        decodeOptions = AppUtils.createBitmapOptions();
    }

    /**
     * Construct the View elements of this item.
     */
    @Override
    protected final void buildContent() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.map_home_item, null);

        imageView = (ImageView) contentView.findViewById(R.id.map_home_item_image_view);
    }

    /**
     * With force false, a cache file written 3 minutes ago is shown directly, while one written 6
     * minutes ago (3 + 5 < 6) falls through to a new render; force true always renders.
     */
    public final void loadImage(final boolean force) {
        if (contentView == null) {
            buildContent();
        }
        // A render that never delivered its image stops blocking new ones after five minutes.
        if (!loading || System.currentTimeMillis() >= lastUpdate + (5 * 60 * 1000)) {
            if (cachePath == null) {
                cachePath = getContext().getCacheDir().getPath() + "/" + getCacheName();
            }

            File cacheFile = new File(cachePath);
            if (cacheFile.exists()) {
                // The file time replaces the render start time, so the freshness check measures
                // from when the PNG was written.
                lastUpdate = cacheFile.lastModified();
            }

            if (!force && System.currentTimeMillis() < lastUpdate + (5 * 60 * 1000)) {
                if (cachedBitmap == null) {
                    cachedBitmap = BitmapFactory.decodeFile(cachePath, decodeOptions);
                }

                // A file that cannot be decoded leaves cachedBitmap null and falls through to a
                // fresh render.
                if (cachedBitmap != null) {
                    imageView.setImageBitmap(cachedBitmap);

                    imageView.invalidate();
                    setSnapshotEnabled(true);
                    requestRefresh();
                    return;
                }
            }

            if (contentView != null) {
                imageView.setImageBitmap(null);
            }
            // Recycling frees the old pixels; the field is nulled so a recycled bitmap is never
            // shown again.
            if (cachedBitmap != null) {
                cachedBitmap.recycle();
                cachedBitmap = null;
            }
            setSnapshotEnabled(false);
            requestRefresh();
            getView(true);
            contentView.invalidate();

            // Without a device location no render starts and loading stays false, so the image
            // stays blank and the next call tries again.
            if (DCIApplication.getLocationProvider().getLocation() != null) {
                // Get map image
                final TileBitmapHandler handler = new TileBitmapHandler(this, getContext().getMainLooper());

                MapWidgetRenderer renderer = new MapWidgetRenderer(handler);

                String imageRoot = null;
                // Types 1 and 3 pick the two cloud tile roots; every other value uses the radar
                // root.
                if (getMapType() == 1) {
                    imageRoot = "/tiles/irclouds/";
                } else if (getMapType() == 3) {
                    imageRoot = "/tiles/visclouds/";
                } else {
                    imageRoot = "/tiles/radar/";
                }

                // The render is centred on the provider's current location, not on the subclass's
                // getLocation().
                renderer.configure(DCIApplication.getLocationProvider().getLocation(), 220, 210, 7, imageRoot);

                // Blocks further renders until setImage delivers the result through the handler,
                // or for at most five minutes.
                loading = true;
                lastUpdate = System.currentTimeMillis();
            }
        }
    }

    @Override
    protected final void onActivate() {
        // REORDER_TO_FRONT brings an existing MapActivity forward instead of stacking another
        // instance.
        Intent mapIntent = new Intent(getContext(), MapActivity.class).
                addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        mapIntent.putExtras(getExtras());

        controller.launchIntent(mapIntent);
    }

    @Override
    protected final void onShown() {
        boolean changed = false;
        // A location that differs from the shown one is stored, its cache file deleted and the
        // image forced to reload.
        if (DCIApplication.getLocationProvider().getLocation() == null) {
            return;
        }
        if (getLocation() == null || !getLocation().equals(DCIApplication.getLocationProvider().getLocation())) {
            updateLocation(DCIApplication.getLocationProvider().getLocation());
            changed = true;
            if (cachePath != null) {
                AppUtils.deleteFile(cachePath);
            }
            cachePath = null;
        }
        // With an unchanged location, changed stays false, so a fresh cache file can still be
        // reused.
        loadImage(changed);
    }

    @Override
    protected final void onAttach() {
        // This deletes the cache file and drops the decoded copy but keeps the path, so the next
        // load renders again.
        if (cachePath != null) {
            AppUtils.deleteFile(cachePath);
            cachedBitmap = null;
        }
    }

    @Override
    public final boolean showsMap() {
        return true;
    }
}
