/*
 * Process-wide application object that builds shared services once and exposes them through static
 * getters backed by the instance field. onCreate sets provider authorities and component names
 * from resources. It then creates preferences, the file cache, the content resolver, the location
 * detector, the saved-location manager, the WeatherManager link and the theme manager. The static
 * getters need onCreate to have run. New current conditions and station changes both lead to
 * refreshWeather, which reads the current station's conditions from the content provider and loads
 * a matching theme. A lazily built HTTP client with a thread-safe connection manager is shared by
 * callers.
 */
package com.dalnetec;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.dalnetec.units.AppUtils;
import com.dalnetec.units.FileCache;
import com.dalnetec.units.WeatherUnits;
import com.dalnetec.currents.CurrentConditions;
import com.dalnetec.home.DashboardController;
import com.dalnetec.home.HomeItem;
import com.dalnetec.location.LocationChangeListener;
import com.dalnetec.location.LocationDetector;
import com.dalnetec.location.SavedLocationManager;
import com.dalnetec.location.LocationsProvider;
import com.dalnetec.location.SavedLocation;
import com.dalnetec.map.LightningAppItem;
import com.dalnetec.mycast.full.R;
import com.dalnetec.network.CacheEndpoint;
import com.dalnetec.notifications.WeatherNotificationService;
import com.dalnetec.plugin.PluginManager;
import com.dalnetec.weather.CurrentsContract;
import com.dalnetec.weather.CurrentsDataListener;
import com.dalnetec.weather.WeatherManager;
import com.dalnetec.weather.WeatherProvider;

import java.util.Collections;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 
 *         <p>
 *         This class is meant to be subclassed for those applications that wish
 *         to define their own.
 */
public abstract class DCIApplication extends Application implements LocationChangeListener, CurrentsDataListener {
    /**
     * The defaults are replaced from string resources in onCreate; getWidgetCount builds component
     * names from packageName plus a provider name.
     */
    public static String packageName = "com.dalnetec.mycast", activityClassName = "DCIActivity", widgetProviderName = "DCIWidgetProvider", mapWidgetProviderName = "DCIMapWidgetProvider";
    /**
     * Left null here; DCIActivity's preferences menu item starts an intent for whatever class this
     * holds.
     */
    public static Class preferencesActivity = null;
    /**
     * Assigned partway through onCreate; every static getter dereferences it.
     */
    private static DCIApplication instance;

    private SavedLocationManager locationProvider = null;
    private ContentResolver contentResolver = null;
    private DashboardController homeManager = null;
    private FileCache fileCache = null;
    private LocationDetector locationDetector = null;
    private SharedPreferences preferences = null;
    private DefaultHttpClient httpClient;

    // the theme manager
    private WeatherTheme themeManager = null;

    /**
     * Adds the widget counts of the map and weather providers. Each lookup has its own try, so an
     * exception from one counts as zero without losing the other. For example, 2 map widgets and 1
     * weather widget give 3.
     */
    public static int getWidgetCount(Context context) {
        int count = 0;

        try {
            count += AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(packageName, packageName + "." + mapWidgetProviderName)).length;
        } catch (Exception ex) {
        }

