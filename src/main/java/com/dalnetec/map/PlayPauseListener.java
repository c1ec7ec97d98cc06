/*
 * Click handler that toggles map animation, pausing if the renderer is playing and playing
 * otherwise, and doing nothing while the renderer is null.
 */
package com.dalnetec.map;

import android.view.View;

final class PlayPauseListener
implements android.view.View.OnClickListener {

	private MapView mapView;

	PlayPauseListener(MapView mapView) {
		this.mapView = mapView;
	}

	@Override
	public final void onClick(View view) {
		if (mapView.renderer != null) {
			if (mapView.renderer.isPlaying()) {
				mapView.pause();
			} else {
				mapView.play();
			}
		}
	}

}
