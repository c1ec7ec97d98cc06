/*
 * Coordinates tile loading for the map renderer on a Looper. queueTiles, queueUpdate and
 * queueRequest post messages 5, 4 and 7, and each skips posting while the same object is already
 * pending. handleMessage sorts tiles by distance from the center and submits TileLoadTask jobs to
 * a pool of five threads. It then handles message 2 for a loaded tile and message 3 for a failure,
 * while activeTiles tracks loads in flight and drives the renderer's started and stopped notices.
 * Labeled weather tiles are split into one WeatherObserverTask per station, and shutdown
 * unregisters the content observers kept in observers.
 */
package com.dalnetec.map;

import android.database.ContentObserver;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;

import com.dalnetec.location.ScoredEntry;
import com.dalnetec.service.ServiceClient;
import com.dalnetec.units.AppUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;

public class TileProviderHandler extends Handler
{
    private static final String logTag = TileProviderHandler.class.getSimpleName();
    private final BitmapFactory.Options decodeOptions;
    /**
     * Tiles of the latest batch that are still wanted; a queued request (message 1) whose tile has
     * left this set is dropped.
     */
    private final HashSet neededTiles;
    private final HashSet spareFrames;
    private final HashSet spareTiles;
    /**
     * Tile coordinates on screen; dispatchRequest skips labeled tiles that are not in it, and the
     * set's own lock guards it in setVisibleTiles and dispatchRequest.
     */
    private final HashSet visiblePoints;
    /**
     * Set through setCenter and read by sortAndQueueTiles, so it must be set before any message 5
     * is handled.
     */
    private PointF center;
    /**
     * Tiles with a load in flight, which TileCursorObserver also reads to decide whether loading
     * has stopped.
     */
    final HashSet activeTiles;
    final ContentTileProvider contentProvider;
    final MapRenderer renderer;
    /**
     * Station observers, all unregistered and cleared by shutdown.
     */
    final ConcurrentHashMap observers;
    final Handler workerHandler;
    final WeatherTileProvider weatherProvider;
    /**
     * Set by shutdown and checked by handleMessage, dispatchRequest and TileCursorObserver to stop
     * further work.
     */
    boolean shutDown;
    private final HandlerThread handlerThread;
    private final ServiceClient serviceClient;

    private LinkedBlockingQueue queue;
    
    private final ExecutorService executor;

    public TileProviderHandler(Looper looper, MapRenderer mapRenderer)
    {
        super(looper);
        shutDown = false;
        activeTiles = new HashSet();
        neededTiles = new HashSet();
        spareTiles = new HashSet();
        spareFrames = new HashSet();
        visiblePoints = new HashSet();
        renderer = mapRenderer;
        decodeOptions = AppUtils.createBitmapOptions();
        contentProvider = new ContentTileProvider();
        weatherProvider = new WeatherTileProvider(this);
        handlerThread = new HandlerThread("Tile Provider Handler");
        handlerThread.start();
        // The worker handler runs on its own thread, whose looper destroy quits.
        workerHandler = new Handler(handlerThread.getLooper());
        serviceClient = new ServiceClient();
        queue = new LinkedBlockingQueue();
        // At most five tile or station loads run at once, and further tasks wait in the pool's
        // queue.
        executor = Executors.newFixedThreadPool(5);
        observers = new ConcurrentHashMap();
    }

    // Picks the provider for a layer type (0 = content, 1 = weather) and applies the display metrics
    static TileProvider providerFor(TileProviderHandler handler, int layerType, DisplayMetrics metrics)
    {
        TileProvider provider = null;
        switch (layerType)
        {
        case 0:
            provider = handler.contentProvider;
            break;
        case 1:
            provider = handler.weatherProvider;
            break;
        default:
            break;
        }
        // An unknown layer type returns null and leaves the metrics untouched.
        if (provider != null)
            provider.setMetrics(metrics);
        return provider;
    }

