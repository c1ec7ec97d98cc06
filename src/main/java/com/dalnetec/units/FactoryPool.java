/*
 * Free-list pool in which release pushes an object onto the head of a singly linked list and
 * acquire pops from that head. The most recently released object is therefore reused first.
 */
package com.dalnetec.units;

/**
 * Pool of Poolable objects kept as a list linked through getNext. acquire takes the first free
 * object, or a new one from the factory when none is free; release puts an object back.
 */
public final class FactoryPool implements Pool {
	private final ItemFactory factory;
	private Poolable free = null;
	
	public FactoryPool( ItemFactory factory) {
		this.factory = factory;
	}
	
	@Override
	public Value acquire() {
		Poolable value = free;
		if (value == null)
			return (Value) factory.create();
		
		free = (Poolable) value.getNext();
		// Unlinking keeps an object that has been handed out from holding on to the rest of the
		// free list.
		value.setNext( null);
		return value;
	}
	
	@Override
	public void release( Value value) {
		Poolable pooled = (Poolable) value;
		pooled.setNext( free);
		free = pooled;
	}
}
