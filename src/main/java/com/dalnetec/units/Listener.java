package com.dalnetec.units;

/**
 * Receives a ResultInfo through onUpdate.
 */
public interface Listener {
	public void onUpdate( ResultInfo resultInfo);
}
