package com.dalnetec.map;

/**
 * Holds one label zoom level as PNG bytes; tileBytes stays null until that level is rendered.
 */
final class TileSlot {
	public byte[] tileBytes; // a png image as a byte array
    private LabeledTile owner;
	
	TileSlot (LabeledTile owner) {
		this.owner = owner;
		this.tileBytes = null;
	}
}