    /**
     * Splits a labeled tile into one WeatherObserverTask per station. It acts only on tiles still
     * in MODE_UNINITIALIZED that are visible, and it sets mode 1 before submitting, so a repeated
     * request for the same tile does nothing.
     */
    private void dispatchRequest(LabeledTile labeledTile)
    {
        if (labeledTile.getMode() == LabeledTile.MODE_UNINITIALIZED)
        {
            synchronized (visiblePoints)
            {
                // Visibility is matched on tileX and tileY, the same fields that setVisibleTiles
                // stores.
                if (!visiblePoints.contains(new Point(labeledTile.getKey().tileX, labeledTile.getKey().tileY)))
                    return;
            }
            List<ScoredEntry> labels = labeledTile.getLabels();
            
            if (labels != null && !shutDown)
            {
                labeledTile.setMode(1);
                Iterator iterator = labels.iterator();
                while (iterator.hasNext())
                {
                    // If shutdown arrives mid-loop, the tile goes back to MODE_UNINITIALIZED with
                    // its labels and slots cleared.
                    if(shutDown)
                    {
                        labeledTile.clearLabels();
                        labeledTile.clearSlots();
                        labeledTile.setMode(LabeledTile.MODE_UNINITIALIZED);
                        return;
                    }
                    ScoredEntry station = (ScoredEntry) iterator.next();
                    // The station is registered as a listener before its task is submitted, and
                    // TileCursorObserver removes it once that station's labels are drawn.
                    labeledTile.addListener(station);

                    // A rejected task, as after executor shutdown, is dropped without a retry.
                    try {
                        executor.submit(new WeatherObserverTask(this, station, labeledTile));
                    } catch (RejectedExecutionException e) {
                    }
                }
            }
        }
    }

    /**
     * Runs on the handler thread for message 8 and rebuilds visiblePoints from column and row,
     * whereas setVisibleTiles uses tileX and tileY.
     */
    private void updateVisiblePoints(List visibleTiles)
    {
        visiblePoints.clear();
        for(Iterator iterator = visibleTiles.iterator(); iterator.hasNext();)
        {
            TileSpec tileSpec = (TileSpec)iterator.next();
            visiblePoints.add(new Point(tileSpec.column, tileSpec.row));
        }
    }
    
    /**
     * Orders a batch roughly by distance from center, replaces neededTiles with it, and posts
     * message 1 for each tile that is neither pending nor loading. A null list does nothing.
     */
    private void sortAndQueueTiles(List tiles)
    {
    	if (tiles != null)
    	{
	    	// center is read once per batch and must be non-null before the first tile's distance
	    	// is computed.
	    	PointF center = this.center;
	        List list = new ArrayList();
	        double maxDistance = 0.0D;
	        double minDistance = 9999.0D;
	        TileSpec tileSpec;
	        PointF tileCenter;
	        double distance;
	        for (Iterator iterator = tiles.iterator(); iterator.hasNext();)
	        {
	            tileSpec = (TileSpec)iterator.next();
	            tileCenter = new PointF(tileSpec.bounds.centerX(), tileSpec.bounds.centerY());

	            PointF viewCenter = new PointF(center.x, center.y);
	            double dx = tileCenter.x - viewCenter.x;
	            double dy = tileCenter.y - viewCenter.y;
	                
	            distance = Math.sqrt(dx * dx + dy * dy);
	            // nearest tiles go first, farthest last, the rest in the middle
	            if (distance < minDistance)
	            {
	                // The order is only approximate: distances 5, 3, 8, 4 give 5 at the front, 3
	                // at the front, 8 at the end, then 4, which is neither a new minimum nor a new
	                // maximum, goes to index 3 / 2 = 1, yielding 3, 4, 5, 8.
	                list.add(0, tileSpec);
	                minDistance = distance;
	                continue;
	            }
	            
	            if (distance > maxDistance)
	            {
	                list.add(tileSpec);
	                maxDistance = distance;
	                continue;
	            }
	            list.add(list.size() / 2, tileSpec);
	        }
	
	        // The set is replaced rather than merged, so requests from earlier batches that are
	        // still queued are dropped when handled.
	        neededTiles.clear();
	        neededTiles.addAll(list);
	        sendMessage(obtainMessage(6, Long.valueOf(System.currentTimeMillis())));
	        
	        for(Iterator it = list.iterator(); it.hasNext();)
	        {
	            TileSpec tile = (TileSpec)it.next();
	            // hasMessages matches the message object by identity, so the same TileSpec
	            // instance is never queued twice.
	            if(!hasMessages(1, tile) && !activeTiles.contains(tile))
	                sendMessage(obtainMessage(1, tile));
	        }
    	}
    }

    /**
     * shutdownNow interrupts running tasks; quitting both loopers then discards any messages still
     * pending on them.
     */
    public final void destroy()
    {
        executor.shutdownNow();
        handlerThread.getLooper().quit();
        getLooper().quit();
    }

    public final void setCenter(PointF center)
    {
        this.center = center;
    }

    /**
     * While the same layer object has an update pending, no second one is posted, so repeated
     * calls collapse into one.
     */
    public final void queueUpdate(MapLayer mapLayer)
    {
        if(!hasMessages(4, mapLayer))
            sendMessage(obtainMessage(4, mapLayer));
    }
    
