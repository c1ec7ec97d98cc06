/*
 * Mutable holder for a raw list of tiles that starts empty.
 */
package com.dalnetec.map;

import java.util.ArrayList;
import java.util.List;

public final class TileListHolder
{
    public List tiles;

    public TileListHolder()
    {
        tiles = new ArrayList();
    }
}
