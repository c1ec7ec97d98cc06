/*
 * Loads every row from the location content provider in loadLocations. The row with the lowest _id
 * becomes mobileLocation and the rest are sorted into locations. selectLocation,
 * selectMobileLocation and updateMobileLocation change this state and then report through
 * notifyLocationChanged and notifyStationChanged to the registered listeners, the widgets and the
 * notification controller. reloadLocations must run before anything else: until then locations and
 * currentLocation are null, so addLocation fails and getCurrentLocation throws.
 */
package com.dalnetec.location;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import com.dalnetec.DCIApplication;
import com.dalnetec.notifications.NotificationController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the saved locations, the mobile location and the current selection, and tells listeners
 * when either changes. The mobile location is the lowest _id row and is never in the list.
 */
public final class SavedLocationManager
{

    /**
     * Falls back to the mobile location after loading when no saved row matches the stored id.
     */
    protected SavedLocation currentLocation;
    final Context context;
    /**
     * Set while a stale-station lookup runs, so getCurrentLocation starts only one.
     * StationExpiryListener clears it.
     */
    boolean expiryCheckPending;
    /**
     * True when the current location was removed. Its data is deleted only on the next switch of
     * current location.
     */
    private boolean removalPending;
    /**
     * Copy-on-write, so the notify methods iterate a snapshot and listeners may unregister
     * during it.
     */
    private CopyOnWriteArrayList listeners;
    /**
     * The saved locations without the mobile one, in sort order after a load. addLocation appends
     * to the end without re-sorting, and selectLocation moves an entry to the front.
     */
    private List locations;
    /**
     * updateMobileLocation changes this object in place with copyFrom, so the same instance stays
     * shared and is never replaced.
     */
    private SavedLocation mobileLocation;
    private ContentResolver resolver;

