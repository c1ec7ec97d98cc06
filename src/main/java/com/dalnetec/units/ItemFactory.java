/*
 * FactoryPool calls create only when its free list is empty.
 */
package com.dalnetec.units;

/**
 * Creates a new Item when a pool has none free.
 */
public interface ItemFactory {
	public Item create();
}
