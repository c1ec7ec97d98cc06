package com.dalnetec.map;

/**
 * Holds one label kind's rendered tile as PNG bytes; tileBytes stays null until it is rendered.
 */
final class TileSlot {
	public byte[] tileBytes; // a png image as a byte array
    private LabeledTile owner;
	
	TileSlot (LabeledTile owner) {
		this.owner = owner;
		this.tileBytes = null;
	}
}
