/*
 * Drives ForecastActivity under Robolectric and checks what it shows against the same JSON feeds
 * it loaded, which served() fetches again for the current station. Each test opens the screen
 * through start(), which builds the activity, waits for background work with Host.settle and
 * records the current location and its time zone. local, clock and coming then turn feed
 * timestamps into the weekday, hour and upcoming entries the screen should show. setUp must run
 * first: it fixes the framework clock at a whole second and accepts the terms. Graph checks draw a
 * DCIGraphView onto a RecordingCanvas, tap it, and compare the header text parsed by number with
 * the sample nearest the marker.
 */
package com.dalnetec.forecast;

import static com.dalnetec.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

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

import com.dalnetec.DCIApplication;
import com.dalnetec.location.SavedLocation;
import com.dalnetec.mycast.full.R;
import com.dalnetec.service.Host;
import com.dalnetec.widget.DCIGraphView;

/**
 * The forecast screen against the stand-in's forecast and graphs: the daily and hourly tables, the
 * expanding rows, the graph panels with their marker, and the extras and buttons that switch views.
 */
@RunWith(RobolectricTestRunner.class)
public class ForecastScreenTest {
    /**
     * Kept so tearDown can pause, stop and destroy the screen; null means there is nothing to tear
     * down, which is why a test that destroys it by hand clears it first.
     */
    private ActivityController<ForecastActivity> controller;
    /**
     * Set by start(), so served(), local() and clock() can only be used after a screen has been
     * started.
     */
    private SavedLocation location;
    private ZoneId zone;
    /**
     * Whole epoch seconds; coming() keeps entries whose timestamp is at or after this value.
     */
    private long now;

    @Before
    public void setUp() {
        Host.startServer();
        // The app reads the wall clock through the framework (Time.setToNow): set it to today's. It
        // then stands still while the test runs, so the entries due from now on are known.
        now = System.currentTimeMillis() / 1000;
        // Multiplied back so the framework clock equals now exactly, with the milliseconds
        // dropped: a wall clock of 1000500 ms gives now 1000 and a framework clock of 1000000 ms.
        SystemClock.setCurrentTimeMillis(now * 1000);
        // Written with commit, which returns once stored, so the activity built later finds the
        // terms already accepted.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("termsAccepted", true).commit();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Background work that the test began ends within it, not while Robolectric resets.
        Host.settle();
    }

