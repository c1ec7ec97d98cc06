/*
 * Robolectric tests that drive the current conditions screen and the dashboard currents tile
 * against the feeds Host serves, then read those same feeds back through Host.get to work out
 * every expected value. setUp starts the server and marks the terms as accepted. Each test then
 * builds an activity, calls Host.settle so its fetches land, and compares view text with JSON or
 * XML attributes formatted the way the screen shows them. Helpers parse archive XML with regular
 * expressions, push edited bodies into the content provider as a response would, switch unit
 * preferences through the settings screen, and format times in the Chicago zone.
 */
package com.dalnetec.currents;

import static com.dalnetec.Screens.text;
import static com.dalnetec.Screens.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.cookie.DateUtils;
import org.apache.http.message.BasicHttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import com.dalnetec.DCIApplication;
import com.dalnetec.DCIPreferences;
import com.dalnetec.alerts.AlertsActivity;
import com.dalnetec.almanac.Almanac;
import com.dalnetec.mycast.full.R;
import com.dalnetec.response.ResponseBase;
import com.dalnetec.service.Host;

/**
 * The current conditions screen and the currents dashboard tile of the seed location (KFCM,
 * America/Chicago), against what the stand-in server serves.
 */
@RunWith(RobolectricTestRunner.class)
public class CurrentsTest {
    /**
     * Clock strings and the forecast-day lookup use this zone rather than the JVM default, so
     * expected times don't depend on where the tests run.
     */
    private static final ZoneId CHICAGO = ZoneId.of("America/Chicago");
    /**
     * Index i here pairs with SERIES[i], so adding or moving a sparkline needs the same change in
     * SERIES.
     */
    private static final int[] SPARKLINES = { R.id.sparkLine1, R.id.sparkLine2, R.id.sparkLine3, R.id.sparkLine4,
            R.id.sparkLine5, R.id.sparkLine6 };
    /** The archive attribute each sparkline draws, in the order of SPARKLINES. */
    private static final String[] SERIES = { "temp", "dewPoint", "windSpeed", "humidity", "pressure", "apparentTemp" };

