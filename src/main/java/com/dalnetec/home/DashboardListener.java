/*
 * Callbacks the dashboard controller fires around drawer moves and screenshot sharing.
 */
package com.dalnetec.home;

public interface DashboardListener {

	public abstract void onAfterChange();

	public abstract void onBeforeChange();

	public abstract void setSharing(boolean value);
}
