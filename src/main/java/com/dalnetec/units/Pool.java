/*
 * Contract implemented by FactoryPool and wrapped for thread use by SynchronizedPool.
 */
package com.dalnetec.units;

/**
 * Hands out Values and takes them back for reuse.
 */
public interface Pool {
	public Value acquire();
	
	public void release( Value value);	
}
