/*
 * Seek bar listener for scrubbing radar frames: a drag by the user stops playback, resets the play
 * button icon and shows the frame at the bar's progress.
 */
package com.dalnetec.map;

import android.widget.SeekBar;

import com.dalnetec.mycast.full.R;

final class FrameSeekListener
    implements android.widget.SeekBar.OnSeekBarChangeListener
{
    private MapView mapView;

    FrameSeekListener(MapView mapView)
    {
        this.mapView = mapView;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Programmatic setProgress calls report fromUser as false, so they neither stop playback
        // nor jump frames.
        if (fromUser)
        {
            mapView.renderer.setPlaying(false);
            if (mapView.playButton != null)
            {
                mapView.playButton.setImageResource(R.drawable.map_buttons_play);
            }
            mapView.renderer.showFrame(progress);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }
}
