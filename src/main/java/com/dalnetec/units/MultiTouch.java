/*
 * Helpers for touch handling. supportsMultiTouch tests the platform level at which
 * MotionEvent.getPointerCount, used by countPointers, first exists.
 */
package com.dalnetec.units;

import android.os.Build;
import android.view.MotionEvent;

/**
 * Access to the pointers of a touch event.
 */
public final class MultiTouch {

	/**
	 * Pointer counts exist from API level 5 on.
	 */
	public static boolean supportsMultiTouch() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR;
	}
	
	public static int countPointers(MotionEvent event) {
		return event.getPointerCount();
	}
}
