/*
 * Surface view that hosts the map. A MapRenderer draws it on its own thread, which is started in
 * surfaceCreated and joined in surfaceDestroyed. The renderer reports back through handleMessage
 * on the view's thread: 100 for zoom limits, 101 for frame progress and status text, and 102 for
 * play state. Touches go to pinch handling, the gesture detector or a snap back to bounds.
 * Accelerometer and magnetic readings become a heading passed to setRotation. The activity wires
 * the buttons, seek bar and text views through setters, and instance state keeps scale, centre and
 * frame in SavedState.
 */
package com.dalnetec.map;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ZoomButton;

import com.dalnetec.mycast.full.R;
import com.dalnetec.units.AppUtils;
import com.dalnetec.units.DisplayCompat;
import com.dalnetec.units.MultiTouch;

import java.util.List;

/**
 * Android view that contains a map, as well as the widgets for handling the map input.
 */
public class MapView extends SurfaceView implements SensorEventListener, Handler.Callback, SurfaceHolder.Callback {
    private com.dalnetec.location.SavedLocation location;
    private MapActivity activity;

    private Thread renderThread;
    /**
     * Created once in the constructor and kept when the surface is destroyed, so a new surface
     * reuses the same renderer and state.
     */
    MapRenderer renderer;
    private SeekBar seekBar;
    private GestureDetector gestureDetector;
    ImageButton playButton;
    private ZoomButton zoomOutButton;
    private ZoomButton zoomInButton;
    private TextView statusView;
    private TextView infoView;

    /**
     * The first two arrays hold smoothed sensor readings, eased toward each new event; the third
     * receives azimuth, pitch and roll in radians.
     */
    private float[] geomagneticValues = new float[] {0, 0, 0};
    private float[] gravityValues = new float[] {0, 0, 0};
    private float[] orientationValues = new float[] {0, 0, 0};
    /**
     * SensorManager.getRotationMatrix accepts a 9- or 16-element array; 16 gives a 4x4 matrix.
     */
    private final float[] rotationMatrix = new float[16];

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        
        // The Handler binds to the looper of the thread that builds the view, so renderer messages
        // reach handleMessage on that thread, where the widgets can be updated.
        renderer = new MapRenderer(holder, context, new Handler(this));
        gestureDetector = new GestureDetector(context, new MapGestureListener(this));
        