    public SavedLocationManager(ContentResolver resolver, Context context)
    {
        this.resolver = resolver;
        listeners = new CopyOnWriteArrayList();
        // Application context, so the manager keeps no activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * Each call creates a new LocationDeleteTask, whose only argument is this location.
     */
    private static void deleteLocationData(SavedLocation location)
    {
        (new LocationDeleteTask()).execute(new SavedLocation[] {
            location
        });
    }

    /**
     * Rows are read by ascending _id. The first becomes the mobile location and the rest are
     * sorted by sort order. With no rows the list is empty and mobileLocation is left unchanged.
     */
    private synchronized void loadLocations(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Sorting by ascending _id is what makes the first row the mobile location.
        Cursor cursor = resolver.query(LocationColumns.CONTENT_URI, null, null, null, "_id ASC");
        // The capacity counts the mobile row too, so it is one larger than the list will hold.
        locations = new ArrayList(cursor.getCount());
        if (cursor.moveToFirst())
        {
            // the first row is the mobile location, kept outside the list
            mobileLocation = new SavedLocation(cursor);
            while (cursor.moveToNext())
            {
                SavedLocation added = new SavedLocation(cursor);
                locations.add(added);
            }
        }
        // Order comes from LocationComparator after the loop, not from row ids.
        Collections.sort(locations, new LocationComparator(this));
        cursor.close();
        // Row id written by setCurrentLocation. With the default 0, no saved row matches unless
        // one has id 0.
        int currentId = preferences.getInt("current_location", 0);
        // Reset so that a selection from a previous load cannot survive a reload.
        currentLocation = null;
        for (SavedLocation location : (List<SavedLocation>) locations)
        {
            if (location.getRowId().intValue() == currentId)
            {
                currentLocation = location;
                break;
            }
        }
        // Example: a table holding only the mobile row gives an empty list, and the mobile
        // location becomes current. With an empty table, both stay as they were before the load.
        if (currentLocation == null)
        {
            currentLocation = mobileLocation;
        }
    }

    /**
     * Switches the current location, notifies location and then station listeners, and persists
     * the new row id.
     */
    private void setCurrentLocation(SavedLocation location)
    {
        if (location == null)
        {
            throw new IllegalStateException("'currentLocation' cannot be null");
        }
        // Still refers to the outgoing location, which removeLocation left current.
        if (removalPending)
        {
            deleteLocationData(currentLocation);
            removalPending = false;
        }
        currentLocation = location;
        // Listeners run before the id is saved. They read the new location through
        // getCurrentLocation.
        notifyLocationChanged();
        notifyStationChanged();
        SharedPreferences.Editor editor = DCIApplication.getPreferences().edit();
        editor.putInt("current_location", currentLocation.getRowId().intValue());
        // commit writes the preference before returning, so the next loadLocations finds this id.
        editor.commit();
    }

    /**
     * A listener already registered is not added twice.
     */
    public final void addListener(LocationChangeListener listener)
    {
        // contains compares with equals, so an equal listener also counts as already registered.
        if (!listeners.contains(listener))
        {
            listeners.add(listener);
        }
    }

    /**
     * Returns false for a duplicate (equal or same place), copying the existing row id into the
     * argument, which selectLocation matches on. Otherwise appends it and inserts a row.
     */
    public final synchronized boolean addLocation(SavedLocation location)
    {
        // The station is checked first, so a location without one throws even when it duplicates
        // an existing entry.
        if (location.getStationId() == null)
        {
            throw new IllegalStateException("LocationManager added location must have a station");
        }
        Iterator iterator = locations.iterator();
        SavedLocation existing;
        do
        {
            if (!iterator.hasNext())
            {
                break;
            }
            existing = (SavedLocation)iterator.next();
            if (location.equals(existing) || location.isSameLocation(existing))
            {
                location.setRowId(existing.getRowId().intValue());
                return false;
            }
        } while (true);
        // insertLocation writes the new row; locations is not re-sorted here.
        locations.add(location);
        SavedLocation.insertLocation(context, location);
        return true;
    }

    public final SavedLocation getCurrentLocation()
    {
        if (currentLocation == null)
        {
            throw new IllegalStateException("'currentLocation' cannot be null");
        }
        // A stale station starts at most one lookup, and the stale location is still returned
        // meanwhile.
        if (currentLocation.isStale() && !expiryCheckPending)
        {
            LocationLookupTask lookupTask = new LocationLookupTask();
            lookupTask.setListener(new StationExpiryListener(this));
            lookupTask.execute(new SavedLocation[] {
                currentLocation
            });
            // The flag is set right after execute. A call that comes before StationExpiryListener
            // clears it returns the stale location without starting another lookup.
            expiryCheckPending = true;
        }
        return currentLocation;
    }

    /**
     * The current location as it is, or null before the locations are loaded; starts no lookup.
     */
    public final SavedLocation getLocation()
    {
        return currentLocation;
    }

    public final List getLocations()
    {
        return locations;
    }

    public final SavedLocation getMobileLocation()
    {
        return mobileLocation;
    }

    /**
     * True when any platform location provider other than the passive one is enabled.
     */
    public final boolean isLocationEnabled()
    {
        // getProviders(true) lists only enabled providers.
        List providers = ((LocationManager)context.getSystemService(Context.LOCATION_SERVICE)).getProviders(true);
        // The passive provider yields no fixes of its own, so it alone does not count as location
        // being on.
        providers.remove(LocationManager.PASSIVE_PROVIDER);
        return !providers.isEmpty();
    }

    /**
     * May start a stale-station lookup through getCurrentLocation.
     */
    public final boolean isCurrentMobile()
    {
        // The check uses equals against mobileLocation.
        return getCurrentLocation().equals(mobileLocation);
    }

    public final void notifyLocationChanged()
    {
        // Each call re-reads getCurrentLocation, which may start a lookup for a stale station.
        for (Iterator iterator = listeners.iterator(); iterator.hasNext();)
        {
            ((LocationChangeListener)iterator.next()).onLocationChanged(getCurrentLocation());
        }

        // Widgets are refreshed once, after every listener has run.
        DCIApplication.refreshWidgets(context);
        NotificationController.onLocationChanged(context, getCurrentLocation());
    }

    protected final void notifyStationChanged()
    {
        LocationChangeListener listener;
        // The update clause runs after each body step, so every listener is first fetched and then
        // given the current location and its station id.
        for (Iterator iterator = listeners.iterator(); iterator.hasNext(); listener.onStationChanged(getCurrentLocation(), getCurrentLocation().getStationId()))
        {
            listener = (LocationChangeListener)iterator.next();
        }

        DCIApplication.refreshWidgets(context);
    }

    public final void removeListener(LocationChangeListener listener)
    {
        listeners.remove(listener);
    }

    /**
     * Removing the current location only defers its data deletion; it stays current until another
     * is selected.
     */
    public final void removeLocation(SavedLocation location)
    {
        // Removal from the list uses equals, but the current check below compares references.
        locations.remove(location);
        if (currentLocation == location)
        {
            removalPending = true;
        } else
        {
            deleteLocationData(location);
        }
    }

    public final void reloadLocations()
    {
        loadLocations(context);
    }

    /**
     * Moves a listed location, matched by row id, to the front, rewrites every sort order and
     * copies the argument's coordinates onto it. An unlisted location becomes current as given.
     * Selecting C in [A, B, C] gives [C, A, B] with orders 0, 1, 2.
     */
    public final synchronized void selectLocation(SavedLocation location)
    {
        int index = 0;
        if (location == null)
        {
            throw new IllegalArgumentException("argument selectLocation cannot be null!");
        }
        // The location counts as confirmed even when it is not in the list.
        DCIApplication.getLocationDetector().setLocationConfirmed(true);
        while (true)
        {
            if (index >= locations.size())
            {
                // -1 marks a location that is not in the list.
                index = -1;
                break;
            }
            if (((SavedLocation)locations.get(index)).getRowId().equals(location.getRowId()))
            {
                break;
            }
            index++;
        }
        SavedLocation selected;
        if (index >= 0)
        {
            // move the selected location to the top and renumber the rest
            selected = (SavedLocation)locations.remove(index);
            locations.add(0, selected);
            for (SavedLocation listed : (List<SavedLocation>) locations)
            {
                // Sort order becomes the list position, found through indexOf, which uses equals.
                listed.setSortOrder(locations.indexOf(listed));
                // Every row is written back, not only the moved one.
                SavedLocation.updateLocation(context, listed);
            }
            selected.setCoordinates(location.getLatitude(), location.getLongitude());
            // Coordinates and row id come from the argument, so the stored entry takes on the fix
            // that was passed in.
            selected.setRowId(location.getRowId().intValue());
        } else
        {
            selected = location;
        }
        setCurrentLocation(selected);
    }

    /**
     * Copies the new fix into the stored mobile location. Listeners hear a location change only on
     * a new name, and a station change only on a new station id.
     */
    public final void updateMobileLocation(SavedLocation location)
    {
        boolean stationChanged;
        boolean nameChanged;
        // Requires a loaded mobileLocation and a non-null station id on the argument, or this
        // throws NullPointerException.
        if (location.getStationId().equals(mobileLocation.getStationId()))
        {
            // An unchanged station confirms the location.
            DCIApplication.getLocationDetector().setLocationConfirmed(true);
            stationChanged = false;
        } else
        {
            stationChanged = true;
        }
        if (!mobileLocation.getName().equals(location.getName()))
        {
            nameChanged = true;
        } else
        {
            nameChanged = false;
        }
        // The copy and the database update happen before notifying, so listeners see the new
        // values.
        mobileLocation.copyFrom(location);
        SavedLocation.updateLocation(context, mobileLocation);
        if (nameChanged)
        {
            notifyLocationChanged();
        }
        if (stationChanged)
        {
            notifyStationChanged();
        }
    }

    /**
     * Clears the mobile prompt only while the mobile location is current.
     */
    public final void dismissMobileMismatch()
    {
        // isCurrentMobile calls getCurrentLocation, which may start a stale-station lookup.
        if (isCurrentMobile())
        {
            DCIApplication.getLocationDetector().setMobilePromptPending(false);
        }
    }

    public final void selectMobileLocation()
    {
        // Unlike selectLocation, this does not mark the location as confirmed.
        setCurrentLocation(mobileLocation);
        DCIApplication.getLocationDetector().setMobilePromptPending(false);
    }
}