    @Test
    public void dailyTableShowsTheComingDaysByLocalWeekday() throws Exception {
        // An intent without extras opens the daily view.
        ForecastActivity activity = start(new Intent());
        JSONArray days = served("forecasts").getJSONObject("DailyForecastList").getJSONArray("DailyForecast");

        assertEquals(View.VISIBLE, activity.findViewById(R.id.forecast_panel_view_daily).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.forecast_panel_view_hourly).getVisibility());
        // Seven upcoming days are required, so a feed with fewer fails here and not inside the
        // loop.
        List<JSONObject> coming = coming(days, 7);
        assertEquals(7, coming.size());
        // The loop runs one index past the seven days so the eighth row can be checked as hidden.
        for (int i = 0; i < 8; i++) {
            ForecastRow row = activity.dailyRows[i];
            if (i == 7) {
                assertEquals(View.GONE, row.row.getVisibility());
                break;
            }
            JSONObject day = coming.get(i);
            assertEquals(View.VISIBLE, row.row.getVisibility());
            assertEquals(local(day.getLong("timestamp")).getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US),
                    row.title.getText().toString());
            assertEquals(day.getInt("daytimeHigh") + "°", row.columnOne.getText().toString());
            assertEquals(day.getInt("overnightLow") + "°", row.columnTwo.getText().toString());
            // Rounded to the nearest ten, halves up: 34 gives 3.4, then 3, then 30; 35 gives 3.5,
            // then 4, then 40.
            int precip = Math.round(day.getInt("daytimePrecipProb") / 10f) * 10;
            // In the daily table anything under 20 shows a dash, so 20 itself shows "20%"; the
            // hourly check below uses the opposite boundary.
            assertEquals(precip < 20 ? "-" : precip + "%", row.columnThree.getText().toString());
            // The weather type is zero-padded to three digits, so 5 looks up "condition005"; the
            // drawable id is compared with the resource the icon was created from.
            assertEquals(drawable(activity, String.format("condition%03d", day.getInt("daytimeWxType"))),
                    shadowOf(row.icon.getDrawable()).getCreatedFromResId());
            assertEquals(View.GONE, row.extraLayout.getVisibility());
        }
    }

    @Test
    public void rowsExpandOneAtATimeInDetailAndTextMode() throws Exception {
        // Display type 1 is stored before the screen starts, so the first pass of the loop runs in
        // that mode.
        DCIApplication.getPreferences().edit().putInt("forecast_display_type", 1).commit();
        ForecastActivity activity = start(new Intent());
        // The second upcoming day, which is what dailyRows[1] should show when expanded.
        JSONObject day = coming(served("forecasts").getJSONObject("DailyForecastList").getJSONArray("DailyForecast"), 2)
                .get(1);
        for (int displayType : new int[] { 1, 0 }) {
            if (displayType == 0) {
                // Changed in the preferences while the screen is in the background.
                controller.pause();
                DCIApplication.getPreferences().edit().putInt("forecast_display_type", 0).commit();
                controller.resume();
            }
            ForecastRow first = activity.dailyRows[0];
            ForecastRow second = activity.dailyRows[1];
            // Clicking a second row must collapse the first, so only one row is open at a time.
            first.row.performClick();
            assertEquals(View.VISIBLE, first.extraLayout.getVisibility());
            second.row.performClick();
            assertEquals(View.GONE, first.extraLayout.getVisibility());
            assertEquals(View.VISIBLE, second.extraLayout.getVisibility());
            if (displayType == 0) {
                assertNotNull(second.daytimeForecast);
                // Type 0 fills the full text fields; type 1 instead fills the short descriptions
                // and the High and Low lines checked below.
                assertEquals(day.getString("daytimeTextDetails"), second.daytimeForecast.getText().toString());
                assertEquals(day.getString("overnightTextDetails"), second.overnightForecast.getText().toString());
            } else {
                assertNotNull(second.daytimeText);
                assertEquals(day.getString("daytimeWxDescription"), second.daytimeText.getText().toString());
                assertEquals(day.getString("overnightWxDescription"), second.overnightText.getText().toString());
                assertEquals("High: " + day.getInt("daytimeHigh") + "°F",
                        ((TextView) second.daytimeDetails.getChildAt(0)).getText().toString());
                assertEquals("Low: " + day.getInt("overnightLow") + "°F",
                        ((TextView) second.overnightDetails.getChildAt(0)).getText().toString());
            }
            // Clicking the open row again closes it, which leaves every row collapsed for the next
            // pass.
            second.row.performClick();
            assertEquals(View.GONE, second.extraLayout.getVisibility());
        }
    }

    @Test
    public void graphExtraShowsItsPanelWithDayLabelsNightBandsAndMarkerValues() throws Exception {
        // Mode 2 opens the graphs, and graph id 0 selects the first panel.
        ForecastActivity activity = start(new Intent().putExtra("FORECAST_MODE", 2).putExtra("GRAPH_ID", 0));
        JSONObject graphs = served("graphForecasts").getJSONObject("ForecastGraphData");
        JSONArray days = served("forecasts").getJSONObject("DailyForecastList").getJSONArray("DailyForecast");

        // The array order is the graph id order used by assertVisiblePanel, so index 3 is the
        // precipitation panel chosen later.
        GraphPanel[] panels = { activity.tempPanel, activity.apparentTempPanel, activity.pressurePanel,
                activity.precipPanel, activity.windPanel };
        assertVisiblePanel(activity, panels, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.forecast_button_panel).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.forecast_panel_view_daily).getVisibility());

        // Drawn as the device draws it: day labels at each local noon, one band per night in range.
        DCIGraphView graph = activity.tempPanel.graph;
        RecordingCanvas canvas = draw(graph);
        JSONArray temps = graphs.getJSONObject("TempList").getJSONArray("Temp");
        long first = temps.getJSONObject(0).getLong("timestamp");
        long last = temps.getJSONObject(temps.length() - 1).getLong("timestamp");
        List<String> texts = canvas.texts;
        int nights = 0;
        for (int i = 0; i < days.length(); i++) {
            JSONObject day = days.getJSONObject(i);
            // Noon on each day's local date, taken from its sunrise time in the location's zone.
            ZonedDateTime noon = local(day.getLong("sunrise")).withHour(12).withMinute(0).withSecond(0);
            // A label is only required when noon falls inside the sampled range and at least four
            // hours before its end: with the last sample at 18:00, the 12:00 label is required;
            // with the last sample at 15:00, it is not.
            if (noon.toEpochSecond() > first && noon.toEpochSecond() < last - 4 * 3600) {
                assertTrue(texts.toString(), texts.contains(noon.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.US)));
            }
            // A night counts when it overlaps the range at all: its sunset comes before the last
            // sample and the next sunrise after the first.
            if (i + 1 < days.length() && day.getLong("sunset") < last
                    && days.getJSONObject(i + 1).getLong("sunrise") > first) {
                nights++;
            }
        }
        int night = activity.getResources().getColor(R.color.forecast_graph_nightcolor);
        // Only rectangles of nonzero width in the night colour are counted, one per night.
        assertEquals(nights, canvas.rects(night));

        // A tap moves the marker; the header shows both series at the nearest sample and the marker
        // that sample's local hour, from the time as the graph holds it (a float, then milliseconds),
        // which can fall a minute or two before the hour.
        tap(graph, graph.getWidth() / 2f);
        // The marker value is a time in epoch seconds held as a float, so the nearest sample is
        // looked up rather than an exact one.
        long at = nearest(temps, graph.getValue());
        // number() strips the unit before the exact comparison.
        assertEquals(value(temps, at), number(activity.firstValue), 0);
        assertEquals(value(graphs.getJSONObject("DewPointList").getJSONArray("DewPoint"), at), number(activity.secondValue), 0);
        texts = draw(graph).texts;
        // The cast to float and the float multiplication each round, so at epoch seconds between
        // 2^30 and 2^31 the result can be up to about two minutes off the sample, and clock() then
        // gives the hour as the marker shows it.
        assertTrue(texts.toString(), texts.contains(clock((long) ((float) at * 1000) / 1000)));

        // The graph-select dialog switches panel and header.
        activity.findViewById(R.id.forecast_graph_select_button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // One list entry per panel.
        assertEquals(5, dialog.getListView().getAdapter().getCount());
        shadowOf(dialog).clickOnItem(3);
        assertVisiblePanel(activity, panels, 3);
        assertEquals(activity.getString(R.string.forecast_graph_daily_precip_title),
                ((TextView) activity.findViewById(R.id.firstTitle)).getText().toString());
        // Drawing first runs the looper so the newly shown panel is laid out; tap() needs its
        // width.
        draw(activity.precipPanel.graph);
        tap(activity.precipPanel.graph, activity.precipPanel.graph.getWidth() / 3f);
        JSONArray precip = graphs.getJSONObject("PrecipProbList").getJSONArray("PrecipProb");
        // Precipitation samples are looked up in their own series because the marker now belongs
        // to the precipitation graph.
        assertEquals(value(precip, nearest(precip, activity.precipPanel.graph.getValue())), number(activity.firstValue), 0);
        assertTrue(activity.firstValue.getText().toString().endsWith("%"));
    }

    @Test
    public void chosenPanelAndMarkerSurviveLeavingTheScreenAndDpadMovesMarker() throws Exception {
        // Landscape qualifiers apply to the whole test, including the second start.
        RuntimeEnvironment.setQualifiers("+land");
        ForecastActivity activity = start(new Intent().putExtra("FORECAST_MODE", 2).putExtra("GRAPH_ID", 2));
        JSONArray pressure = served("graphForecasts").getJSONObject("ForecastGraphData").getJSONObject("PressureList")
                .getJSONArray("Pressure");
        DCIGraphView graph = activity.pressurePanel.graph;
        draw(graph);
        tap(graph, graph.getWidth() / 4f);
        long at = nearest(pressure, graph.getValue());
        // Pressure is compared within 0.005 rather than exactly as the temperature header is.
        assertEquals(value(pressure, at), number(activity.firstValue), 0.005);

        // The d-pad steps the marker to the next and previous sample.
        graph.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        long next = nearest(pressure, graph.getValue());
        // One right step must move exactly one hourly sample, 3600 seconds later.
        assertEquals(3600, next - at);
        assertEquals(value(pressure, next), number(activity.firstValue), 0.005);
        graph.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        // A left step returns to the sample the tap chose.
        assertEquals(at, nearest(pressure, graph.getValue()));
        float marker = graph.getValue();

        // Cleared after the manual destroy so tearDown does not destroy it again; start() stores
        // the new controller.
        controller.pause().stop().destroy();
        controller = null;
        // No extras this time, so panel 2 and its marker must come back from the state kept by the
        // first screen.
        activity = start(new Intent());
        assertEquals(2, activity.currentGraphId);
        assertEquals(View.VISIBLE, activity.pressurePanel.view.getVisibility());
        graph = activity.pressurePanel.graph;
        draw(graph);
        // The restored marker may differ from the one kept by up to 300 seconds, but must still
        // select the same sample's value.
        assertEquals(marker, graph.getValue(), 300);
        assertEquals(value(pressure, at), number(activity.firstValue), 0.005);
    }

    @Test
    public void hourlyExtraShowsTwelveComingHoursAndButtonBarsSwitchViews() throws Exception {
        // Mode 0 opens the hourly view.
        ForecastActivity activity = start(new Intent().putExtra("FORECAST_MODE", 0));
        View daily = activity.findViewById(R.id.forecast_panel_view_daily);
        View hourly = activity.findViewById(R.id.forecast_panel_view_hourly);
        View graphs = activity.findViewById(R.id.graph_container);
        assertEquals(View.VISIBLE, hourly.getVisibility());
        assertEquals(View.GONE, daily.getVisibility());
        TableLayout table = activity.findViewById(R.id.forecast_panel_table_hourly);
        List<JSONObject> coming = coming(served("forecasts").getJSONObject("HourlyForecastList")
                .getJSONArray("HourlyForecast"), 12);
        int shown = 0;
        for (int i = 0; i < table.getChildCount(); i++) {
            View row = table.getChildAt(i);
            // The table may hold other children and hidden rows; only visible TableRows are
            // matched, in order, against the coming hours, so a thirteenth visible row would run
            // past the list and fail.
            if (!(row instanceof TableRow) || row.getVisibility() != View.VISIBLE) {
                continue;
            }
            JSONObject hour = coming.get(shown++);
            assertEquals(clock(hour.getLong("timestamp")), text(row, R.id.forecast_row_title));
            assertEquals(hour.getInt("temp") + "°", text(row, R.id.forecast_row_column_one));
            // Only the number is required, since the wind column may carry more text around the
            // speed.
            assertTrue(text(row, R.id.forecast_row_column_two).contains(String.valueOf(hour.getInt("windSpeed"))));
            int precip = Math.round(hour.getInt("precipProb") / 10f) * 10;
            // Here 20 shows a dash and 30 shows "30%", the opposite boundary from the daily table.
            assertEquals(precip > 20 ? precip + "%" : "-", text(row, R.id.forecast_row_column_three));
            // Night hours use the icon 100 higher: type 5 at night looks up "condition105".
            int icon = hour.getInt("wxTypeId") + (hour.getBoolean("isNight") ? 100 : 0);
            assertEquals(drawable(activity, String.format("condition%03d", icon)),
                    shadowOf(((ImageView) row.findViewById(R.id.forecast_row_icon)).getDrawable()).getCreatedFromResId());
        }
        assertEquals(12, shown);

        // Each bar (main bar in graph mode, hourly bar, daily bar) offers the other two views.
        View[] bars = { activity.findViewById(R.id.forecast_button_panel),
                activity.findViewById(R.id.forecast_buttons_hourly), activity.findViewById(R.id.forecast_buttons_daily) };
        // Each pair is a bar index into bars and a button id; starting from hourly, the six steps
        // pass through daily, graphs, hourly, graphs, daily and back to hourly, which the checks
        // at the end rely on.
        int[][] steps = { { 1, R.id.daily_button }, { 2, R.id.graph_button }, { 0, R.id.hourly_button },
                { 1, R.id.graph_button }, { 0, R.id.daily_button }, { 2, R.id.hourly_button } };
        View[] expected = { daily, graphs, hourly, graphs, daily, hourly };
        for (int i = 0; i < steps.length; i++) {
            View button = bars[steps[i][0]].findViewById(steps[i][1]);
            assertTrue("step " + i, button.isShown() && button.isEnabled());
            button.performClick();
            for (View view : new View[] { daily, hourly, graphs }) {
                assertEquals("step " + i, view == expected[i] ? View.VISIBLE : View.GONE, view.getVisibility());
            }
            // The button for the view now shown is disabled in its bar.
            assertTrue("step " + i, !button.isEnabled());
        }

        // The Refresh menu item fetches the forecast and the graphs again.
        assertTrue(shadowOf(activity).clickMenuItem(1));
        List<Intent> started = new ArrayList<>();
        List<String> fetched = new ArrayList<>();
        // Drains every service start the refresh queued, collecting the requested paths; an intent
        // without that extra adds none.
        for (Intent service; (service = shadowOf(activity.getApplication()).getNextStartedService()) != null;) {
            started.add(service);
            String[] paths = service.getStringArrayExtra("com.dalnetec.mycast.ContentUrlPath");
            fetched.addAll(Arrays.asList(paths == null ? new String[0] : paths));
        }
        assertTrue(fetched.toString(), fetched.contains("/forecasts/icao/" + location.getStationId() + ".json"));
        assertTrue(fetched.toString(), fetched.contains("/graphForecasts/icao/" + location.getStationId() + ".json"));
        // The progress bar shows while the refresh is pending.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.graph_progressbar).getVisibility());
        // The drained intents are started again from the application and Host.settle waits for the
        // work, after which the bar must be gone and the hourly view still shown.
        for (Intent service : started) {
            activity.getApplication().startService(service);
        }
        Host.settle();
        assertEquals(View.GONE, activity.findViewById(R.id.graph_progressbar).getVisibility());
        assertEquals(View.VISIBLE, hourly.getVisibility());
    }

    private ForecastActivity start(Intent intent) {
        // setup() runs create, start and resume; Host.settle then waits for the loads the screen
        // began.
        controller = Robolectric.buildActivity(ForecastActivity.class, intent).setup();
        Host.settle();
        // Read after the loads so the location and zone match what the screen used.
        location = DCIApplication.getLocationProvider().getCurrentLocation();
        zone = ZoneId.of(location.getTimezone());
        return controller.get();
    }

    private JSONObject served(String feed) throws Exception {
        // Ensures the server is running before the feed is read.
        Host.startServer();
        URL url = new URL("http://cache.weather.example/" + feed + "/icao/" + location.getStationId() + ".json");
        try (InputStream in = url.openStream()) {
            // Only the "Forecast" object is returned; every caller reads its lists from there.
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("Forecast");
        }
    }

    /** The entries from now on, as the tables show them, at most max. */
    private List<JSONObject> coming(JSONArray entries, int max) throws Exception {
        // Takes entries in array order, so the result matches the tables only when the feed is
        // ordered by time.
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < entries.length() && list.size() < max; i++) {
            if (entries.getJSONObject(i).getLong("timestamp") >= now) {
                list.add(entries.getJSONObject(i));
            }
        }
        return list;
    }

    private ZonedDateTime local(long epochSecond) {
        return Instant.ofEpochSecond(epochSecond).atZone(zone);
    }

    /** "%l %P": the 12-hour clock hour padded with a space, then am or pm. */
    private String clock(long epochSecond) {
        ZonedDateTime time = local(epochSecond);
        // Hours 0 and 12 show as 12: 0 gives "12 am", 13 gives " 1 pm".
        int hour = time.getHour() % 12 == 0 ? 12 : time.getHour() % 12;
        // %2d pads single digits with a space, so 9 in the morning gives " 9 am".
        return String.format("%2d %s", hour, time.getHour() < 12 ? "am" : "pm");
    }

    private static int drawable(ForecastActivity activity, String name) {
        // getIdentifier returns 0 for an unknown name, which then never matches a real icon
        // resource.
        return activity.getResources().getIdentifier(name, "drawable", activity.getPackageName());
    }

    private static void assertVisiblePanel(ForecastActivity activity, GraphPanel[] panels, int id) {
        assertEquals(id, activity.currentGraphId);
        for (int i = 0; i < panels.length; i++) {
            assertEquals("panel " + i, i == id ? View.VISIBLE : View.GONE, panels[i].view.getVisibility());
        }
    }

    /** Draws the graph as the device does, recording its texts and filled rectangles. */
    private static RecordingCanvas draw(DCIGraphView graph) {
        // A panel just made visible is laid out in the next frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // A zero width or height here would mean the view was never laid out, and
        // Bitmap.createBitmap would throw on it.
        assertTrue(graph.getWidth() > 0 && graph.getHeight() > 0);
        RecordingCanvas canvas = new RecordingCanvas(Bitmap.createBitmap(graph.getWidth(), graph.getHeight(),
                Bitmap.Config.ARGB_8888));
        graph.draw(canvas);
        return canvas;
    }

    /**
     * A Canvas that records each string and each RectF rectangle drawn through it, while still
     * drawing onto the bitmap.
     */
    private static final class RecordingCanvas extends Canvas {
        final List<String> texts = new ArrayList<>();
        final List<RectF> rects = new ArrayList<>();
        final List<Integer> colors = new ArrayList<>();

        RecordingCanvas(Bitmap bitmap) {
            super(bitmap);
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
            super.drawText(text, x, y, paint);
        }

        @Override
        public void drawRect(RectF rect, Paint paint) {
            // Copied so later changes to the caller's RectF do not alter the record.
            rects.add(new RectF(rect));
            // Kept at the same index as its rectangle, which rects(int) relies on.
            colors.add(paint.getColor());
            super.drawRect(rect, paint);
        }

        /** The rectangles of some width filled in the color. */
        int rects(int color) {
            int count = 0;
            for (int i = 0; i < rects.size(); i++) {
                // Zero-width rectangles are left out, so empty fills don't add to the night count.
                if (colors.get(i) == color && rects.get(i).width() > 0) {
                    count++;
                }
            }
            return count;
        }
    }

    private static void tap(DCIGraphView graph, float x) {
        // A single up event at mid-height with down time 0; the test relies on the graph moving
        // its marker on the up event alone.
        MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, graph.getHeight() / 2f, 0);
        graph.dispatchTouchEvent(up);
        // Returns the event to the pool once dispatched.
        up.recycle();
    }

    private static long nearest(JSONArray samples, float x) throws Exception {
        // 0 marks no choice yet; ties keep the earlier sample, and an empty array returns 0.
        long best = 0;
        for (int i = 0; i < samples.length(); i++) {
            long t = samples.getJSONObject(i).getLong("timestamp");
            // t - x is computed in float, so at epoch-second magnitudes nearby times blur by about
            // 128 seconds, which matters only near the midpoint of hourly samples.
            if (best == 0 || Math.abs(t - x) < Math.abs(best - x)) {
                best = t;
            }
        }
        return best;
    }

    private static double value(JSONArray samples, long timestamp) throws Exception {
        for (int i = 0; i < samples.length(); i++) {
            if (samples.getJSONObject(i).getLong("timestamp") == timestamp) {
                return samples.getJSONObject(i).getDouble("value");
            }
        }
        // A marker time with no exact sample means the test itself has gone wrong.
        throw new AssertionError("no sample at " + timestamp);
    }

    private static double number(TextView view) {
        // Keeps the leading number, with an optional minus sign: " 72.5°F" gives 72.5 and "40%"
        // gives 40.
        return Double.parseDouble(view.getText().toString().trim().replaceAll("^(-?[0-9.]+).*$", "$1"));
    }
}