        setFocusable(true);
    }
    
    /**
     * Only the play button is released; the other views and listeners stay set.
     */
    public final void release() {
        AppUtils.releaseView(playButton);
        playButton = null;
    }
    
    public final void showFrame(final int frame) {
        renderer.showFrame(frame);
    }
    
    public final void setPlayButton(final ImageButton view) {
        playButton = view;
        playButton.setOnClickListener(new PlayPauseListener(this));
    }
    
    public final void setSeekBar(final SeekBar bar) {
        seekBar = bar;
        seekBar.setOnSeekBarChangeListener(new FrameSeekListener(this));
    }

    public final void setStatusView(final TextView view) {
        statusView = view;
    }
    
    /**
     * The zoom-in button zooms the map in and the zoom-out button zooms it out. A null argument
     * leaves any earlier button and listener in place.
     */
    public final void setZoomButtons(final ZoomButton zoomOut, final ZoomButton zoomIn) {
        if (zoomIn != null) {
            zoomInButton = zoomIn;
            zoomInButton.setOnClickListener(new ZoomInListener(this));    
        }
        if (zoomOut != null) {
            zoomOutButton = zoomOut;
            zoomOutButton.setOnClickListener(new ZoomOutListener(this));
        }
    }
    
    /**
     * Animates to the new point, whereas updateLocation jumps there at once; both expect a
     * non-null location.
     */
    public final void setLocation(final com.dalnetec.location.SavedLocation loc) {
        location = loc;
        if (renderer != null) {
            renderer.animateTo(loc.getLatitude(), loc.getLongitude());
        }
    }
    
    public final void setActivity(final MapActivity activity) {
        this.activity = activity;
    }

    /**
     * Accepts the object returned by getRendererState, for handing renderer state across view
     * instances.
     */
    public final void setRendererState(final Object state) {
        if (renderer != null) renderer.restoreState(state);
    }
    
    /**
     * Returns 0 when there is no renderer.
     */
    public final int getCurrentFrame() {
        return (renderer != null) ? renderer.getCurrentFrame() : 0;
    }
    
    public final void setMode(final int mode) {
        if (renderer != null) renderer.setMode(mode);
    }
    
    public final void setInfoView(final TextView view) {
        infoView = view;
    }
    
    public final void updateLocation(final com.dalnetec.location.SavedLocation loc) {
        location = loc;
        if (renderer != null) {
            renderer.jumpTo(loc.getLatitude(), loc.getLongitude());
        }
    }
    
    public final Bitmap getSnapshot() {
        return (renderer != null) ? renderer.getSnapshot() : null;
    }

    public final List getLayers() {
        return (renderer != null) ? renderer.getLayers() : null;
    }

    public final Object getRendererState() {
        return (renderer != null) ? renderer.saveState() : null;
    }


    public final SeekBar getSeekBar() {
        return seekBar;
    }

    public final void refresh() {
        if (renderer != null) renderer.invalidate();
    }


    public final boolean isPlaying() {
        return (renderer == null) ? false : renderer.isPlaying();
    }

    /**
     * Returning false at the end leaves the message unconsumed, so the Handler's own handleMessage
     * also runs.
     */
    @Override
    public boolean handleMessage(final Message msg) {
        switch (msg.what) {
        	case 101:
        		if (seekBar != null) {
        		    // The maximum is set before the progress because SeekBar clamps progress to
        		    // its maximum: with an old maximum of 10, setting progress 12 first would
        		    // leave it at 10.
        		    seekBar.setMax(msg.arg2);
        			seekBar.setProgress(msg.arg1);
        		}
        		if (statusView != null) {
			        // The same text in obj goes to both the status and info views.
			        statusView.setText((CharSequence)msg.obj);
                }
            	if (infoView != null) infoView.setText((CharSequence)msg.obj);
        		break;
        	// arg1 is the zoom level: 9 disables zoom-in, 3 disables zoom-out, and any other value
        	// enables both. Nothing changes unless a zoom-in button has been set.
        	case 100:
        		final ZoomButton zoomOut = zoomOutButton;
        		final ZoomButton zoomIn = zoomInButton;
				if (zoomIn != null) {
					if (msg.arg1 == 9) {
						if (zoomIn != null) zoomIn.setEnabled(false);
					} else if (msg.arg1 == 3) {
						if (zoomOut != null) zoomOut.setEnabled(false);
					} else {
						if (zoomOut != null) zoomOut.setEnabled(true);
						if (zoomIn != null) zoomIn.setEnabled(true);
					}
				}
        		break;
        	case 102:
                // obj must be a Boolean; a null value or a missing button leaves the icon
                // unchanged.
                final Boolean playing = (Boolean)msg.obj;
                if (playing != null && playButton != null)
				if (playing.booleanValue()) {
				    // display pause button
				    playButton.setImageResource(R.drawable.map_buttons_pause);
				} else {
				    // display play button
				    playButton.setImageResource(R.drawable.map_buttons_play);
				}
        		break;
        }
        return false;
    }
    
    public final void clearAll() {
        if (renderer != null) renderer.clearAll();
    }

    public final void requestSnapshot() {
        if (renderer != null) renderer.requestSnapshot();
    }
    
    /**
     * Expects setPlayButton to have been called; pause has the same requirement.
     */
    public final void play() {
        renderer.setPlaying(true);
    	playButton.setImageResource(R.drawable.map_buttons_pause);
    }
    
    public final void pause() {
        renderer.setPlaying(false);
    	playButton.setImageResource(R.drawable.map_buttons_play);
    }
    
    // Events
	@Override
	public void onAccuracyChanged(final Sensor sensor, final int accuracy) {}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyUp(final int keyCode, final KeyEvent event) {
		return false;
	}
	
    @Override
    protected void onRestoreInstanceState(final Parcelable state) {
        // Expects the SavedState built by onSaveInstanceState and applies it to the existing
        // renderer.
        final SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());

        renderer.setScale(ss.scale);
        renderer.setCenter(ss.centerX, ss.centerY);
        renderer.setCurrentFrame(ss.frameIndex);

    }
    
    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        final SavedState ss = new SavedState(superState);

        // Save position and zoom state
        ss.scale = renderer.getScale();
        final PointF f = renderer.getCenter();
        ss.centerX = f.x;
        ss.centerY = f.y;
        ss.frameIndex = renderer.getFrameIndex();
        	    
        return ss;
    }

    /**
     * The Parcel constructor must read fields in exactly the order writeToParcel writes them:
     * scale, centerX, centerY, frameIndex.
     */
    static class SavedState extends BaseSavedState {
        float scale, centerX, centerY;
        int frameIndex;

        SavedState(final Parcel in) {
            super(in);
            scale = in.readFloat();
            centerX = in.readFloat();
            centerY = in.readFloat();
            frameIndex = in.readInt();
        }

        SavedState(final Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(final Parcel out, final int flags) {
            super.writeToParcel(out, flags);
            out.writeFloat(scale);
            out.writeFloat(centerX);
            out.writeFloat(centerY);
            out.writeInt(frameIndex);
        }

        /**
         * Android finds this creator by the field name CREATOR when unparcelling the state.
         */
        public static final Parcelable.Creator CREATOR = new SavedStateCreator();
    }
	
	@Override
	public void onSensorChanged(final SensorEvent event) {
		switch (event.sensor.getType()) {
			case Sensor.TYPE_ACCELEROMETER:
                // Rotation is computed only on accelerometer events, using the most recent
                // smoothed magnetic values.
                AppUtils.easeTowards(event.values, gravityValues);
                SensorManager.getRotationMatrix(rotationMatrix, null, gravityValues, geomagneticValues);
                // Index 0 of the result is the azimuth in radians, the only value adjusted below.
                SensorManager.getOrientation(rotationMatrix, orientationValues);
        	    // Compensate for the display rotation
                if (DisplayCompat.isRotationAvailable()) {
                    final int rot = DisplayCompat.rotation(((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay());
                    switch (rot) {
                        case Surface.ROTATION_90:
                            // With the display turned 90 degrees, an azimuth of 0.3 rad becomes
                            // about 1.87 rad (0.3 + 1.571).
                            orientationValues[0] += Math.PI / 2;
                            break;
                        case Surface.ROTATION_270:
                            orientationValues[0] -= Math.PI / 2;
                            break;
                    }
                } else if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    orientationValues[0] += Math.PI / 2;
                }
        	    
	            renderer.setRotation(orientationValues);
				break;
			case Sensor.TYPE_MAGNETIC_FIELD:
                AppUtils.easeTowards(event.values, geomagneticValues);
				break;
		}
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
	    // setActivity must have been called before touches arrive.
	    activity.hideFrontView();
	    
	    // Two or more pointers go to pinch handling; otherwise the gesture detector gets the
	    // event, and if it does not consume it, lifting the finger snaps the map back inside its
	    // bounds.
	    if (MultiTouch.supportsMultiTouch() && MultiTouch.countPointers(event) > 1) {
	        renderer.onPinch(event);
	    } else if (gestureDetector.onTouchEvent(event)) {
	        
	    } else {
	        if (event.getAction() == MotionEvent.ACTION_UP) renderer.snapToBounds();
	    }
	    
	    // Returning true keeps the rest of each touch sequence coming to this view.
	    return true;
	}

	@Override
	public void onWindowFocusChanged(final boolean hasWindowFocus) {
	}
	
	@Override
	public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
		renderer.setSize(width, height);		
	}

	@Override
	public void surfaceCreated(final SurfaceHolder holder) {
	    // The running flag is set before the thread starts, so the renderer's run loop sees it as
	    // true from its first check.
	    renderer.setRunning(true);
        renderThread = new Thread(renderer);
        renderThread.start();
	}

	@Override
	public void surfaceDestroyed(final SurfaceHolder holder) {
        // This blocks until the render thread exits so it no longer draws to the destroyed
        // surface, and interrupted joins are retried. The renderer is kept for the next
        // surfaceCreated.
        boolean retry = true;
        // Clearing the running flag first lets the renderer's loop end, so the join below can
        // return.
        renderer.setRunning(false);
        while (retry) {
            try {
                renderThread.join();
                retry = false;
            } catch (final InterruptedException e) {
                // we will try it again and again...
            }
        }
	}

}
