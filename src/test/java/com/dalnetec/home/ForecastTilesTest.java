/*
 * Drives the dashboard with seven stored item types and checks each one against the forecast the
 * server serves. The daily card and the hourly item are compared row by row with the feed's
 * entries at or after a frozen "now". Each graph tile's marker points are matched against the
 * served series. Every item's click must start ForecastActivity with the right mode and graph
 * index. Preferences are committed before the activity is built, and the test reads the same feeds
 * itself through served, so both sides compare the same data.
 */
package com.dalnetec.home;

import static com.dalnetec.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.dalnetec.DCIApplication;
import com.dalnetec.currents.CurrentsActivity;
import com.dalnetec.forecast.ForecastActivity;
import com.dalnetec.forecast.graph.BaseForecastGraph;
import com.dalnetec.location.SavedLocation;
import com.dalnetec.mycast.full.R;
import com.dalnetec.service.Host;
import com.dalnetec.widget.GraphSelectionListener;

/**
 * The forecast items of the dashboard against the stand-in: the daily card (five days), the hourly
 * item (five hours) and the five graph tiles, each opening the forecast screen in its view.
 */
@RunWith(RobolectricTestRunner.class)
public class ForecastTilesTest {
    /**
     * Class-name suffixes under com.dalnetec.forecast, stored as the dashboard's item types. The
     * array index is the slot index: slots 0 and 1 are the cards, and slots 2 to 6 are the graph
     * tiles that GRAPHS follows in order.
     */
    private static final String[] ITEMS = { "DailyForecastCard", "ForecastHomeItem", "graph.HourlyTempDewpointGraph",
            "graph.FeelsLikeGraph", "graph.PressureGraph", "graph.DailyPrecipGraph", "graph.DailyWindSpeedGraph" };
    /** The served series each graph tile plots, in GRAPH_ID order. */
    private static final String[][] GRAPHS = { { "Temp", "DewPoint" }, { "Temp", "ApparentTemp" }, { "Pressure" },
            { "PrecipProb" }, { "WindSpeed" } };

    /**
     * Held in a field so tearDown can finish the activity's lifecycle after the test body.
     */
    private ActivityController<CurrentsActivity> controller;

    @After
    public void tearDown() {
        // Runs the remaining lifecycle steps in platform order. If the test failed before it set
        // controller, this throws NullPointerException.
        controller.pause().stop().destroy();
        // Background work that the test began ends within it, not while Robolectric resets.
        Host.settle();
    }

    @Test
    public void forecastCardsAndGraphTilesShowTheServedForecastAndOpenTheirView() throws Exception {
        Host.startServer();
        // The app's clock (Time.setToNow) is set to today's and stands still while the test runs.
        long now = System.currentTimeMillis() / 1000;
        SystemClock.setCurrentTimeMillis(now * 1000);
        // The item count plus one WidgetType key per index make up the dashboard layout. Because
        // commit writes synchronously, the values are stored before the activity is built.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("termsAccepted", true).putInt("com.dalnetec.home.WidgetNumItems", ITEMS.length);
        for (int i = 0; i < ITEMS.length; i++) {
            // Example: index 2 stores com.dalnetec.forecast.graph.HourlyTempDewpointGraph under
            // the key WidgetType2.
            editor.putString("com.dalnetec.home.WidgetType" + i, "com.dalnetec.forecast." + ITEMS[i]);
        }
        editor.commit();

        controller = Robolectric.buildActivity(CurrentsActivity.class).setup();
        // Settled before the slots are read, so the assertions see the items after any background
        // work begun during setup has run.
        Host.settle();
        CurrentsActivity activity = controller.get();
        List<HomeItem> slots = ((DashboardView) activity.findViewById(R.id.dashboard_scrollView)).getSlots();
        assertEquals(ITEMS.length, slots.size());

        SavedLocation location = DCIApplication.getLocationProvider().getCurrentLocation();
        ZoneId zone = ZoneId.of(location.getTimezone());
        // Expected values are read straight from the server's feed for the current location's
        // station, not from the app.
        JSONObject forecast = served("forecasts", location);
        JSONObject graphs = served("graphForecasts", location).getJSONObject("ForecastGraphData");

        // Daily card: the next five days by local short weekday, high and low.
        List<JSONObject> days = coming(forecast.getJSONObject("DailyForecastList").getJSONArray("DailyForecast"), now);
        List<String[]> rows = rows(slots.get(0));
        for (int i = 0; i < 5; i++) {
            JSONObject day = days.get(i);
            ZonedDateTime date = Instant.ofEpochSecond(day.getLong("timestamp")).atZone(zone);
            // The weekday is computed in the location's own time zone rather than the JVM's, so a
            // timestamp near midnight lands on the right day. Locale.US with TextStyle.SHORT gives
            // labels such as "Mon".
            assertEquals(date.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.US), rows.get(i)[0]);
            assertEquals(day.getInt("daytimeHigh") + "°", rows.get(i)[1]);
            assertEquals(day.getInt("overnightLow") + "°", rows.get(i)[2]);
        }
        // Hourly item: the next five hours, temperature and wind.
        List<JSONObject> hours = coming(forecast.getJSONObject("HourlyForecastList").getJSONArray("HourlyForecast"), now);
        rows = rows(slots.get(1));
        for (int i = 0; i < 5; i++) {
            JSONObject hour = hours.get(i);
            ZonedDateTime time = Instant.ofEpochSecond(hour.getLong("timestamp")).atZone(zone);
            // Converts the 0 to 23 hour into a 12-hour label: hour 0 gives "12 am", 12 gives "12
            // pm", and 13 gives "1 pm".
            int h = time.getHour() % 12 == 0 ? 12 : time.getHour() % 12;
            assertEquals(h + (time.getHour() < 12 ? " am" : " pm"), rows.get(i)[0]);
            assertEquals(hour.getInt("temp") + "°", rows.get(i)[1]);
            // The wind column is only checked to contain the served speed, so any other text
            // around the number does not matter.
            assertTrue(rows.get(i)[2].contains(String.valueOf(hour.getInt("windSpeed"))));
        }
        // Graph tiles: the served series from half an hour ago to twelve hours ahead.
        for (int g = 0; g < GRAPHS.length; g++) {
            BaseForecastGraph tile = (BaseForecastGraph) slots.get(2 + g);
            final List<PointF[]> selections = new ArrayList<>();
            // The listener records every callback. Exactly one is expected after notifySelection,
            // carrying one point per served series.
            tile.graphView.setSelectionListener(new GraphSelectionListener() {
                @Override
                public void onSelectionChanged(PointF[] points, boolean user) {
                    selections.add(points);
                }
            });
            // The points at the marker of the tile as drawn into its snapshot.
            tile.graphView.notifySelection();
            assertEquals("tile " + g, 1, selections.size());
            PointF[] points = selections.get(0);
            assertEquals("tile " + g, GRAPHS[g].length, points.length);
            for (int s = 0; s < points.length; s++) {
                assertNotNull(points[s]);
                // The window is taken from the real clock when the tile was drawn.
                assertTrue(points[s].x >= now - 1800 - 128 && points[s].x <= System.currentTimeMillis() / 1000 + 12 * 3600 + 128);
                // Series names map to feed keys: "Temp" is read from
                // ForecastGraphData.TempList.Temp.
                JSONArray samples = graphs.getJSONObject(GRAPHS[g][s] + "List").getJSONArray(GRAPHS[g][s]);
                assertEquals("tile " + g, value(samples, points[s].x), points[s].y, 0.001);
            }
        }

