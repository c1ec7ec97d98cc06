package com.dalnetec.units;

/**
 * Makes another Holder safe to use from several threads by locking on this instance.
 */
public final class SynchronizedPool implements Holder {
	private final Holder pool;
	
	public SynchronizedPool( Holder pool) {
		this.pool = pool;
	}
	
	@Override
	public synchronized Value getValue() {
		return pool.getValue();
	}
	
	@Override
	public synchronized void setValue( Value value) {
		pool.setValue( value);
	}
}
