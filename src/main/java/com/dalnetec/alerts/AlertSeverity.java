/*
 * Classifies an alert by severity. Each constant maps a one-letter code and a numeric priority to
 * a display color and a title string resource. The lookup methods scan all eight constants in
 * order.
 */
package com.dalnetec.alerts;

import com.dalnetec.mycast.full.R;

public enum AlertSeverity {
	WARNING("W", 0, 0xFFFF0000),
	ADVISORY("Y", 1, 0xFF55AA55),
	WATCH("A", 2, 0xFFEFE300),
	OTHER("", 3, 0xFF5555BB),
	FORECAST("F", 4, 0xFF2255BB),
	OUTLOOK("O", 5, 0xFF5555BB),
	SYNOPSIS("N", 6, 0xFF5555BB),
	STATEMENT("S", 7, 0xFF5555BB);

	private final String code;
	private final int priority;
	private final int color;
	

	AlertSeverity(final String code, final int priority, final int color) {
		this.code = code;
		this.priority = priority;
		this.color = color;
	}
	
	/**
	 * Returns the constant with a matching priority, or null for any value outside 0 to 7.
	 */
	public static AlertSeverity fromPriority(final int priority) {

		for(AlertSeverity severity : AlertSeverity.values()) {
			if(severity.priority == priority)
				return severity;
		}
		return null;
	}
	
	/**
	 * Returns null when no constant has an equal code, and also for a null argument.
	 */
	public static AlertSeverity fromCode(final String code) {

		for(AlertSeverity severity : AlertSeverity.values()) {
			if(severity.code.equals(code))
				return severity;
		}
		return null;
	}
	
	public final int getColor() {
		return color;
	}

	public final int getPriority() {
		return priority;
	}

	public final int getTitleResId() {

		// OTHER has no case below, so it keeps this default.
		int resId = R.string.severe_signif_other;

		switch(this) {
			case WARNING:
				resId = R.string.severe_signif_w;
				break;
			case ADVISORY:
				resId = R.string.severe_signif_y;
				break;
			case WATCH:
				resId = R.string.severe_signif_a;
				break;
			case STATEMENT:
				resId = R.string.severe_signif_s;
				break;
			case FORECAST:
				resId = R.string.severe_signif_f;
				break;
			case OUTLOOK:
				resId = R.string.severe_signif_o;
				break;
			case SYNOPSIS:
				resId = R.string.severe_signif_n;
				break;
		}
		return resId;
	}
	
	@Override
	public final String toString() {
		// For example, WARNING prints as W[WARNING].
		return code + "[" + name() + "]";
	}
}
