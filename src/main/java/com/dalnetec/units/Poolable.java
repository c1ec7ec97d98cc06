/*
 * FactoryPool builds its free list through getNext and setNext.
 */
package com.dalnetec.units;

/**
 * An object that links to the next free object of its pool.
 */
public interface Poolable extends Item, Value {
	public Object getNext();
	
	public void setNext( Object next);
}
