/*
 * Fetches the observation stations for one map tile from the cache endpoint and parses them with
 * StationXmlParser. The tile's zoom, column and row are copied when the request is made.
 */
package com.dalnetec.network.request;

import com.dalnetec.network.CacheEndpoint;
import com.dalnetec.location.StationXmlParser;
import com.dalnetec.map.TileSpec;

/**
 * An asynchronous task to retrieve updated observation station data for a map tile.
 */
public final class ObsStationsRequest extends RequestTask {
    private final int zoom;
    private final int column;
    private final int row;

    public ObsStationsRequest(TileSpec tileSpec) {
        super(CacheEndpoint.getInstance(), StationXmlParser.class, (byte) 0);

        zoom = tileSpec.getZoom();
        column = tileSpec.getColumn();
        row = tileSpec.getRow();
    }

    @Override
    public final String getUrl() {
        // The base getUrl returns an empty string, so zoom 5, column 10, row 12 gives the path
        // /locations/5/10/12/obs_stations.xml.
        StringBuilder sb = new StringBuilder(super.getUrl());

        sb.append("/locations/");
        sb.append(zoom);
        sb.append("/");
        sb.append(column);
        sb.append("/");
        sb.append(row);
        sb.append("/obs_stations.xml");

        return sb.toString();
    }
}
