/*
 * Exercises saved locations end to end under Robolectric. Helpers add locations directly through
 * the location provider, open the home header's popup, and read results back through the content
 * resolver or a read-only SQLite connection to the weather database. Each test drives the UI (list
 * clicks, the row menu, the rename dialog, the search activity and its results dialog) or the
 * shadow LocationManager. It then idles the main looper or polls with waitFor until background
 * work has caught up, and only then asserts. setUp accepts the terms and starts the host server
 * before each test, and tearDown settles background work so none of it spills into Robolectric's
 * reset.
 */
package com.dalnetec.location;

import static com.dalnetec.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import com.dalnetec.DCIApplication;
import com.dalnetec.currents.CurrentConditions;
import com.dalnetec.mycast.full.MyCastActivity;
import com.dalnetec.mycast.full.R;
import com.dalnetec.service.Host;
import com.dalnetec.units.WeatherUnits;
import com.dalnetec.weather.CurrentsContract;
import com.dalnetec.weather.WeatherProvider;

/**
 * Locations: the header and its list popup (rows with live weather, select, rename, delete), the
 * stale-station lookup, search and add through LocationSearchActivity with the stand-in geocoder and
 * station lookup, and detection through the platform LocationManager.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationsTest {
    /**
     * Both fields are set afresh in setUp for every test.
     */
    private Application app;
    private SavedLocationManager locations;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the flag is stored before any activity is created.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("termsAccepted", true).commit();
        locations = DCIApplication.getLocationProvider();
        Host.startServer();
    }

    @After
    public void tearDown() {
        // Background work that the test began ends within it, not while Robolectric resets.
        Host.settle();
    }

    @Test
    public void headerShowsLocationAndNameTogglesTheList() {
        // The last argument becomes the station expire time; the current time marks the station as
        // freshly looked up.
        add("Denver", "Colorado", 39.74, -104.99, "KDEN", System.currentTimeMillis());
        MyCastActivity home = startHome();
        assertEquals(home.getString(R.string.default_location_name), text(home, R.id.main_header_name_text_view));
        // With no selection, the header shows the default name and the mobile location's place,
        // not the newly added Denver.
        assertEquals("Minnetonka, MN, US", text(home, R.id.main_header_city_name_text_view));

        ListView list = openList(home);
        ListAdapter adapter = list.getAdapter();
        // With one added location there are five positions: 2 is the mobile row and 4 is the first
        // saved location. Later tests rely on the same layout.
        assertEquals(5, adapter.getCount());
        View mobile = adapter.getView(2, null, list);
        View row = adapter.getView(4, null, list);
        // Settled only after getView, so any work the rows began has finished before their texts
        // are read.
        Host.settle();
        assertEquals("Minnetonka, MN, US", text(mobile, R.id.location_description_textview));
        assertEquals("Denver", text(row, R.id.location_name_textview));
        assertEquals("Denver, CO, US", text(row, R.id.location_description_textview));
        // live weather: the row shows the currents the app stored for the station
        CurrentConditions stored = currents("KDEN");
        assertEquals(WeatherUnits.formatTemperatureWithUnit(stored.getTemp()), text(row, R.id.location_temperature_textview));
        // The expected icon is found by resource name, "condition" followed by the code
        // zero-padded to three digits; for example, code 7 gives condition007.
        int icon = app.getResources().getIdentifier(String.format(Locale.US, "condition%03d", stored.getWxTypeCode()), "drawable", app.getPackageName());
        ImageView iconView = (ImageView) row.findViewById(R.id.location_condition_imageview);
        assertEquals(icon, shadowOf(iconView.getDrawable()).getCreatedFromResId());
        // Denver has a warning in force: the alert label shows
        assertEquals(View.VISIBLE, row.findViewById(R.id.location_alert_textview).getVisibility());

        home.findViewById(R.id.main_header_name_relative_layout).performClick();
        idle();
        // A second click on the header closes the popup that openList opened.
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
    }

    @Test
    public void selectingMovesToTopAndEverythingFollows() {
        SavedLocation denver = add("Denver", "Colorado", 39.74, -104.99, "KDEN", System.currentTimeMillis());
        SavedLocation seattle = add("Seattle", "Washington", 47.61, -122.33, "KSEA", System.currentTimeMillis());
        MyCastActivity home = startHome();
        ListView list = openList(home);
        // Before any selection, locations keep the order they were added in: Denver at position 4
        // and Seattle at 5.
        assertEquals(seattle.getRowId(), ((SavedLocation) list.getAdapter().getItem(5)).getRowId());
        // The id argument is passed equal to the position, as in the other item clicks in this
        // file.
        list.performItemClick(list.getAdapter().getView(5, null, list), 5, 5);
        idle();

        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
        // current_location stores the row id. The selected row moves to sort_order 0 and Denver
        // shifts to 1.
        assertEquals(seattle.getRowId().intValue(), PreferenceManager.getDefaultSharedPreferences(app).getInt("current_location", -1));
        assertEquals(seattle, locations.getLocations().get(0));
        assertEquals("0", column(seattle, "sort_order"));
        assertEquals("1", column(denver, "sort_order"));
        assertEquals("Seattle", text(home, R.id.main_header_name_text_view));
        assertEquals("Seattle, WA, US", text(home, R.id.main_header_city_name_text_view));
        Host.settle();
        // the weather follows: the home tile shows the currents stored for Seattle's station
        assertEquals(WeatherUnits.formatTemperature(currents("KSEA").getTemp(), false), text(home, R.id.home_icon_currents_temperature));

        // the mobile row switches back
        list = openList(home);
        // Position 2 is the mobile row; selecting it stores 0 as current_location and restores the
        // default header name.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        idle();
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt("current_location", -1));
        assertEquals(home.getString(R.string.default_location_name), text(home, R.id.main_header_name_text_view));
    }

    @Test
    public void renameThroughRowMenuShowsInHeader() {
        SavedLocation denver = add("Denver", "Colorado", 39.74, -104.99, "KDEN", System.currentTimeMillis());
        locations.selectLocation(denver);
        MyCastActivity home = startHome();
        ListView list = openList(home);
        View row = list.getAdapter().getView(4, null, list);
        row.findViewById(R.id.location_list_menu_button).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.location_item_menu).getVisibility());
        // The row menu must be open, as checked above, before its rename button is clicked.
        row.findViewById(R.id.location_rename_button).performClick();
        idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        EditText name = (EditText) dialog.findViewById(R.id.rename_location_name_edit_text);
        assertEquals("Denver", name.getText().toString());
        // Padding around the name checks trimming: "  Cabin " must appear as "Cabin" in both the
        // header and the name column.
        name.setText("  Cabin ");
        dialog.findViewById(R.id.rename_location_rename_button).performClick();
        idle();

        assertFalse(dialog.isShowing());
        assertEquals("Cabin", text(home, R.id.main_header_name_text_view));
        assertEquals("Cabin", column(denver, "name"));
    }

    @Test
    public void deleteRemovesRowLocationAndItsWeather() {
        SavedLocation denver = add("Denver", "Colorado", 39.74, -104.99, "KDEN", System.currentTimeMillis());
        SavedLocation seattle = add("Seattle", "Washington", 47.61, -122.33, "KSEA", System.currentTimeMillis());
        locations.selectLocation(seattle);
        MyCastActivity home = startHome();
        ListView list = openList(home);
        ListAdapter adapter = list.getAdapter();
        // Denver's position is looked up at run time and is otherwise 5, so the test does not
        // depend on where the selected Seattle sits.
        int denverAt = ((SavedLocation) adapter.getItem(4)).getRowId().equals(denver.getRowId()) ? 4 : 5;
        View row = adapter.getView(denverAt, null, list);
        Host.settle();
        // These rows exist before the delete, so the zero counts afterwards prove that the delete
        // removed them.
        assertTrue(rows("currents", "station_id", "KDEN") > 0);
        assertTrue(rows("severe", "location_id", denver.getRowId().toString()) > 0);
        assertTrue(rows("alerts", "location_id", denver.getRowId().toString()) > 0);

        row.findViewById(R.id.location_list_menu_button).performClick();
        row.findViewById(R.id.location_delete_button).performClick();
        // The list drops from six to five positions at once. The database row goes later, so
        // waitFor polls until column reads null, meaning no row.
        assertEquals(5, adapter.getCount());
        assertFalse(locations.getLocations().contains(denver));
        waitFor(() -> column(denver, "name") == null);
        assertEquals(0, rows("currents", "station_id", "KDEN"));
        assertEquals(0, rows("severe", "location_id", denver.getRowId().toString()));
        assertEquals(0, rows("alerts", "location_id", denver.getRowId().toString()));
        // Rows keyed to location_id 0 are untouched by Denver's delete.
        assertTrue(rows("severe", "location_id", "0") > 0);

        // the current location goes from the list at once, its data at the next switch
        row = adapter.getView(4, null, list);
        row.findViewById(R.id.location_list_menu_button).performClick();
        row.findViewById(R.id.location_delete_button).performClick();
        assertEquals(4, adapter.getCount());
        Host.settle();
        assertEquals("Seattle", column(seattle, "name"));
        assertEquals("Seattle", text(home, R.id.main_header_name_text_view));
        // Selecting the mobile row is what completes Seattle's removal, so the test polls for its
        // row to vanish afterwards.
        list.performItemClick(adapter.getView(2, null, list), 2, 2);
        waitFor(() -> column(seattle, "name") == null);
        assertEquals(0, rows("currents", "station_id", "KSEA"));
    }

    @Test
    public void staleStationIsLookedUpAgainOnRead() {
        // A stored expire time seven hours old; the lookup below must replace it with a later one.
        long sevenHoursAgo = System.currentTimeMillis() - 7 * 3600 * 1000L;
        // KMIC (Crystal Airport) is nearest but reports no currents; KMSP is the nearest that does
        SavedLocation crystal = add("Crystal", "Minnesota", 45.06, -93.35, "KFCM", sevenHoursAgo);
        // New Hope shares the old station but has a fresh time, so it must keep KFCM.
        SavedLocation fresh = add("New Hope", "Minnesota", 45.04, -93.38, "KFCM", System.currentTimeMillis());
        locations.selectLocation(fresh);
        // Selecting Crystal with its stale time starts a new station lookup in the background,
        // which waitFor polls for.
        locations.selectLocation(crystal);
        waitFor(() -> "KMSP".equals(column(crystal, "station_id")));
        // An expire time later than the stale one shows that the lookup rewrote it.
        assertTrue(Long.parseLong(column(crystal, "station_expire_time")) > sevenHoursAgo);
        assertEquals("KMSP", locations.getCurrentLocation().getStationId());
        assertEquals("Minneapolis-St Paul International Airport", column(crystal, "station_name"));
        assertEquals("KFCM", column(fresh, "station_id"));
    }

    @Test
    public void searchPickAddsNearestStationAndSelects() throws Exception {
        // Surrounding spaces in the query must not change the results.
        LocationSearchActivity search = search(" Denver ");
        ListView results = results();
        // the geocoder answers Denver twice (city node and boundary); the duplicate is dropped
        assertEquals(2, count(geocoder("Denver"), "<place "));
        assertEquals(2, results.getAdapter().getCount());
        View row = results.getAdapter().getView(1, null, results);
        assertEquals("Denver", ((TextView) row.findViewById(R.id.location_search_name_textview)).getText().toString());
        assertEquals("CO, US", ((TextView) row.findViewById(R.id.location_search_name_textview_details)).getText().toString());

        results.performItemClick(row, 1, 1);
        // Adding the picked place runs in the background; the activity finishes once it has been
        // added and selected.
        waitFor(search::isFinishing);
        // The new location comes first in the list and is stored as current_location.
        SavedLocation added = (SavedLocation) locations.getLocations().get(0);
        assertEquals("Denver", added.getName());
        assertEquals("KDEN", added.getStationId());
        assertEquals("America/Denver", added.getTimezone());
        assertEquals(added.getRowId().intValue(), PreferenceManager.getDefaultSharedPreferences(app).getInt("current_location", -1));
        assertEquals("KDEN", column(added, "station_id"));
        assertEquals("Denver International Airport", column(added, "station_name"));
    }

    @Test
    public void zipCodeSearchAndEmptyResult() {
        // a 5-digit zip asks the geocoder for the postcode and names each match by reverse geocoding
        search("55401");
        ListView results = results();
        // Two positions, with the named match at position 1, as in the Denver search.
        assertEquals(2, results.getAdapter().getCount());
        SavedLocation found = (SavedLocation) results.getAdapter().getItem(1);
        assertEquals("Minneapolis", found.getName());
        assertEquals("MN, US", found.getRegionLabel());

        // no match: the results dialog shows its empty view
        search("Xyzzy");
        results = results();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With no matches the list gets no adapter at all, and the dialog shows its empty view
        // instead.
        assertEquals(null, results.getAdapter());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.location_search_result_empty_view).getVisibility());
    }

    @Test
    public void placeWithoutStationAndLocationLimit() {
        LocationSearchActivity search = search("Nome");
        ListView results = results();
        results.performItemClick(results.getAdapter().getView(1, null, results), 1, 1);
        // Waits until the latest alert dialog is no longer the progress dialog, meaning the error
        // dialog has replaced it.
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.location_search_invalid_search), shadowOf(error).getTitle().toString());
        // A place with no station is not saved, and the search activity stays open for another
        // pick.
        assertEquals(app.getString(R.string.location_error_adding_location, "Nome, AK, US"), shadowOf(error).getMessage().toString());
        assertTrue(locations.getLocations().isEmpty());
        assertFalse(search.isFinishing());

        // With 30 saved locations, a new search shows the max-locations dialog straight away;
        // dismissing it finishes the search activity, and the count stays 30.
        for (int i = 0; i < 30; i++) {
            // Distinct names, and latitudes from 40.0 to 42.9, keep any two of these from being
            // equal.
            add("Town " + i, "Colorado", 40 + i * 0.1, -100, "KDEN", System.currentTimeMillis());
        }
        search = search("Denver");
        AlertDialog max = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.max_locations_title), shadowOf(max).getTitle().toString());
        max.dismiss();
        idle();
        assertTrue(search.isFinishing());
        assertEquals(30, locations.getLocations().size());
    }

    @Test
    public void detectionUpdatesMobileLocationWithTheBetterFix() {
        ShadowLocationManager platform = platform();
        MyCastActivity home = startHome();
        long now = System.currentTimeMillis();
        // A precise GPS fix (10 m accuracy) at the current time sets the mobile location to
        // Denver's station.
        platform.simulateLocation(fix(LocationManager.GPS_PROVIDER, 39.74, -104.99, 10, now));
        waitFor(() -> "KDEN".equals(locations.getMobileLocation().getStationId()));
        assertEquals("Denver", locations.getMobileLocation().getName());
        assertEquals("KDEN", column(locations.getMobileLocation(), "station_id"));
        assertEquals(home.getString(R.string.my_location_name), text(home, R.id.main_header_name_text_view));
        assertEquals("Denver, CO, US", text(home, R.id.main_header_city_name_text_view));

        // a newer but much less accurate fix from another provider is discarded
        platform.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 47.61, -122.33, 900, now + 60000));
        // Settled rather than polled, because nothing is expected to change.
        Host.settle();
        assertEquals("KDEN", locations.getMobileLocation().getStationId());
        // a fix more than fifteen minutes newer wins whatever its accuracy
        platform.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 47.61, -122.33, 900, now + 16 * 60000));
        waitFor(() -> "KSEA".equals(locations.getMobileLocation().getStationId()));
        assertEquals("Seattle, WA, US", text(home, R.id.main_header_city_name_text_view));
    }

    @Test
    public void noProviderAsksToEnableAndNoFixToastsFailure() {
        ShadowLocationManager platform = platform();
        platform.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        platform.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        MyCastActivity home = startHome();
        boolean asked = false;
        // Scans every broadcast sent so far; |= keeps the result true once the enable-providers
        // action is found.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            asked |= "com.dalnetec.location.ENABLE_PROVIDERS".equals(sent.getAction());
        }
        assertTrue(asked);
        AlertDialog enable = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.enable_location_providers_title), shadowOf(enable).getTitle().toString());
        enable.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button starts an activity for result, and its intent is fed back below
        // through receiveResult.
        Intent settings = shadowOf(home).getNextStartedActivityForResult().intent;
        assertNotNull(settings);

        platform.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Returning RESULT_OK with GPS now enabled starts detection. Idling the looper 61 s with
        // no fix then shows the failure toast and unregisters the listener.
        shadowOf(home).receiveResult(settings, Activity.RESULT_OK, null);
        assertFalse(platform.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(app.getString(R.string.location_provider_detection_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(platform.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void recycledRowShowsOnlyItsNewLocation() {
        add("Denver", "Colorado", 39.74, -104.99, "KDEN", System.currentTimeMillis());
        // Crystal Airport reports no currents
        add("Crystal", "Minnesota", 45.06, -93.35, "KMIC", System.currentTimeMillis());
        MyCastActivity home = startHome();
        ListView list = openList(home);
        ListAdapter adapter = list.getAdapter();
        // Denver sits at 4 or 5, and 9 - denverAt is the other position: 4 gives 5, and 5 gives 4.
        int denverAt = "Denver".equals(((SavedLocation) adapter.getItem(4)).getCity()) ? 4 : 5;
        View row = adapter.getView(denverAt, null, list);
        Host.settle();
        assertEquals(WeatherUnits.formatTemperatureWithUnit(currents("KDEN").getTemp()), text(row, R.id.location_temperature_textview));

        // the row is recycled for Crystal: no temperature, and Denver's later currents stay out of it
        assertEquals(row, adapter.getView(9 - denverAt, row, list));
        assertEquals("", text(row, R.id.location_temperature_textview));
        // A change notification for KDEN arriving after the recycle must not write Denver's
        // temperature into the row.
        app.getContentResolver().notifyChange(Uri.withAppendedPath(CurrentsContract.contentUri, "KDEN"), null);
        Host.settle();
        assertEquals("Crystal", text(row, R.id.location_name_textview));
        assertEquals("", text(row, R.id.location_temperature_textview));
    }

    @Test
    public void refreshDetectsUntilItsOwnTimeoutAndKeepsTheFixFound() {
        ShadowLocationManager platform = platform();
        long now = System.currentTimeMillis();
        // a 20-minute-old fix is not recent enough: detection starts with the home screen
        platform.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 39.74, -104.99, 10, now - 20 * 60000));
        ActivityController<MyCastActivity> controller = Robolectric.buildActivity(MyCastActivity.class).setup();
        Host.settle();
        assertFalse(platform.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());

        // the user leaves, comes back with a newer fix known and refreshes
        controller.pause();
        // After the pause and 10 s of looper time, no GPS listener remains.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(platform.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        platform.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 47.61, -122.33, 50, System.currentTimeMillis()));
        controller.resume();
        // The refresh starts a new detection, which finds the newer network fix and switches the
        // mobile location to KSEA.
        controller.get().findViewById(R.id.main_header_refresh_image_button).performClick();
        waitFor(() -> "KSEA".equals(locations.getMobileLocation().getStationId()));

        // the first detection's timeout has passed: the new one still listens until its own
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(55));
        assertFalse(platform.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(platform.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        // the location was found, so no failure is toasted
        assertFalse(ShadowToast.showedToast(app.getString(R.string.location_provider_detection_failed)));
    }

    @Test
    public void indentedGeocoderAnswersKeepEveryField() throws Exception {
        // The indented XML puts whitespace text between elements; each field must still be parsed
        // from its own element.
        GeocodeParser search = new GeocodeParser();
        search.results = new LinkedList<SavedLocation>();
        search.parse(xml("<searchresults>\n  <place lat=\"39.74\" lon=\"-104.99\" class=\"place\" type=\"city\">\n"
                + "    <city>Denver</city>\n    <state>Colorado</state>\n    <country_code>us</country_code>\n"
                + "    <postcode>80202</postcode>\n  </place>\n</searchresults>\n"));
        SavedLocation found = (SavedLocation) search.results.get(0);
        assertEquals("Denver", found.getCity());
        // The state name "Colorado" is shown as "CO", and the country code "us" as "US".
        assertEquals("CO, US", found.getRegionLabel());
        assertEquals("80202", found.getPostalCode());

        ReverseGeocodeParser reverse = new ReverseGeocodeParser();
        reverse.parse(xml("<reversegeocode>\n  <result lat=\"39.74\" lon=\"-104.99\">Denver</result>\n  <addressparts>\n"
                + "    <city>Denver</city>\n    <state>Colorado</state>\n    <country_code>us</country_code>\n"
                + "  </addressparts>\n</reversegeocode>\n"));
        assertEquals("Denver", reverse.address.getLocality());
        assertEquals("Colorado", reverse.address.getAdminArea());
        assertEquals("us", reverse.address.getCountryCode());
    }

    @Test
    public void equalLocationsHashAlike() {
        SavedLocation denver = add("Denver", "Colorado", 39.74, -104.99, "KDEN", System.currentTimeMillis());
        // The coordinates differ from the stored Denver by 0.01, yet equals holds and the HashSet
        // finds it, so hashCode must agree with equals for such nearby points.
        Address address = new Address(Locale.US);
        address.setLocality("Denver");
        address.setAdminArea("Colorado");
        address.setCountryCode("us");
        address.setLatitude(39.75);
        address.setLongitude(-104.98);
        SavedLocation found = new SavedLocation(address);
        assertEquals(denver, found);
        assertTrue(new HashSet<SavedLocation>(locations.getLocations()).contains(found));
    }

    // ---- the host's part

    private MyCastActivity startHome() {
        // Settled after setup, so the header and tiles reflect any background work started when
        // the activity was created.
        MyCastActivity home = Robolectric.buildActivity(MyCastActivity.class).setup().get();
        Host.settle();
        return home;
    }

    private ListView openList(MyCastActivity home) {
        home.findViewById(R.id.main_header_name_relative_layout).performClick();
        idle();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Fails if the popup is not showing; otherwise returns the list that the tests click and
        // read.
        return (ListView) popup.getContentView().findViewById(R.id.locations_list_view);
    }

    /**
     * Builds a SavedLocation from a US Address, sets the station id and station name to the same
     * code, uses a fixed America/Chicago time zone, and stores lookedUp as the station expire
     * time. It asserts that addLocation accepted the location; the returned object's row id is
     * used for later lookups.
     */
    private SavedLocation add(String city, String state, double lat, double lon, String station, long lookedUp) {
        Address address = new Address(Locale.US);
        address.setLocality(city);
        address.setAdminArea(state);
        address.setCountryCode("us");
        address.setLatitude(lat);
        address.setLongitude(lon);
        SavedLocation location = new SavedLocation(address);
        location.setStationId(station);
        location.setStationName(station);
        location.setTimezone("America/Chicago");
        location.setStationExpireTime(lookedUp);
        assertTrue(locations.addLocation(location));
        return location;
    }

    /**
     * Returns null when the station has no stored currents row; the cursor is closed on both
     * paths.
     */
    private CurrentConditions currents(String station) {
        Cursor cursor = app.getContentResolver().query(Uri.withAppendedPath(CurrentsContract.contentUri, station), null, null, null, null);
        CurrentConditions conditions = null;
        if (cursor.moveToFirst()) {
            conditions = new CurrentConditions();
            conditions.restoreFrom(app.getContentResolver(), cursor);
        }
        cursor.close();
        return conditions;
    }

    /**
     * Returns null once the location's row is gone, which the delete and lookup tests poll for.
     */
    private String column(SavedLocation location, String name) {
        Cursor cursor = app.getContentResolver().query(ContentUris.withAppendedId(LocationColumns.CONTENT_URI, location.getRowId()), null, null, null, null);
        String value = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(name)) : null;
        cursor.close();
        return value;
    }

    /**
     * Opens the database file read-only and counts matching rows. The value is bound as a
     * parameter, while table and column are joined into the SQL text.
     */
    private static int rows(String table, String column, String value) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(WeatherProvider.databasePath, null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + table + " WHERE " + column + "=?", new String[] { value });
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        db.close();
        return count;
    }

    private static void idle() {
        // Runs the tasks already due on the main looper without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Background tasks run one after another on their own thread (behind any slow map-tile loads); this idles the main looper until they are done (at most 60 s). */
    private static void waitFor(BooleanSupplier condition) {
        // Each pass settles background work; the 60 s deadline turns a hang into a "timed out"
        // failure.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Host.settle();
        }
    }

    private LocationSearchActivity search(String query) {
        // Sends ACTION_SEARCH with the query in SearchManager.QUERY, the form the activity reads
        // its search from.
        Intent intent = new Intent(app, LocationSearchActivity.class).setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
        return Robolectric.buildActivity(LocationSearchActivity.class, intent).setup().get();
    }

    /** Waits for the search task and returns the list of the results dialog. */
    private static ListView results() {
        // Polls until a dialog is showing and contains the results list view.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.location_search_result_list_view) != null);
        return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.location_search_result_list_view);
    }

    private ShadowLocationManager platform() {
        // Grants both location permissions and enables both providers; tests then switch providers
        // off as needed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager platform = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        platform.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        platform.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        return platform;
    }

    private static Location fix(String provider, double lat, double lon, float accuracy, long time) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(accuracy);
        location.setTime(time);
        // Besides the given wall time, stamps the fix with the current elapsed realtime.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    private static XmlPullParser xml(String text) throws Exception {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(new StringReader(text));
        return parser;
    }

    private static String geocoder(String q) throws Exception {
        // Fetches the geocoder's raw XML answer for q (not URL-encoded), used only to count place
        // elements.
        URL url = new URL("http://open.mapquestapi.com/nominatim/v1/search?format=xml&addressdetails=1&limit=40&q=" + q);
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static int count(String text, String part) {
        // split with limit -1 keeps trailing empty strings, so the count is the number of pieces
        // minus one; for example, "a<place b<place " splits into three pieces, giving 2.
        return text.split(part, -1).length - 1;
    }
}
