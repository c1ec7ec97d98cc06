/*
 * Loads map tile images for a TileSpec, from the on-device FileCache first when the tile's source
 * id is 1, otherwise from the content cache endpoint through ServiceClient. For source 1, a
 * network response is written to the file cache before it is decoded, so a later call can be
 * served locally. A 404 gives a TileBitmap with a null bitmap, while any other failure gives null.
 * release drops both the service client and the file cache.
 */
package com.dalnetec.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.dalnetec.DCIApplication;
import com.dalnetec.network.CacheEndpoint;
import com.dalnetec.response.ByteArrayResponse;
import com.dalnetec.service.ServiceClient;
import com.dalnetec.units.AppUtils;
import com.dalnetec.units.FileCache;

import java.net.URI;

public class ContentTileProvider extends TileProvider
{
    private static final String logTag = ContentTileProvider.class.getSimpleName();
    private ServiceClient service = new ServiceClient();
    private FileCache fileCache = DCIApplication.getFileCache();
    private final BitmapFactory.Options decodeOptions = AppUtils.createBitmapOptions();

    @Override
    public final TileBitmap getTile(TileSpec tile)
    {
        Bitmap bitmap = null;
        TileBitmap tileBitmap = null;
        
        // Only source id 1 reads or writes the file cache, so tiles from any other source always
        // go to the network.
        if(fileCache != null && tile.getSourceId() == 1)
        {
            // try to find cached tile on the device storage
            byte tileData[] = fileCache.get(tile.getUrl());
            if(tileData != null)
            {
                bitmap = BitmapFactory.decodeByteArray(tileData, 0, tileData.length, decodeOptions);
                if (bitmap != null) {
                    tileBitmap = new TileBitmap(tile, bitmap);
                } else {
                    // A cached entry that fails to decode leaves tileBitmap null, so control falls
                    // through to a network fetch.
                    Log.e(logTag, "Error decoding tile image from file cache!");
                }
            }
        }
        
        // no cached copy found - fetch the tile
        if(tileBitmap == null)
        {
            URI uri = CacheEndpoint.getInstance().buildUri(tile.getUrl(), "");
            ByteArrayResponse responseData = new ByteArrayResponse();
            int statusCode = service.fetch(uri, new Bundle(), responseData);
            // A 404 still yields a TileBitmap with a null bitmap, which lets callers tell a tile
            // that does not exist from a failed fetch, which returns null.
            if (statusCode == 404) {
                tileBitmap = new TileBitmap(tile, null);
            } else if (responseData.data == null) {
                Log.e(logTag, "Error retrieving tile from Content Cache.");
            } else {
                // The raw response bytes are stored under the same tile URL used for the lookup
                // above.
                if(fileCache != null && tile.getSourceId() == 1)
                {
                    // cache the tile on the device storage
                    fileCache.put(tile.getUrl(), responseData.data);
                }
                bitmap = BitmapFactory.decodeByteArray(responseData.data, 0, responseData.data.length, decodeOptions);
                if (bitmap == null)
                    Log.e(logTag, "Error decoding tile image from content cache!");
                else 
                    tileBitmap = new TileBitmap(tile, bitmap);
            }
        }

        return tileBitmap;
    }

    /**
     * getTile dereferences service on the network path, so release must come only after the last
     * tile request.
     */
    public final void release()
    {
        service = null;
        fileCache = null;
    }
}
