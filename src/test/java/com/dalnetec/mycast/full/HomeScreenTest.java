/*
 * Drives MyCastActivity through Robolectric as the launcher or a shared link would start it. The
 * tests check the header, tiles, alert icon, terms dialog, licence gate, options menu, update
 * check, deep links, the location-providers dialog and last-screen resume. Each test starts the
 * local server, clears the static version list and resets ShadowPausedAsyncTask. Tests that must
 * act before background results arrive first route AsyncTasks into held, and some later run those
 * tasks by hand. start stores the terms flag and builds the activity to resumed; next pops a
 * started intent and turns it into a class.
 */
package com.dalnetec.mycast.full;

import static com.dalnetec.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.StringReader;
import java.time.Duration;
import java.lang.reflect.Field;
import java.util.ArrayList;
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
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.xmlpull.v1.XmlPullParser;

import com.dalnetec.DCIApplication;
import com.dalnetec.DCIHeader;
import com.dalnetec.alerts.AlertSummary;
import com.dalnetec.alerts.AlertsActivity;
import com.dalnetec.currents.CurrentConditions;
import com.dalnetec.currents.CurrentsActivity;
import com.dalnetec.forecast.ForecastActivity;
import com.dalnetec.location.AppVersion;
import com.dalnetec.location.SavedLocation;
import com.dalnetec.location.VersionParser;
import com.dalnetec.map.MapActivity;
import com.dalnetec.service.Host;
import com.dalnetec.social.SocialActivity;
import com.dalnetec.units.WeatherUnits;
import com.dalnetec.weather.WeatherManager;

