package com.dalnetec.units;

/**
 * The result of a ShareTask: the link to share.
 */
public final class ResultInfo {
	private final String url;

	public ResultInfo(String url) {
		this.url = url;
	}

	public final String getUrl() {
		return url;
	}
}
