/*
 * Runs the home screen: five tiles open the detail screens, and the temperature and an alerts icon
 * coloured by severity stay current. On create it shows the licence agreement until it is
 * accepted, and otherwise starts location detection; it also checks a shared version list for a
 * newer build. On resume it adds the theme listener. It then either routes a VIEW link by its
 * query parameters or reopens the screen stored in "most_recent_activity", and in that second case
 * returns before the weather listeners are added; onPause removes both kinds of listener. Clicks,
 * taps, the options menu and window focus first look for a stored licence check result and open
 * the licence screen when one is present.
 */
package com.dalnetec.mycast.full;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnetec.DCIActivity;
import com.dalnetec.DCIApplication;
import com.dalnetec.WeatherTheme;
import com.dalnetec.ThemeListener;
import com.dalnetec.alerts.AlertSeverity;
import com.dalnetec.alerts.AlertSummary;
import com.dalnetec.alerts.AlertsActivity;
import com.dalnetec.alerts.SevereAlert;
import com.dalnetec.currents.CurrentConditions;
import com.dalnetec.currents.CurrentsActivity;
import com.dalnetec.forecast.ForecastActivity;
import com.dalnetec.location.AppVersion;
import com.dalnetec.location.ReverseGeocodeTask;
import com.dalnetec.location.SavedLocation;
import com.dalnetec.location.VersionParser;
import com.dalnetec.map.MapActivity;
import com.dalnetec.notifications.NotificationController;
import com.dalnetec.social.SocialActivity;
import com.dalnetec.units.WeatherUnits;
import com.dalnetec.weather.AlertsListener;
import com.dalnetec.weather.CurrentsDataListener;
import com.dalnetec.weather.WeatherManager;
import com.dalnetec.widget.BrowserWebViewClient;

import java.util.List;

public class MyCastActivity extends DCIActivity implements View.OnClickListener, View.OnTouchListener, ThemeListener, CurrentsDataListener, AlertsListener {

	/**
	 * Whether the enable-location-providers dialog may be shown. It is static so
	 * TermsAcceptListener can set it, loaded from the "SHOW_DIALOG_ENABLE_LOCATION_PROVIDERS"
	 * preference, overridden by saved state on recreation and written back in onSaveInstanceState.
	 */
	public static boolean showLocationDialog;

	/**
	 * Text size in dip for the currents temperature, indexed by the length of the formatted text:
	 * two characters get 36, three 26, four 18, five 16, and lengths 0 and 1 map to 0.
	 */
	private static final int[] textSizes = { 0, 0, 36, 26, 18, 16 }; 

	View mainRelativeLayout;
	private View currentsArea;
	private View alertsArea;
	private View forecastArea;
	private View mapsArea;
	private View socialArea;

	TextView themeConditionView;
	TextView themeTemperatureView;
	private TextView currentsTemperatureView;

	WebView eulaWebView;

	/**
	 * The tile touched at ACTION_DOWN and the time it went down, which onTouch uses on ACTION_UP
	 * to recognise a short tap on the same tile.
	 */
	private View pressedView;
	private long pressStartTime;

	private EnableLocationProvidersReceiver locationProvidersReceiver;

	/**
	 * Coordinate lookup started by onNewIntent, kept so onLookupCancelled can cancel it.
	 */
	private ReverseGeocodeTask locationTask = null;
	private VzwChecker dashboardTask = null;

	/**
	 * Destination letter from the link's "p" parameter ('h' when absent) and its "t" subtype (""
	 * when absent); onNewIntent sets them and launchRequestedActivity reads them.
	 */
	private char targetType;
	private String targetTypeExtra;

	/**
	 * Version list shared by every instance; it is null until loaded, and onCreate starts
	 * VersionCheckTask only while it is null.
	 */
	static VersionParser productVersions = null;  

	/**
	 * runOnUiThread runs the updater at once when already on the UI thread and posts it there
	 * otherwise, so theme and location callbacks can call this from any thread.
	 */
	private void refreshTheme(final WeatherTheme theme) {
		runOnUiThread(new ThemeViewUpdater(this, theme));
	}

