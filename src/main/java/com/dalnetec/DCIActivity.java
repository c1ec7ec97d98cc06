/*
 * Base class for the app's screens that connects each screen to shared services and to the single
 * dashboard controller. onCreate starts the analytics tracker, the notification service and the
 * Facebook client. onStart finds the header and drawer and attaches or creates the app-wide
 * DashboardController. onResume and onPause register and release location, header and controller
 * state. Menu items and the back key lead to the dashboard, location list, preferences, help,
 * share and feedback. Dialogs are built by numeric id in onCreateDialog and filled in on each
 * showing by onPrepareDialog. Subclasses fill the empty hooks such as reloadPage, prepareShare and
 * the front-view methods.
 */
package com.dalnetec;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.Set;

import com.dalnetec.home.DashboardController;
import com.dalnetec.home.DashboardDrawer;
import com.dalnetec.home.DashboardListener;
import com.dalnetec.location.LocationChangeListener;
import com.dalnetec.location.SavedLocation;
import com.dalnetec.mycast.full.R;
import com.dalnetec.network.CacheEndpoint;
import com.dalnetec.notifications.NotificationController;
import com.dalnetec.units.HomeIntent;
import com.dalnetec.widget.BrowserWebViewClient;
import com.facebook.android.Facebook;
import com.facebook.android.SessionStore;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

/**
 * Implements the dashboard, refresh and location callbacks itself, so the shared controller and
 * the header call back into whichever screen attached them last.
 */
public abstract class DCIActivity extends Activity implements DashboardListener, RefreshListener, LocationChangeListener
{

	public static String productionTrackerId = "UA-00000000-1";
	public static String testTrackerId = "UA-00000000-2";
	public static String trackerLogTag = "tracker";
	
	/**
	 * Parallel arrays paired by index (shareLabels[i] is shown, shareValues[i] is passed on). They
	 * are only filled from saved state in onRestoreInstanceState, and dialog 56 uses them only
	 * when no home controller exists.
	 */
	private String[] shareValues = null, shareLabels = null;
	
	Facebook facebook = null;
	boolean facebookPending = false;
	/**
	 * Keeps the last message given to postToFacebook, so it can be posted again once authorization
	 * completes in onActivityResult.
	 */
	String pendingMessage = null;
	
	/**
	 * Reloads the access token and expiry from the "facebook-session" preferences on every call,
	 * then takes one of two paths. With a valid session it opens the stream.publish dialog
	 * directly. Otherwise it starts authorization and leaves the text in pendingMessage for
	 * onActivityResult. Requires onCreate to have run, since that is where facebook is assigned.
	 */
	public final void postToFacebook( String msg ){
		pendingMessage = msg;
        SharedPreferences prefs = getSharedPreferences("facebook-session", Context.MODE_PRIVATE);
        facebook.setAccessToken( prefs.getString( "access_token", null ) );
        facebook.setAccessExpires( prefs.getLong( "expires_in", 0 ) );
		if( facebook.isSessionValid() ) {
	           Log.i("DCIActivity", "facebook posting message!");
	           try{
	               Bundle params = new Bundle();
	               params.putString("message", msg);
	               // Any exception from opening the publish dialog is logged and swallowed, so a
	               // failed post does not end the screen.
	               facebook.dialog(this, "stream.publish", params,new FacebookPostListener(this));
	           	}catch(Exception ex){
	           		Log.e("DCIActivity", "ex: posting facebook message"+ex.getMessage());
	           	}
		}else{
	           Log.i("DCIActivity", "facebook authorizing! ");
			facebook.authorize(this, new String[]{ "publish_stream", "read_stream", "offline_access" }, new FacebookAuthListener(this));
		}
	}

	   /**
	    * Unlike setTrackerProduct, this does not check tracker for null, so it relies on onCreate
	    * having started it.
	    */
	   public void trackEvent(String category, String action, String label) {
		      Log.i(trackerLogTag, "tracking event="+category+" "+action+" "+label);
	    	 tracker.trackEvent(category, action, label);
		   }
	
	private GoogleAnalyticsTracker tracker;

	
    private DCIHeader header;

    protected DashboardController homeController;
    protected DashboardDrawer dashboardDrawer;
    
	/**
	 * Callers set the location that the rename dialog (id 58) pre-fills. onStart also restores it
	 * after a configuration change.
	 */
	public void setCurrentLocation(SavedLocation location)
	{
	    this.currentLocation = location;
	}
    