        // Each item opens the forecast screen in its own view.
        for (int i = 0; i < ITEMS.length; i++) {
            // getNextStartedActivity pops the queued intent, so each iteration sees only the
            // intent its own click started.
            slots.get(i).getView(false).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(ForecastActivity.class.getName(), started.getComponent().getClassName());
            // Expected mode: slot 0 (daily card) gives 1, slot 1 (hourly item) gives 0, and every
            // graph tile gives 2. GRAPH_ID is -1 for the cards and the tile's index in GRAPHS
            // otherwise; for example, slot 4 gives 2, which is PressureGraph.
            assertEquals(i == 0 ? 1 : i == 1 ? 0 : 2, started.getIntExtra("FORECAST_MODE", -1));
            assertEquals(i < 2 ? -1 : i - 2, started.getIntExtra("GRAPH_ID", -1));
        }
    }

    /** The name, left and right column of each of the five rows of a forecast card. */
    private static List<String[]> rows(HomeItem item) {
        // The item must be a ViewHomeItem whose contentView is already built; otherwise the cast
        // or the null check fails.
        View content = ((ViewHomeItem) item).contentView;
        assertNotNull(content);
        LinearLayout layout = content.findViewById(R.id.forecast_home_item_linear_layout);
        List<String[]> rows = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            View row = layout.getChildAt(i);
            // Children without a name view are skipped, so only real forecast rows count, and
            // exactly five must remain.
            if (row.findViewById(R.id.forecast_home_item_row_name) != null) {
                rows.add(new String[] { text(row, R.id.forecast_home_item_row_name), text(row, R.id.forecast_home_item_row_hi),
                        text(row, R.id.forecast_home_item_row_lo) });
            }
        }
        assertEquals(5, rows.size());
        return rows;
    }

    /**
     * Builds the feed path from the feed name and the location's station id, then returns the
     * "Forecast" object of the UTF-8 JSON body. Host.startServer is called again before each
     * fetch.
     */
    private static JSONObject served(String feed, SavedLocation location) throws Exception {
        Host.startServer();
        URL url = new URL("http://cache.weather.example/" + feed + "/icao/" + location.getStationId() + ".json");
        try (InputStream in = url.openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("Forecast");
        }
    }

    /**
     * Keeps the entries whose timestamp is at or after now, in feed order. The test takes the
     * first five, so the feed needs at least five such entries or get throws
     * IndexOutOfBoundsException.
     */
    private static List<JSONObject> coming(JSONArray entries, long now) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < entries.length(); i++) {
            if (entries.getJSONObject(i).getLong("timestamp") >= now) {
                list.add(entries.getJSONObject(i));
            }
        }
        return list;
    }

    /** The served value at x (a float, so within its 128 s precision). */
    private static double value(JSONArray samples, float x) throws Exception {
        for (int i = 0; i < samples.length(); i++) {
            // A float has 24 significant bits, so epoch seconds between 2^30 and 2^31 are held in
            // steps of 128. Matching within 128 s absorbs that rounding, and the first sample that
            // fits wins.
            if (Math.abs(samples.getJSONObject(i).getLong("timestamp") - x) <= 128) {
                return samples.getJSONObject(i).getDouble("value");
            }
        }
        // Reached only when no served sample lies near x; the test then fails with x in the
        // message.
        throw new AssertionError("no sample at " + x);
    }
}