	/**
	 * A null summary leaves the icon untouched. Otherwise the plain icon is set and each alert is
	 * checked in order: a WARNING sets red and stops the loop, a WATCH sets yellow, and any other
	 * severity sets black only while no WATCH has been seen. So WATCH then another severity stays
	 * yellow, another severity then WATCH ends yellow, WATCH then WARNING ends red, and an empty
	 * list keeps the plain icon.
	 */
	private void updateAlertsIcon(final AlertSummary summary) {

		if (summary != null) {

			ImageView imgView = (ImageView)alertsArea.findViewById(R.id.home_icon_alerts_view);
			imgView.setImageDrawable(getResources().getDrawable(R.drawable.home_icon_alerts));

			boolean foundYellow = false;
			if (summary.getAlerts().size() > 0)
			{
				for (SevereAlert alert : (List<SevereAlert>) summary.getAlerts())
				{
					if (alert.getAlertType() == AlertSeverity.WARNING)
					{
						imgView.setImageDrawable(getResources().getDrawable(R.drawable.home_icon_alerts_red));
						break;
					}
					else if (alert.getAlertType() == AlertSeverity.WATCH)
					{
						imgView.setImageDrawable(getResources().getDrawable(R.drawable.home_icon_alerts_yellow));
						foundYellow = true;
					}
					else if (!foundYellow)
					{
						imgView.setImageDrawable(getResources().getDrawable(R.drawable.home_icon_alerts_black));
					}
				}
			}
		}
	}