    SavedLocation currentLocation;

    /**
     * A new WebView is assigned here each time the help dialog (id 233341) is built.
     */
    WebView helpWebView;
	
	private final static String LOG_TAG = "DCIActivity";
    /**
     * Appends this activity's toString, so log lines from two instances of the same screen, such
     * as before and after a rotation, can be told apart.
     */
    protected final void logDebug(String msg)
    {
        Log.i(LOG_TAG, msg+" ["+this+"]");
    }

    /**
     * Check to see if we are restoring from state
     */
    private boolean wasRestored = false;

    /**
     * Track google analytics for a product screen
     * @param product Product being viewed
     */
    public final void setTrackerProduct(String product) {
    	// Does nothing until onCreate has assigned the tracker. Slot 1 records the product and
    	// slot 2 the app version. When the package lookup fails, the version is reported as
    	// "unknown", and String.valueOf turns a null versionName into "null".
    	if(tracker != null) {
    		Log.i(trackerLogTag, "setting tracker product to: "+product);
    		tracker.setCustomVar(1, "Product", product); 
    	    String versionName;
			PackageManager manager = getPackageManager();
	    	  try {
	    	    PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
	    	    versionName = String.valueOf(info.versionName);
	    	  } catch (PackageManager.NameNotFoundException ex) {
	    	    ex.printStackTrace();
	    	    versionName = "unknown";
	    	  }
    		Log.i(trackerLogTag, "setting tracker version to: "+versionName);
    		tracker.setCustomVar(2, "Version", versionName); 
    	}
    }
    
    /**
     * Virtual method for getting share choices.
     * Override to provide specific sharing options
     */
    protected void prepareShare()
    {
        // Does nothing until overriden
    }

    
    /**
     * A virtual callback. Override to provide appropriate behavior
     */
    protected void onLookupCancelled()
    {
        // Does nothing
    }

    /**
     * Header refresh button and the Refresh menu item. Reloads the page unless overridden.
     */
    public void onRefresh()
    {
        // The header refresh button and menu item 1 both end here, so a subclass that overrides
        // only reloadPage serves both.
        reloadPage();
    }

    /**
     * A virtual callback. Override to reload the page shown
     */
    public void reloadPage()
    {
        // Does nothing until overriden
    }

    /**
     * Virtual methods for screens whose content cannot be drawn under the dashboard or into a
     * screenshot (the map): show a still front view instead, and resume the content afterwards.
     */
    public void setFrontViewVisible(boolean visible)
    {
        // Does nothing until overriden
    }

    public void showFrontView()
    {
        // Does nothing until overriden
    }

    public void resumeMap()
    {
        // Does nothing until overriden
    }

    /**
     * Show the current location's new name or details in the header
     */
    public void updateCurrentLocation()
    {
        // The header is null on layouts without R.id.main_header, so this silently does nothing
        // there.
        if (header != null)
            header.refreshHeader();
    }

    /**
     * Shortcut style call to close the home panel
     */
    public final void closeDrawer()
    {
        // homeController is assigned in onStart, so this must not be called before the screen has
        // started.
        homeController.closeDrawer();
    }
    
    /**
     * Get the controller for the home view
     */
    public final DashboardController getHomeController()
    {
        return homeController;
    }
    
    /**
     * Bring up the home activity 
     */
    protected final void openHome()
    {
    	// Resets "most_recent_activity" to 0 before leaving. commit writes synchronously, so the
    	// value is stored before the home screen starts.
    	SharedPreferences prefs = DCIApplication.getPreferences();
    	SharedPreferences.Editor edit = prefs.edit();
    	edit.putInt("most_recent_activity", 0);
    	edit.commit();

        final Intent activityIntent = HomeIntent.newHomeIntent(this);
        // CLEAR_TOP drops screens stacked above an existing home instance. The "SRC" = 1 extra is
        // what onNewIntent checks to close the drawer on arrival.
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activityIntent.putExtra("SRC", 1);
        
        startActivity(activityIntent);
    }

