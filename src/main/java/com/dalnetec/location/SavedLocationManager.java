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
    private List locations;
    private SavedLocation mobileLocation;
    private ContentResolver resolver;

    public SavedLocationManager(ContentResolver contentresolver, Context context1)
    {
        resolver = null;
        currentLocation = null;
        removalPending = false;
        listeners = null;
        locations = null;
        mobileLocation = null;
        resolver = contentresolver;
        listeners = new CopyOnWriteArrayList();
        // Application context, so the manager keeps no activity alive.
        context = context1.getApplicationContext();
    }

    private static void deleteLocationData(SavedLocation savedlocation)
    {
        (new LocationDeleteTask()).execute(new SavedLocation[] {
            savedlocation
        });
    }

    /**
     * Rows are read by ascending _id. The first becomes the mobile location and the rest are
     * sorted by sort order. With no rows the list is empty and mobileLocation is left unchanged.
     */
    private synchronized void loadLocations(Context context1)
    {
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(context1);
        Cursor cursor = resolver.query(LocationColumns.CONTENT_URI, null, null, null, "_id ASC");
        locations = new ArrayList(cursor.getCount());
        if (cursor.moveToFirst())
        {
            // the first row is the mobile location, kept outside the list
            mobileLocation = new SavedLocation(cursor);
            while (cursor.moveToNext())
            {
                SavedLocation added = new SavedLocation(cursor);
                String s2 = "added new location " + added.getName();
                locations.add(added);
            }
        }
        Collections.sort(locations, new LocationComparator(this));
        String s = (new StringBuilder("locations list has ")).append(locations.size()).append(" elements").toString();
        cursor.close();
        // Row id written by setCurrentLocation. With the default 0, no saved row matches unless
        // one has id 0.
        int i = sharedpreferences.getInt("current_location", 0);
        currentLocation = null;
        for (SavedLocation savedlocation : (List<SavedLocation>) locations)
        {
            if (savedlocation.getRowId().intValue() == i)
            {
                currentLocation = savedlocation;
                String s1 = (new StringBuilder("current location is ")).append(savedlocation.getCity()).toString();
                break;
            }
        }
        if (currentLocation == null)
        {
            currentLocation = mobileLocation;
        }
    }

    /**
     * Switches the current location, notifies location and then station listeners, and persists
     * the new row id.
     */
    private void setCurrentLocation(SavedLocation savedlocation)
    {
        if (savedlocation == null)
        {
            throw new IllegalStateException("'currentLocation' cannot be null");
        }
        // Still refers to the outgoing location, which removeLocation left current.
        if (removalPending)
        {
            deleteLocationData(currentLocation);
            removalPending = false;
        }
        currentLocation = savedlocation;
        notifyLocationChanged();
        notifyStationChanged();
        SharedPreferences.Editor editor = DCIApplication.getPreferences().edit();
        editor.putInt("current_location", currentLocation.getRowId().intValue());
        editor.commit();
    }

    /**
     * A listener already registered is not added twice.
     */
    public final void addListener(LocationChangeListener locationchangelistener)
    {
        if (!listeners.contains(locationchangelistener))
        {
            listeners.add(locationchangelistener);
        }
    }

    /**
     * Returns false for a duplicate (equal or same place), copying the existing row id into the
     * argument, which selectLocation matches on. Otherwise appends it and inserts a row.
     */
    public final synchronized boolean addLocation(SavedLocation savedlocation)
    {
        if (savedlocation.getStationId() == null)
        {
            throw new IllegalStateException("LocationManager added location must have a station");
        }
        Iterator iterator = locations.iterator();
        SavedLocation savedlocation1;
        do
        {
            if (!iterator.hasNext())
            {
                break;
            }
            savedlocation1 = (SavedLocation)iterator.next();
            if (savedlocation.equals(savedlocation1) || savedlocation.isSameLocation(savedlocation1))
            {
                savedlocation.setRowId(savedlocation1.getRowId().intValue());
                return false;
            }
        } while (true);
        locations.add(savedlocation);
        SavedLocation.insertLocation(context, savedlocation);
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
            String s = (new StringBuilder("expired station: ")).append(currentLocation.getStationId()).append(" for location: ").append(currentLocation.getCity()).toString();
            LocationLookupTask locationlookuptask = new LocationLookupTask();
            locationlookuptask.setListener(new StationExpiryListener(this));
            locationlookuptask.execute(new SavedLocation[] {
                currentLocation
            });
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
        List list = ((LocationManager)context.getSystemService(Context.LOCATION_SERVICE)).getProviders(true);
        list.remove(LocationManager.PASSIVE_PROVIDER);
        return !list.isEmpty();
    }

    /**
     * May start a stale-station lookup through getCurrentLocation.
     */
    public final boolean isCurrentMobile()
    {
        return getCurrentLocation().equals(mobileLocation);
    }

    public final void notifyLocationChanged()
    {
        String s = (new StringBuilder("Signal Current Location Changed notifyting listeners: ")).append(listeners.size()).toString();
        // Each call re-reads getCurrentLocation, which may start a lookup for a stale station.
        for (Iterator iterator = listeners.iterator(); iterator.hasNext();)
        {
            ((LocationChangeListener)iterator.next()).onLocationChanged(getCurrentLocation());
        }

        DCIApplication.refreshWidgets(context);
        NotificationController.onLocationChanged(context, getCurrentLocation());
    }

    protected final void notifyStationChanged()
    {
        LocationChangeListener locationchangelistener;
        for (Iterator iterator = listeners.iterator(); iterator.hasNext(); locationchangelistener.onStationChanged(getCurrentLocation(), getCurrentLocation().getStationId()))
        {
            locationchangelistener = (LocationChangeListener)iterator.next();
        }

        DCIApplication.refreshWidgets(context);
    }

    public final void removeListener(LocationChangeListener locationchangelistener)
    {
        listeners.remove(locationchangelistener);
    }

    /**
     * Removing the current location only defers its data deletion; it stays current until another
     * is selected.
     */
    public final void removeLocation(SavedLocation savedlocation)
    {
        locations.remove(savedlocation);
        if (currentLocation == savedlocation)
        {
            removalPending = true;
            return;
        } else
        {
            deleteLocationData(savedlocation);
            return;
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
    public final synchronized void selectLocation(SavedLocation savedlocation)
    {
        int l = 0;
        if (savedlocation == null)
        {
            throw new IllegalArgumentException("argument selectLocation cannot be null!");
        }
        DCIApplication.getLocationStore().setLocationConfirmed(true);
        while (true)
        {
            if (l >= locations.size())
            {
                l = -1;
                break;
            }
            if (((SavedLocation)locations.get(l)).getRowId().equals(savedlocation.getRowId()))
            {
                break;
            }
            l++;
        }
        SavedLocation selected;
        if (l >= 0)
        {
            // move the selected location to the top and renumber the rest
            selected = (SavedLocation)locations.remove(l);
            locations.add(0, selected);
            for (SavedLocation savedlocation1 : (List<SavedLocation>) locations)
            {
                savedlocation1.setSortOrder(locations.indexOf(savedlocation1));
                // Every row is written back, not only the moved one.
                SavedLocation.updateLocation(context, savedlocation1);
            }
            selected.setCoordinates(savedlocation.getLatitude(), savedlocation.getLongitude());
            selected.setRowId(savedlocation.getRowId().intValue());
        } else
        {
            selected = savedlocation;
        }
        setCurrentLocation(selected);
    }

    /**
     * Copies the new fix into the stored mobile location. Listeners hear a location change only on
     * a new name, and a station change only on a new station id.
     */
    public final void updateMobileLocation(SavedLocation savedlocation)
    {
        String s = (new StringBuilder("newMobileLocation: ")).append(savedlocation.getStationId()).append(" mobileLocation: ").append(mobileLocation.getStationId()).toString();
        boolean flag;
        boolean flag1;
        if (savedlocation.getStationId().equals(mobileLocation.getStationId()))
        {
            // An unchanged station confirms the location.
            DCIApplication.getLocationStore().setLocationConfirmed(true);
            flag = false;
        } else
        {
            flag = true;
        }
        if (!mobileLocation.getName().equals(savedlocation.getName()))
        {
            flag1 = true;
        } else
        {
            flag1 = false;
        }
        mobileLocation.copyFrom(savedlocation);
        SavedLocation.updateLocation(context, mobileLocation);
        if (flag1)
        {
            notifyLocationChanged();
        }
        if (flag)
        {
            notifyStationChanged();
        }
    }

    /**
     * Clears the mobile prompt only while the mobile location is current.
     */
    public final void dismissMobileMismatch()
    {
        if (isCurrentMobile())
        {
            DCIApplication.getLocationStore().setMobilePromptPending(false);
        }
    }

    public final void selectMobileLocation()
    {
        setCurrentLocation(mobileLocation);
        DCIApplication.getLocationStore().setMobilePromptPending(false);
    }
}