	/**
	 * Leaves the text as it is when the view is missing or no currents are given. Otherwise it
	 * sets the formatted temperature and picks its size from textSizes by the text's length, so a
	 * three-character reading shows at 26 dip.
	 */
	private void updateCurrentsTemperature(final CurrentConditions currents)
	{
		if (currentsTemperatureView != null)
		{
			if (currents != null)
			{
				currentsTemperatureView.setText(WeatherUnits.formatTemperature(currents.getTemp(), false));
				currentsTemperatureView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizes[currentsTemperatureView.getText().length()]);
			}
		}
	}

	/**
	 * forceRefresh is passed to both WeatherManager getters: onRefresh passes true, while resume
	 * and station changes pass false. Each result goes through the same update methods the
	 * listener callbacks use.
	 */
	private void refreshWeatherDisplay(boolean forceRefresh)
	{
		WeatherManager wm = WeatherManager.getInstance();
		updateAlertsIcon(wm.getAlerts(forceRefresh));
		updateCurrentsTemperature(wm.getCurrents(forceRefresh));
	}

	/**
	 * -123423 is only the fallback for a missing result preference, so any stored value, even 0,
	 * counts as a result. In that case the drawer is closed, the licence screen gets the value as
	 * its "result" extra, and true tells callers to stop. The stored value is not removed here, so
	 * later calls find it again.
	 */
	private boolean handleVerizonResult()
	{
		boolean vzwIssue = false;
		int vzwResult = DCIApplication.getPreferences().getInt("verizon_result", -123423);
		if(vzwResult != -123423)
		{
			Log.e("vzwChecker", "handle verizon result!");	
			if (dashboardDrawer != null)
			{
				dashboardDrawer.close();
			}
			Intent vcastIntent = new Intent(MyCastActivity.this, VcastLicenseActivity.class);
			vcastIntent.putExtra("result", vzwResult);
			this.startActivity(vcastIntent);
			vzwIssue = true;
		}
		else
		{
			Log.e("vzwChecker", "no verizon result!");
		}

		return vzwIssue;
	}

	/**
	 * Compares each listed entry whose package name equals this app's against the installed
	 * versionCode and shows an update dialog when the entry's code is larger, e.g. "42" against an
	 * installed 41. Any exception, such as a version code that is not a number, is printed and
	 * ends the loop.
	 */
	final void checkForUpdate() {

		if (productVersions != null)
		{

			final PackageManager pm=getApplicationContext().getPackageManager();
			PackageInfo pi = null;
			try {
				pi = pm.getPackageInfo(getApplicationContext().getPackageName(), 0);

				// Does nothing until productVersions has been loaded by VersionCheckTask.
				for (AppVersion version: (List<AppVersion>) productVersions.getVersions()) {
					if (version.getPackageName() != null && version.getPackageName().equals(pi.packageName)) {
						if (version.getVersionCode() != null && Integer.parseInt(version.getVersionCode()) > pi.versionCode) {
							AlertDialog.Builder builder = new AlertDialog.Builder(this);
							builder.setTitle(getResources().getString(R.string.update_popup_title));
							builder.setMessage(version.getMessage());
							builder.setNeutralButton(getResources().getString(R.string.update_popup_button), new UpdateButtonListener(this,pi));
							builder.setOnKeyListener( new SearchKeyBlocker(this));
							builder.setOnCancelListener( new CancelFinishListener(this));
							AlertDialog dialog = builder.create();
							dialog.show();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Uses targetType from the URL's "p" parameter. 'h' and any unknown letter launch nothing, so
	 * the home screen stays. Map gets the "t" subtype as its layer, alerts as the "type" extra.
	 */
	final void launchRequestedActivity() {
		switch (targetType)
		{
		case 'm':
			Intent mapIntent = new Intent(MyCastActivity.this, MapActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			// MapActivity takes the layer index ("t") as an int; no number leaves its saved layer.
			try {
				mapIntent.putExtra("MAP_LAYER_EXTRA", Integer.parseInt(targetTypeExtra));
			} catch (NumberFormatException e) {
				Log.i("MyCastActivity", "no map layer in link: " + targetTypeExtra);
			}
			startActivity(mapIntent);

			break;
		case 'c':
			startActivity(new Intent(MyCastActivity.this,CurrentsActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
			break;
		case 'f':
			startActivity(new Intent(MyCastActivity.this,ForecastActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
			break;
		case 's':
			startActivity(new Intent(MyCastActivity.this,SocialActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
			break;
		case 'a':
			Intent intent = new Intent(MyCastActivity.this,AlertsActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			// A missing "t" reaches here as an empty string, not null, because onNewIntent stores
			// it that way.
			intent.putExtra("type", targetTypeExtra);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Paired with unregisterWeatherListeners in onPause; onStationChanged calls both to subscribe
	 * again.
	 */
	private void registerWeatherListeners() {

		WeatherManager wm = WeatherManager.getInstance();
		wm.addCurrentsListener(this);
		wm.addAlertsListener(this);
	}

	final static String ENABLE_PROVIDERS_INTENT = "com.dalnetec.location.ENABLE_PROVIDERS";

	/**
	 * Any receiver from an earlier call is unregistered first, so repeated calls, as from onCreate
	 * and then TermsAcceptListener, leave a single registration for ENABLE_PROVIDERS_INTENT.
	 */
	final void registerLocationReceiver() {
		if (locationProvidersReceiver != null)
		{
			unregisterReceiver(locationProvidersReceiver);
			locationProvidersReceiver = null;
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(ENABLE_PROVIDERS_INTENT);
		locationProvidersReceiver = new EnableLocationProvidersReceiver(this);
		registerReceiver(locationProvidersReceiver, filter);
	}

	private void unregisterWeatherListeners() {
		WeatherManager wm = WeatherManager.getInstance();
		wm.removeCurrentsListener(this);
		wm.removeAlertsListener(this);
	}

	// Override DCIActivity
	@Override
	protected boolean shouldFinishOnBack() {
		return true;
	}

	// Override DCIActivity
	@Override
	protected void onLookupCancelled() {
		// cancel(true) may interrupt a lookup that is running; the field is cleared either way.
		if (locationTask != null)
			locationTask.cancel(true);
		locationTask = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {

		case 10:
			//we've enabled an external location provider, we can now try to connect it
			DCIApplication.getLocationDetector().startDetection(true);
			break;
		}
	}

	// Implement OnClickListener
	@Override
	public void onClick(final View view) {
		// intercept click for Verizon alert dialog
		if (handleVerizonResult())
		{
			return;
		}

		// Views other than the five tiles fall through with no action; each branch clears its
		// tile's pressed state after starting the screen.
		if (view == currentsArea) 
		{
			startActivity(new Intent(MyCastActivity.this, CurrentsActivity.class));
			currentsArea.setPressed(false);
		} 
		else if (view == forecastArea) 
		{
			startActivity(new Intent(MyCastActivity.this, ForecastActivity.class));
			forecastArea.setPressed(false);
		} 
		else if (view == mapsArea)
		{
			startActivity(new Intent(MyCastActivity.this, MapActivity.class));
			mapsArea.setPressed(false);
		} 
		else if (view == alertsArea)
		{
			startActivity(new Intent(MyCastActivity.this, AlertsActivity.class));
			alertsArea.setPressed(false);
		} 
		else if (view == socialArea) 
		{
			startActivity(new Intent(MyCastActivity.this, SocialActivity.class));
			socialArea.setPressed(false);
		} 
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {	   	
		super.onCreate(savedInstanceState);
		
		setTrackerProduct("My-Cast Paid");
        
		// The version list is loaded once per process; later instances reuse it and check straight
		// away.
		if (productVersions == null)
		{
			VersionCheckTask task = new VersionCheckTask(this);
			task.execute();
		}
		else
		{
			checkForUpdate();
		}

		// The layout must be set before the findViewById calls below, which would otherwise return
		// null.
		setContentView(R.layout.mycast_home);

		// Text Views for home screen
		mainRelativeLayout = findViewById(R.id.main_all_encompassing_layout);

		currentsArea =  findViewById(R.id.home_icon_currents_area);
		currentsArea.setOnClickListener(MyCastActivity.this);
		forecastArea = findViewById(R.id.home_icon_forecast_area);
		forecastArea.setOnClickListener(MyCastActivity.this);
		mapsArea = findViewById(R.id.home_icon_maps_area); 
		mapsArea.setOnClickListener(MyCastActivity.this);
		alertsArea = findViewById(R.id.home_icon_alerts_area);
		alertsArea.setOnClickListener(MyCastActivity.this);

		socialArea = findViewById(R.id.home_icon_social_area);
		socialArea.setOnClickListener(MyCastActivity.this);

		// Touches draw the pressed border on the tiles
		currentsArea.setOnTouchListener(MyCastActivity.this);
		forecastArea.setOnTouchListener(MyCastActivity.this);
		mapsArea.setOnTouchListener(MyCastActivity.this);
		alertsArea.setOnTouchListener(MyCastActivity.this);
		socialArea.setOnTouchListener(MyCastActivity.this);

		currentsTemperatureView = (TextView) findViewById(R.id.home_icon_currents_temperature);
		themeConditionView = (TextView) findViewById(R.id.theme_condition);		

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// On first run only the agreement dialog is shown. The location setup in the else branch
		// waits for TermsAcceptListener, which repeats it when Accept is pressed.
		if (!prefs.getBoolean("termsAccepted", false))
		{


			LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = li.inflate(R.layout.browser_layout, null);

			RelativeLayout webViewContainer = (RelativeLayout)v.findViewById(R.id.webview_container);
			eulaWebView = new WebView(getApplicationContext());
			RelativeLayout progressBarLayout = (RelativeLayout)webViewContainer.findViewById(R.id.webview_progressbar);

			webViewContainer.addView(eulaWebView);

			eulaWebView.getSettings().setJavaScriptEnabled(true);
			eulaWebView.setWebViewClient(new BrowserWebViewClient(eulaWebView, progressBarLayout));

			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			adb.setTitle("License Agreement");
			adb.setNeutralButton("Accept", new TermsAcceptListener(this, prefs));
			adb.setOnCancelListener(new CancelFinishListener(this));

			eulaWebView.loadUrl("file:///android_asset/myCastEula.html");

			adb.setView(webViewContainer);

			AlertDialog dialog = adb.create();
			dialog.setOnKeyListener( new SearchKeyBlocker(this));
			dialog.show();
		}
		else
		{
			showLocationDialog = prefs.getBoolean("SHOW_DIALOG_ENABLE_LOCATION_PROVIDERS", true);

			if (savedInstanceState != null)
			{
				// Saved state, when present, overrides the preference so a recreated activity
				// keeps the flag it had.
				showLocationDialog = savedInstanceState.getBoolean("showEnableLocationProviderDialog", showLocationDialog);
			}

			registerLocationReceiver();     

			DCIApplication.getLocationDetector().startDetection(false);

			DCIApplication.refreshWidgets(this);
		}

		// Runs in both branches; TermsAcceptListener starts the service again after acceptance.
		NotificationController.startNotificationService(getApplicationContext());
	}

	@Override 
	protected Dialog onCreateDialog(int id)
	{
		super.onCreateDialog(id);
		Dialog dialog = null;
		switch(id)
		{
		// Dialog 1 asks the user to enable location providers; its buttons, cancel handler and
		// checkbox work through listeners that each receive this activity. Any other id goes to
		// the base class.
		case 1:
			View v = LayoutInflater.from(this).inflate(R.layout.enable_location_providers_dialog, null);
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.enable_location_providers_title)
			.setView(v)
			.setPositiveButton(R.string.enable, new OpenLocationSettingsListener(this))
			.setNegativeButton(R.string.skip, new DismissDialogListener(this))
			.create();

			dialog.setOnCancelListener(new ResetDialogFlagListener(this));

			CheckBox checkBox = (CheckBox)v.findViewById(R.id.enable_location_show_dialog_checkbox);
			checkBox.setOnClickListener(new LocationPromptCheckListener(this, checkBox));

			break;
		default:
			dialog = super.onCreateDialog(id);

		}
		return dialog;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// locationProvidersReceiver stays null when the terms were never accepted; any
			// exception from unregistering is ignored so the drawer is still closed.
			unregisterReceiver(locationProvidersReceiver);
		} catch(Exception e) {
			//do nothing, just making sure we close
		}

		if(homeController != null) {
			homeController.closeDrawer();
		}		
	}

	// Check if we're coming in via URL intent
	@Override
	protected void onNewIntent(Intent startingIntent) {
		super.onNewIntent(startingIntent);
		Uri intentData = startingIntent.getData();
		if (intentData != null) {
			String targetTypeText = intentData.getQueryParameter("p");
			String targetSubTypeText = intentData.getQueryParameter("t");
			String lat = intentData.getQueryParameter("lat");
			String lon = intentData.getQueryParameter("lon");

			// For a link with ?p=map&t=2, targetType becomes 'm' and targetTypeExtra becomes "2".
			targetType = (targetTypeText != null && targetTypeText.length() > 0)? targetTypeText.charAt(0): 'h';
			targetTypeExtra =  (targetSubTypeText!=null && targetSubTypeText.length() > 0)? targetSubTypeText: "";

			// A lookup starts only when both lat and lon are present, with dialog 60 shown first;
			// launchRequestedActivity is not called from this branch.
			if(lat != null && lon != null)
			{
				locationTask = new LocationLookupTask(this);
				showDialog(60);
				locationTask.execute(Double.parseDouble(lat), Double.parseDouble(lon));
			}else
			{
				launchRequestedActivity();
			}
		}
		// Replacing the intent drops its VIEW action, so the next onResume does not route the same
		// link again.
		setIntent(new Intent());
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if(handleVerizonResult())
		{
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		// Stores the drawer state so onResume can reopen it.
		if (homeController != null)
		{
			SharedPreferences.Editor edit = DCIApplication.getPreferences().edit();
			edit.putBoolean("pref_home_dashboard_open", homeController.isDrawerOpened());
			edit.commit();
		}

		super.onPause();

		DCIApplication.getThemeManager().removeListener(this);
		unregisterWeatherListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();

		SharedPreferences prefs = DCIApplication.getPreferences();

		DCIApplication.getThemeManager().addListener(this);
		
		refreshTheme(DCIApplication.getThemeManager());

		// check if we're coming in via URL intent
		Intent intent = getIntent();
		// A VIEW intent that still holds its link is routed through onNewIntent, and the weather
		// listeners are then added as usual.
		if( Intent.ACTION_VIEW.equals(intent.getAction())) {
			onNewIntent(intent);
		} else {
			int mostRecentActivity = prefs.getInt("most_recent_activity", 0);

			// Values 1 to 5 start that screen and return early, which skips the weather listeners,
			// the display refresh and the drawer reopen; any other value is reset to 0 below.
			switch( mostRecentActivity) {
			case 1:
				startActivity(new Intent(this, CurrentsActivity.class));
				return;
			case 2:
				startActivity(new Intent(this, ForecastActivity.class));
				return;
			case 3:
				startActivity(new Intent(this, MapActivity.class));
				return;
			case 4:
				startActivity(new Intent(this, AlertsActivity.class));
				return;
			case 5:
				startActivity(new Intent(this, SocialActivity.class));
				return;
			}
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("most_recent_activity", 0);
			editor.commit();
		}
		
		registerWeatherListeners();
		refreshWeatherDisplay(false);

		if(homeController != null && prefs.getBoolean("pref_home_dashboard_open", false)) {
			homeController.openDrawer();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Read back in onCreate once the terms have been accepted.
		outState.putBoolean("showEnableLocationProviderDialog", showLocationDialog);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A new checker is created and checkLicense runs on every start, not only the first.
		dashboardTask = new VzwChecker();
		dashboardTask.checkLicense(this);
	}

	@Override
	protected void onStop() {
		logDebug("onStop");
		super.onStop();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// ACTION_DOWN is consumed so that ACTION_UP reaches this listener, and it gives the tile a
		// translucent border that ACTION_UP clears. A tap counts only if it ends on the same view
		// within 500 ms: down at 1000 and up at 1400 calls onClick, while up at 1600 returns
		// false.
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN)
		{
			pressedView = v;
			GradientDrawable border = (GradientDrawable)getResources().getDrawable(R.drawable.home_icon_border);
			border.setColor(Color.TRANSPARENT);
			border.setStroke(3, 0x66000000);
			pressedView.setBackgroundResource(R.drawable.home_icon_border);
			pressStartTime = System.currentTimeMillis();
			return true;
		}
		else if (action == MotionEvent.ACTION_UP)
		{
			pressedView.setBackgroundColor(Color.TRANSPARENT);
			if (pressedView == v && System.currentTimeMillis() - pressStartTime < 500)
			{
				// A tap goes where a click goes, behind the same licence check.
				onClick(v);
				pressedView = null;
				return true;
			}
		}
		return false;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Each time the window gains focus, the stored licence result is checked again.
		if (hasFocus) {
			handleVerizonResult();
		}
		
	}

	// Override DCIActivity
	@Override
	public final void onBeforeChange() {
		//ensure Verizon message is displayed if needed
		this.handleVerizonResult();
	}

	// Implement ThemeListener
	@Override
	public final void onThemeChanged(final WeatherTheme theme) {
		refreshTheme(theme);
	}
    
	// Implement AlertsListener
	@Override
	public final void onAlertsChanged(final AlertSummary summary) {
		updateAlertsIcon(summary);
	}

	// Implement CurrentsDataListener
	@Override
	public final void onCurrentsReceived(final CurrentConditions currents) {
		updateCurrentsTemperature(currents);
	}

	// Override DCIActivity
	@Override
	public final void onLocationChanged(final SavedLocation location) {
		super.onLocationChanged(location);
		refreshTheme(DCIApplication.getThemeManager());
	}

	// Override DCIActivity
	@Override
	public final void onStationChanged(final SavedLocation location, final String stationId) {
		super.onStationChanged(location, stationId);
		// Listeners are removed and added again before the display refresh and theme update.
		unregisterWeatherListeners();
		registerWeatherListeners();
		refreshWeatherDisplay(false);
		refreshTheme(DCIApplication.getThemeManager());
	}

	@Override
	public final void onRefresh() {
		refreshWeatherDisplay(true);
	}
}
