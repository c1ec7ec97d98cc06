/*
 * Keeps one in-memory copy of each weather record (almanac, currents, currents archive, forecast,
 * graphs, alert summary) for the selected location, read through the app ContentResolver. Each
 * getter returns the cached object and re-queries only when it is missing or expired, or when a
 * refresh is asked for; a refresh adds refresh=true to the URI. setLocation and onStationChanged
 * bind one ContentObserver per record to the new location's URIs. Observers such as AlertsObserver
 * and ForecastObserver re-query on change and call the matching notify method, which replaces the
 * cache and calls that kind's listeners. The location must be set before any getter or
 * registration runs, because every URI is built from it.
 */
package com.dalnetec.weather;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.dalnetec.DCIApplication;
import com.dalnetec.alerts.AlertSummary;
import com.dalnetec.almanac.Almanac;
import com.dalnetec.currents.CurrentConditions;
import com.dalnetec.currents.CurrentsCache;
import com.dalnetec.forecast.Forecast;
import com.dalnetec.forecast.ForecastGraphs;
import com.dalnetec.location.LocationChangeListener;
import com.dalnetec.location.SavedLocation;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 
 * Singleton giving access to the weather data of {@link WeatherProvider}
 * for the selected location. It caches the data, observes the provider
 * for changes and notifies registered listeners.
 *
 */
public final class WeatherManager implements LocationChangeListener {
	/** {@link ContentObserver}s bound to weather related records. */
	private ContentObserver currentsObserver;
	/**
	 * Like the other observer fields, null until registerObservers runs and again after
	 * unregisterObservers; only one set is registered at a time.
	 */
	private ContentObserver alertsObserver;
	private ContentObserver forecastObserver;
	private ContentObserver graphsObserver;
	private ContentObserver currentsArchiveObserver;
	private ContentObserver almanacObserver;

	/** Singleton instance. */
	private static WeatherManager instance = null;

	/** Basic data objects that are managed by this class. */
	SavedLocation location;
	/**
	 * Each cache is replaced by its getter, its notify method or onStationChanged, and it holds
	 * null when the provider returned no row.
	 */
	private Almanac almanac;
	private CurrentConditions currents;
	private CurrentsCache currentsArchive;
	private Forecast forecast;
	private ForecastGraphs graphs;
	private AlertSummary alerts;
	
	/** List of objects listening for changes in the data managed by this class. */
	private final ArrayList currentsListeners = new ArrayList();
	/**
	 * Raw lists: only the typed add methods fill them, which keeps the casts in the notify loops
	 * valid. contains uses equals, so equal listeners count as duplicates.
	 */
	private final ArrayList alertsListeners = new ArrayList();
	private final ArrayList forecastListeners = new ArrayList();
	private final ArrayList refreshListeners = new ArrayList();
	private final ArrayList almanacListeners = new ArrayList();
	private final ArrayList currentsArchiveListeners = new ArrayList();
	
	/**
	 * Private, so getInstance is the only way to obtain the manager; the instance starts with no
	 * location, observers or cached data.
	 */
	private WeatherManager(){
	}

	/**
	 * Returns an instance of {@link WeatherManager}.
	 * @return Weather Manager instance.
	 */
	public static WeatherManager getInstance() {
		// Created on the first call and reused for every later call.
		if (null == instance){
			instance = new WeatherManager();
		}
		return instance;
	}

	/**
	 * Queries the forecasts provider.
	 * @param force whether to force a database refresh regardless of record state.
	 * @return Reconstituted forecast from database.
	 */
	public final Forecast queryForecast( boolean force ){
		// Reads at the manager's own location, unlike queryCurrents, which takes one; force adds
		// refresh=true to the URI.
		Uri uri = forecastUri(location, force);
		ContentResolver resolver = DCIApplication.getResolver();
		// Null projection, selection and sort order leave the columns and row order to the
		// provider.
		Cursor cursor = resolver.query(uri, null, null, null, null);
		Forecast result = null;
		// An empty cursor means no stored forecast and gives null. Otherwise only the first row is
		// read.
		if(cursor.moveToFirst()){
			result = new Forecast();
			result.restoreFrom(resolver, cursor);
		}
		// Closed only after restoreFrom returns, so the restored object must not keep using this
		// cursor.
		cursor.close();
		return result;
	}