    /**
     * Determine if we should close the activity or plop the home view
     * 
     * @return Whether we should finish or not
     */
    protected boolean shouldFinishOnBack()
    {
        // Default false makes the back key return to home instead of finishing; screens that
        // should simply close override this to return true.
        return false;
    }

    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
         logDebug("onActivityResult(" + requestCode + ", " + resultCode + ", " + data + ")");
         super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored entirely. Among the rest, only request code 32665 is
        // handed to the Facebook client; the preferences result (request 3) is just logged.
        if (resultCode != RESULT_CANCELED) {
            if(requestCode == 32665) {
                // Session validity is sampled before authorizeCallback, so the pending message is
                // re-posted only on a change from no session to a valid one. A result that arrives
                // while already connected does not post twice.
                boolean wasConnected = facebook.isSessionValid();
                facebook.authorizeCallback(requestCode, resultCode, data);
                Log.i(LOG_TAG, "onActivityResult: saving facebook session");
                SessionStore.save( facebook, this );
                if(!wasConnected && facebook.isSessionValid()) {
                	postToFacebook(pendingMessage);
                }
            }
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logDebug("onCreate");
    
        super.onCreate(savedInstanceState);
        
        // Picks the analytics account from the configured host. pref_host defaults to the
        // CacheEndpoint host, so an unset or matching preference selects the production id, while
        // any other host, for example a test server typed into preferences, selects the test id.
        tracker = GoogleAnalyticsTracker.getInstance();
		   String hostname = PreferenceManager.getDefaultSharedPreferences(this).getString("pref_host", CacheEndpoint.getInstance().getHost());
		   if(  hostname.equals(CacheEndpoint.getInstance().getHost())){ 
		      Log.i(trackerLogTag, "attaching to real tracker account");
		      tracker.start(productionTrackerId, getApplicationContext());
		   }else{
		      Log.i(trackerLogTag, "attaching to test tracker account");
		      tracker.start(testTrackerId, getApplicationContext());
		   }

       	NotificationController.startNotificationService(this);
      
      // The Facebook app id depends on the DCIPreferences setting. The client must exist before
      // postToFacebook or onActivityResult run.
      if( DCIPreferences.usesAlternateFacebookApp(this)){
	        facebook = new Facebook("FACEBOOK_APP_ID_PRIMARY");
      }else{
	        facebook = new Facebook("FACEBOOK_APP_ID_SECONDARY");
      }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // With the framework's managed dialogs, this runs once per id and the result is reused;
        // per-show data belongs in onPrepareDialog. Unknown ids and the no-data cases fall back to
        // super.onCreateDialog.
        Dialog dialog = null;
        
        switch (id) {
        case 55:
            // prepareShare runs before the builder, so a subclass can set up its share state
            // before the option list appears.
            prepareShare();

            dialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.preferences_share_title))
                .setItems(getResources().getStringArray(R.array.preferences_share),
                        new OptionsClickListener(this))
                .setOnCancelListener(new ShareDialogCancelListener(this))
                .create();
            break;
        case 56:
        	{
	    	    String[] labels = null;
	    	    String[] values = null;

	    	    // Builds choices from the home controller's alert summaries, where each row is
	    	    // {label, value}. For example, {{"Flood","a1"},{"Wind","a2"}} gives labels
	    	    // ["Flood","Wind"] and values ["a1","a2"], and choosing the second item passes
	    	    // "a2". The saved arrays are used only when no controller exists; with neither
	    	    // source, no dialog is made.
	    	    if ( homeController != null )
	    	    {
		            // Try to build alert choices from current state of home
		    	    String[][] alertPairs = homeController.getAlertSummaries();
		    	    if ( alertPairs == null )
		    	        return super.onCreateDialog(id);
		
		    	    labels = new String[alertPairs.length];
		    	    values = new String[alertPairs.length];
		    	    for ( int i = 0; i < alertPairs.length; i++ )
		    	    {
		    	        labels[i] = alertPairs[i][0];
		    	        values[i] = alertPairs[i][1];
		    	    }
	    	    }
	    	    else if ( shareLabels != null && shareValues != null )
	    	    {
	    	        labels = shareLabels;
	    	        values = shareValues;
	    	    }
	    	    else
	    	    {
	    	        return super.onCreateDialog(id);
	    	    }
	
	    	    dialog = new AlertDialog.Builder(this)
        	    	.setTitle(getString(R.string.share_alert_choice_title))
        	    	.setItems(labels, new ChoiceClickListener(this, values))
        	        .setOnCancelListener(new AlertChoiceCancelListener(this))
        	        .create();
	            break;
        	}
        case 57:
            // The progress message is set each time in onPrepareDialog; cancelling reaches the
            // listener so the share can react.
            final ProgressDialog shareProgress = new ProgressDialog(this);
            shareProgress.setOnCancelListener(new ShareCancelListener(this));
            dialog = shareProgress;
            break;
         case 60:
            // Same pattern as 57, but cancelling goes through LookupCancelListener, which is one
            // route to the onLookupCancelled hook.
            final ProgressDialog lookupProgress = new ProgressDialog(this);
            lookupProgress.setOnCancelListener(new LookupCancelListener(this));
            dialog = lookupProgress;
            break;       
        case 58:
            // rename location
            dialog = new Dialog(this);
            dialog.setContentView(R.layout.rename_location);
            dialog.setTitle(R.string.rename_location_dialog_title);
            dialog.setCancelable(true);
            break;
        case 59:
        	// initialize Tweets from You
        	dialog = new AlertDialog.Builder(this)
        		.setTitle(R.string.tweets_from_you_into_title)
        		.setMessage(R.string.tweets_from_you_msg)
        		.setNeutralButton(getResources().getString(R.string.tweets_from_you_into_okay), new ClearFlagClickListener(this))
        		.setOnCancelListener(new ClearFlagCancelListener(this))
        		.create();
        	break;
        case 233341:
        {
	        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
	        
	        // Takes only the webview_container from the inflated browser_layout and adds a new
	        // WebView to it. The WebView is built on the application context, not this activity.
	        RelativeLayout webviewLayoutContainer = (RelativeLayout)inflater.inflate(R.layout.browser_layout, null).findViewById(R.id.webview_container);
			helpWebView = new WebView(getApplicationContext());
			webviewLayoutContainer.addView(helpWebView);
			
	        RelativeLayout progressBarContainer = (RelativeLayout)webviewLayoutContainer.findViewById(R.id.webview_progressbar);
			helpWebView.getSettings().setJavaScriptEnabled(true);
			// The BrowserWebViewClient gets the progress bar container from the same layout so it
			// can drive it while pages load.
			helpWebView.setWebViewClient(new BrowserWebViewClient(helpWebView, progressBarContainer));
			   String hostname = PreferenceManager.getDefaultSharedPreferences(this).getString("pref_host", CacheEndpoint.getInstance().getHost());
			// Reads the host again from preferences, so the help page follows the same server
			// choice as the tracker in onCreate.
			helpWebView.loadUrl("http://"+hostname+"/products/android/mycastlite/index.html");
			
	        // The key listener is set on the dialog, so back presses while help is showing go to
	        // BackKeyListener and not to onKeyDown here.
	        AlertDialog.Builder builder = new AlertDialog.Builder(this).setOnKeyListener(new BackKeyListener(this));
	        builder.setTitle("My-Cast Help");
	        builder.setView(webviewLayoutContainer);
	        
	        dialog = builder.create();
            break;
        }
        default:
            dialog = super.onCreateDialog(id);
            break;
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuItem item;