    public final void queueRequest(LabeledTile labeledTile) {
        if (!hasMessages(7, labeledTile)) {
            sendMessage(obtainMessage(7, labeledTile));
        }
    }

    public final void queueTiles(ArrayList tiles) {
        // Only the same list instance is deduplicated; a new list with equal contents is posted
        // again, and each batch replaces neededTiles when handled.
        if(!hasMessages(5, tiles))
            sendMessage(obtainMessage(5, tiles));
    }

    /**
     * Rebuilds the visible set under its own lock, the same lock dispatchRequest takes while
     * checking visibility.
     */
    public final void setVisibleTiles(List visibleTiles)
    {
        synchronized (visiblePoints)
        {
            visiblePoints.clear();
            for(Iterator iterator = visibleTiles.iterator(); iterator.hasNext();)
            {
                TileSpec tileSpec = (TileSpec)iterator.next();
                visiblePoints.add(new Point(tileSpec.tileX, tileSpec.tileY));
            }
        }
    }

    /**
     * Stops the pool from taking new tasks while running ones finish, releases both providers
     * (after which WeatherTileProvider.getTile returns null), then unregisters every tracked
     * observer.
     */
    public final void shutdown() {
        shutDown = true;
        executor.shutdown();
        contentProvider.release();
        weatherProvider.release();
        ContentObserver observer;
        // Each observer is unregistered in the loop's update clause, after the body has assigned
        // it from next().
        for(Iterator iter = observers.values().iterator(); iter.hasNext(); renderer.getContext().getContentResolver().unregisterContentObserver(observer))
            observer = (ContentObserver)iter.next();
        observers.clear();
    }

    @Override
    public void handleMessage(Message message)
    {
        // After shutdown every message is ignored, including load results that are still arriving.
        if (shutDown)
            return;
        switch(message.what)
        {
        default:
            break;
        case 1: // request a tile
            TileSpec tileSpec = (TileSpec)message.obj;
            // A request proceeds only if its tile is still wanted, not already loading, and not
            // already held by the renderer.
            if (!neededTiles.contains(tileSpec))
            {
                break;
            }
            if(activeTiles.contains(tileSpec))
            {
                break;
            }
            if(renderer.hasTile(tileSpec))
            {
                break;
            }
            
            // notifyStarted fires only on the step from no active loads to one.
            if(activeTiles.isEmpty())
                renderer.notifyStarted();
            activeTiles.add(tileSpec);
            try {
                executor.submit(new TileLoadTask(this, tileSpec));
            } catch (RejectedExecutionException e) {
            }
            break;
        case 2: // tile loaded
            TileBitmap tileBitmap = (TileBitmap)message.obj;
            renderer.cacheTile(tileBitmap);
            // Removing the key from neededTiles and dropping pending requests for it stops a
            // duplicate request from loading the same tile again.
            activeTiles.remove(tileBitmap.getKey());
            if(activeTiles.isEmpty())
                renderer.notifyStopped();
            neededTiles.remove(tileBitmap.getKey());
            removeMessages(1, tileBitmap.getKey());
            Log.i(logTag, (new StringBuilder("Tile ")).append(tileBitmap.getKey()).append(" received, threads still active ").append(activeTiles.size()).toString());
            break;
        case 3: // tile load failed
            TileSpec failedTile = (TileSpec)message.obj;
            // Unlike a loaded tile, a failed one stays in neededTiles.
            activeTiles.remove(failedTile);
            if(activeTiles.isEmpty())
                renderer.notifyStopped();
            renderer.markDirty();
            Log.i(logTag, (new StringBuilder("Tile ")).append(failedTile).append(" failed, threads still active ").append(activeTiles.size()).toString());
            break;
        case 4: // layer needs an update
            MapLayer mapLayer = (MapLayer)message.obj;
            // Started and stopped notices wrap the update whatever activeTiles holds; the timeline
            // is reloaded and the layer reset only when update leaves the layer loaded.
            renderer.notifyStarted();
            mapLayer.update();
            
            if (mapLayer.isLoaded())
            {
                renderer.reloadTimeline();
                renderer.markDirty();
                mapLayer.reset();
            }
            renderer.notifyStopped();
            break;
        case 7: // request labels of a tile
            dispatchRequest((LabeledTile)message.obj);
            break;
        case 8: // visible tiles changed
            updateVisiblePoints((List)message.obj);
            break;
        case 5: // new group of tiles
            sortAndQueueTiles((List)message.obj);
            break;
        }
    }
}