	/**
	 * Queries the currents archive provider.
	 * @param force whether to force a database refresh regardless of record state.
	 * @return Reconstituted currents archive from database.
	 */
	static CurrentsCache queryCurrentsArchive(SavedLocation savedLocation, boolean force)
	{
		// Static and given the location explicitly, so any location's archive can be read without
		// changing the selected one or its cache.
		Uri uri = currentsArchiveUri( savedLocation, force );
		ContentResolver resolver = DCIApplication.getResolver();
		Cursor cursor = resolver.query(uri, null, null, null, null);
		CurrentsCache currentsArchive = null;
		// No row gives null; getCurrentsArchive then queries again on its next call.
		if( cursor.moveToFirst() )
		{
			currentsArchive = new CurrentsCache();
			currentsArchive.restoreFrom( resolver, cursor );
		}
		cursor.close();
		return currentsArchive;
	}

	/**
	 * Queries the currents provider.
	 * @param force whether to force a database refresh regardless of record state.
	 * @return Reconstituted current conditions from the database.
	 */
	public static CurrentConditions queryCurrents(SavedLocation savedLocation, boolean force) {
		// Public and static: callers can read any location's currents without touching the
		// manager's location or cache.
		Uri uri = currentsUri(savedLocation, force);
		ContentResolver resolver = DCIApplication.getResolver();
		Cursor cursor = resolver.query(uri, null, null, null, null);
		CurrentConditions currents = null;
		if( cursor.moveToFirst() ){
			currents = new CurrentConditions();
			currents.restoreFrom( resolver, cursor );
		}
		cursor.close();
		return currents;
	} 

	/**
	 * Queries the almanac provider.
	 * @param force whether to force a database refresh regardless of record state.
	 * @return Reconstituted almanac from the database.
	 */
	final Almanac queryAlmanac(boolean force) {
		// Reads the first row for the selected station; no row gives null.
		Uri uri = almanacUri(location, force);
		ContentResolver resolver = DCIApplication.getResolver();
		Cursor cursor = resolver.query(uri, null, null, null, null);
		Almanac almanac = null;
		if( cursor.moveToFirst() ){
			almanac = new Almanac();
			almanac.restoreFrom(resolver, cursor);
		}		
		cursor.close();
		return almanac;
	}

	/**
	 * Queries the alerts provider.
	 * @param force whether to force a database refresh regardless of record state.
	 * @return Reconstituted alerts from the database.
	 */
	final AlertSummary queryAlerts(boolean force) {
		// Goes through severeUri, so the query is keyed by the location's row id rather than its
		// station id and carries its lat and lon.
		Uri uri = severeUri(location, force);
		ContentResolver resolver = DCIApplication.getResolver();
		Cursor cursor = resolver.query(uri, null, null, null, null);
		AlertSummary alerts = null;
		if( cursor.moveToFirst() ){
			alerts = new AlertSummary();
			alerts.restoreFrom(resolver, cursor);
		}
		cursor.close();
		return alerts;
	}

	/**
	 * Queries the graphs provider.
	 * @param force whether to force a database refresh regardless of record state.
	 * @return Reconstituted graphs from the database.
	 */
	final ForecastGraphs queryGraphs(boolean force) {
		// Also used by reloadGraphs; no row gives null.
		Uri uri = graphsUri(location, force);
		ContentResolver resolver = DCIApplication.getResolver();
		Cursor cursor = resolver.query(uri, null, null, null, null);
		ForecastGraphs graphs = null; 
		if(cursor.moveToFirst()){
			graphs = new ForecastGraphs();
			graphs.restoreFrom(resolver, cursor);
		} 
		cursor.close();
		return graphs;
	}

