package com.dalnetec.units;

/**
 * Read and replace access to a single Value.
 */
public interface Holder {
	public Value getValue();
	
	public void setValue( Value value);	
}
