/*
 * ItemFactory that returns a new, blank TileSpec on each create call.
 */
package com.dalnetec.map;

import com.dalnetec.units.Item;
import com.dalnetec.units.ItemFactory;

final class TileFactory
    implements ItemFactory
{
    @Override
    public final Item create()
    {
        return new TileSpec();
    }
}