    /**
     * The Robolectric application for the current test, taken fresh in setUp.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Runs before any activity is built, so the first fetch of every test reaches a started
        // server.
        Host.startServer();
        Host.clearOfHourTurn();
        context = RuntimeEnvironment.getApplication();
        // Every test relies on termsAccepted already being true when its activity is created;
        // commit is synchronous, so the value is stored before the next line runs.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("termsAccepted", true).commit();
    }

    @After
    public void tearDown() {
        // Background work that the test began ends within it, not while Robolectric resets.
        Host.settle();
    }

    @Test
    public void screenShowsStandInValuesAndRefreshFetchesAgain() throws Exception {
        // Turns on the station suffix, which is why the observed-at line checked below ends in
        // KFCM.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("preferences_show_station", true).commit();
        // setup() runs create, start and resume; Host.settle then lets the fetches those steps
        // started finish, so the views hold served data.
        CurrentsActivity screen = Robolectric.buildActivity(CurrentsActivity.class).setup().get();
        Host.settle();

        // Expected values come from the same feed the app fetched, so the test holds for whatever
        // data the server returns.
        JSONObject now = new JSONObject(Host.get("/currents/icao/KFCM.json")).getJSONObject("CurrentConditions");
        TextView condition = screen.findViewById(R.id.currents_layout_top_condition_text_view);
        assertEquals(now.getString("wxTypeDescription"), condition.getText().toString());
        assertNotNull(condition.getCompoundDrawables()[0]);
        // assertSame checks identity: the left compound drawable must be the very object the theme
        // manager hands out, not an equal copy.
        assertSame(DCIApplication.getThemeManager().getBackgroundDrawable(), condition.getCompoundDrawables()[0]);
        assertEquals(now.getInt("temp") + "°F", text(screen, R.id.tempText));
        assertEquals(now.getInt("dewPoint") + "°F", text(screen, R.id.dewPointValue));
        assertEquals(now.getInt("humidity") + "%", text(screen, R.id.humidityValue));
        // The float cast makes %.2f round the float value, giving a string such as 29.92 in.
        assertEquals(String.format("%.2f in", (float) now.getDouble("pressure")), text(screen, R.id.pressureValue));
        assertEquals(now.getInt("apparentTemp") + "°F", text(screen, R.id.feelsLikeValue));
        // Wind takes one of two shapes: zero speed shows Calm; otherwise it shows a
        // one-to-three-letter compass point and whole mph, e.g. speed 12 shows something like NNW
        // 12mph.
        assertTrue(text(screen, R.id.windValue).matches(now.getInt("windSpeed") == 0 ? "Calm" : "[NSEW]{1,3} " + now.getInt("windSpeed") + "mph"));
        // issueTime is in epoch seconds; clock renders it in Chicago time, and zone picks the
        // standard or daylight name for that instant, so the string stays right across the
        // daylight change.
        assertEquals("Observed at " + clock("hh:mm a", now.getLong("issueTime")) + " " + zone(now.getLong("issueTime")) + " KFCM",
                text(screen, R.id.currents_layout_observed_at_text_view));

        // The six 24-hour series, oldest first, as the two archive days the app asked for hold them.
        List<String> archive = new ArrayList<>();
        // Archive days come from the JVM default zone, not CHICAGO; together, yesterday and today
        // cover any 24-hour window ending now.
        LocalDate today = LocalDate.now(TimeZone.getDefault().toZoneId());
        for (LocalDate day : new LocalDate[] { today.minusDays(1), today }) {
            archive.addAll(records(Host.get(archivePath(day))));
        }
        // Keeps only records from the last 86400 seconds; a record exactly at the cutoff stays,
        // because the removal test is strictly less-than.
        long since = System.currentTimeMillis() / 1000 - 86400;
        archive.removeIf(record -> Long.parseLong(attribute(record, "issueTime")) < since);
        for (int i = 0; i < SPARKLINES.length; i++) {
            // values is read by reflection from each sparkline view and is null when the view has
            // nothing to draw.
            Number[] values = ReflectionHelpers.getField(screen.findViewById(SPARKLINES[i]), "values");
            assertNotNull(SERIES[i], values);
            // Each series must hold one point per kept record, in file order, so record j is
            // compared with point j within 0.001.
            assertEquals(SERIES[i], archive.size(), values.length);
            for (int j = 0; j < values.length; j++) {
                assertEquals(SERIES[i], Float.parseFloat(attribute(archive.get(j), SERIES[i])), values[j].floatValue(), 0.001f);
            }
        }
        // Clicking the third sparkline must open a dialog titled with the 24-hour trends string.
        screen.findViewById(R.id.sparkLine3).performClick();
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(help.isShowing());
        assertEquals(screen.getString(R.string.past_24_hr_trends), shadowOf(help).getTitle().toString());

        // The almanac's Today block feeds the records and normals; Yesterday feeds the observed
        // extremes and their times.
        JSONObject almanac = new JSONObject(Host.get("/almanacs/icao/KFCM.json")).getJSONObject("Almanac");
        JSONObject day = almanac.getJSONObject("Today");
        JSONObject yesterday = almanac.getJSONObject("Yesterday");
        assertEquals(day.getInt("recordHigh") + "°F", text(screen, R.id.currents_layout_high_rec_temp_text_view));
        assertEquals(String.valueOf(day.getInt("recordHighYear")), text(screen, R.id.currents_layout_high_rec_desc_text_view));
        assertEquals(day.getInt("recordLow") + "°F", text(screen, R.id.currents_layout_low_rec_temp_text_view));
        assertEquals(String.valueOf(day.getInt("recordLowYear")), text(screen, R.id.currents_layout_low_rec_desc_text_view));
        assertEquals(day.getInt("normalHigh") + "°F", text(screen, R.id.currents_layout_high_avg_temp_text_view));
        assertEquals(day.getInt("normalLow") + "°F", text(screen, R.id.currents_layout_low_avg_temp_text_view));
        assertEquals(yesterday.getInt("highTemp") + "°F", text(screen, R.id.currents_layout_high_yesterday_temp_text_view));
        // These times use h:mm a without a leading zero, while the observed-at line uses hh:mm a;
        // e.g. 7:05 AM here but 07:05 AM there.
        assertEquals(clock("h:mm a", yesterday.getLong("highTempTime")), text(screen, R.id.currents_layout_high_yesterday_desc_text_view));
        assertEquals(yesterday.getInt("lowTemp") + "°F", text(screen, R.id.currents_layout_low_yesterday_temp_text_view));
        assertEquals(clock("h:mm a", yesterday.getLong("lowTempTime")), text(screen, R.id.currents_layout_low_yesterday_desc_text_view));
        assertEquals(clock("h:mm a", day.getJSONObject("Sun").getLong("riseTime")), text(screen, R.id.almanac_sunrise));
        assertEquals(clock("h:mm a", day.getJSONObject("Sun").getLong("setTime")), text(screen, R.id.almanac_sunset));

        // UV and air quality of the forecast day that is today at the location.
        JSONArray days = new JSONObject(Host.get("/forecasts/icao/KFCM.json")).getJSONObject("Forecast")
                .getJSONObject("DailyForecastList").getJSONArray("DailyForecast");
        // Takes the first forecast day whose local timestamp starts with today's yyyy-MM-dd date
        // in Chicago; if none matches, forecastToday stays null and the next line throws.
        JSONObject forecastToday = null;
        for (int i = 0; i < days.length() && forecastToday == null; i++) {
            if (days.getJSONObject(i).getString("timestampLocal").startsWith(LocalDate.now(CHICAGO).toString())) {
                forecastToday = days.getJSONObject(i);
            }
        }
        int uv = forecastToday.getInt("uvIndex");
        int air = forecastToday.getInt("airQuality");
        // The index itself selects the label, so uv and air must fall inside the label arrays;
        // e.g. uv 3 shows 3 followed by the fourth uv label in parentheses.
        assertEquals(uv + " (" + screen.getResources().getStringArray(R.array.uv_labels)[uv] + ")", text(screen, R.id.currents_layout_uv_index));
        assertEquals(air + " (" + screen.getResources().getStringArray(R.array.air_quality_labels)[air] + ")",
                text(screen, R.id.currents_layout_air_quality_index));

        // Header refresh: the views clear, the four feeds are asked for again, and the values return.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        screen.findViewById(R.id.main_header_refresh_image_button).performClick();
        // Right after the click, before any fetch returns, the temperature shows the dash
        // placeholder and the first sparkline has no values.
        assertEquals("-", text(screen, R.id.tempText));
        assertNull(ReflectionHelpers.getField(screen.findViewById(R.id.sparkLine1), "values"));
        List<String> asked = new ArrayList<>();
        for (Intent started : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            // Each started service carries its requested paths as a string array; turning it into
            // one string lets a feed match by substring, which the archive prefix needs because
            // its full path ends in a date.
            asked.add(Arrays.toString(started.getStringArrayExtra("com.dalnetec.mycast.ContentUrlPath")));
        }
        for (String feed : new String[] { "/currents/icao/KFCM.json", "/archive/currents/KFCM/", "/almanacs/icao/KFCM.json",
                "/forecasts/icao/KFCM.json" }) {
            assertTrue(feed + " in " + asked, asked.stream().anyMatch(path -> path.contains(feed)));
        }
        // Once the new fetches settle, the same temperature and series length come back.
        Host.settle();
        assertEquals(now.getInt("temp") + "°F", text(screen, R.id.tempText));
        assertEquals(archive.size(), ((Number[]) ReflectionHelpers.getField(screen.findViewById(R.id.sparkLine1), "values")).length);
    }

    @Test
    public void tileShowsCurrentsAndOpensTheScreen() throws Exception {
        // The tile is the same on every screen's dashboard; here on the alerts screen's.
        Activity screen = Robolectric.buildActivity(AlertsActivity.class).setup().get();
        Host.settle();
        JSONObject now = new JSONObject(Host.get("/currents/icao/KFCM.json")).getJSONObject("CurrentConditions");

        // tile finds the dashboard frame by its title.
        View frame = tile(screen, "Currents");
        assertTrue(((ViewGroup) frame.findViewById(R.id.home_item_content)).getChildAt(0) instanceof ImageView);
        // The tile's content view is held by the frame's click listener, so it is read from there
        // by reflection.
        View content = ReflectionHelpers.getField(shadowOf(frame).getOnClickListener(), "contentView");
        // The icon code is the weather type plus 100 at night, e.g. type 5 at night gives
        // condition105.
        int code = now.getInt("wxTypeId") + (now.getBoolean("isNight") ? 100 : 0);
        ImageView icon = content.findViewById(R.id.currents_home_item_condition_image_view);
        // Locale.US keeps %03d in ASCII digits, so the expected resource name is built the same
        // way in any default locale.
        assertEquals(context.getResources().getIdentifier(String.format(Locale.US, "condition%03d", code), "drawable", context.getPackageName()),
                shadowOf(icon.getDrawable()).getCreatedFromResId());
        // A locale whose digits are not ASCII finds the same icon.
        Locale locale = Locale.getDefault();
        // Persian formats digits with non-ASCII numerals, so a name formatted under the default
        // locale would not match any drawable; onShown redraws the tile under that locale.
        Locale.setDefault(new Locale("fa"));
        try {
            ReflectionHelpers.callInstanceMethod(shadowOf(frame).getOnClickListener(), "onShown");
            assertNotNull(icon.getDrawable());
            assertEquals(context.getResources().getIdentifier(String.format(Locale.US, "condition%03d", code), "drawable", context.getPackageName()),
                    shadowOf(icon.getDrawable()).getCreatedFromResId());
        } finally {
            // finally restores the default locale, so a failed assertion doesn't leak Persian
            // formatting into later tests.
            Locale.setDefault(locale);
        }
        assertEquals(now.getString("wxTypeDescription"), text(content, R.id.currents_home_item_condition_text_view));
        assertEquals(now.getInt("temp") + "°F", text(content, R.id.currents_home_item_temp_text_view));
        assertEquals(now.getInt("apparentTemp") + "°F", text(content, R.id.currents_home_item_feels_like_text_view));
        // Only the end of the wind text is checked, since the text may begin with a direction or a
        // label.
        assertTrue(text(content, R.id.currents_home_item_wind_text_view).endsWith(now.getInt("windSpeed") == 0 ? "Calm" : now.getInt("windSpeed") + "mph"));

        // Clicking the frame must start CurrentsActivity; Robolectric records the intent instead
        // of launching it.
        frame.performClick();
        assertEquals(CurrentsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void valuesFollowTheUnitPreferences() throws Exception {
        // Keeps the controller, not just the activity, so choose can pause and resume the same
        // screen.
        ActivityController<CurrentsActivity> controller = Robolectric.buildActivity(CurrentsActivity.class).setup();
        Host.settle();
        CurrentsActivity screen = controller.get();
        JSONObject now = new JSONObject(Host.get("/currents/icao/KFCM.json")).getJSONObject("CurrentConditions");
        JSONObject day = new JSONObject(Host.get("/almanacs/icao/KFCM.json")).getJSONObject("Almanac").getJSONObject("Today");

        // Celsius only: temperatures change, pressure and wind stay in standard units.
        choose(controller, "temperature_units_preference", "1");
        // celsius rounds the converted value, e.g. 75°F gives 23.89, which rounds to 24°C.
        assertEquals(celsius(now.getInt("temp")), text(screen, R.id.tempText));
        assertEquals(celsius(now.getInt("dewPoint")), text(screen, R.id.dewPointValue));
        assertEquals(celsius(now.getInt("apparentTemp")), text(screen, R.id.feelsLikeValue));
        assertEquals(celsius(day.getInt("normalHigh")), text(screen, R.id.currents_layout_high_avg_temp_text_view));
        assertEquals(String.format("%.2f in", (float) now.getDouble("pressure")), text(screen, R.id.pressureValue));

        // Metric: hectopascals and km/h; the temperature unit keeps its own setting.
        choose(controller, "other_units_preference", "1");
        // Hectopascals are inches times 33.86 in float arithmetic, e.g. 30.00 in gives 1015.80
        // hPa.
        assertEquals(String.format("%.2f hPa", 33.86f * (float) now.getDouble("pressure")), text(screen, R.id.pressureValue));
        int speed = now.getInt("windSpeed");
        // km/h truncates mph times 1.609344, e.g. 10 mph gives 16 km/h.
        assertTrue(text(screen, R.id.windValue).matches(speed == 0 ? "Calm" : "[NSEW]{1,3} " + (int) (speed * 1.609344) + "km/h"));
        assertEquals(celsius(now.getInt("temp")), text(screen, R.id.tempText));

        // Setting Fahrenheit back leaves the metric choice for the other units in place, showing
        // that the two preferences are independent.
        choose(controller, "temperature_units_preference", "0");
        assertEquals(now.getInt("temp") + "°F", text(screen, R.id.tempText));
        assertTrue(text(screen, R.id.pressureValue).endsWith(" hPa"));
    }

    @Test
    public void missingAlmanacTimesKeepTheirPlaceholders() throws Exception {
        // Edits the served almanac and stores it before the screen opens, so the activity reads
        // the edited times on its first load.
        JSONObject json = new JSONObject(Host.get("/almanacs/icao/KFCM.json"));
        JSONObject yesterday = json.getJSONObject("Almanac").getJSONObject("Yesterday");
        JSONObject sun = json.getJSONObject("Almanac").getJSONObject("Today").getJSONObject("Sun");
        yesterday.remove("highTempTime");
        sun.remove("riseTime");
        // store parses the edited body as an almanac response under KFCM and applies it to the
        // content provider.
        store(new Almanac(), json.toString(), 2);

        CurrentsActivity screen = Robolectric.buildActivity(CurrentsActivity.class).setup().get();
        assertEquals(yesterday.getInt("highTemp") + "°F", text(screen, R.id.currents_layout_high_yesterday_temp_text_view));
        // A missing time for yesterday's high leaves an empty string, while a missing sunrise
        // below leaves a dash; the untouched times still format normally.
        assertEquals("", text(screen, R.id.currents_layout_high_yesterday_desc_text_view));
        assertEquals(clock("h:mm a", yesterday.getLong("lowTempTime")), text(screen, R.id.currents_layout_low_yesterday_desc_text_view));
        assertEquals("-", text(screen, R.id.almanac_sunrise));
        assertEquals(clock("h:mm a", sun.getLong("setTime")), text(screen, R.id.almanac_sunset));
    }

    @Test
    public void shortOrGappedArchiveDrawsNoSparkline() throws Exception {
        // An archive whose observations are all older than a day leaves no record rows.
        LocalDate today = LocalDate.now(CHICAGO);
        store(new CurrentsCache(), Host.get(archivePath(today.minusDays(3))), 1);
        CurrentsActivity screen = Robolectric.buildActivity(CurrentsActivity.class).setup().get();
        for (int id : SPARKLINES) {
            assertNull(ReflectionHelpers.getField(screen.findViewById(id), "values"));
        }

        // A fresh archive with one humidity reading missing: that series alone stays empty.
        String recent = Host.get(archivePath(today.minusDays(1))) + Host.get(archivePath(today));
        // (?s) lets .* span lines, and because it is greedy the match reaches the last
        // CurrentConditions tag that has humidity, so only that one attribute is removed.
        String gapped = recent.replaceFirst("(?s)(.*<CurrentConditions [^>]*?) humidity=\"-?\\d+\"", "$1");
        // The two concatenated documents lose their XML declarations and are wrapped in one
        // Archives root, giving a single well-formed body.
        store(new CurrentsCache(), "<Archives>" + gapped.replaceAll("<\\?xml[^>]*>", "") + "</Archives>", 1);
        // Idling the main looper lets the already open screen pick up the newly stored archive
        // before its values are read.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < SPARKLINES.length; i++) {
            Number[] values = ReflectionHelpers.getField(screen.findViewById(SPARKLINES[i]), "values");
            // Only the humidity view must be empty; every other series still draws.
            assertEquals(SERIES[i], "humidity".equals(SERIES[i]), values == null);
        }

        // A record without its weather type keeps the archive: every series draws.
        String untyped = recent.replaceFirst(" wxTypeId=\"-?\\d+\"", "");
        store(new CurrentsCache(), "<Archives>" + untyped.replaceAll("<\\?xml[^>]*>", "") + "</Archives>", 1);
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : SPARKLINES) {
            assertNotNull(ReflectionHelpers.getField(screen.findViewById(id), "values"));
        }
    }

    // ---- helpers

    private static String archivePath(LocalDate day) {
        // Builds the archive path for one day, with year, month and day as path segments.
        return "/archive/currents/KFCM/" + day.format(DateTimeFormatter.ofPattern("yyyy/MM/dd")) + "/data.xml";
    }

    private static List<String> records(String xml) {
        List<String> records = new ArrayList<>();
        // Each match is one opening CurrentConditions tag with all its attributes; closing tags
        // aren't needed because the data sits in attributes.
        Matcher matcher = Pattern.compile("<CurrentConditions [^>]*>").matcher(xml);
        while (matcher.find()) {
            records.add(matcher.group());
        }
        return records;
    }

    private static String attribute(String record, String name) {
        // The leading space stops a name from matching the end of a longer attribute name; the
        // method returns null when the attribute is absent, and callers that parse it would then
        // throw.
        Matcher matcher = Pattern.compile(" " + name + "=\"([^\"]*)\"").matcher(record);
        return matcher.find() ? matcher.group(1) : null;
    }

    /** Stores a body as ContentService does: parsed under the station, then applied to the provider. */
    private void store(ResponseBase result, String body, int contentType) throws Exception {
        BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
        response.setEntity(new StringEntity(body, "UTF-8"));
        // 3600000 ms is one hour ahead, and formatDate writes it in HTTP date form.
        response.addHeader("Expires", DateUtils.formatDate(new Date(System.currentTimeMillis() + 3600000)));
        Bundle extras = new Bundle();
        extras.putString("station_id", "KFCM");
        extras.putInt("content_type", contentType);
        // The parsed result is applied to the content resolver only after handleResponse has read
        // the body under the given station and content type.
        result.handleResponse(response, extras);
        result.applyTo(context.getContentResolver());
    }