	/*
	 * Methods for registering and unregistering observers
	 */
	
	private void registerObservers()
	{
		// A fresh observer set is made on each call. Each observer gets a main-looper Handler, so
		// onChange, and the notify calls made from it, run on the main thread.
		currentsObserver = new CurrentsObserver(this, new Handler(Looper.getMainLooper()));
		alertsObserver = new AlertsObserver(this, new Handler(Looper.getMainLooper()));
		forecastObserver = new ForecastObserver(this, new Handler(Looper.getMainLooper()));
		graphsObserver = new GraphsObserver(this, new Handler(Looper.getMainLooper()));
		almanacObserver = new AlmanacObserver(this, new Handler(Looper.getMainLooper()));
		currentsArchiveObserver = new CurrentsArchiveObserver(this, new Handler(Looper.getMainLooper()));

		// register observers for each weather record of the location
		ContentResolver resolver = DCIApplication.getResolver();
		// notifyForDescendants is false, so changes under child paths of these URIs do not trigger
		// the observers. The URIs are built without the refresh parameter.
		resolver.registerContentObserver(currentsUri(location, false), false, currentsObserver);
		resolver.registerContentObserver(currentsArchiveUri(location, false), false, currentsArchiveObserver);
		// Built by hand rather than with severeUri, so it has the same severe/<rowId> path but no
		// lat and lon parameters.
		resolver.registerContentObserver(ContentUris.withAppendedId(SevereContract.contentUri, location.getRowId().intValue()), false, alertsObserver);
		resolver.registerContentObserver(forecastUri(location, false), false, forecastObserver);
		resolver.registerContentObserver(graphsUri(location, false), false, graphsObserver);
		resolver.registerContentObserver(almanacUri(location, false), false, almanacObserver);
	}

	private void unregisterObservers()
	{
		ContentResolver resolver = DCIApplication.getResolver();
		// The null checks let this run before any observer was registered, as on the first
		// setLocation call.
		if( currentsObserver != null )
			resolver.unregisterContentObserver( currentsObserver );
		if( currentsArchiveObserver != null )
			resolver.unregisterContentObserver( currentsArchiveObserver );
		if( alertsObserver != null )
			resolver.unregisterContentObserver( alertsObserver );
		if( forecastObserver != null )
			resolver.unregisterContentObserver( forecastObserver );
		if( graphsObserver != null )
			resolver.unregisterContentObserver( graphsObserver );
		if( almanacObserver != null )
			resolver.unregisterContentObserver( almanacObserver );
		// Cleared so that a second call does not unregister the same observers again.
		currentsObserver = null;
		currentsArchiveObserver = null;
		alertsObserver = null;
		forecastObserver = null;
		graphsObserver = null;
		almanacObserver = null;
	}

	/*
	 * Methods for posting data changes notifications; each keeps the announced object as the cached one
	 */
	
	final void notifyRefreshListeners() 
	{
		// Refresh listeners get no data, only a refresh call; onStationChanged, for example, calls
		// this after it has reloaded the graphs.
		for( Iterator iterator = this.refreshListeners.iterator(); iterator.hasNext(); ) {
			final Refreshable listener = (Refreshable) iterator.next();
			listener.refresh();
		}
	}

	void notifyAlerts(final AlertSummary alerts) 
	{
		// The cache is set before the loop, so a listener that calls getAlertsCached during its
		// callback gets this summary, unless it is null or expired, which causes a re-query.
		this.alerts = alerts;
		// A listener must not add or remove listeners of its own kind inside its callback:
		// changing the list while this iterator runs throws ConcurrentModificationException. The
		// same holds for every notify loop here.
		for (Iterator iterator = this.alertsListeners.iterator(); iterator.hasNext();) {
			final AlertsListener listener = (AlertsListener) iterator.next();
			listener.onAlertsChanged(alerts);
		} 
	}