        // Item ids 0 to 6 match the cases in onOptionsItemSelected. The order argument equals the
        // id, so the menu is sorted by id whatever the insertion order.
        item = menu.add(Menu.NONE, 2, 2, getString(R.string.locations));
        item.setIcon(android.R.drawable.ic_menu_compass);

        item = menu.add(Menu.NONE, 3, 3, getString(R.string.option_menu_preferences_title));
        item.setIcon(android.R.drawable.ic_menu_manage);

        item = menu.add(Menu.NONE, 4, 4, getString(R.string.help));
        item.setIcon(android.R.drawable.ic_menu_help);
        
        // Dashboard (id 0) appears only in portrait and Refresh (id 1) only in landscape, so the
        // item set differs by orientation.
        if ( getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT )
        {
	        item = menu.add(Menu.NONE, 0, 0, getString(R.string.dashboard));
	        item.setIcon(R.drawable.menu_dashboard);
        }
        
        item = menu.add(Menu.NONE, 5, 5, getString(R.string.share));
        item.setIcon(android.R.drawable.ic_menu_share);
        
        item = menu.add(Menu.NONE, 6, 6, getString(R.string.menu_feedback_title));
        item.setIcon(R.drawable.menu_feedback_icon);

        if ( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE )
        {
            item = menu.add(Menu.NONE, 1, 1, getString(R.string.refresh));
            item.setIcon(android.R.drawable.ic_menu_rotate);
        }
        