    /** Leaves the screen for the settings, picks a list entry there, and comes back. */
    private static void choose(ActivityController<CurrentsActivity> controller, String key, String value) {
        // Pauses the screen before opening settings and resumes it afterward, as leaving and
        // returning would.
        controller.pause();
        DCIPreferences settings = Robolectric.buildActivity(DCIPreferences.class).setup().get();
        ListPreference preference = (ListPreference) settings.findPreference(key);
        // Calls the change listener directly instead of going through the list dialog; it must
        // return true for the choice to count.
        assertTrue(preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value));
        controller.resume();
    }

    private static String celsius(int fahrenheit) {
        // The subtraction and multiplication are done in int, then dividing by 9.0 gives a double
        // that Math.round rounds half up, e.g. 50°F gives exactly 10°C.
        return Math.round((fahrenheit - 32) * 5 / 9.0) + "°C";
    }

    /** Chicago's short zone name at epoch seconds, the daylight one while that applies. */
    private static String zone(long seconds) {
        TimeZone chicago = TimeZone.getTimeZone(CHICAGO);
        // inDaylightTime picks between the standard and daylight short names for that moment.
        return chicago.getDisplayName(chicago.inDaylightTime(new Date(seconds * 1000)), TimeZone.SHORT);
    }

    private static String clock(String pattern, long seconds) {
        // Locale.US keeps the AM/PM marker and digits in English form whatever the default locale
        // is.
        return DateTimeFormatter.ofPattern(pattern, Locale.US).format(Instant.ofEpochSecond(seconds).atZone(CHICAGO));
    }
}
