package com.dalnetec.units;

import android.view.Display;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Compatibility shim that reaches Display.getRotation by reflection.
 */
public final class DisplayCompat {

	/**
	 * Stays null when Display has no getRotation, and then every call through it yields null.
	 */
	private static Method rotationMethod = null;
	
	static {
		try {
			rotationMethod = Display.class.getMethod("getRotation");
		} catch (NoSuchMethodException e) {
			e.printStackTrace();	// log this error
		}
	}
	
	/**
	 * Precondition: isRotationAvailable() must be true. Otherwise the null result throws
	 * NullPointerException when unboxed.
	 */
	public static int rotation(Display instance) {
		Integer result = (Integer) invokeSafely(instance);
		return result.intValue();
	}
	
	private static Object invokeSafely(Object instance, Object...args) {
		
		Object result = null;
		
		if (rotationMethod != null) {
			try {
				result = rotationMethod.invoke(instance, args);
			} catch (IllegalAccessException e) {
				// should not be possible
				System.err.println("unexpected " + e); // log this
			} catch (InvocationTargetException e) {
				// in this case, we care about the root cause
				Throwable cause = e.getCause();
				// Rethrow unchecked causes as they are, so callers see the real failure rather
				// than the reflection wrapper.
				if (cause instanceof RuntimeException)
					throw (RuntimeException)cause;
				if (cause instanceof Error)
					throw (Error)cause;
				// A checked cause cannot be rethrown directly, so it is wrapped.
				throw new RuntimeException(e);
			}
		}
		
		return result;
	}
	
	public static boolean isRotationAvailable() {
		return (rotationMethod != null);
	}
}
