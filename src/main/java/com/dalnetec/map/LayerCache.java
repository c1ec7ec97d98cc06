/*
 * Pairs a TileCache with an untyped list of layers and holds no logic.
 */
package com.dalnetec.map;

import com.dalnetec.units.TileCache;

import java.util.ArrayList;

public final class LayerCache {
        TileCache cache;
        ArrayList layers;
}