	void notifyCurrentsArchive(final CurrentsCache currentsArchive) 
	{
		// Same pattern: the cache is stored first, then each archive listener gets the archive,
		// which may be null.
		this.currentsArchive = currentsArchive;
		for (Iterator iterator = this.currentsArchiveListeners.iterator(); iterator.hasNext();) {
			final CurrentsArchiveListener listener = (CurrentsArchiveListener) iterator.next();
			listener.onCurrentsArchiveChanged(currentsArchive);
		} 
	}

	void notifyCurrents(CurrentConditions currents) 
	{
		// A null value, meaning no stored row, is cached and passed to listeners unchanged.
		this.currents = currents;
		for (Iterator iterator = this.currentsListeners.iterator(); iterator
		.hasNext();) {
			final CurrentsDataListener listener = (CurrentsDataListener) iterator
			.next();
			listener.onCurrentsReceived(currents);
		}
	}

	void notifyAlmanac(final Almanac almanac)
	{
		this.almanac = almanac;
		for (Iterator iterator = this.almanacListeners.iterator(); iterator.hasNext();) {
			final AlmanacListener listener = (AlmanacListener) iterator.next();
			listener.onAlmanacChanged(almanac);
		}

	}

	void notifyForecast(final Forecast forecast) 
	{
		// A null forecast is cached and broadcast as it is; listeners must accept null.
		this.forecast = forecast;
		for (Iterator iterator = this.forecastListeners.iterator(); iterator.hasNext();) {
			final ForecastListener listener = (ForecastListener) iterator.next();
			listener.onForecastReceived(forecast);
		}
	}

	/**
	 * Stores the re-read graphs; the caller then tells the refresh listeners.
	 */
	static void reloadGraphs(WeatherManager owner)
	{
		// Uses a non-forced query and calls no listener. It is static, so the owner is passed in.
		owner.graphs = owner.queryGraphs(false);
	}

	/*
	 * Methods for adding data change listeners.
	 */
	
	public final void addCurrentsArchiveListener(CurrentsArchiveListener listener){
		// Here and in each add method below, a null or already registered listener is ignored, so
		// adding twice still gives one callback per change.
		if(null !=listener)
			if(!this.currentsArchiveListeners.contains(listener))
				this.currentsArchiveListeners.add(listener);
	}

	public final void addCurrentsListener(CurrentsDataListener listener) {
		if (null != listener) {
			if (!this.currentsListeners.contains(listener)) {
				this.currentsListeners.add(listener);
			}
		}
	}

	public final void addRefreshListener(Refreshable listener) {
		if (null != listener)
			if (!this.refreshListeners.contains(listener))
				this.refreshListeners.add(listener);
	}

	public final void addAlertsListener(AlertsListener listener) {
		if (null != listener)
			if (!this.alertsListeners.contains(listener))
				this.alertsListeners.add(listener);
	}

	public final void addForecastListener(ForecastListener listener) {
		if (null != listener)
			if (!this.forecastListeners.contains(listener))
				this.forecastListeners.add(listener);
	}

	public final void addAlmanacListener(AlmanacListener listener) {
		if(null != listener)
			if(!this.almanacListeners.contains(listener))
				this.almanacListeners.add(listener);
	}
	
	/*
	 * Methods for removing data change listeners.
	 */
	
	public final void removeCurrentsArchiveListener(CurrentsArchiveListener listener) {		
		// ArrayList.remove does nothing for an absent listener, so this needs no contains check;
		// the other remove methods check first, with the same effect.
		if(null != listener)
			this.currentsArchiveListeners.remove(listener);
	}

	public final void removeCurrentsListener(CurrentsDataListener listener) {
		if(null != listener)
			if(this.currentsListeners.contains(listener))
				this.currentsListeners.remove(listener);		
	}

	public final void removeRefreshListener(Refreshable listener) 
	{
		if (null != listener)
			if (this.refreshListeners.contains(listener))
				this.refreshListeners.remove(listener);		
	}

