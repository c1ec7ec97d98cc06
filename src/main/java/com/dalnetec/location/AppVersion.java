/*
 * Holds three strings that are stored as given and returned unchanged; nothing changes them after
 * construction.
 */
package com.dalnetec.location;

/**
 * One Version element of versions.xml: the package name, the minimum version code it asks for and
 * the message to show when the installed version is older.
 */
public final class AppVersion {

	private String name;
	private String minimumVersion;
	private String message;

	public AppVersion(String name, String minimumVersion, String message) {
		this.name = name;
		this.minimumVersion = minimumVersion;
		this.message = message;
	}

	public final String getPackageName() {
		return name;
	}

	/**
	 * This is the minimum the entry requires, kept as text, not the installed version. Comparing
	 * it as a number means parsing it first.
	 */
	public final String getVersionCode() {
		return minimumVersion;
	}

	public final String getMessage() {
		return message;
	}
}
