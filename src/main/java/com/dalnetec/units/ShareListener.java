/*
 * ShareTask calls onUpdate at most once and skips it after cancellation.
 */
package com.dalnetec.units;

/**
 * Told by a ShareTask of the link to share.
 */
public interface ShareListener {
	public void onUpdate( ShareResult shareResult);
}
