/*
 * Both methods read pointer index 1, so the event must hold at least two pointers.
 */
package com.dalnetec.units;

import android.view.MotionEvent;

/**
 * Position of the second pointer of a touch event.
 */
public final class MotionEventUtils {

	public static float getSecondX(MotionEvent event) {
		return event.getX(1);
	}
	
	public static float getSecondY(MotionEvent event) {
		return event.getY(1);
	}
}