/** The home screen's jobs, from MyCastActivity started as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private Context context;
    private SharedPreferences prefs;
    /** AsyncTasks held back (licence check, version fetch) while a test acts before their results land. */
    private final List<Runnable> held = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Host.startServer();
        context = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The version list is static, so a list fetched in one test would otherwise let the next
        // test skip the fetch and the update dialog it drives.
        MyCastActivity.productVersions = null;
        // Clears any executor override a previous test installed, so tasks run normally unless a
        // test holds them.
        ShadowPausedAsyncTask.reset();
    }

    @After
    public void tearDown() {
        MyCastActivity.productVersions = null;
        // Background work that the test began ends within it, not while Robolectric resets.
        Host.settle();
    }

    private void holdAsyncTasks() {
        // Each AsyncTask's work is added to held instead of running, so no result lands until the
        // test runs the list itself.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
    }

    private Intent launchIntent() {
        // Uses the package's own launcher intent, so the activity sees the same action and
        // category as when it is started from the home screen.
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    private MyCastActivity start(Intent intent, boolean termsAccepted) {
        // Committed first because setup runs create, start and resume in one go, and the activity
        // checks this flag while starting.
        prefs.edit().putBoolean("termsAccepted", termsAccepted).commit();
        return Robolectric.buildActivity(MyCastActivity.class, intent).setup().get();
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, which is where broadcasts and dialog button
        // clicks are delivered.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Class<?> next(Activity activity) {
        // Takes the next unread started intent from the shadow. The result is null when nothing
        // has been started since the last call, which the tests use to assert that nothing opened.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : classOf(intent);
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // An unknown class fails the test here instead of returning null, so null from next
            // always means nothing was started.
            throw new AssertionError(e);
        }
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant and the point (5,5) lies inside the view.
        // An ACTION_DOWN followed by ACTION_UP therefore reads as a short tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 5, 5, 0));
    }

    @Test
    public void startShowsHeaderTilesAndTheme() throws Exception {
        MyCastActivity home = start(launchIntent(), true);
        // Waits for the service's fetches, so the stored currents and the alert summary are in
        // place before they are checked.
        Host.settle();

        SavedLocation location = DCIApplication.getLocationProvider().getCurrentLocation();
        // A detected place not yet named shows "Default location" at the default point, else "My location".
        String name = !location.isNew() ? location.getName()
                : home.getString(location.getLatitude() == 44.9f && location.getLongitude() == -93.5f
                        ? R.string.default_location_name : R.string.my_location_name);
        assertEquals(name, text(home, R.id.main_header_name_text_view));
        assertEquals(location.getDisplayName(), text(home, R.id.main_header_city_name_text_view));
        assertEquals(View.VISIBLE, home.findViewById(R.id.main_header_home_button).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.main_header_refresh_image_button).getVisibility());

        // The progress indicator follows the service's STARTED / STOPPED broadcasts.
        DCIHeader header = (DCIHeader) home.findViewById(R.id.main_header);
        // The field is private, so reflection reads the indicator's running state directly instead
        // of its drawing.
        Field running = header.statusIndicator.getClass().getDeclaredField("running");
        running.setAccessible(true);
        home.sendBroadcast(new Intent("com.dalnetec.action.STARTED"));
        idle();
        assertTrue(running.getBoolean(header.statusIndicator));
        home.sendBroadcast(new Intent("com.dalnetec.action.STOPPED"));
        idle();
        assertFalse(running.getBoolean(header.statusIndicator));

        // Currents tile: the stored temperature, its size chosen by its length.
        CurrentConditions currents = WeatherManager.getInstance().getCurrentsCached();
        assertNotNull(currents);
        TextView temperature = (TextView) home.findViewById(R.id.home_icon_currents_temperature);
        String shown = WeatherUnits.formatTemperature(currents.getTemp(), false);
        assertEquals(shown, temperature.getText().toString());
        // Expected text size indexed by the length of the shown string: two characters expect 36
        // and three expect 26, each multiplied by the display density.
        int[] sizes = { 0, 0, 36, 26, 18, 16 };
        float density = home.getResources().getDisplayMetrics().density;
        assertEquals(sizes[shown.length()] * density, temperature.getTextSize(), 0.5f);

        // Condition label and background come from the theme built from the same currents.
        assertEquals(currents.getWxDescription(), text(home, R.id.theme_condition));
        assertNotNull(home.findViewById(R.id.main_all_encompassing_layout).getBackground());

        // The stand-in serves a warning for the default location: the alerts icon is red.
        ImageView alertsIcon = (ImageView) home.findViewById(R.id.home_icon_alerts_view);
        assertEquals(R.drawable.home_icon_alerts_red, shadowOf(alertsIcon.getDrawable()).getCreatedFromResId());

        for (int id : new int[] { R.id.home_icon_currents_area, R.id.home_icon_forecast_area,
                R.id.home_icon_maps_area, R.id.home_icon_alerts_area, R.id.home_icon_social_area }) {
            assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
        }
    }

    @Test
    public void alertsIconTakesTheWorstSeverity() {
        // Holding tasks keeps background alert results from replacing the summaries this test
        // feeds in.
        holdAsyncTasks();
        MyCastActivity home = start(launchIntent(), true);
        ImageView icon = (ImageView) home.findViewById(R.id.home_icon_alerts_view);
        // Each case puts its codes in one summary. Order does not matter, W outranks the rest, A
        // with Y gives yellow, Y alone gives black, and an empty list gives the plain icon.
        String[][] cases = { { "Y,A", "yellow" }, { "A,Y", "yellow" }, { "Y", "black" }, { "A,W,Y", "red" }, { "", "plain" } };
        int[] expected = { R.drawable.home_icon_alerts_yellow, R.drawable.home_icon_alerts_yellow,
                R.drawable.home_icon_alerts_black, R.drawable.home_icon_alerts_red, R.drawable.home_icon_alerts };
        for (int i = 0; i < cases.length; i++) {
            home.onAlertsChanged(summary(cases[i][0]));
            assertEquals(cases[i][0] + " -> " + cases[i][1], expected[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        // No summary leaves the icon as it was.
        home.onAlertsChanged(null);
        // The icon keeps the plain drawable that the last case set.
        assertEquals(R.drawable.home_icon_alerts, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    private static AlertSummary summary(String signifs) {
        StringBuilder xml = new StringBuilder("<SevereList>");
        int id = 1;
        // severeId counts up from 1, so the entries are distinct. An empty input splits to one
        // empty string, which the length check skips, giving an empty SevereList.
        for (String signif : signifs.split(",")) {
            if (signif.length() > 0) {
                xml.append("<Severe severeId=\"").append(id++).append("\" phenomId=\"12\" phenomSubId=\"0\" signif=\"")
                        .append(signif).append("\" issueTime=\"0\" expireTime=\"0\"><textString>t</textString></Severe>");
            }
        }
        AlertSummary summary = new AlertSummary();
        summary.parse(parser(xml.append("</SevereList>").toString()));
        return summary;
    }

    private static XmlPullParser parser(String xml) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            return parser;
        } catch (Exception e) {
            // Parser setup errors become an AssertionError, so callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    @Test
    public void firstRunAsksForTheTerms() {
        // Cancel finishes.
        MyCastActivity first = start(launchIntent(), false);
        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(terms.isShowing());
        // The terms dialog loads the bundled licence page into the activity's web view.
        assertEquals("file:///android_asset/myCastEula.html", shadowOf(first.eulaWebView).getLastLoadedUrl());
        terms.cancel();
        idle();
        assertTrue(first.isFinishing());
        assertFalse(prefs.getBoolean("termsAccepted", false));

        // Accept stores the choice and does the setup the first start skipped.
        MyCastActivity home = start(launchIntent(), false);
        terms = ShadowAlertDialog.getLatestAlertDialog();
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Before acceptance no location updates are requested. The enable-providers broadcast then
        // opens no dialog, so the latest dialog stays the terms one.
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        home.sendBroadcast(new Intent(MyCastActivity.ENABLE_PROVIDERS_INTENT));
        idle();
        assertEquals(terms, ShadowAlertDialog.getLatestAlertDialog());

        // The neutral button is the accept choice. After it, the setup skipped at start runs and
        // the web view reference is dropped.
        terms.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(prefs.getBoolean("termsAccepted", false));
        assertFalse(terms.isShowing());
        assertNull(home.eulaWebView);
        assertFalse(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        // The enable-providers receiver is now registered.
        home.sendBroadcast(new Intent(MyCastActivity.ENABLE_PROVIDERS_INTENT));
        idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != terms && ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void tilesOpenTheirScreensUntilTheLicenceResultLands() {
        // Holding tasks keeps the licence result from arriving, so every tile still opens its own
        // screen.
        holdAsyncTasks();
        MyCastActivity home = start(launchIntent(), true);
        int[] tiles = { R.id.home_icon_currents_area, R.id.home_icon_forecast_area, R.id.home_icon_maps_area,
                R.id.home_icon_alerts_area, R.id.home_icon_social_area };
        Class<?>[] screens = { CurrentsActivity.class, ForecastActivity.class, MapActivity.class, AlertsActivity.class,
                SocialActivity.class };
        for (int i = 0; i < tiles.length; i++) {
            assertTrue(home.findViewById(tiles[i]).performClick());
            assertEquals(screens[i], next(home));
        }
        // A touch draws the pressed border; a quick release opens the screen.
        View forecast = home.findViewById(R.id.home_icon_forecast_area);
        touch(forecast, MotionEvent.ACTION_DOWN);
        assertEquals(R.drawable.home_icon_border, shadowOf(forecast.getBackground()).getCreatedFromResId());
        touch(forecast, MotionEvent.ACTION_UP);
        assertEquals(ForecastActivity.class, next(home));

        // The refusing licence check lands: taps and menu items now go to the licence screen.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        for (Runnable task : held) {
            task.run();
        }
        idle();
        int result = prefs.getInt("verizon_result", -123423);
        // The read default differs from 100, so a missing value fails this check.
        assertEquals(100, result);
        home.findViewById(R.id.home_icon_maps_area).performClick();
        Intent gate = shadowOf(home).getNextStartedActivity();
        assertEquals(VcastLicenseActivity.class, classOf(gate));
        // The gate intent forwards the stored licence result as its result extra.
        assertEquals(result, gate.getIntExtra("result", 0));
        // Menu item 3 is gated the same way as the tiles.
        assertTrue(shadowOf(home).clickMenuItem(3));
        assertEquals(VcastLicenseActivity.class, next(home));

        VcastLicenseActivity licence = Robolectric.buildActivity(VcastLicenseActivity.class, gate).setup().get();
        assertEquals(licence.getString(R.string.vcast_error_client_missing), text(licence, R.id.vzw_message));
        // Back on the licence screen leaves it open.
        licence.onBackPressed();
        assertFalse(licence.isFinishing());
    }

    @Test
    public void optionsMenuItems() {
        holdAsyncTasks();
        MyCastActivity home = start(launchIntent(), true);
        ShadowActivity shadow = shadowOf(home);

        // Dashboard toggles the drawer.
        boolean open = home.getHomeController().isDrawerOpened();
        assertTrue(shadow.clickMenuItem(0));
        // Two seconds of looper time let the drawer's animation finish before its state is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(!open, home.getHomeController().isDrawerOpened());
        assertTrue(shadow.clickMenuItem(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(open, home.getHomeController().isDrawerOpened());

        // Refresh asks the weather service for fresh data.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
        }
        // The empty loop above drains services started during launch, so the service found after
        // this click comes from Refresh.
        assertTrue(shadow.clickMenuItem(1));
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        // Locations opens the location list.
        DCIHeader header = (DCIHeader) home.findViewById(R.id.main_header);
        assertFalse(header.isPopupShowing());
        assertTrue(shadow.clickMenuItem(2));
        idle();
        assertTrue(header.isPopupShowing());

        // Preferences.
        assertTrue(shadow.clickMenuItem(3));
        // Preferences is started for a result, not as a plain activity.
        ShadowActivity.IntentForResult preferences = shadow.getNextStartedActivityForResult();
        assertEquals(MyCastPreferences.class, classOf(preferences.intent));

        // Share opens dialog 55 with the share choices.
        assertTrue(shadow.clickMenuItem(5));
        // Item 5 opens a list dialog with one entry per element of the preferences_share array.
        idle();
        AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(share.isShowing());
        assertEquals(home.getResources().getStringArray(R.array.preferences_share).length,
                shadowOf(share).getItems().length);
    }

    @Test
    public void updateCheckOffersTheStorePage() throws Exception {
        // The installed copy is older than the one the stand-in lists for this package.
        PackageInfo installed = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        // Both the int and long version codes are zeroed, so the version listed for this package
        // is newer than the installed copy.
        installed.versionCode = 0;
        installed.setLongVersionCode(0);
        MyCastActivity home = start(launchIntent(), true);
        // Waits for the version list to be fetched and the update dialog to be raised.
        Host.settle();
        AppVersion listed = null;
        // productVersions holds the fetched list. The entry for this package supplies the message
        // the dialog must show.
        for (Object version : MyCastActivity.productVersions.getVersions()) {
            if (context.getPackageName().equals(((AppVersion) version).getPackageName())) {
                listed = (AppVersion) version;
            }
        }
        assertNotNull(listed);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(update.isShowing());
        assertEquals(listed.getMessage(), shadowOf(update).getMessage().toString());
        // The neutral button opens the store page for this package and finishes the home screen.
        update.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=" + context.getPackageName()), store.getData());
        assertTrue(home.isFinishing());

        // Later starts reuse the list; cancelling the dialog finishes.
        MyCastActivity again = start(launchIntent(), true);
        update = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(update.isShowing());
        update.cancel();
        idle();
        assertTrue(again.isFinishing());

        // A non-numeric version code shows no dialog.
        VersionParser odd = new VersionParser();
        // A minimum version of "2b" is not a number. With it in place no comparison succeeds and
        // no dialog is raised.
        odd.parse(parser("<Versions><Version name=\"" + context.getPackageName()
                + "\" minimumVersion=\"2b\" message=\"m\"/></Versions>"));
        // Setting the static list lets the next start use it as if it were already fetched.
        MyCastActivity.productVersions = odd;
        MyCastActivity third = start(launchIntent(), true);
        // The latest dialog is still the update dialog cancelled above, so none was created.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == update);
        assertFalse(third.isFinishing());
    }

    @Test
    public void deepLinkFollowsThePlaceAndOpensTheScreen() {
        // KDEN's neighbourhood; the stand-in geocodes it and names the nearest station.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(
                "http://redir.weather.example/appredirects/app/android/?dest=wxshare&p=c&lat=39.74&lon=-104.99"));
        // The manifest routes this link to the home activity.
        assertEquals(MyCastActivity.class.getName(),
                context.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        MyCastActivity home = start(link, true);
        Host.settle();
        SavedLocation followed = DCIApplication.getLocationProvider().getCurrentLocation();
        assertNotNull(followed.getStationId());
        // Half a degree of tolerance, because the followed location comes from the server's
        // geocoding rather than from the link's raw numbers.
        assertEquals(39.74, followed.getLatitude(), 0.5);
        assertEquals(-104.99, followed.getLongitude(), 0.5);
        // p=c opens the currents screen once the place is followed.
        assertEquals(CurrentsActivity.class, next(home));
        // Handled once: the intent is replaced.
        assertFalse(Intent.ACTION_VIEW.equals(home.getIntent().getAction()));
    }

    @Test
    public void deepLinkScreenChoiceAndCancel() {
        holdAsyncTasks();
        MyCastActivity home = start(launchIntent(), true);
        String base = "http://redir.weather.example/appredirects/app/android/?dest=wxshare";
        // p picks the screen; t is the map layer or the alert; h, unknown or missing p stays home.
        home.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(base + "&p=m&t=2")));
        Intent map = shadowOf(home).getNextStartedActivity();
        assertEquals(MapActivity.class, classOf(map));
        assertEquals(2, map.getIntExtra("MAP_LAYER_EXTRA", -1));
        home.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(base + "&p=a&t=1001")));
        Intent alerts = shadowOf(home).getNextStartedActivity();
        assertEquals(AlertsActivity.class, classOf(alerts));
        // For alerts, t is passed unchanged as the string extra "type".
        assertEquals("1001", alerts.getStringExtra("type"));
        home.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(base + "&p=f")));
        assertEquals(ForecastActivity.class, next(home));
        home.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(base + "&p=social")));
        assertEquals(SocialActivity.class, next(home));
        // h, an unknown letter, an empty p and a missing p each start nothing.
        for (String stay : new String[] { "&p=h", "&p=x", "&p=", "" }) {
            home.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(base + stay)));
            assertNull(stay, next(home));
        }

        // A place with no station leaves the progress dialog up until the user cancels it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        String before = DCIApplication.getLocationProvider().getCurrentLocation().getStationId();
        home.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(base + "&p=c&lat=0.5&lon=-150.5")));
        Host.settle();
        Dialog progress = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertNull(next(home));
        progress.cancel();
        idle();
        assertFalse(progress.isShowing());
        // Cancelling keeps the previous location and its station.
        assertEquals(before, DCIApplication.getLocationProvider().getCurrentLocation().getStationId());
    }

    @Test
    public void enableProvidersDialog() {
        holdAsyncTasks();
        MyCastActivity home = start(launchIntent(), true);
        home.sendBroadcast(new Intent(MyCastActivity.ENABLE_PROVIDERS_INTENT));
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());

        // The checkbox stores "don't show again".
        CheckBox dontShow = (CheckBox) dialog.findViewById(R.id.enable_location_show_dialog_checkbox);
        dontShow.performClick();
        // The stored flag is the inverse of the box. After one click the box is checked, so the
        // flag reads false.
        assertEquals(!dontShow.isChecked(), prefs.getBoolean("SHOW_DIALOG_ENABLE_LOCATION_PROVIDERS", true));
        assertFalse(prefs.getBoolean("SHOW_DIALOG_ENABLE_LOCATION_PROVIDERS", true));

        // Enable opens the location settings; coming back starts detection.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult settings = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Stopping detection first means any listeners seen after the result come from the
        // activity restarting detection.
        DCIApplication.getLocationDetector().stopDetection(true);
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        shadowOf(home).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertFalse(shadowOf(lm).getLocationUpdateListeners().isEmpty());

        // Skip clears the flag: the broadcast no longer opens the dialog.
        home.showDialog(1);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        // Skip clears the static showLocationDialog flag. After that, the broadcast below raises
        // no new dialog.
        assertFalse(MyCastActivity.showLocationDialog);
        home.sendBroadcast(new Intent(MyCastActivity.ENABLE_PROVIDERS_INTENT));
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void resumeReopensTheLastScreenAndBackFinishes() {
        holdAsyncTasks();
        // Stored value 3 makes the launch reopen the map screen at once.
        prefs.edit().putInt("most_recent_activity", 3).commit();
        MyCastActivity home = start(launchIntent(), true);
        assertEquals(MapActivity.class, next(home));

        // The unrecognised value 9 starts nothing and is reset to 0.
        prefs.edit().putInt("most_recent_activity", 9).commit();
        ActivityController<MyCastActivity> controller = Robolectric.buildActivity(MyCastActivity.class, launchIntent()).setup();
        assertNull(next(controller.get()));
        assertEquals(0, prefs.getInt("most_recent_activity", -1));
        // The back key is consumed and finishes the home activity.
        assertTrue(controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(controller.get().isFinishing());
    }
}
