/*
 * Drives the settings screens as a user would: each test builds an activity, taps rows with
 * Screens.clickRow or picks list entries with choose, then checks the default shared preferences
 * and the static state of the app's classes. Several tests reopen a screen to check that stored
 * values load back, one reads the weather database directly to see the cache emptied, and one
 * registers a package with the shadow package manager to switch the plugin row's state. Host
 * prepares each test in setUp and waits for its background work in tearDown.
 */
package com.dalnetec;

import static com.dalnetec.Screens.clickRow;
import static com.dalnetec.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import com.dalnetec.mycast.full.MyCastActivity;
import com.dalnetec.mycast.full.MyCastMapPreferences;
import com.dalnetec.mycast.full.MyCastPreferences;
import com.dalnetec.mycast.full.MyCastThemeColorListActivity;
import com.dalnetec.mycast.full.R;
import com.dalnetec.notifications.NotificationController;
import com.dalnetec.plugin.LightningPluginPreference;
import com.dalnetec.service.Host;
import com.dalnetec.units.WeatherUnits;
import com.dalnetec.weather.WeatherProvider;

/**
 * The settings screen (MyCastPreferences on DCIPreferences) with its listeners, the map settings
 * and the lightning plugin row.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
    /**
     * Package name of the lightning plugin; the store request and the registered package are both
     * built from it.
     */
    private static final String PLUGIN = "com.dci.mycast.lightning";

    private Application app;

    @Before
    public void setUp() {
        // Runs before the application is fetched and before any activity is built.
        Host.startAccepted();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Background work that the test began ends within it, not while Robolectric resets.
        Host.settle();
    }

    @Test
    public void menuOpensTheScreenAndUnitsAreStoredAsInts() {
        MyCastActivity home = Robolectric.buildActivity(MyCastActivity.class).create().get();
        // Menu item 3 opens settings; Robolectric only records the started intent, so the screen
        // is built from that intent next.
        shadowOf(home).clickMenuItem(3);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(MyCastPreferences.class.getName(), open.getComponent().getClassName());

        // setup runs create, start, postCreate, resume and visible, so the preference list is
        // populated.
        PreferenceActivity screen = Robolectric.buildActivity(MyCastPreferences.class, open).setup().get();
        choose(screen, "temperature_units_preference", 1);
        choose(screen, "other_units_preference", 1);
        choose(screen, "forecast_display_type", 1);
        // assertEquals on objects compares with the boxed int 1, so a String stored under the key
        // would fail.
        for (String key : new String[] { "temperature_units_preference", "other_units_preference", "forecast_display_type" }) {
            // Only the listener's int is stored under the key.
            assertEquals(key, 1, prefs().getAll().get(key));
        }
        // The choices also reach WeatherUnits: index 1 gives 1 for both getters and a C suffix on
        // a formatted temperature.
        assertEquals(1, WeatherUnits.getTemperatureUnit());
        assertEquals(1, WeatherUnits.getUnitSystem());
        assertTrue(WeatherUnits.formatTemperatureWithUnit(50).endsWith("C"));

        // Opened again, the screen shows the stored choice.
        screen = Robolectric.buildActivity(MyCastPreferences.class).setup().get();
        // ListPreference values are strings, so the stored int comes back as "1".
        assertEquals("1", ((ListPreference) screen.findPreference("temperature_units_preference")).getValue());
        assertEquals("1", ((ListPreference) screen.findPreference("forecast_display_type")).getValue());
    }

    @Test
    public void notificationSettingsRestartOrStopTheService() {
        // Started before the screen, so the changes below find the service running.
        NotificationController.startNotificationService(app);
        PreferenceActivity screen = Robolectric.buildActivity(MyCastPreferences.class).setup().get();
        // Reading the recorded actions once here empties them, so each later read covers only the
        // change just made.
        Host.notificationActions();

        clickRow(screen, screen.findPreference("preferences_notifications_follow"));
        // getBoolean defaults to true here, so a stored false proves the tap wrote the key.
        assertFalse(prefs().getBoolean("preferences_notifications_follow", true));
        // While enabled, each change records the same action sequence 3, 4, 6.
        assertEquals(List.of(3, 4, 6), Host.notificationActions());
        choose(screen, "preferences_notifications_color", 1);
        assertEquals("White", NotificationController.getColorPreference());
        assertEquals(List.of(3, 4, 6), Host.notificationActions());
        choose(screen, "preferences_notifications_type", 1);
        assertEquals("Condition", NotificationController.getTypePreference());
        assertEquals(List.of(3, 4, 6), Host.notificationActions());
        // A units change also produces that sequence.
        choose(screen, "temperature_units_preference", 1);
        assertEquals(List.of(3, 4, 6), Host.notificationActions());

        clickRow(screen, screen.findPreference("preferences_notifications_enabled"));
        assertFalse(NotificationController.isNotificationsEnabled());
        // Disabling records 3 alone.
        assertEquals(List.of(3), Host.notificationActions());
        // While off, other changes are stored but start nothing.
        choose(screen, "preferences_notifications_color", 0);
        assertEquals("Black", NotificationController.getColorPreference());
        assertEquals(List.of(), Host.notificationActions());
        clickRow(screen, screen.findPreference("preferences_notifications_enabled"));
        // Enabling again records 4 and 6 without 3.
        assertEquals(List.of(4, 6), Host.notificationActions());
    }

    @Test
    public void themeAndStationSettings() {
        PreferenceActivity screen = Robolectric.buildActivity(MyCastPreferences.class).setup().get();
        WeatherTheme theme = DCIApplication.getThemeManager();
        Preference custom = screen.findPreference("theme_color_custom");
        // Custom colours start disabled while weather colours are on.
        assertFalse(custom.isEnabled());

        // Weather colours off: the custom colours are used and can be chosen.
        clickRow(screen, screen.findPreference("theme_color_pref_dynamic"));
        assertTrue(custom.isEnabled());
        // Fallback colours set directly: the first argument becomes the top colour.
        theme.setFallbackColors(0xFF112233, 0xFF445566);
        assertEquals(0xFF112233, theme.getTopColor());
        clickRow(screen, custom);
        // Started for result, so the request code 14 is checked along with the target activity.
        ShadowActivity.IntentForResult colours = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MyCastThemeColorListActivity.class.getName(), colours.intent.getComponent().getClassName());
        assertEquals(14, colours.requestCode);

        // The theme chooser keeps the chosen condition's value and its label.
        clickRow(screen, screen.findPreference("theme_chooser_enabled"));
        // Entry index 3 must store value "11" and the label "Partly cloudy" under the _entry key.
        choose(screen, "theme_chooser_condition", 3);
        assertEquals("11", prefs().getString("theme_chooser_condition", null));
        assertEquals("Partly cloudy", prefs().getString("theme_chooser_condition_entry", null));

        // Station display is off on a fresh install and one tap turns it on.
        assertFalse(DCIPreferences.isShowStation(app));
        clickRow(screen, screen.findPreference("preferences_show_station"));
        assertTrue(DCIPreferences.isShowStation(app));
    }

    @Test
    public void serverHostClearsTheWeatherCache() {
        // The home screen's load fills the cache tables; settle waits for it.
        Robolectric.buildActivity(MyCastActivity.class).setup();
        Host.settle();
        assertTrue(rows("currents") > 0);
        assertTrue(rows("forecasts") > 0);

        PreferenceActivity screen = Robolectric.buildActivity(MyCastPreferences.class).setup().get();
        EditTextPreference host = (EditTextPreference) screen.findPreference("pref_host");
        // Tapping an EditTextPreference row opens its dialog; the text is set on its EditText and
        // the positive button saves it.
        clickRow(screen, host);
        host.getEditText().setText("cache.weather.example");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the change listener clear the cache before the tables are counted.
        idle();
        assertEquals("cache.weather.example", prefs().getString("pref_host", null));
        assertEquals(0, rows("currents"));
        assertEquals(0, rows("forecasts"));
        // Severe alerts are cleared along with currents and forecasts.
        assertEquals(0, rows("severe"));
    }

    @Test
    public void mapScreenStoresTheLayerAsInt() {
        PreferenceActivity screen = Robolectric.buildActivity(MyCastMapPreferences.class).setup().get();
        ListPreference layer = (ListPreference) screen.findPreference("pref_dci_layer_type");
        // Index of the last entry, whatever the array length.
        int last = layer.getEntryValues().length - 1;
        choose(screen, "pref_dci_layer_type", last);
        // Stored as an Integer parsed from the entry value, for example entry value "3" stored as
        // 3.
        assertEquals(Integer.valueOf(layer.getEntryValues()[last].toString()), prefs().getAll().get("pref_dci_layer_type"));
        screen = Robolectric.buildActivity(MyCastMapPreferences.class).setup().get();
        // A reopened screen shows the stored int as the entry's string value.
        assertEquals(layer.getEntryValues()[last], ((ListPreference) screen.findPreference("pref_dci_layer_type")).getValue());
    }

    @Test
    public void pluginRowTellsWhetherTheAppIsInstalled() {
        // The controller is kept so the screen can be paused and resumed after the install.
        ActivityController<MyCastPreferences> controller = Robolectric.buildActivity(MyCastPreferences.class).setup();
        PreferenceActivity screen = controller.get();
        LightningPluginPreference row = null;
        ListAdapter adapter = screen.getListView().getAdapter();
        int position = 0;
        // Finds the adapter position of the plugin row; position keeps that index for getView
        // after the break.
        for (; position < adapter.getCount(); position++) {
            if (adapter.getItem(position) instanceof LightningPluginPreference) {
                row = (LightningPluginPreference) adapter.getItem(position);
                break;
            }
        }
        // Null here means no row of that type is in the list.
        assertNotNull(row);
        // This view is kept and read again after resume, so the later check needs the row to
        // update the same view.
        View view = adapter.getView(position, null, screen.getListView());
        assertEquals(app.getString(R.string.lightning_plugin_title), text(view, android.R.id.text1));
        assertEquals(app.getString(R.string.lightning_plugin_description), text(view, android.R.id.text2));
        // Not installed: a tap opens the store page.
        clickRow(screen, row);
        // The store activity is recorded on the application, not on the screen.
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The data is the market URI for PLUGIN.
        assertEquals("market://details?id=" + PLUGIN, store.getDataString());

        // Installed with the expected key: the row says so and a tap starts the plugin app.
        PackageInfo info = new PackageInfo();
        info.packageName = PLUGIN;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PLUGIN;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("key", "253861793126644828695a455f");
        // The package, a launcher activity and its MAIN/LAUNCHER filter are registered with the
        // shadow package manager, so a launch intent for PLUGIN resolves to main.
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(PLUGIN, PLUGIN + ".LightningActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        // Pause and resume make the screen check the package again.
        controller.pause().resume();
        assertEquals(app.getString(R.string.plugin_installed), text(view, android.R.id.text2));
        clickRow(screen, row);
        // The tap now starts the plugin's launcher activity instead of the store.
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
    }

    /**
     * Counts rows in a table of the weather database, opened read-only at its path; the cursor
     * closes first and the database in finally, even if the query throws.
     */
    private int rows(String table) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(WeatherProvider.databasePath, null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + table, null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            db.close();
        }
    }

    /** Picks an entry of a list setting through its dialog, as a user does. */
    private static void choose(PreferenceActivity screen, String key, int index) {
        clickRow(screen, screen.findPreference(key));
        // Clicks an item in the most recent AlertDialog, which must be the one the row just
        // opened; idling lets the change listener run before the caller asserts.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        idle();
    }

    private SharedPreferences prefs() {
        // Default shared preferences of the test application.
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    private static void idle() {
        // Runs every task queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
