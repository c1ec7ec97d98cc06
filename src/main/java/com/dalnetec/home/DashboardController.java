package com.dalnetec.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SlidingDrawer;
import android.widget.Toast;

import com.dalnetec.DCIApplication;
import com.dalnetec.alerts.AlertSummary;
import com.dalnetec.alerts.AlertsHomeItem;
import com.dalnetec.alerts.SevereAlert;
import com.dalnetec.currents.CurrentConditions;
import com.dalnetec.currents.CurrentsHomeItem;
import com.dalnetec.forecast.DailyForecastCard;
import com.dalnetec.forecast.Forecast;
import com.dalnetec.forecast.ForecastHomeItem;
import com.dalnetec.forecast.graph.DailyPrecipGraph;
import com.dalnetec.forecast.graph.DailyWindSpeedGraph;
import com.dalnetec.forecast.graph.FeelsLikeGraph;
import com.dalnetec.forecast.graph.HourlyTempDewpointGraph;
import com.dalnetec.forecast.graph.PressureGraph;
import com.dalnetec.location.LocationChangeListener;
import com.dalnetec.location.SavedLocationManager;
import com.dalnetec.location.SavedLocation;
import com.dalnetec.map.InfraredCloudsLayer;
import com.dalnetec.map.MapHomeWidget;
import com.dalnetec.map.RadarLayer;
import com.dalnetec.map.VisibleCloudsLayer;
import com.dalnetec.mycast.full.R;
import com.dalnetec.units.ShareTask;
import com.dalnetec.weather.AlertsListener;
import com.dalnetec.weather.CurrentsDataListener;
import com.dalnetec.weather.ForecastListener;
import com.dalnetec.weather.Refreshable;
import com.dalnetec.weather.WeatherManager;
import com.dalnetec.widget.PlaceholderWidget;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class DashboardController implements View.OnClickListener, View.OnKeyListener,
		SlidingDrawer.OnDrawerCloseListener, SlidingDrawer.OnDrawerOpenListener,
		SlidingDrawer.OnDrawerScrollListener,
		LocationChangeListener, CurrentsDataListener, Refreshable,
		AlertsListener, ForecastListener
{
	boolean pendingShare = false;
	
	private ShareTask shareTask;

	/**
	 * Time of the last full widget refresh.
	 */
	private long lastRefreshTime = 0;

	final protected SavedLocationManager locationProvider = DCIApplication
			.getLocationProvider();

	/**
	 * The drawer containing the Dash.
	 */
	private DashboardDrawer drawer;

	/**
	 * A View that consumes touch events, to prevent clicks within the dash.
	 */
	private DashboardTouchView touchView;

	/**
	 * The dashboard subview containing the dash widgets.
	 */
	private DashboardView dashboardView;

	/**
	 * The view button used to add a widget.
	 */
	private View addPanel;

	/**
	 * The view used to edit the contents of the dash.
	 */
	private View editPanel;

	/**
	 * The mask that covers the rest of the screen while editing.
	 */
	private View editPanelMask;

	final Context context;

	Activity activity;
	
	private boolean ready;
	
	private DashboardListener listener;
	
	/**
	 * Construct a controller working with the contents of the given dashboard.
	 */
	public DashboardController(Activity activity, DashboardDrawer drawer) {
		// Application context is kept for resources and preferences; the activity is used for
		// dialogs and for starting activities.
		this.context = activity.getApplicationContext();
		this.activity = activity;

		// configure view
		bindDrawer(drawer);

		loadWidgets(PreferenceManager.getDefaultSharedPreferences(activity));

		if (this.drawer != null) {
			this.drawer.requestFocus();
		}

		touchView.setVisibility(View.VISIBLE);

		showDashboard();

		// bootstrap view after listeners are bound
		DCIApplication.getLocationProvider().addListener(this);

		// Forced, so widgets load even though the drawer starts closed.
		refreshWidgets(true);
	}

	/**
	 * Initialize a new Dialog controller which will pop up HomeItem selection
	 * dialog.
	 * 
	 * @param context
	 *            A Context reference
	 * @param dc
	 *            A DashboardController reference
	 * @return A Dialog which must be displayed by calling show()
	 */
	private static Dialog createWidgetPickerDialog(Context context,
			DashboardController dc) {

		// The order of adds here sets the order of entries in the picker.
		ArrayList<HomeItem> allWidgets = new ArrayList<HomeItem>();

		AlertsHomeItem aAlertItem = new AlertsHomeItem(context, dc);
		CurrentsHomeItem aCurrentsItem = new CurrentsHomeItem(context, dc);
		DailyForecastCard aDailyForecastItem = new DailyForecastCard(context,
				dc);
		ForecastHomeItem aForecastItem = new ForecastHomeItem(context, dc);
		HourlyTempDewpointGraph aHourlyTempDewpointGraph = new HourlyTempDewpointGraph(
				context, dc);
		FeelsLikeGraph aFeelsLikeGraph = new FeelsLikeGraph(context, dc);
		DailyPrecipGraph aDailyPrecipGraph = new DailyPrecipGraph(context, dc);
		PressureGraph aPressureGraph = new PressureGraph(context, dc);
		DailyWindSpeedGraph aDailyWindSpeedGraph = new DailyWindSpeedGraph(
				context, dc);
		RadarLayer aRadarLayer = new RadarLayer(context, dc);

		InfraredCloudsLayer cloudsLayer = new InfraredCloudsLayer(context, dc);

		VisibleCloudsLayer visCloudsLayer = new VisibleCloudsLayer(context, dc);

		allWidgets.add(aAlertItem);
		allWidgets.add(aCurrentsItem);
		allWidgets.add(aDailyForecastItem);
		allWidgets.add(aForecastItem);
		allWidgets.add(aRadarLayer);
		allWidgets.add(cloudsLayer);
		allWidgets.add(visCloudsLayer);
		allWidgets.add(aHourlyTempDewpointGraph);
		allWidgets.add(aFeelsLikeGraph);
		allWidgets.add(aPressureGraph);
		allWidgets.add(aDailyPrecipGraph);
		allWidgets.add(aDailyWindSpeedGraph);

		// remove all widgets that already exist
		ArrayList<HomeItem> remainingWidgets = new ArrayList<HomeItem>();
		for (HomeItem item : allWidgets) {
			// Matched by exact class name, so each widget class can be on the dash at most once.
			if (!dc.hasWidgetOfClass(item.getClass().getName())) {
				remainingWidgets.add(item);
			}
		}

		// configure dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// When every widget is already present, the dialog only shows a message and offers no
		// choices.
		if (remainingWidgets.isEmpty()) {
			builder.setTitle("No Widgets");
			builder.setMessage("All available widgets have been added.");
		} else {
			CharSequence[] itemDescription = new CharSequence[remainingWidgets
					.size()];
			for (int i = 0; i < itemDescription.length; i++) {
				itemDescription[i] = remainingWidgets.get(i).getLabel();
			}

			builder.setTitle("Choose Widget");
			// The listener gets the same list the labels came from, so a chosen index maps to the
			// matching widget.
			builder.setItems(itemDescription, new ItemChoiceListener(dc,
					remainingWidgets));
		}

		// create dialog but don't show it
		return builder.create();
	}

	/**
	 * Create the Home Item with the given class name.
	 * 
	 * @param className
	 *            Class name, must have a package name
	 */
	private static HomeItem createWidget(String className, Context context,
			DashboardController dc) {
		HomeItem item;
		// instantiate this item
		try {
			// Only a public constructor taking (Context, DashboardController) is found. A missing
			// class, a class that is not a HomeItem, or a missing constructor all end in the
			// catch.
			Constructor<? extends HomeItem> constructor = Class
					.forName(className).asSubclass(HomeItem.class)
					.getConstructor(Context.class, DashboardController.class);
			item = constructor.newInstance(context, dc);
		} catch (Exception e) {
			Log.e("DashboardController", "Failed to load " + className
					+ " while creating home items");
			item = null;
		}
		return item;
	}

	/**
	 * Load slots from Shared Preferences.
	 * 
	 * @param prefs
	 *            shared preferences for this activity.
	 */
	private void loadWidgets(SharedPreferences prefs) {
		// A value of -1 means the layout was never saved. A saved 0 loads an empty dash, not the
		// defaults.
		int numItems = prefs.getInt("com.dalnetec.home.WidgetNumItems", -1);
		if (numItems >= 0) {
			// load dashboard mode
			List<HomeItem> slots = dashboardView.getSlots();
			if (!slots.isEmpty()) {
				slots.clear();
			}
			for (int i = 0; i < numItems; i++) {
				String className = prefs.getString(
						"com.dalnetec.home.WidgetType" + i, null);

				// A missing or unloadable entry is dropped, so fewer slots than numItems may load.
				HomeItem item = createWidget(className, context, this);
				if (item != null) {
					slots.add(item);
				}
			}
		} else {
			// load a default widget configuration
			for (HomeItem widget : DCIApplication.getInstance().loadHomeItems(context, this)) {
				dashboardView.getSlots().add(widget);
			}
		}
		ready = true;
	}

	/**
	 * Bind this object to the given drawer and all components within the
	 * drawer.
	 * 
	 * @param drawer
	 */
	private void bindDrawer(DashboardDrawer drawer) {
		// With a null drawer no field is set, and later calls that use touchView or dashboardView
		// expect them to be bound.
		if (drawer == null)
			return;

		this.drawer = drawer;

		if (this.drawer != null) {
			this.drawer.setOnKeyListener(this);

			this.addPanel = this.drawer.findViewById(R.id.widget_add_panel);
			this.addPanel.setOnClickListener(this);

			this.editPanel = this.drawer.findViewById(R.id.widget_edit_panel);
			this.editPanel.setOnClickListener(this);

			this.touchView = (DashboardTouchView) this.drawer
					.findViewById(R.id.dashboard_touch_view);

			this.dashboardView = (DashboardView) this.drawer
					.findViewById(R.id.dashboard_scrollView);

			// configure the touch view and dashboard view to work together
			this.dashboardView.setTouchView(touchView);

			this.editPanelMask = this.drawer
					.findViewById(R.id.widget_edit_panel_mask);

			// set up the listeners
			this.drawer.setOnDrawerCloseListener(this);
			this.drawer.setOnDrawerOpenListener(this);
			this.drawer.setOnDrawerScrollListener(this);
		}
	}

	/**
	 * Force an update of the listeners for each HomeItem.
	 */
	private void refreshWidgets(boolean force) {
		// Unless forced, refreshes only while the drawer is at least partly visible. The timestamp
		// only moves when a refresh runs.
		if (drawer.isOpened() || drawer.isMoving() || force) {
			// update weather listeners
			updateWeatherListeners();

			// go through all the slots and update them
			for (HomeItem item : dashboardView.getSlots()) {
				item.onShown();
				item.requestRefresh();
			}

			// update timestamp
			lastRefreshTime = System.currentTimeMillis();

			// recalculate the layout
			dashboardView.requestRelayout();
		}
	}

	/**
	 * Compares full class names, so a subclass counts as a different widget.
	 */
	private boolean hasWidgetOfClass(String className) {
		for (HomeItem item : dashboardView.getSlots()) {
			if (item.getClass().getName().equals(className)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Do all the stuff necessary to show the dashboard. Must be safe to call
	 * even if the dashboard is already shown.
	 */
	private void showDashboard() {

		dashboardView.setVisibility(View.VISIBLE);

		touchView.setVisibility(View.VISIBLE);
	}

	/**
	 * Adds the current weather listeners to the WeatherManager object, first
	 * purging the current set of listeners to avoid duplicate registration.
	 */
	private void updateWeatherListeners() {

		// Each listener is removed before it is added, so repeated calls keep one registration per
		// listener type.
		WeatherManager aWeatherManager = WeatherManager.getInstance();
		aWeatherManager.removeCurrentsListener(this);
		aWeatherManager.removeForecastListener(this);
		aWeatherManager.removeRefreshListener(this);
		aWeatherManager.removeAlertsListener(this);

		aWeatherManager = WeatherManager.getInstance();
		aWeatherManager.addCurrentsListener(this);
		aWeatherManager.addForecastListener(this);
		aWeatherManager.addRefreshListener(this);
		aWeatherManager.addAlertsListener(this);
	}

	/**
	 * Cancel the running conditions share task, if any.
	 */
	public final void cancelShare() {
		if (shareTask != null) {
			// The callback is cleared first so a cancelled task cannot report back.
			shareTask.setCallback(null);
			shareTask.cancel(true);
			shareTask = null;
		}
	}

	/**
	 * Set the visibility of the View that consumes touch events, under certain
	 * operating conditions.
	 * 
	 * @param visibility
	 *            one of View.VISIBLE or View.GONE
	 */
	public final void setTouchVisibility(int visibility) {
		// Skips the call when the visibility already matches.
		if (touchView.getVisibility() != visibility) {
			touchView.setVisibility(visibility);
		}
	}

	/**
	 * Reattach this controller to the given activity and drawer, so the
	 * slidingDrawer views can be retained across activities.
	 * 
	 * If the last full refresh is more than five minutes old, a full refresh
	 * of all widgets will be performed.
	 * 
	 * @param activity
	 *            the activity this controller is bound to.
	 */
	public final void reattach(Activity activity, DashboardDrawer drawer) {
		this.activity = activity;

		// tear down existing connections
		if (this.drawer != null) {
			this.drawer.setOnKeyListener(null);
		}
		if (this.addPanel != null) {
			this.addPanel.setOnClickListener(null);
		}
		if (this.editPanel != null) {
			this.editPanel.setOnClickListener(null);
		}
		if (this.dashboardView != null) {
			this.dashboardView.setTouchView(null);
			// The slots are cleared and then rebuilt from preferences by loadWidgets.
			this.dashboardView.clearSlots();
		}
		if (this.touchView != null) {
			this.touchView.setAnchorView(null);
		}
		if (this.drawer != null) {
			this.drawer.setOnDrawerCloseListener(null);
			this.drawer.setOnDrawerOpenListener(null);
			this.drawer.setOnDrawerScrollListener(null);
		}

		// configure view
		bindDrawer(drawer);

		loadWidgets(PreferenceManager.getDefaultSharedPreferences(activity));

		if (this.drawer != null) {
			this.drawer.requestFocus();
		}

		touchView.setVisibility(View.VISIBLE);

		this.showDashboard();

		this.dashboardView.endDrag();

		// refresh all the HomeItems if the last refresh is too old
		if (System.currentTimeMillis() - lastRefreshTime > 5 * 60 * 1000) {
			refreshWidgets(true);
		} else {
			// go through all the slots and update them
			for (HomeItem item : dashboardView.getSlots()) {
				item.onShown();
				item.requestRefresh();
			}

			// recalculate the layout
			dashboardView.requestRelayout();
		}
	}

	public final void launchIntent(Intent intent) {
		activity.startActivity(intent);
	}

	@Override
	public final void onAlertsChanged(AlertSummary alert) {
		for (HomeItem item : dashboardView.getSlots()) {
			if (item.showsAlerts()) {
				item.onShown();
			}
		}
		// recalculate the layout
		dashboardView.requestRelayout();
	}

	@Override
	public final void onCurrentsReceived(CurrentConditions currents) {
		for (HomeItem item : dashboardView.getSlots()) {
			if (item.showsCurrents()) {
				item.onShown();
			}
		}
		dashboardView.requestRelayout();
	}

	@Override
	public final void onForecastReceived(Forecast forecast) {
		for (HomeItem item : dashboardView.getSlots()) {
			if (item.showsForecast()) {
				item.onShown();
			}
		}
		dashboardView.requestRelayout();
	}

	public final void setListener(DashboardListener listener) {
		this.listener = listener;
	}
	
	public final void addWidget(HomeItem item) {
		// An empty dash gets a PlaceholderWidget before the first item is added.
		if (dashboardView.getSlotList().size() == 0) {
			dashboardView.addSlot(new PlaceholderWidget(context, this));
		}
		dashboardView.addSlot(item);
	}

	@Override
	public final void onLocationChanged(SavedLocation toLocation) {

	}

	@Override
	public final void onStationChanged(SavedLocation toLocation,
			String stationName) {
		for (HomeItem item : dashboardView.getSlots()) {
			// Only map items are re-shown on a station change.
			if (item.showsMap()) {
				item.onShown();
			}
		}
		dashboardView.requestRelayout();
	}

	public final void shareAlert(String alertId) {
		ShareTask task = new ShareTask();
		task.setCallback(new AlertShareCallback(this, alertId));
		
		StringBuilder url = new StringBuilder();
		url.append("http://redir.weather.example/appredirects/app/android/?dest=wxshare");
		url.append("&p=a");
		url.append("&t=").append(alertId);
		url.append("&lat=").append(locationProvider.getCurrentLocation().getLatitude());
		url.append("&lon=").append(locationProvider.getCurrentLocation().getLongitude());
		
		// The progress dialog is shown before the task starts. The task's callback is passed this
		// controller.
		activity.showDialog(57);
		shareTask = task;
		task.execute(url.toString());
	}

	public final void shareAlerts(boolean share) {
		AlertSummary summary = WeatherManager.getInstance()
				.getAlertsCached();
		if (summary == null || summary.getAlerts() == null
				|| summary.getAlerts().size() <= 0) {
			Toast.makeText(context, "There are no alerts to share.",
					Toast.LENGTH_LONG).show();
		} else {
			// prompt to choose which alert to share
			pendingShare = share;
			activity.showDialog(56);
		}
	}

	/**
	 * Ends an alert share with details: tells the user and clears the flag.
	 */
	final void endPendingShare() {
		if (pendingShare) {
			Toast.makeText(context, "The alert details have been added to the message.",
					Toast.LENGTH_LONG).show();
			pendingShare = false;
		}
	}

	public final void showWidgetPicker() {
		createWidgetPickerDialog(activity, this).show();
	}

	public final void postAlertToFacebook(String alertId) {
		ShareTask task = new ShareTask();
		task.setCallback(new AlertFacebookShareCallback(this, alertId));
		
		StringBuilder url = new StringBuilder();
		url.append("http://redir.weather.example/appredirects/app/android/?dest=wxshare");
		url.append("&p=a");
		url.append("&t=").append(alertId);
		url.append("&lat=").append(locationProvider.getCurrentLocation().getLatitude());
		url.append("&lon=").append(locationProvider.getCurrentLocation().getLongitude());
		
		activity.showDialog(57);
		shareTask = task;
		task.execute(url.toString());
	}

	public final void resetWidgets() {

		for (HomeItem item : dashboardView.getSlots()) {
			if (item.showsCurrents()) {
				((ViewHomeItem) item).setSnapshotEnabled(false);
				((ViewHomeItem) item).requestRefresh();
			}
		}

		for (HomeItem item : dashboardView.getSlots()) {
			if (item.showsForecast()) {
				((ViewHomeItem) item).setSnapshotEnabled(false);
				((ViewHomeItem) item).requestRefresh();
			}
		}

		for (HomeItem item : dashboardView.getSlots()) {
			if (item.showsAlerts()) {
				((ViewHomeItem) item).setSnapshotEnabled(false);
				((ViewHomeItem) item).requestRefresh();
			}
		}

		for (HomeItem item : dashboardView.getSlots()) {
			if (item.showsMap()) {
				((ViewHomeItem) item).setSnapshotEnabled(false);
				((ViewHomeItem) item).requestRefresh();
			}
		}

		// Snapshots are turned off and the layout is requested before map items reload their
		// images.
		dashboardView.requestRelayout();

		for (HomeItem item : dashboardView.getSlots()) {
			if (item.showsMap()) {
				// Map items are cast to MapHomeWidget. A failure is logged and the rest of the
				// items still load.
				try {
					((MapHomeWidget) item).loadImage(true);
				} catch (Exception e) {
					Log.e("DashboardController", e.toString());
				}

			}
		}

		refreshWidgets(true);
	}

	/**
	 * Save all the dashboard's slot definitions to Shared Preferences.
	 */
	public final void saveWidgets() {
		// Hides the touch view and ends any drag before the slot order is read.
		touchView.setVisibility(View.GONE);

		dashboardView.endDrag();

		SharedPreferences.Editor prefsEd = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
		try {
			List<HomeItem> slots = dashboardView.getSlots();
			// The count and the per-index keys must match those read by loadWidgets. Old keys past
			// the count are left in place but never read.
			prefsEd.putInt("com.dalnetec.home.WidgetNumItems", slots.size());
			int i = 0;
			for (HomeItem item : slots) {
				prefsEd.putString("com.dalnetec.home.WidgetType" + i, item
						.getClass().getName());
				i++;
			}
			// commit() writes synchronously, so the layout is on disk when this returns.
			prefsEd.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void closeDrawer() {
		if (drawer != null && drawer.isOpened()) {
			drawer.animateClose();
		}
	}

	public final void openDrawer() {
		if (drawer != null && !drawer.isOpened()) {
			drawer.animateOpen();
		}
	}

	// convert the list into a formatted array of Strings instead
	public final String[][] getAlertSummaries() {
		String[][] summaries;
		AlertSummary summary = WeatherManager
				.getInstance().getAlertsCached();
		if (summary == null) {
			summaries = null;
		} else {
			// Returns null when nothing is cached and a zero-length array when there are no
			// alerts. Each row holds [label, alert code as text]. The label is the localized text,
			// a space, then the type name.
			summaries = new String[summary.getAlerts().size()][2];
			int i = 0;
			for (SevereAlert alert : (List<SevereAlert>) summary.getAlerts()) {
				summaries[i][0] = SevereAlert.getLocalizedText(alert,
						context.getResources(), context.getPackageName())
						+ " "
						+ context.getResources().getString(
								alert.getAlertType().getTitleResId());
				summaries[i][1] = String.valueOf(alert.getCode());
				i++;
			}
		}
		return summaries;
	}

	public final boolean isReady() {
		return ready;
	}
	
	public final boolean isDrawerOpened() {
		if (drawer != null) {
			return drawer.isOpened();
		} else {
			return false;
		}
	}
	
	public final boolean isEditing() {
		if (dashboardView == null) { return false; }
		// Reports true only while the dash is in edit mode.
		return dashboardView.isEditing();
	}

	// ***********
	// Refreshable
	// ***********

	@Override
	public final void refresh() {
		for (HomeItem item : dashboardView.getSlots()) {
			if (item.isForecastGraph()) {
				item.onShown();
			}
		}

		// recalculate the layout
		dashboardView.requestRelayout();
	}

	public final void refreshAll() {
		refreshWidgets(false);
	}

	public final void reloadWeatherListeners() {
		updateWeatherListeners();
	}

	public final void scrollToBottom() {
		// The rows are rebuilt first and the scroll posted, so it runs after the new rows are
		// measured and can reach a row just added.
		dashboardView.layoutSlots(dashboardView.getSlots());
		dashboardView.post(new ScrollRunnable(dashboardView));
	}

	public final void stopEditing() {
		if (dashboardView != null) {
			dashboardView.setEditing(false);
		}
	}

	@Override
	public void onClick(View v) {
		// handle edit panel button
		if (v == editPanel) {
			// The mask is shown exactly while edit mode is on.
			dashboardView.toggleEditing();
			if (dashboardView.isEditing()) {
				editPanelMask.setVisibility(View.VISIBLE);
			} else {
				editPanelMask.setVisibility(View.GONE);
			}
		}
		// handle add panel button
		else if (v == addPanel) {
			// Edit mode is left before the picker opens.
			dashboardView.setEditing(false);
			editPanelMask.setVisibility(View.GONE);
			createWidgetPickerDialog(activity, this).show();
		}
	}

	@Override
	public void onDrawerClosed() {
		drawer.clearFocus();

		touchView.setVisibility(View.GONE);

		dashboardView.setEditing(false);

		editPanelMask.setVisibility(View.GONE);

		// The layout is saved on every close, so reordering survives restarts.
		saveWidgets();

		// The screen behind the dashboard is shown live again.
		if(listener != null) {
			listener.setSharing(false);
		}
	}

	@Override
	public void onDrawerOpened() {
		// onBeforeChange and onAfterChange wrap the focus and touch-view changes.
		if(listener != null) {
			listener.onBeforeChange();
		}
		
		drawer.requestFocus();

		touchView.setVisibility(View.VISIBLE);

		if(listener != null) {
			listener.onAfterChange();
		}

		showDashboard();

		// The drawer is open here, so this refresh always runs.
		refreshWidgets(false);

		GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
		tracker.trackPageView("Drawer");
		tracker.dispatch();
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Key events are never consumed.
		return false;
	}

	@Override
	public void onScrollEnded() {
		// When scrolling ends, the touch view is visible if and only if the drawer ended open.
		if (drawer.isOpened()) {
			if (touchView.getVisibility() != View.VISIBLE) {
				touchView.setVisibility(View.VISIBLE);
			}
		} else {
			if (touchView.getVisibility() != View.GONE) {
				touchView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onScrollStarted() {
		if (touchView.getVisibility() != View.VISIBLE) {
			touchView.setVisibility(View.VISIBLE);
		}
		if(listener != null) {
			listener.onAfterChange();
		}
	}

	public final void shareLocationForecast() {
		SavedLocation toShare = DCIApplication.getLocationProvider()
				.getCurrentLocation();

		final ShareTask task = new ShareTask();
		task.setCallback(new ForecastShareCallback(this, toShare));
		
		StringBuilder url = new StringBuilder();
		url.append("http://redir.weather.example/appredirects/app/android/?dest=wxshare");
		url.append("&p=f");
		url.append("&lat=").append(toShare.getLatitude());
		url.append("&lon=").append(toShare.getLongitude());

		activity.showDialog(57);
		shareTask = task;
		task.execute(url.toString());
	}

	public final void postForecastToFacebook() {
		SavedLocation toShare = DCIApplication.getLocationProvider()
				.getCurrentLocation();

		final ShareTask task = new ShareTask();
		task.setCallback(new ForecastFacebookShareCallback(this, toShare));

		StringBuilder url = new StringBuilder();
		url.append("http://redir.weather.example/appredirects/app/android/?dest=wxshare");
		url.append("&p=f");
		url.append("&lat=").append(toShare.getLatitude());
		url.append("&lon=").append(toShare.getLongitude());

		activity.showDialog(57);
		shareTask = task;
		task.execute(url.toString());
	}

	public final void shareApp() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, context.getResources()
				.getString(R.string.share_mycast_msgtitle));

		intent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(
				R.string.share_mycast_msgbody));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		activity.startActivity(Intent.createChooser(intent, context
				.getResources().getString(R.string.share_dialog_title)));
	}
	
	/**
	 * Share a screen shot of the current screen.
	 */
	public final void shareScreenshot() {
		if (listener != null) {
			listener.setSharing(true);
		}

		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(
				R.string.share_dialog_title));

		// create Bitmap of current screen
		final View vTree = activity
				.findViewById(R.id.main_all_encompassing_layout);
		// RGB_565 takes 2 bytes per pixel: a 480x800 view needs 768,000 bytes. A view with zero
		// width or height makes createBitmap throw.
		Bitmap screenBmp = Bitmap.createBitmap(vTree.getWidth(),
				vTree.getHeight(), Bitmap.Config.RGB_565);
		final Canvas screen = new Canvas(screenBmp);
		vTree.draw(screen);

		// put screen shot under media
		String url = MediaStore.Images.Media.insertImage(
				context.getContentResolver(), screenBmp, "My-Cast", null);
		// insertImage returns null when the image cannot be stored.
		if (url == null) {
			Log.w("DashboardController", "unable to save screen shot");
			Toast.makeText(
					context,
					"Unable to save screen shot. Media storage may be unavailable.",
					Toast.LENGTH_LONG).show();
			if (listener != null) {
				listener.setSharing(false);
			}
		} else {
			Uri uri = Uri.parse(url);

			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// include the picture
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			intent.setType("image/png");
			activity.startActivity(Intent.createChooser(intent, context
					.getResources().getString(R.string.share_dialog_title)));

			// setSharing(false) is reached after the chooser starts, or when the picture is not stored.
			if (listener != null) {
				listener.setSharing(false);
			}
		}
	}

	public final void shareConditions() {
		shareTask = new ShareTask();
		shareTask.setCallback(new CurrentsShareCallback(this));

		StringBuilder url = new StringBuilder();
		url.append("http://redir.weather.example/appredirects/app/android/?dest=wxshare");
		url.append("&p=c");
		url.append("&lat=").append(locationProvider.getCurrentLocation().getLatitude());
		url.append("&lon=").append(locationProvider.getCurrentLocation().getLongitude());

		activity.showDialog(57);
		shareTask.execute(url.toString());
	}
	
	public final void postConditionsToFacebook() {
		shareTask = new ShareTask();
		shareTask.setCallback(new CurrentsFacebookShareCallback(this));

		StringBuilder url = new StringBuilder();
		url.append("http://redir.weather.example/appredirects/app/android/?dest=wxshare");
		url.append("&p=c");
		url.append("&lat=").append(locationProvider.getCurrentLocation().getLatitude());
		url.append("&lon=").append(locationProvider.getCurrentLocation().getLongitude());

		activity.showDialog(57);
		shareTask.execute(url.toString());
	}
}
