package com.dalnetec.map;

public final class GlobalBasemapLayer extends RemoteTileLayer {

    public GlobalBasemapLayer() {
        super("/basemaps/dci/global/");
        // A single group at the fixed path, marked complete, with its layer type taken from that path.
        TileGroup source = new TileGroup("/basemaps/dci/global/");
        source.markComplete();
        source.setLayerType(TileProvider.layerTypeFor("/basemaps/dci/global/"));
        children.add(source);
        tileGroup = source;
    }

}