	public final void removeAlertsListener(AlertsListener listener) {
		if (null != listener)
			if (this.alertsListeners.contains(listener))
				this.alertsListeners.remove(listener);
	}

	public final void removeForecastListener(ForecastListener listener) {
		if (null != listener)
			if(this.forecastListeners.contains(listener))
				this.forecastListeners.remove(listener);
	}
	
	public final void removeAlmanacListener(AlmanacListener listener) {
		if (null != listener)
			if (this.almanacListeners.contains(listener))
				this.almanacListeners.remove(listener);
	}

	/*
	 * LocationChangeListener implementations
	 */
	
	@Override
	public final void onLocationChanged(SavedLocation newLocation) {
		// Only swaps the location: observers stay bound to the old station's URIs and the caches
		// keep the old data until setLocation or onStationChanged runs. A getter reads the new
		// location only when it re-queries.
		location = newLocation;
	}

	@Override
	public final void onStationChanged(SavedLocation newLocation,
			String stationId) {

		// Set first because registerObservers and every query below build their URIs from it;
		// stationId itself is not read.
		location = newLocation;

		// unregister the old observers
		unregisterObservers();

		// Set new content observers bound to the new location
		registerObservers();
		
		// All six caches are reloaded for the new station without a refresh parameter, before any
		// listener is called.
		almanac = queryAlmanac(false);		
		currents = queryCurrents(location, false);
		currentsArchive = queryCurrentsArchive(location, false);
		forecast = queryForecast(false);
		graphs = queryGraphs(false);
		alerts = queryAlerts(false);
		
		//issue data changes for all weather data type
		notifyAlmanac(almanac);
		notifyCurrents(currents);
		notifyCurrentsArchive(currentsArchive);
		notifyForecast(forecast);
		// Graphs have no listener list, so refresh listeners are told instead; they are called
		// before the alerts listeners.
		notifyRefreshListeners();
		notifyAlerts(alerts);
	}

	/**
	 * Sets the location and rebinds the content observers to it.
	 * @param newLocation the location to observe.
	 */
	public final void setLocation(SavedLocation newLocation) {
		// Rebinds the observers but, unlike onStationChanged, leaves caches and listeners
		// untouched, so data for the previous location is returned until it expires or a refresh
		// is asked for.
		location = newLocation;
		unregisterObservers();
		registerObservers();
	}

	/*
	 * Individual getters
	 */
	
	public final Almanac getAlmanacCached(){
		// Each cached getter is getX(false): it still re-queries when the cache is null or
		// expired.
		return getAlmanac( false );
	}
	
	public final  CurrentConditions getCurrentsCached(){
		return getCurrents( false );
	}
	
	public final  CurrentsCache getCurrentsArchiveCached(){
		return getCurrentsArchive(false);
	}
	
	public final  Forecast getForecastCached(){
		return getForecast( false );
	}
	
	public final  ForecastGraphs getGraphsCached(){
		return getGraphs( false );
	}
	
	public final  AlertSummary getAlertsCached(){
		return getAlerts( false );
	}
	
	public final Almanac getAlmanac(boolean refresh) {
		// Re-queries when the cache is null, when it is expired or when refresh is true, and
		// passes refresh on as the force flag. Example: on a fresh manager getAlmanac(false) finds
		// null, queries without refresh=true and caches the result; if that result is null, the
		// next call queries again.
		if(null == this.almanac || almanac.isExpired() || refresh)
			this.almanac = queryAlmanac(refresh);
		return this.almanac;
	}	
	
	public final CurrentConditions getCurrents(boolean refresh){
		// Uses the static query with the selected location.
		if( this.currents == null || this.currents.isExpired() || refresh )
			this.currents = queryCurrents(location, refresh);		
		return this.currents;
	}
	
	public final CurrentsCache getCurrentsArchive(boolean refresh)
	{
		if (this.currentsArchive == null ||
				this.currentsArchive.isExpired() ||
				refresh)
			this.currentsArchive = queryCurrentsArchive( location, refresh );
		return this.currentsArchive;
	}
	
