package com.dalnetec.map;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ZoomButton;

import com.dalnetec.DCIActivity;
import com.dalnetec.DCIApplication;
import com.dalnetec.location.SavedLocation;
import com.dalnetec.mycast.full.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Display weather and other maps on the viewing surface for the map layout.
 */
public class MapActivity extends DCIActivity {
    MapView mapView;
    private ImageButton settingsButton;
    private int layerType;
    private TextView titleView;
    int mapMode = 0;

    private static String mapName = "Map";
	
	/**
	 * Save the layer type in the default shared preferences.
	 */
	private void saveLayerType( int layerType ) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences( this );
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt( "pref_dci_layer_type", layerType );
		// commit writes synchronously, so the value is stored before this returns.
		editor.commit();
	}

    /**
     * Assign new layers to be shown based on the type specified.  This simply
     * removes the existing tile providers and sets the new zoom level.
     * 
     * <p>This function also takes responsibility for updating the title text.
     * The title is shown only for animated layers and hidden otherwise.
     * 
     * @param layerType the layer type, which is an index into the layer path and labels arrays
     */
    public final void setLayerType( int layerType ) {
        // Stored even when mapView is null, so onSaveInstanceState still saves the latest choice.
        this.layerType = layerType;
        
        if ( this.mapView != null ) {
            List<MapLayer> layers = this.mapView.getLayers();
            List<MapLayer> trashlist = new ArrayList<MapLayer>( layers.size() - 1 );
            for (MapLayer mapLayer : layers) {
                // Only the basemap survives. Collecting first and calling removeAll afterwards
                // avoids modifying the list while iterating it.
                if ( ! (mapLayer instanceof GlobalBasemapLayer) ) trashlist.add(mapLayer);
            }
            layers.removeAll( trashlist );
            String path = MapTileMath.getLayerPath( this.layerType );
            MapLayer newlayer;
            // Only this exact path gets a WeatherMapLayer; every other path gets a
            // RadarFrameProvider.
            if (path.equals( "/tiles/wxmap/" )) {
            	newlayer = new WeatherMapLayer( path );
            } else {
            	newlayer = new RadarFrameProvider( path );
            }
            layers.add( newlayer );

            // The map mode is set to the layer's type. Dialog 0 later uses getCurrentFrame() as its
            // checked index into WeatherMapLayer.LABELS.
            this.mapView.setMode( newlayer.getLayerType() );
            mapMode = newlayer.getLayerType();
            // layer type 1 is an animated layer
            if ( newlayer.getLayerType() == 1 ) {
                this.titleView.setText( newlayer.getDescription() );
                this.titleView.setVisibility( View.VISIBLE );
            } else {
                this.titleView.setVisibility( View.GONE );
            }

            this.mapView.refresh();
            // Every call reports an event, including the reapplication on each resume.
            trackEvent( mapName, path, path );

            // update the shared preferences representing this user choice
            saveLayerType( layerType );
        }
    }

    @Override
    public final void setCurrentLocation( SavedLocation location ) {
    	super.setCurrentLocation( location );
    	// mapView is null after onDestroy, so this must not run after it.
    	this.mapView.setLocation( location );
    }

    @Override
    public final void setFrontViewVisible( boolean visible ) {
        ImageView frontView = (ImageView)findViewById( R.id.map_front_view );
        if ( visible ) {
            frontView.setVisibility( View.VISIBLE );
            // While visible, the front view shows a still snapshot of the map.
            frontView.setImageBitmap( this.mapView.getSnapshot() );
            frontView.invalidate();
        } else {
            frontView.setImageBitmap( null );
            // hideFrontView hides nothing while the dashboard is open, so the view can stay
            // visible with no image.
            hideFrontView();
            frontView.invalidate();
        }
    }

    @Override
    public final void showFrontView() {
        View frontView = findViewById( R.id.map_front_view );
        if ( frontView.getVisibility() != View.VISIBLE ) {
            frontView.setVisibility( View.VISIBLE );
        }
    }

    /**
     * hide front view only if dashboard is closed
     */
    public final void hideFrontView() {
    	View frontView = findViewById( R.id.map_front_view );
    	// With no dashboard drawer the front view is left as it is.
    	if (dashboardDrawer != null) {
    		if (!dashboardDrawer.isOpened())
    			frontView.setVisibility( View.GONE );
    	}
    }

    /**
     * The refresh request drops the loaded tiles and redraws the map.
     */
    @Override
    public void onRefresh() {
        if ( this.mapView != null ) {
            this.mapView.clearAll();
            this.mapView.refresh();
        }
    }

    @Override
    public final void resumeMap() {
        if ( this.mapView != null ) this.mapView.clearAll();
    }

	@Override
	protected final void prepareShare() {
        // A snapshot is requested before the front view is shown; resumeMap reloads the tiles.
        this.mapView.requestSnapshot();
        findViewById( R.id.map_front_view ).setVisibility( View.VISIBLE );
	}

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView( R.layout.map );

        // config our map view
        this.mapView = (MapView)findViewById( R.id.map_view );
        this.mapView.setZoomButtons( (ZoomButton)findViewById( R.id.map_zoom_out ), (ZoomButton)findViewById( R.id.map_zoom_in ) );
        this.mapView.setStatusView( (TextView)findViewById( R.id.map_timestamp ) );

        // set up our title bar
        this.titleView = (TextView)findViewById( R.id.map_title );
        this.titleView.setOnClickListener( new ShowFrameDialogListener(this) );
        this.mapView.setInfoView( titleView );

        // how much of a seek bar to show?
        SeekBar seekBar = (SeekBar)findViewById( R.id.map_seek_bar );
        // On first start layerType keeps its default 0. On restore, a bundle saved without a seek
        // bar gives getInt's default 0 for the max.
        if ( state == null ) {
            // first start
            seekBar.setMax( 5 );
        } else {
            this.layerType = state.getInt( "com.dalnetec.map.LAYER_TYPE" );
            seekBar.setMax( state.getInt( "com.dalnetec.map.SEEKBAR_MAX" ) );
        }
        this.mapView.setSeekBar( seekBar );

        this.mapView.setPlayButton( (ImageButton)findViewById( R.id.map_play_pause ) );

        // also, a settings button
        this.settingsButton = (ImageButton)findViewById( R.id.map_settings );
        this.settingsButton.setOnClickListener( new ShowLayerDialogListener(this) );
        
        this.mapView.updateLocation( DCIApplication.getLocationProvider().getLocation() );

        // get the state of the renderer
        Object retained = getLastNonConfigurationInstance();
        // On a configuration change the renderer state from onRetainNonConfigurationInstance is
        // reused. Otherwise the layers are rebuilt from scratch.
        if ( retained != null ) {
            this.mapView.setRendererState( retained );
        } else {
            List<MapLayer> layers = this.mapView.getLayers();

            layers.clear();
            
            // base map first, then the layer for the current type
            layers.add(new GlobalBasemapLayer());
            String path = MapTileMath.getLayerPath( this.layerType );
            layers.add( new RadarFrameProvider( path ) );

            trackEvent( mapName, path, path );
        }

        if ( this.mapView != null ) this.mapView.setActivity( this );
        
        // ANIMATING holds the mapView.isPlaying() value at save time.
        if ( state != null && state.getBoolean( "com.dalnetec.map.ANIMATING" ) ) {
        	this.mapView.play();
        }
    }
    
	@Override
	protected Dialog onCreateDialog( int id ) {
		Dialog dialog = null;

		switch ( id ) {
			case 0:
				// weather map frames
				dialog = new AlertDialog.Builder(this)
					.setTitle( getString(R.string.preferences_wxmap_frames) )
					.setSingleChoiceItems( WeatherMapLayer.LABELS, this.mapView.getCurrentFrame(), new FrameDialogClickListener(this) )
					.setOnCancelListener( new FrameDialogCancelListener( this ) )
					.create();
				break;
			case 1:
				// choose the tile collection
                dialog = new AlertDialog.Builder(this)
                    .setTitle( getString(R.string.preferences_map_tile_collection_title) )
                    .setSingleChoiceItems( getResources().getStringArray(R.array.preferences_map_tile_collections), this.layerType, new LayerDialogConfirmListener(this) )
                    .setOnCancelListener( new LayerDialogCancelListener( this ) )
                    .create();
				break;
			default:
				dialog = super.onCreateDialog( id );
				break;
		}

		return dialog;
	}


	/** Clean up */
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	if (this.homeController != null && this.homeController.isDrawerOpened())
    		this.homeController.closeDrawer();
    	// Released before the reference is dropped; later calls that use mapView would fail.
    	this.mapView.release();
        this.mapView = null;
    }

	/**
	 * Update the map type based on a new intent
	 * {@inheritDoc}
	 */
	@Override
	public void onNewIntent( Intent intent ) {
		super.onNewIntent( intent );
		// -1 marks an intent without a requested layer.
		int type = intent.getIntExtra( "MAP_LAYER_EXTRA", -1 );
		if ( type != -1 ) setLayerType( type );
	}

    @Override protected void onPause() {
        super.onPause();
        // The cache is cleared in the background on every pause.
        new ClearCacheTask(this).execute();
    }
    
    /**
     * Reset the layer type when resuming.
     */
	@Override
	protected void onResume() {
		super.onResume();		
		// Until terms are accepted, home is opened and no layer is applied.
		if ( ! DCIApplication.getPreferences().getBoolean( "termsAccepted", false ) ) {
    		openHome();
    	} else {
    		SharedPreferences.Editor editor = DCIApplication.getPreferences().edit();
    		editor.putInt( "most_recent_activity", 3 );
    		editor.commit();
    		
    		if ( this.mapView != null ) this.mapView.setActivity( this );
    		Intent intent = getIntent();
    		int layer = intent.getIntExtra( "MAP_LAYER_EXTRA", -1 );
    		
    		if ( layer != -1 ) {
    			setLayerType( layer );
    			// Resetting the extra to -1 and re-setting the intent makes later resumes use the
    			// saved preference instead of this request.
    			intent.putExtra( "MAP_LAYER_EXTRA", -1 );
    			setIntent( intent );
    		} else {
    			// has the layer type changed on us?
    			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences( this );
    			// The saved preference is reapplied on every resume, which rebuilds the layers and
    			// reports the event again.
    			layer = preferences.getInt( "pref_dci_layer_type", -1 );
    			if ( layer != -1 ) setLayerType( layer );
    		}
    	}
	}

	/** Return the renderer state to be kept across a configuration change. */
    @Override
	public Object onRetainNonConfigurationInstance() {
    	// Returned to onCreate through getLastNonConfigurationInstance after a configuration
    	// change.
    	return this.mapView.getRendererState();
	}

	@Override
	public void onSaveInstanceState( Bundle state ) {
		state.putInt( "com.dalnetec.map.LAYER_TYPE", this.layerType );
		if ( this.mapView != null && this.mapView.getSeekBar() != null ) {
		    state.putInt( "com.dalnetec.map.SEEKBAR_MAX", this.mapView.getSeekBar().getMax() );
		}
        // Unlike the check above, this assumes mapView is non-null.
        state.putBoolean( "com.dalnetec.map.ANIMATING", this.mapView.isPlaying() );
	    super.onSaveInstanceState( state );
		// Saved to preferences as well, so onResume picks up the same layer.
		saveLayerType( this.layerType );
	}

    @Override
	protected void onStart() {
		super.onStart();
	}
}
