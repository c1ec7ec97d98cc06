/*
 * Immutable holder for the link that a ShareTask passes to its listener.
 */
package com.dalnetec.units;

/**
 * The result of a ShareTask: the link to share.
 */
public final class ShareResult {
	private final String url;

	public ShareResult(String url) {
		this.url = url;
	}

	public final String getUrl() {
		return url;
	}
}