        try {
            count += AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(packageName, packageName + "." + widgetProviderName)).length;
        } catch (Exception ex) {
        }

        return count;
    }

    public static ContentResolver getResolver() {
        return instance.contentResolver;
    }

    public static void setHomeManager(DashboardController home) {
        instance.homeManager = home;
    }

    public static DashboardController getHomeManager() {
        return instance.homeManager;
    }

    public static void refreshWidgets(Context context) {
        DCIWidgetProvider.updateWidgets(context);
        DCIMapWidgetProvider.updateWidgets(context);
    }

    public static FileCache getFileCache() {
        return instance.fileCache;
    }

    /**
     * Synchronized so concurrent first calls cannot build two clients. The first DefaultHttpClient
     * only supplies its scheme registry and params. The shared client then runs on a
     * ThreadSafeClientConnManager with up to 6 connections per route and an 8192-byte socket
     * buffer.
     */
    public static synchronized HttpClient getHttpClient() {

        if (instance.httpClient == null) {
            DefaultHttpClient client = new DefaultHttpClient();

            SchemeRegistry registry = client.getConnectionManager()
                    .getSchemeRegistry();

            HttpParams params = client.getParams();

            // Allow up to six connections per route
            ConnPerRouteBean connPerRoute = new ConnPerRouteBean(6);
            ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);

            HttpConnectionParams.setSocketBufferSize(params, 8192);
            
            ThreadSafeClientConnManager threadSafeManager = new ThreadSafeClientConnManager(
                    params, registry);

            instance.httpClient = new DefaultHttpClient(threadSafeManager,
                    params);
        }

        return instance.httpClient;
    }

    public static DCIApplication getInstance()
    {
        return instance;
    }

    public static LocationDetector getLocationDetector() {
        return instance.locationDetector;
    }

    public static SavedLocationManager getLocationProvider() {
        return instance.locationProvider;
    }

    public static SharedPreferences getPreferences()
    {
        return instance.preferences;
    }

    public static WeatherTheme getThemeManager() {
        return instance.themeManager;
    }
    /**
     * The default has no home items; Collections.emptyList is immutable, so callers cannot add to
     * it.
     */
    public List<HomeItem> loadHomeItems(Context context, DashboardController dashboard){
    	return Collections.emptyList();
    }
    
    /**
     * A notification from our location provider that the current location has changed
     * 
     * @param location
     */
    @Override
    final public void onLocationChanged(SavedLocation location)
	{
	}
    
    @Override
    final public void onStationChanged(SavedLocation location, String station)
    {
        // A station change reloads conditions for the new station and updates the theme.
        refreshWeather();
    }
    
    /**
     * A notification of new weather that has arrived for our current location
     * 
     * @param currents
     */
    @Override
    final public void onCurrentsReceived(CurrentConditions currents) 
    {
        // Arriving currents go through the same path; refreshWeather reads the stored conditions
        // again and does not use the object passed in.
        refreshWeather();
    }

    /**
     * Load the current station's weather, and define a new theme.
     */
    public final void refreshWeather()
    {
        // Queries the currents content URI with the current location's station id appended. If no
        // row exists, the theme stays as it is. The cursor is closed on both paths.
        Cursor cursor = getContentResolver().query(
                Uri.withAppendedPath(CurrentsContract.contentUri, instance.locationProvider.getCurrentLocation().getStationId()), 
                null, null, null, null);
        
        CurrentConditions conditions = null;
        
        if ( cursor.moveToFirst() )
        {
            conditions = new CurrentConditions();
            conditions.restoreFrom(instance.contentResolver, cursor);
        }
    	if(conditions != null){
            String description = conditions.getWxDescription();
            int typeCode = conditions.getWxTypeCode();
            String temp = WeatherUnits.formatTemperatureWithUnit(conditions.getTemp());
            
        	// The formatted temperature uses the unit set from preferences in onCreate.
        	instance.themeManager.loadTheme(this, typeCode, temp, description);
    	}
    	cursor.close();
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Authorities are set first, before anything below touches the weather or location
        // providers.
        WeatherProvider.setAuthority(getString(R.string.weather_authority));
        LocationsProvider.setAuthority(getString(R.string.location_authority));
        
        // need to pull these from resource strings so they can get changed in
        // the manifest file
        packageName = getString(R.string.app_package);
        activityClassName = getString(R.string.app_activity);
        widgetProviderName = getString(R.string.app_widget_provider);
        mapWidgetProviderName = getString(R.string.app_map_widget_provider);
        
        WeatherNotificationService.setAppPackage(getString(R.string.notify_package));

        // Assigned before PluginManager.init and the service setup below, so static getters called
        // during that setup reach this object.
        instance = this;
        
        PluginManager.getInstance().init(this);
        PluginManager.getInstance().register(new LightningAppItem());
        
        WeatherProvider.databasePath = getDatabasePath("weather.db").toString();

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Units come from saved preferences; both default to 0 when unset.
        WeatherUnits.setTemperatureUnit( preferences.getInt("temperature_units_preference", 0));
        WeatherUnits.setUnitSystem(preferences.getInt("other_units_preference", 0));
        
        /*
         * Get preferences and data store providers
         */
        fileCache = new FileCache(getCacheDir(), "fileCache.db", getApplicationContext());
        
        contentResolver = getApplicationContext().getContentResolver();
        
        CacheEndpoint.init(this);
        
        locationDetector = new LocationDetector(getApplicationContext());
        
        locationProvider = new SavedLocationManager(contentResolver, this);
        // Locations are loaded before WeatherManager asks for the current location, and both this
        // app and WeatherManager listen for later changes.
        locationProvider.reloadLocations();
        locationProvider.addListener(this);
        
        // place the WeatherManager in the correct state
        WeatherManager wm = WeatherManager.getInstance();
        wm.setLocation(locationProvider.getCurrentLocation());
        locationProvider.addListener( wm );
        
        themeManager = new WeatherTheme(getApplicationContext());
        // Dynamic theme colours default to on. The custom light and dark colours fall back to
        // lightened and darkened versions of one base colour when unsaved.
        themeManager.setUseLocalColors( preferences.getBoolean("theme_color_pref_dynamic", true));
        
        int backupLight = AppUtils.lighten(0xff000088);
        int backupDark = AppUtils.darken(0xff000088);

        int light = preferences.getInt("theme_color_custom_light", backupLight);
        int dark = preferences.getInt("theme_color_custom_dark", backupDark);

        themeManager.setFallbackColors(light, dark);
        
        // listen for when we receive new weather for the current location
        wm.addCurrentsListener(this);
    }
}