        return true;
    }

    @Override
    protected void onDestroy() {
        logDebug("onDestroy");
        super.onDestroy();
        
        // Stop the tracker
        if(tracker != null){
        	// Stops the tracker started in onCreate; it is null only if onCreate did not get that
        	// far.
        	tracker.stop();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // With the drawer open, the first back press leaves widget editing if it is active and
            // a later press closes the drawer. With the drawer closed, the screen finishes or
            // opens home, depending on shouldFinishOnBack.
            if ( dashboardDrawer != null && dashboardDrawer.isOpened() )
            {
                if ( homeController.isEditing() )
                    homeController.stopEditing();
                else
                    dashboardDrawer.animateClose();
            }
            else
            {
                // If we get the back button pressed, just close this screen and return to the root at this point
                if ( shouldFinishOnBack() )
                	finish();
                else
                    openHome();
            }
            // Back is always reported as handled, so the default back behaviour never also runs.
            // Other keys return false without calling super.
            handled = true;
            break;
        default:
            // nothing
            break;
        }
        
        return handled;
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        logDebug("onNewIntent intent");
        super.onNewIntent(intent);
        
        // Logs every extra with its value, for debugging how the screen was re-entered.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            Set<String> keys = extras.keySet();
            for (String key : keys) {
                logDebug("  " + key + ": " + extras.get(key));
            }
        }

        // An "exitApp" extra set to true finishes this screen.
        boolean exit = intent.getBooleanExtra("exitApp", false);

        if (exit) {
            finish();
        }
        
        // Check if we were launched from an intent flag         
        if ( intent.getIntExtra("SRC", -1) == 1
                || ((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT ) == Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) )
	    {
	        if ( dashboardDrawer.isOpened() )
	        {
	            dashboardDrawer.close();
	        }
	    }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        Intent intent;
       
        switch (item.getItemId()) {
        case 0:
            // Open the dashboard
            if ( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                    && !dashboardDrawer.isOpened() )
            {
                intent = new Intent("com.dalnetec.intent.HOME");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            
            dashboardDrawer.animateToggle();
            
            handled = true;
            break;
        case 1:
            onRefresh();
            handled = true;
            break;
        case 2:
            // Choose a location
            header.showLocationList();
            handled = true;
            break;
        case 3:
            // preferences
            intent = new Intent(this, DCIApplication.preferencesActivity);
            // Request code 3 reaches onActivityResult, which logs it and does nothing more.
            startActivityForResult(intent, 3);
            handled = true;
            break;
        case 4:
            showDialog(233341);
            handled = true;
            break;
        case 5:
        {
            // Weather listeners are reloaded before dialog 55 opens, so the shared content starts
            // from fresh data.
            homeController.reloadWeatherListeners();

            showDialog(55);
            handled = true;
            break;
        }
        case 6:
        {
            intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/html"); // not "text/plain"          
            intent.putExtra(android.content.Intent.EXTRA_EMAIL,  new String[] { "mobile-support@feedback.example" });
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.feedback_email_title));
            StringBuilder messageStr = new StringBuilder();
            messageStr.append(getResources().getString(R.string.feedback_please_enter));
            // Blank lines leave room for the user's text above the separator and the device
            // details.
            messageStr.append("\n\n\n\n\n");
            messageStr.append("--------------").append("\n");
            // Get the app version
            String versionCode = "unknown";
    	    String versionName;
    	    PackageManager manager = getPackageManager();
    	    try {
    	      PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
    	      versionCode = String.valueOf(info.versionCode);
    	      versionName = info.versionName;
    	    } catch (PackageManager.NameNotFoundException ex) {
    	      ex.printStackTrace();
    	      versionName = "unknown";
    	    }
			messageStr.append(getResources().getString(R.string.feedback_manufacturer)).append(" ").append(Build.MANUFACTURER).append("\n");
			messageStr.append(getResources().getString(R.string.feedback_model)).append(" ").append(Build.MODEL).append(" ").append(Build.VERSION.RELEASE).append("\n");
			messageStr.append(getResources().getString(R.string.feedback_handset)).append(" ").append(Build.BRAND).append("\n");
			messageStr.append(getResources().getString(R.string.feedback_version_name)).append(" ").append(versionName).append("\n");
			messageStr.append(getPackageName()).append("\n");
			messageStr.append(getResources().getString(R.string.feedback_version_code)).append(" ").append(versionCode).append("\n");

			// Asks the location provider for the current location three times; city, latitude and
			// longitude come from that location.
			messageStr.append("Current Location: ").append(DCIApplication.getLocationProvider().getCurrentLocation().getCity()).append(" ").append(DCIApplication.getLocationProvider().getCurrentLocation().getLatitude()).append(",").append(DCIApplication.getLocationProvider().getCurrentLocation().getLongitude());
			intent.putExtra(android.content.Intent.EXTRA_TEXT, messageStr.toString());
		
            // NEW_TASK is set on the send intent before it is wrapped in a chooser.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.menu_feedback_title)));
            handled = true;
            break;
        }
        default:
            break;
        }
        
        return handled;
    }

    @Override
    protected void onPause() {
        logDebug("onPause");
        
        super.onPause();

        // Stop listening for location updates
        DCIApplication.getLocationDetector().stopDetection();
        
        // Force any home location edits to be persisted
        if ( homeController != null )
        {
            // Saving widgets before closing the drawer keeps pending home edits when the screen
            // leaves the foreground.
            homeController.saveWidgets();
            homeController.closeDrawer();
        }
        
        if (header!=null) {
            // The header is released here and attached again in onResume.
            header.release();
        }
    }
    
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) 
	{
        // Runs on every showing of a managed dialog, so messages and pre-filled text are refreshed
        // each time.
        switch (id) {
        case 57:
        	((ProgressDialog)dialog).setMessage(getString(R.string.generate_short_link));
        	break;
        case 58:
            {
                final EditText name = ((EditText) dialog
                        .findViewById(R.id.rename_location_name_edit_text));
                // show keyboard on focus
                name.setOnFocusChangeListener(new ShowKeyboardFocusListener(this, name));
                // set default name
                if (currentLocation != null) {
                    name.setText(currentLocation.getName());
                }
                name.requestFocus();
                // Selecting the whole pre-filled name means typing replaces it instead of
                // appending to it.
                name.selectAll();

                final Button renameButton = (Button) dialog
                        .findViewById(R.id.rename_location_rename_button);
                renameButton.setOnClickListener(new RenameClickListener(this,dialog));

                final Button cancelButton = (Button) dialog
                        .findViewById(R.id.rename_location_cancel_button);
                cancelButton.setOnClickListener(new DismissClickListener(this));

            }
            break;
        case 60:
        	((ProgressDialog)dialog).setMessage(getString(R.string.identify_short_link));
        	break;
        default:
        	super.onPrepareDialog(id, dialog);
        	break;
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // The location list is reopened only when the header exists and the saved flag says the
        // popup was showing.
        if ( header != null
                && savedInstanceState.getBoolean( "ca6f6658fd814b5792deae9367a0ab68") )
        {
            header.showLocationList();
        }
        
        // These arrays feed dialog 56 when no home controller exists. They are null when the saved
        // state has none.
        shareLabels = savedInstanceState.getStringArray("cdfjjssjjwywncnvltoedvssc");
        shareValues = savedInstanceState.getStringArray("cdseer4gfsdjjjwewjwywncnvltoedvssc");
        
        // Defaults to false when the key is absent, meaning the state did not come from
        // onSaveInstanceState.
        wasRestored = savedInstanceState.getBoolean( "casssssffefeliuyppppb68" , false );
        
        super.onRestoreInstanceState(savedInstanceState);
    }

    
    @Override
    protected void onResume()
    {
        logDebug("onResume");
        super.onResume();

        // This registration is removed in onStop.
        DCIApplication.getLocationProvider().addListener(this);
        
        boolean networkActive = false;
        
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getActiveNetworkInfo();
        // A null network info counts as no connection, and the user gets a long toast.
        if (info != null && info.isConnectedOrConnecting()) {
            networkActive = true;
        }else {
            networkActive = false;
            Toast.makeText(this, R.string.network_no_connection_detected, Toast.LENGTH_LONG).show();
        }
        
        if (networkActive)
        {
        	// A mobile mismatch is dismissed only while a network is active or connecting.
        	DCIApplication.getLocationProvider().dismissMobileMismatch();
        }
        
        // The controller is shared across screens, so the resumed screen takes back the listener
        // that another screen may have set.
        homeController.setListener(this);
        
        // Touch visibility follows the drawer: VISIBLE while it is open, GONE while it is closed.
        if ( dashboardDrawer.isOpened() )
        {
            homeController.setTouchVisibility(View.VISIBLE);
        }
        else
        {
            homeController.setTouchVisibility(View.GONE);
        }
        
        if (header!=null)
        {
            // Pairs with header.release in onPause. The popup is shown again if it was showing.
            header.attach(this, this);

            if (header.isPopupShowing()) 
            {  
                header.showLocationList(); 
            }
        }
        
        // Reloads the current station's conditions and the theme each time a screen resumes.
        DCIApplication.getInstance().refreshWeather();
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Carries currentLocation across a configuration change; a null location leaves
        // holder.location at its default. onStart reads it back.
        LocationHolder holder = new LocationHolder();
        if (currentLocation != null) {
            holder.location = currentLocation;
        }
		return holder;
	}

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        logDebug("onSaveInstanceState");
        
        super.onSaveInstanceState(outState);

        if (header!=null) {
            // The popup state is saved only when a header exists; onRestoreInstanceState reads it
            // under the same key.
            outState.putBoolean("ca6f6658fd814b5792deae9367a0ab68", header.isPopupShowing());
        }
        
        if ( homeController != null )
        {
            // Flattens the alert summaries into two parallel arrays under the keys that
            // onRestoreInstanceState reads. When the controller has no summaries, nothing is
            // written.
            String[][] alertPairs = homeController.getAlertSummaries();
            if ( alertPairs != null )
            {
                String[] labels = new String[alertPairs.length];
                String[] values = new String[alertPairs.length];
            
                for ( int i = 0; i < alertPairs.length; i++ )
                {
                    labels[i] = alertPairs[i][0];
                    values[i] = alertPairs[i][1];
                }
                
                outState.putStringArray("cdfjjssjjwywncnvltoedvssc", labels);
                outState.putStringArray("cdseer4gfsdjjjwewjwywncnvltoedvssc", values);
            }
        }
        
        // If we were saved, we were restored / should propagate this
        outState.putBoolean( "casssssffefeliuyppppb68", true );
    }
    
    @Override
    protected void onStart() {
        logDebug("onStart");
        super.onStart();

		// Takes the location retained by onRetainNonConfigurationInstance, then clears the
		// holder's reference.
		Object retained = getLastNonConfigurationInstance();
		if (retained instanceof LocationHolder){
			LocationHolder holder = (LocationHolder)retained;
			if (holder != null){
				currentLocation = holder.location;
				holder.location = null;
            }
		}
        
		// The header and drawer are looked up only while still null, so later starts reuse the
		// views found first.
		if (header == null)
		{
		    // Find header, when with different layouts
		    header = (DCIHeader) findViewById(R.id.main_header);
		}
		
		if ( dashboardDrawer == null )
		{
		    dashboardDrawer = (DashboardDrawer) findViewById(R.id.drawer);
		}
		
	    // One DashboardController lives on the application. The first screen creates and registers
	    // it; later screens reattach it to their own drawer, so it always drives the visible
	    // screen.
	    homeController = DCIApplication.getHomeManager();
        if ( homeController == null )
        {
            homeController = new DashboardController(this, dashboardDrawer);
            homeController.setListener(this);

            // We may need to refresh the home screen widgets on rotate
            if ( wasRestored )
                homeController.reloadWeatherListeners();
            
            DCIApplication.setHomeManager(homeController);
        }
        else
        {
            homeController.reattach(this, dashboardDrawer);
        }
        
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Undoes the listener registration made in onResume.
        DCIApplication.getLocationProvider().removeListener(this);
    }

	@Override
	public void onBeforeChange()
	{
	    // The dashboard has opened over the screen
	    setFrontViewVisible(true);
	}

	@Override
	public void onLocationChanged(SavedLocation newLocation) {}

	@Override
	public void onAfterChange()
	{
	    // The dashboard is moving or open
	    showFrontView();
	}

	@Override
	public void onStationChanged(SavedLocation location, String stationIdUpdate) {}

    @Override
    public void setSharing(boolean sharing)
    {
        // A screenshot is taken of the front view; afterwards (and when the dashboard closes)
        // the screen is live again
        setFrontViewVisible(sharing);
        if (!sharing)
            resumeMap();
    }
}
