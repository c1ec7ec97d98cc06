/*
 * Exercises the content-provider path for each weather kind. fetchThenCheck queries an empty key
 * URI, which must start one ContentService request whose intent lists the server paths;
 * Host.settle lets that request finish, and the stored rows and the object WeatherManager hands
 * its listeners are then compared with bodies fetched directly from the same paths. Listeners
 * write into one-element arrays so that lambdas can record what was delivered, and assertSame ties
 * each delivered object to the manager's cache. Further tests cover 404 answers, refresh and
 * expiry, a response without Expires, and cancelling a queued ContentService request. tearDown
 * settles background work and removes the application's currents listener from the process-wide
 * manager.
 */
package com.dalnetec.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.dalnetec.DCIApplication;
import com.dalnetec.alerts.AlertSummary;
import com.dalnetec.almanac.Almanac;
import com.dalnetec.currents.CurrentConditions;
import com.dalnetec.currents.CurrentsCache;
import com.dalnetec.forecast.Forecast;
import com.dalnetec.location.SavedLocation;
import com.dalnetec.network.CacheEndpoint;
import com.dalnetec.service.ContentRequester;
import com.dalnetec.service.ContentService;
import com.dalnetec.service.Host;

import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The weather data path: a provider query on a missing, expired or refreshed key URI fetches from
 * the stand-in server through ContentService, stores the parsed rows, and WeatherManager hands the
 * re-read object to its listeners. Each kind is checked against what the stand-in serves.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherDataTest {
    /**
     * The Robolectric application; services started through it are inspected with its shadow.
     */
    private Application app;
    private ContentResolver resolver;
    /**
     * Process singleton, so listeners added in one test stay unless they are removed.
     */
    private WeatherManager manager;
    private SavedLocation location;

    /**
     * A check that fetchThenCheck can run first against the bodies served after the fetch and, if
     * those fail, against the bodies served before it.
     */
    private interface Check {
        void against(List<String> served) throws Exception;
    }

    @Before
    public void setUp() {
        Host.startServer();
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        manager = WeatherManager.getInstance();
        // Read directly from the manager's field; the assertion pins every key URI below to
        // station KFCM.
        location = manager.location;
        assertEquals("KFCM", location.getStationId());
    }

    @After
    public void tearDown() {
        // Background work that the test began (such as the station lookup that each start begins) ends
        // within it, not while Robolectric resets or sets up the next test.
        Host.settle();
        // The manager is a process singleton; drop this test's application from it.
        manager.removeCurrentsListener((DCIApplication) app);
    }

    @Test
    public void currents() throws Exception {
        final CurrentConditions[] heard = new CurrentConditions[1];
        // Listener lambdas cannot assign a local variable, so each one writes into a one-element
        // array.
        manager.addCurrentsListener(c -> heard[0] = c);
        // Key URI: the kind's content URI followed by the station id.
        final Uri uri = Uri.withAppendedPath(CurrentsContract.contentUri, "KFCM");
        fetchThenCheck(uri, served -> {
            // Currents come from a single path, so only the first body is read.
            JSONObject cc = new JSONObject(served.get(0)).getJSONObject("CurrentConditions");
            Cursor row = firstRow(uri);
            // Column names differ from the JSON keys: dewPoint is stored as dewpoint,
            // wxTypeDescription as wxdescription and issueTime as issued.
            assertEquals(cc.getInt("temp"), row.getInt(row.getColumnIndex("temp")));
            assertEquals(cc.getInt("dewPoint"), row.getInt(row.getColumnIndex("dewpoint")));
            assertEquals(cc.getString("wxTypeDescription"), row.getString(row.getColumnIndex("wxdescription")));
            assertEquals(cc.getLong("issueTime"), row.getLong(row.getColumnIndex("issued")));
            // A stored row always gets an expiry later than now.
            assertTrue(row.getLong(row.getColumnIndex("expires")) > System.currentTimeMillis());
            row.close();
            assertEquals(cc.getInt("temp"), heard[0].getTemp());
            assertEquals(cc.getString("wxTypeDescription"), heard[0].getWxDescription());
            assertSame(heard[0], manager.getCurrentsCached());
        });
    }

    @Test
    public void currentsArchive() throws Exception {
        final CurrentsCache[] heard = new CurrentsCache[1];
        manager.addCurrentsArchiveListener(c -> heard[0] = c);
        Uri uri = Uri.withAppendedPath(CurrentsArchiveColumns.currentsArchiveUri, "KFCM");
        fetchThenCheck(uri, served -> {
            // Two paths are served, today's hours and yesterday's.
            assertEquals(2, served.size());
            // today's and yesterday's hours, by issue time
            Map<Long, Integer> temps = new HashMap<>();
            for (String xml : served) {
                XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
                parser.setInput(new StringReader(xml));
                for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                    if (e == XmlPullParser.START_TAG && parser.getName().equals("CurrentConditions")) {
                        temps.put(Long.parseLong(parser.getAttributeValue(null, "issueTime")),
                                Integer.parseInt(parser.getAttributeValue(null, "temp")));
                    }
                }
            }
            // Issue times are in seconds; lastDay counts served hours at least 60 s newer than a
            // day ago, and stored rows may be up to 60 s older than that, a margin on each side
            // for the clock moving during the test.
            long dayAgo = System.currentTimeMillis() / 1000 - 86400;
            int lastDay = 0;
            for (long t : temps.keySet()) {
                lastDay += t >= dayAgo + 60 ? 1 : 0;
            }
            Cursor rows = resolver.query(CurrentsArchiveRecordContract.contentUri, null, "station_id=?",
                    new String[] { "KFCM" }, null);
            // There must be at least that many rows, and at least one, so an empty archive fails.
            assertTrue(rows.getCount() >= lastDay && lastDay > 0);
            for (boolean more = rows.moveToFirst(); more; more = rows.moveToNext()) {
                long t = Long.parseLong(rows.getString(rows.getColumnIndex("issue_time")));
                assertTrue(t >= dayAgo - 60);
                // Each stored row's temperature must equal the served temperature for the same
                // issue time.
                assertEquals(temps.get(t).intValue(), rows.getInt(rows.getColumnIndex("temperature")));
            }
            // The delivered archive holds one entry per stored row.
            assertEquals(rows.getCount(), heard[0].conditions.size());
            rows.close();
            assertSame(heard[0], manager.getCurrentsArchiveCached());
        });
    }

    @Test
    public void almanac() throws Exception {
        final Almanac[] heard = new Almanac[1];
        manager.addAlmanacListener(a -> heard[0] = a);
        final Uri uri = Uri.withAppendedPath(AlmanacsContract.contentUri, "KFCM");
        fetchThenCheck(uri, served -> {
            JSONObject almanac = new JSONObject(served.get(0)).getJSONObject("Almanac");
            // Today and yesterday come from two sub-objects of one body.
            JSONObject today = almanac.getJSONObject("Today"), yesterday = almanac.getJSONObject("Yesterday");
            Cursor row = firstRow(uri);
            assertEquals(today.getInt("normalHigh"), row.getInt(row.getColumnIndex("today_normal_high")));
            assertEquals(today.getInt("recordLow"), row.getInt(row.getColumnIndex("today_record_low")));
            // The sunrise column is filled from the nested Sun object's riseTime.
            assertEquals(today.getJSONObject("Sun").getLong("riseTime"), row.getLong(row.getColumnIndex("today_sunrise")));
            assertEquals(yesterday.getInt("highTemp"), row.getInt(row.getColumnIndex("yesterday_high")));
            row.close();
            assertEquals(today.getInt("normalHigh"), heard[0].today.getNormalHigh());
            assertEquals(yesterday.getInt("lowTemp"), heard[0].yesterday.getLowTemp());
            assertEquals(today.getJSONObject("Sun").getLong("setTime"), heard[0].today.getSunsetTime());
            assertSame(heard[0], manager.getAlmanacCached());
        });
    }

    @Test
    public void forecast() throws Exception {
        final Forecast[] heard = new Forecast[1];
        manager.addForecastListener(f -> heard[0] = f);
        Uri uri = Uri.withAppendedPath(ForecastsContract.contentUri, "KFCM");
        fetchThenCheck(uri, served -> {
            JSONObject forecast = new JSONObject(served.get(0)).getJSONObject("Forecast");
            JSONArray days = forecast.getJSONObject("DailyForecastList").getJSONArray("DailyForecast");
            JSONArray hours = forecast.getJSONObject("HourlyForecastList").getJSONArray("HourlyForecast");
            Cursor dayRows = resolver.query(DailyForecastsContract.contentUri, null, "station_id=?", new String[] { "KFCM" }, null);
            Cursor hourRows = resolver.query(HourlyForecastsContract.contentUri, null, "station_id=?", new String[] { "KFCM" }, null);
            assertEquals(days.length(), dayRows.getCount());
            assertEquals(hours.length(), hourRows.getCount());
            // moveToPosition returns false past the last row, which ends the loop, and rows are
            // compared by position, so stored order must match served order.
            for (int i = 0; dayRows.moveToPosition(i); i++) {
                assertEquals(days.getJSONObject(i).getInt("daytimeHigh"), dayRows.getInt(dayRows.getColumnIndex("daytime_high")));
                assertEquals(days.getJSONObject(i).getString("overnightTextDetails"),
                        dayRows.getString(dayRows.getColumnIndex("overnight_text_details")));
            }
            for (int i = 0; hourRows.moveToPosition(i); i++) {
                assertEquals(hours.getJSONObject(i).getInt("temp"), hourRows.getInt(hourRows.getColumnIndex("temp")));
            }
            dayRows.close();
            hourRows.close();
            // The delivered forecast has exactly as many daily and hourly entries as were served.
            assertEquals(days.length(), heard[0].days.length);
            assertEquals(hours.length(), heard[0].hourly.length);
            for (int i = 0; i < days.length(); i++) {
                assertEquals(days.getJSONObject(i).getInt("timestamp"), heard[0].days[i].getTimestamp());
                assertEquals(days.getJSONObject(i).getInt("overnightLow"), heard[0].days[i].getOvernightLow());
            }
            assertSame(heard[0], manager.getForecastCached());
        });
    }

    @Test
    public void graphs() throws Exception {
        // Graphs are observed through a refresh counter rather than a delivered object.
        final int[] refreshed = new int[1];
        manager.addRefreshListener(() -> refreshed[0]++);
        Uri uri = Uri.withAppendedPath(GraphsContract.contentUri, "KFCM");
        fetchThenCheck(uri, served -> {
            JSONObject data = new JSONObject(served.get(0)).getJSONObject("Forecast").getJSONObject("ForecastGraphData");
            JSONArray temps = data.getJSONObject("TempList").getJSONArray("Temp");
            int samples = 0;
            // Eleven lists, one stored row per sample, so the row count must equal the sum of
            // their lengths.
            for (String list : new String[] { "Wx", "Temp", "Tmax", "Tmin", "ApparentTemp", "DewPoint", "RelativeHumidity",
                    "WindSpeed", "WindDir", "Pressure", "PrecipProb" }) {
                samples += data.getJSONObject(list + "List").getJSONArray(list).length();
            }
            Cursor rows = resolver.query(GraphDataContract.contentUri, null, "station_id=?", new String[] { "KFCM" }, null);
            assertEquals(samples, rows.getCount());
            rows.close();
            assertTrue(refreshed[0] > 0);
            // Series 0 of the cached graphs, with false passed as given, is expected to match the
            // Temp list point by point in y, within 0.001.
            List<?> points = manager.getGraphsCached().getPoints(0, false);
            assertEquals(temps.length(), points.size());
            for (int i = 0; i < points.size(); i++) {
                assertEquals(temps.getJSONObject(i).getDouble("value"), ((android.graphics.PointF) points.get(i)).y, 0.001);
            }
        });
    }

    @Test
    public void severe() throws Exception {
        final AlertSummary[] heard = new AlertSummary[1];
        manager.addAlertsListener(a -> heard[0] = a);
        // Alerts are keyed by the location's row id, not by the station id.
        final Uri uri = WeatherManager.severeUri(location, false);
        assertEquals(String.valueOf(location.getRowId()), uri.getLastPathSegment());
        fetchThenCheck(uri, served -> {
            Set<String> codes = new HashSet<>();
            int warnings = 0;
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(served.get(0)));
            // Collects every Severe element's id and counts those whose signif is W as warnings.
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                if (e == XmlPullParser.START_TAG && parser.getName().equals("Severe")) {
                    codes.add(parser.getAttributeValue(null, "severeId"));
                    warnings += "W".equals(parser.getAttributeValue(null, "signif")) ? 1 : 0;
                }
            }
            assertFalse(codes.isEmpty());
            Cursor summary = firstRow(uri);
            assertEquals(warnings, summary.getInt(summary.getColumnIndex("number_of_warnings")));
            summary.close();
            // The alerts URI is keyed by the same row id, and its codes must equal the served ids
            // as sets.
            Cursor rows = resolver.query(Uri.withAppendedPath(AlertColumns.alertsUri, String.valueOf(location.getRowId())),
                    null, null, null, null);
            Set<String> stored = new HashSet<>();
            for (boolean more = rows.moveToFirst(); more; more = rows.moveToNext()) {
                stored.add(rows.getString(rows.getColumnIndex("code")));
            }
            rows.close();
            assertEquals(codes, stored);
            // The delivered summary has one alert per distinct id and the same warning count.
            assertEquals(codes.size(), heard[0].getAlerts().size());
            assertEquals(warnings, heard[0].getWarningCount());
            assertSame(heard[0], manager.getAlertsCached());
        });
    }

    /** A 404 stores nothing; while a path is in flight it is not asked again, and once answered it is freed. */
    @Test
    public void notFoundStoresNothingAndFreesThePath() {
        // KMIC has no currents: the stand-in answers 404
        Uri uri = Uri.withAppendedPath(CurrentsContract.contentUri, "KMIC");
        // Nothing has been started yet, so the count below counts only this test's requests.
        assertNull(shadowOf(app).peekNextStartedService());
        resolver.query(uri, null, null, null, null).close();
        resolver.query(uri, null, null, null, null).close();
        // Two queries start only one service, because the path is still in flight during the
        // second.
        assertEquals(1, shadowOf(app).getAllStartedServices().size());
        Host.settle();
        // After the 404 has been handled, the row is still absent and a new request is started, so
        // the path was freed.
        Cursor cursor = resolver.query(uri, null, null, null, null);
        assertEquals(0, cursor.getCount());
        cursor.close();
        Intent again = shadowOf(app).peekNextStartedService();
        assertNotNull(again);
        assertEquals(uri, again.getData());
        // Lets that second request finish inside the test.
        Host.settle();
    }

    /** A fresh row is served as stored; refresh=true or an expired row fetches it again. */
    @Test
    public void refreshAndExpiryFetchAgain() {
        Uri uri = Uri.withAppendedPath(CurrentsContract.contentUri, "KFCM");
        // The first query fetches the row, and settle lets the fetch finish.
        resolver.query(uri, null, null, null, null).close();
        Host.settle();

        // Ten hours from now, used as a future expiry that is longer than a fetched row's.
        long later = System.currentTimeMillis() + 10 * 3600 * 1000L;
        // Marks the stored row with temp -999, so a later read shows whether it was replaced.
        spoil(uri, later);
        resolver.query(uri, null, null, null, null).close();
        // A fresh row is served as stored, with no request started.
        assertNull(shadowOf(app).peekNextStartedService());
        // refresh on a key URI that is never fetched: no fetch, no failure
        resolver.query(Uri.parse(DailyForecastsContract.contentUri + "/1?refresh=true"), null, null, null, null).close();
        assertNull(shadowOf(app).peekNextStartedService());

        // refresh=true on a key URI starts a request even though the row is fresh.
        resolver.query(uri.buildUpon().appendQueryParameter("refresh", "true").build(), null, null, null, null).close();
        assertNotNull(shadowOf(app).peekNextStartedService());
        Host.settle();
        // The replaced row no longer has -999, and its expiry lies between now and ten hours from
        // now.
        assertFetchedAgain(uri, later);

        // Expired one second ago, so the next plain query must fetch again.
        spoil(uri, System.currentTimeMillis() - 1000);
        resolver.query(uri, null, null, null, null).close();
        assertNotNull(shadowOf(app).peekNextStartedService());
        Host.settle();
        assertFetchedAgain(uri, later);
    }

    /** A 200 without Expires stores a row that stays fresh instead of being fetched again at once. */
    @Test
    public void okWithoutExpiresIsNotFetchedAgainAtOnce() throws Exception {
        // A hand-built 200 response with no Expires header and a body carrying only temp and
        // wxTypeId.
        BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
        response.setEntity(new StringEntity("{\"CurrentConditions\":{\"temp\":41,\"wxTypeId\":1}}"));
        Bundle request = new Bundle();
        // Request bundle with the keys that handleResponse reads; the values are used as they
        // stand.
        request.putInt("content_type", 2);
        request.putString("station_id", "KFCM");
        CurrentConditions conditions = new CurrentConditions();
        conditions.handleResponse(response, request);
        // Writes the parsed row; the query below must return it without starting a request, so the
        // missing Expires did not leave the row expired.
        conditions.applyTo(resolver);
        Cursor cursor = resolver.query(Uri.withAppendedPath(CurrentsContract.contentUri, "KFCM"), null, null, null, null);
        assertEquals(41, cursor.getInt(cursor.getColumnIndex("temp")));
        cursor.close();
        assertNull(shadowOf(app).peekNextStartedService());
    }

    /** A cancel for a request still waiting for a free worker drops it: it never runs. */
    @Test
    public void cancelDropsAQueuedRequest() throws Exception {
        // The service is created but not started; its commands are delivered by hand below.
        ServiceController<ContentService> controller = Robolectric.buildService(ContentService.class).create();
        // handler and executor are private fields, reached by reflection.
        Handler handler = ReflectionHelpers.getField(controller.get(), "handler");
        ThreadPoolExecutor executor = ReflectionHelpers.getField(handler, "executor");
        // every worker busy, so the next request waits in the queue
        CountDownLatch busy = new CountDownLatch(1);
        // Fills the pool's maximum size with tasks that block on the latch, so the next request
        // has to wait in the queue.
        for (int i = 0; i < executor.getMaximumPoolSize(); i++) {
            executor.execute(() -> {
                try {
                    busy.await();
                } catch (InterruptedException e) {
                }
            });
        }
        Uri uri = Uri.withAppendedPath(CurrentsContract.contentUri, "KFCM");
        // fetch starts the service, and the resulting intent is read back and delivered as command
        // 1.
        ContentRequester.fetch(app, uri);
        Intent request = shadowOf(app).getNextStartedService();
        controller.get().onStartCommand(request, 0, 1);
        // A copy of the same request with intent_action 1, sent as command 2; the test expects it
        // to cancel the queued one.
        controller.get().onStartCommand(new Intent(request).putExtra("intent_action", 1), 0, 2);
        // Idles the handler's looper so both commands are handled before any worker is freed.
        shadowOf(handler.getLooper()).idle();
        // Releases the blocked tasks, then waits up to 20 s for everything queued to finish before
        // rows are checked.
        busy.countDown();
        executor.shutdown();
        assertTrue(executor.awaitTermination(20, TimeUnit.SECONDS));
        // No stored row means the cancelled request never ran.
        Cursor rows = resolver.query(CurrentsContract.contentUri, null, "station_id=?", new String[] { "KFCM" }, null);
        assertEquals(0, rows.getCount());
        rows.close();
        // the cancelled request sends no result, so its path is still marked in flight
        ContentRequester.clearFetching();
        controller.destroy();
    }

    /**
     * The update must touch exactly one row; otherwise the spoiled values were not stored.
     */
    private void spoil(Uri uri, long expires) {
        ContentValues values = new ContentValues();
        values.put("temp", -999);
        values.put("expires", expires);
        assertEquals(1, resolver.update(uri, values, null, null));
    }

    /**
     * Passes only when the row was fetched again: temp is no longer -999, and the new expiry lies
     * after now but before the spoiled one.
     */
    private void assertFetchedAgain(Uri uri, long spoiledExpiry) {
        Cursor row = firstRow(uri);
        assertNotEquals(-999, row.getInt(row.getColumnIndex("temp")));
        long expires = row.getLong(row.getColumnIndex("expires"));
        assertTrue(expires > System.currentTimeMillis() && expires < spoiledExpiry);
        row.close();
    }

    /**
     * Queries the empty key URI as the app does, lets the host run the fetch it started, then checks
     * against what the stand-in serves for the same paths (or served just before, if the hour turned).
     */
    private void fetchThenCheck(Uri uri, Check check) throws Exception {
        // The key URI starts empty, so the query returns no rows and starts the request whose data
        // is this URI.
        Cursor cursor = resolver.query(uri, null, null, null, null);
        assertEquals(0, cursor.getCount());
        cursor.close();
        Intent request = shadowOf(app).peekNextStartedService();
        assertEquals(uri, request.getData());
        // Bodies are read before and after settle; if the check fails on the later bodies and they
        // differ from the earlier ones, it is retried on the earlier ones, so a real mismatch
        // still fails when both are the same.
        List<String> before = served(request);
        Host.settle();
        List<String> after = served(request);
        try {
            check.against(after);
        } catch (AssertionError e) {
            if (before.equals(after)) {
                throw e;
            }
            check.against(before);
        }
    }

    /**
     * Reads each path listed in the request's ContentUrlPath extra through CacheEndpoint, requires
     * a 200, and keeps the whole body as UTF-8 text, in the listed order.
     */
    private static List<String> served(Intent request) throws Exception {
        List<String> bodies = new ArrayList<>();
        for (String path : request.getStringArrayExtra("com.dalnetec.mycast.ContentUrlPath")) {
            HttpURLConnection connection = (HttpURLConnection) CacheEndpoint.getInstance().buildUri(path, "").toURL().openConnection();
            assertEquals(200, connection.getResponseCode());
            try (InputStream in = connection.getInputStream()) {
                bodies.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        return bodies;
    }

    /**
     * Returns the cursor on its first row and fails if there is none; the caller must close it.
     */
    private Cursor firstRow(Uri uri) {
        Cursor cursor = resolver.query(uri, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        return cursor;
    }
}
