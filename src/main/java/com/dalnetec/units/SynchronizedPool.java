/*
 * Wrapper that runs acquire and release under one lock, this instance. Calls made directly on the
 * wrapped pool do not take that lock.
 */
package com.dalnetec.units;

/**
 * Makes another Pool safe to use from several threads by locking on this instance.
 */
public final class SynchronizedPool implements Pool {
	private final Pool pool;
	
	public SynchronizedPool( Pool pool) {
		this.pool = pool;
	}
	
	@Override
	public synchronized Value acquire() {
		return pool.acquire();
	}
	
	@Override
	public synchronized void release( Value value) {
		pool.release( value);
	}
}
