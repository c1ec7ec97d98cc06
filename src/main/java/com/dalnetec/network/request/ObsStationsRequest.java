package com.dalnetec.network.request;

import com.dalnetec.network.CacheEndpoint;
import com.dalnetec.location.StationXmlParser;
import com.dalnetec.map.TileSpec;

/**
 * An asynchronous task to retrieve updated observation station data for a map tile.
 */
public final class ObsStationsRequest extends RequestTask {
    private final int locationId;
    private final int regionId;
    private final int stationId;

    /**
     * The tile's zoom, column and row become the three path segments of the request.
     */
    public ObsStationsRequest(TileSpec tileSpec) {
        super(CacheEndpoint.getInstance(), StationXmlParser.class, (byte) 0);

        locationId = tileSpec.getZoom();
        regionId = tileSpec.getColumn();
        stationId = tileSpec.getRow();
    }

    @Override
    public final String getUrl() {
        // For example, zoom 5, column 10 and row 12 append /locations/5/10/12/obs_stations.xml to
        // the base URL.
        StringBuilder sb = new StringBuilder(super.getUrl());

        sb.append("/locations/");
        sb.append(locationId);
        sb.append("/");
        sb.append(regionId);
        sb.append("/");
        sb.append(stationId);
        sb.append("/obs_stations.xml");

        return sb.toString();
    }
}
