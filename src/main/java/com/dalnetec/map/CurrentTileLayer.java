package com.dalnetec.map;

public final class CurrentTileLayer extends RemoteTileLayer {

    public CurrentTileLayer(String tilePath) {
        super(tilePath);
        // Tiles come from <path>current/ and the index from <path>index.xml; the layer type
        // uses the bare path.
        TileGroup source = new TileGroup(tilePath + "current/");
        source.setLayerType(TileProvider.layerTypeFor(tilePath));
        this.tilePath = tilePath + "index.xml";
        children.add(source);
        tileGroup = source;
    }

}
