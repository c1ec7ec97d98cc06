/*
 * doInBackground runs on an AsyncTask worker thread and returns a ByteArrayResponse for the tile.
 * It is served from the application's file cache when possible. Otherwise it is fetched through
 * ServiceClient from a URI that CacheEndpoint builds from the tile URL and a query sorted by
 * parameter name. The file cache comes from DCIApplication and may be null, in which case every
 * tile is fetched.
 */
package com.dalnetec.map;

import android.os.AsyncTask;
import android.os.Bundle;

import com.dalnetec.DCIApplication;
import com.dalnetec.network.CacheEndpoint;
import com.dalnetec.network.ServiceEndpoint;
import com.dalnetec.response.ByteArrayResponse;
import com.dalnetec.service.ServiceClient;
import com.dalnetec.units.FileCache;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.client.utils.URLEncodedUtils;

/**
 * Fetches one tile's bytes. Only tiles with source id 1 use the file cache, both for reading and
 * for writing.
 */
public class TileFetchTask extends AsyncTask
{
    /**
     * A single stateless comparator is shared by every task.
     */
    private static final Comparator nameOrder = new ParamNameComparator();
    private final FileCache fileCache;
    private final Set params;
    private final ServiceClient service;
    private final TileSpec tile;
    private final ServiceEndpoint urlBuilder;

    public TileFetchTask(TileSpec tileSpec)
    {
        super();
        service = new ServiceClient();
        urlBuilder = CacheEndpoint.getInstance();
        params = new HashSet();
        tile = tileSpec;
        fileCache = DCIApplication.getFileCache();
        params.addAll(new ArrayList());
    }

    @Override
    protected Object doInBackground(Object args[])
    {
        byte data[] = null;
        if(fileCache != null && tile.getSourceId() == 1)
        {
            // The cache key is the bare tile URL without the query, both here and in put below.
            data = fileCache.get(tile.getUrl());
            if(data != null)
            {
                ByteArrayResponse cachedResponse = new ByteArrayResponse();
                cachedResponse.data = data;
                return cachedResponse;
            }
        }
        String tileUrl = tile.getUrl();
        
        //build list of params
        ArrayList list = new ArrayList(params);
        
        // Sorting by name makes the query string the same on every call, so equal parameter sets
        // build the same URI.
        Collections.sort(list, nameOrder);
        String query = URLEncodedUtils.format(list, "UTF-8");
        // buildUri combines the tile URL with the encoded query. The network is reached only after
        // a cache miss.
        URI uri = urlBuilder.buildUri(tileUrl, query);
        ByteArrayResponse response = new ByteArrayResponse();
        // The response is returned even when the fetch left data null, so callers must check it.
        service.fetch(uri, new Bundle(), response);
        // Only non-null data is stored, so a failed fetch leaves no cache entry and is fetched
        // again next time.
        if(fileCache != null && response.data != null && tile.getSourceId() == 1)
            fileCache.put(tile.getUrl(), response.data);
        return response;
    }
}