	public final Forecast getForecast(boolean refresh){
		if( this.forecast == null || this.forecast.isExpired() || refresh )
			this.forecast = queryForecast(refresh);
		return this.forecast;
	}
	
	public final ForecastGraphs getGraphs(boolean refresh){
		if( this.graphs == null || this.graphs.isExpired() || refresh)
			this.graphs = queryGraphs(refresh);
		return this.graphs;
	}
	
	public final AlertSummary getAlerts(boolean refresh){
		if( this.alerts == null || this.alerts.isExpired() || refresh)
			this.alerts = queryAlerts(refresh);
		return alerts;
	}

	/*
	 * Individual Uri getters
	 */
	
	public static Uri currentsUri(SavedLocation savedLocation, boolean force) {
		// Example: station id KXYZ with force true gives the contract URI plus /KXYZ?refresh=true;
		// with force false the query part is left off.
		Uri currentsUri = Uri.withAppendedPath(CurrentsContract.contentUri, savedLocation.getStationId());
		Uri.Builder builder = currentsUri.buildUpon();
		// Inside this branch Boolean.toString(force) always yields true.
		if(force) 
			builder.appendQueryParameter("refresh", Boolean.toString(force));
		return builder.build();
	}

	public static Uri severeUri(SavedLocation savedLocation, boolean force) {
		Uri uri;
		Uri.Builder builder;
		// The row id is narrowed to int and appended, then lat and lon are added. For example, row
		// id 7 at 40.5, -74.25 gives severe/7?lat=40.5&lon=-74.25, with &refresh=true appended
		// when forced.
		uri = ContentUris.withAppendedId(SevereContract.contentUri, savedLocation.getRowId().intValue());
		builder = uri.buildUpon();
		builder.appendQueryParameter("lat", Float.toString(savedLocation.getLatitude()));
		builder.appendQueryParameter("lon", Float.toString(savedLocation.getLongitude()));
		if(force) 
			builder.appendQueryParameter("refresh", Boolean.toString(force));
		return builder.build();
	}
	
	private static Uri currentsArchiveUri( SavedLocation savedLocation, boolean force )
	{
		// The base comes from CurrentsArchiveColumns, and the station id becomes the last path
		// segment.
		Uri currentArchiveUri = Uri.withAppendedPath( CurrentsArchiveColumns.currentsArchiveUri, savedLocation.getStationId());
		Uri.Builder builder = currentArchiveUri.buildUpon();
		if(force) 
			builder.appendQueryParameter("refresh", Boolean.toString(force));
		return builder.build();
	}

	private static Uri almanacUri(SavedLocation savedLocation, boolean force) {
		// Same shape as currentsUri: the contract URI, then the station id segment, then an
		// optional refresh=true. forecastUri and graphsUri below follow it too.
		Uri uri = Uri.withAppendedPath( AlmanacsContract.contentUri, savedLocation.getStationId() );
		Uri.Builder builder = uri.buildUpon();
		if(force) 
			builder.appendQueryParameter("refresh", Boolean.toString(force));
		return builder.build();
	}
	
	private static Uri forecastUri(SavedLocation savedLocation, boolean force)
	{
		Uri uri = Uri.withAppendedPath( ForecastsContract.contentUri, savedLocation.getStationId() );
		Uri.Builder builder = uri.buildUpon();
		if( force ) 
			builder.appendQueryParameter( "refresh", Boolean.toString( force ) );
		return builder.build();
	}

	private static Uri graphsUri(SavedLocation savedLocation, boolean force) {
		Uri uri = Uri.withAppendedPath( GraphsContract.contentUri, savedLocation.getStationId() );
		Uri.Builder builder = uri.buildUpon();
		if(force)
			builder.appendQueryParameter("refresh", Boolean.toString(force));
		return builder.build();
		
	}

}
