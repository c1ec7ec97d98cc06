/*
 * Exercises the alerts screen and its dashboard tile against alert XML served by Host's local
 * server. The tests read the same XML back through Host.get and parse it with small regular
 * expressions, so expected titles, severities, times and messages come from what was served rather
 * than being written into the tests. Two tests instead build an AlertSummary from a hand-made HTTP
 * response and store it through the content resolver, then open the screen to see what it reads
 * back. The private settle helper waits for background fetches and a location lookup before
 * assertions.
 */
package com.dalnetec.alerts;

import static com.dalnetec.Screens.text;
import static com.dalnetec.Screens.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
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
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.dalnetec.DCIApplication;
import com.dalnetec.currents.CurrentsActivity;
import com.dalnetec.location.SavedLocationManager;
import com.dalnetec.location.SavedLocation;
import com.dalnetec.mycast.full.R;
import com.dalnetec.service.Host;

/**
 * The alerts screen and the alerts dashboard tile. The seed location (row 0, 44.9/-93.5) has
 * three stand-in alerts of different significance (stubs/data/alerts.tsv), Denver one, Seattle none.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertsTest {
    /**
     * Path of the seed location's alert feed on the Host server, also the path the refresh request
     * must ask for.
     */
    private static final String SEED_ALERTS = "/wx/severe/13/1968/5241.xml";
    /**
     * Group 1 is the raw attribute text of one Severe element, group 2 its textString message; the
     * text element must follow the opening tag with only whitespace between.
     */
    private static final Pattern SEVERE = Pattern.compile("<Severe ([^>]*)>\\s*<textString>([^<]*)</textString>");

    private Context context;

    @Before
    public void setUp() throws Exception {
        Host.startServer();
        Host.clearOfHourTurn();
        context = RuntimeEnvironment.getApplication();
        // The terms flag is committed synchronously before any activity is built in a test.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("termsAccepted", true).commit();
    }

    @After
    public void tearDown() {
        // Background work that the test began ends within it, not while Robolectric resets.
        Host.settle();
    }

    @Test
    public void screenListsTheAlertsAndRowsOpenAsAnAccordion() throws Exception {
        AlertsActivity screen = Robolectric.buildActivity(AlertsActivity.class).setup().get();
        // settle must follow setup so the fetched rows exist before they are counted.
        settle();
        List<String[]> served = severes(Host.get(SEED_ALERTS));
        assertEquals(3, served.size());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.alerts_layout_scrollView).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.alerts_layout_top_no_alerts).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.alerts_progressbar).getVisibility());
        // alertRows holds one entry per served alert, in served order, which the index loop relies
        // on.
        assertEquals(served.size(), screen.alertRows.size());
        for (int i = 0; i < served.size(); i++) {
            String attributes = served.get(i)[0];
            AlertRowViews row = row(screen, i);
            String phenom = attribute(attributes, "phenomId");
            // The title string resource is named from both ids, for example phenomId 12 and
            // phenomSubId 0 give severe_id_12_0.
            assertEquals(string("severe_id_" + phenom + "_" + attribute(attributes, "phenomSubId")), row.titleText.getText().toString());
            Severity severity = Severity.of(attribute(attributes, "signif"));
            assertEquals(severity.title, row.subtitleText.getText().toString());
            assertEquals(severity.color, row.subtitleText.getCurrentTextColor());
            assertEquals(drawable("alert_" + phenom), iconOf(row.titleImage));
            // Both times use the seed location's zone; when formats them the same way the screen
            // does.
            assertEquals(when(attribute(attributes, "issueTime"), "America/Chicago"), row.issueText.getText().toString());
            assertEquals(when(attribute(attributes, "expireTime"), "America/Chicago"), row.expireText.getText().toString());
            assertEquals(served.get(i)[1], row.terseMessageText.getText().toString());
            // Every row starts with its details closed.
            assertEquals(View.GONE, row.extraLayout.getVisibility());
        }

        // Accordion: a tap opens that row and closes the others; a second tap closes it.
        row(screen, 0).rowView.performClick();
        // opened returns the open row indexes as a string, so "0" means only row 0 is open.
        assertEquals("0", opened(screen));
        row(screen, 2).rowView.performClick();
        assertEquals("2", opened(screen));
        // The closed row's button switches back to the closed image when another row opens.
        assertEquals(drawable("dropdown_buttons_closed"), iconOf(row(screen, 0).moreButton));
        assertEquals(drawable("dropdown_buttons_open"), iconOf(row(screen, 2).moreButton));
        row(screen, 2).rowView.performClick();
        // An empty string means no row is open.
        assertEquals("", opened(screen));

        // Refresh: the spinner shows while the alerts are asked for again, then the rows return.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        screen.findViewById(R.id.main_header_refresh_image_button).performClick();
        // The spinner is checked before settle, while the request is still pending.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.alerts_progressbar).getVisibility());
        Intent fetch = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
        // The request's path array carries the alert feed path as its first element.
        assertEquals(SEED_ALERTS, fetch.getStringArrayExtra("com.dalnetec.mycast.ContentUrlPath")[0]);
        settle();
        assertEquals(View.GONE, screen.findViewById(R.id.alerts_progressbar).getVisibility());
        assertEquals(served.size(), screen.alertRows.size());
        // Rebuilt rows are visible again after the refresh.
        assertEquals(View.VISIBLE, row(screen, 0).rowView.getVisibility());
    }

    @Test
    public void typeExtraOpensThatAlert() throws Exception {
        // A first run fills the stored alerts and is then stopped, so the second screen starts
        // with them already available.
        Robolectric.buildActivity(AlertsActivity.class).setup().pause().stop();
        settle();
        List<String[]> served = severes(Host.get(SEED_ALERTS));
        // severeId of the second served alert; passing it as the type extra must open row 1.
        String second = attribute(served.get(1)[0], "severeId");

        AlertsActivity screen = Robolectric.buildActivity(AlertsActivity.class, new Intent().putExtra("type", second)).setup().get();
        assertEquals("1", opened(screen));
        assertEquals(drawable("dropdown_buttons_open"), iconOf(row(screen, 1).moreButton));
    }

    @Test
    public void tileShowsTheAlertsAndOpensTheScreen() throws Exception {
        // The tile is the same on every screen's dashboard; here on the current conditions screen's.
        Activity screen = Robolectric.buildActivity(CurrentsActivity.class).setup().get();
        // tile returns the view that holds the click listener; that listener object is the tile
        // item whose contentView field the helpers read.
        View frame = tile(screen, "Alerts");
        Object item = shadowOf(frame).getOnClickListener();
        // Before any data arrives the tile shows the no-data text.
        assertEquals(context.getString(R.string.no_data), text(content(item), R.id.alerts_home_item_text_view));

        settle();
        List<String[]> served = severes(Host.get(SEED_ALERTS));
        // After loading, the first child of the tile content is an image.
        assertTrue(((ViewGroup) frame.findViewById(R.id.home_item_content)).getChildAt(0) instanceof ImageView);
        assertEquals(titles(served), tileRows(item));
        // With several alerts the single-message text and the no-alerts text are both hidden.
        assertEquals(View.GONE, content(item).findViewById(R.id.alerts_home_item_text_view).getVisibility());
        assertEquals(View.GONE, content(item).findViewById(R.id.alerts_none_text).getVisibility());

        frame.performClick();
        // The started activity is recorded on the dashboard's own activity.
        assertEquals(AlertsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void placesWithoutAlertsOrWithOne() throws Exception {
        AlertsActivity screen = Robolectric.buildActivity(AlertsActivity.class).setup().get();
        // The tile item is taken from the alerts screen's own dashboard and checked across both
        // location changes.
        Object item = shadowOf(tile(screen, "Alerts")).getOnClickListener();
        settle();

        // Selecting a place makes it current; settle lets the screen and tile fetch and redraw for
        // it.
        select("Seattle", "Washington", 47.61, -122.33, "KSEA", "America/Los_Angeles");
        settle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.alerts_layout_top_no_alerts).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.alerts_layout_scrollView).getVisibility());
        // With no alerts, the no-alerts panel replaces the scroll view and the tile shows its
        // no-alerts text with an empty row list.
        assertEquals(0, screen.alertRows.size());
        assertEquals(View.VISIBLE, content(item).findViewById(R.id.alerts_none_text).getVisibility());
        assertEquals(View.GONE, content(item).findViewById(R.id.alerts_home_item_text_view).getVisibility());
        assertEquals(new ArrayList<String>(), tileRows(item));

        // A sole alert opens by itself on the screen, and the tile adds its message.
        select("Denver", "Colorado", 39.74, -104.99, "KDEN", "America/Denver");
        settle();
        // Denver's feed path on the Host server.
        List<String[]> served = severes(Host.get("/wx/severe/13/1706/5082.xml"));
        assertEquals(1, served.size());
        assertEquals(1, screen.alertRows.size());
        assertEquals("0", opened(screen));
        // Times now use the selected place's zone, America/Denver.
        assertEquals(when(attribute(served.get(0)[0], "issueTime"), "America/Denver"), row(screen, 0).issueText.getText().toString());
        assertEquals(titles(served), tileRows(item));
        assertEquals(served.get(0)[1], text(content(item), R.id.alerts_home_item_text_view));
        assertEquals(View.VISIBLE, content(item).findViewById(R.id.alerts_home_item_text_view).getVisibility());
    }

    @Test
    public void severityFollowsSignif() throws Exception {
        // One alert per code; the empty string maps to Severity.OTHER.
        String[] signifs = { "W", "Y", "A", "", "F", "O", "N", "S" };
        StringBuilder xml = new StringBuilder("<SevereList>");
        // Epoch seconds, the unit issueTime and expireTime carry.
        long now = System.currentTimeMillis() / 1000;
        for (int i = 0; i < signifs.length; i++) {
            // The fifth has a kind without title or icon; the last a negative kind, titled by its severity.
            int phenom = i == 5 ? 99 : i == 7 ? -1 : 12;
            // Ids run 2000 to 2007; every alert was issued an hour ago and expires in an hour, so
            // all are current.
            xml.append("<Severe severeId=\"").append(2000 + i).append("\" phenomId=\"").append(phenom).append("\" phenomSubId=\"0\" signif=\"")
                    .append(signifs[i]).append("\" issueTime=\"").append(now - 3600).append("\" expireTime=\"").append(now + 3600)
                    .append("\"><textString>alert ").append(i).append("</textString></Severe>");
        }
        AlertSummary summary = new AlertSummary();
        BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
        response.setEntity(new StringEntity(xml.append("</SevereList>").toString(), "UTF-8"));
        // The Expires header is set one hour ahead in HTTP date format.
        response.addHeader("Expires", DateUtils.formatDate(new Date(System.currentTimeMillis() + 3600000)));
        Bundle extras = new Bundle();
        extras.putString("station_id", "0");
        extras.putInt("content_type", 1);
        summary.handleResponse(response, extras);
        // Only W counts as a warning and only A as a watch, so one of each out of eight.
        assertEquals(1, summary.getWarningCount());
        assertEquals(1, summary.getWatchCount());
        assertTrue(summary.hasWarningsOrWatches());
        // applyTo writes the parsed alerts through the content resolver, where the screen built
        // next reads them.
        summary.applyTo(context.getContentResolver());

        // Stored and read back, as the screen and the tile get them.
        AlertsActivity screen = Robolectric.buildActivity(AlertsActivity.class).setup().get();
        // No settle: the rows come from the stored alerts at setup.
        assertEquals(signifs.length, screen.alertRows.size());
        for (int i = 0; i < signifs.length; i++) {
            Severity severity = Severity.of(signifs[i]);
            assertEquals(signifs[i], severity.title, row(screen, i).subtitleText.getText().toString());
            assertEquals(signifs[i], severity.color, row(screen, i).subtitleText.getCurrentTextColor());
            assertEquals("alert " + i, row(screen, i).terseMessageText.getText().toString());
        }
        // Row 5 (kind 99) gets an empty title and the generic warning image.
        assertEquals("", row(screen, 5).titleText.getText().toString());
        assertEquals(drawable("notification_alert_warning"), iconOf(row(screen, 5).titleImage));
        // Row 7 (kind -1) takes its title from the signif S, Statement.
        assertEquals("Statement", row(screen, 7).titleText.getText().toString());
        // The tile shows the first four only.
        Object item = shadowOf(tile(screen, "Alerts")).getOnClickListener();
        // Rows 0 to 3 all have kind 12, so the tile repeats the same title four times.
        assertEquals(List.of("Severe Thunderstorm", "Severe Thunderstorm", "Severe Thunderstorm", "Severe Thunderstorm"), tileRows(item));
    }

    @Test
    public void alertWithoutCodeIsListed() throws Exception {
        // Two alerts, the first without a severe id: both are listed, closed, and the other is found by its id.
        long now = System.currentTimeMillis() / 1000;
        // The same element is used twice; the copy gets severeId 3000 inserted right after the tag
        // name.
        String severe = "<Severe phenomId=\"12\" phenomSubId=\"0\" signif=\"W\" issueTime=\"" + (now - 3600) + "\" expireTime=\""
                + (now + 3600) + "\"><textString>alert</textString></Severe>";
        AlertSummary summary = new AlertSummary();
        BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
        response.setEntity(new StringEntity("<SevereList>" + severe + severe.replace("<Severe ", "<Severe severeId=\"3000\" ") + "</SevereList>", "UTF-8"));
        response.addHeader("Expires", DateUtils.formatDate(new Date(System.currentTimeMillis() + 3600000)));
        Bundle extras = new Bundle();
        extras.putString("station_id", "0");
        extras.putInt("content_type", 1);
        summary.handleResponse(response, extras);
        summary.applyTo(context.getContentResolver());
        // Lookup by id finds the alert that has one despite the id-less alert before it.
        assertEquals("3000", summary.findAlertById("3000").getCode());

        AlertsActivity screen = Robolectric.buildActivity(AlertsActivity.class).setup().get();
        assertEquals(2, screen.alertRows.size());
        // With two alerts no row opens by itself, unlike a sole alert.
        assertEquals("", opened(screen));
    }

    /** Titles and colours the screen shows for each signif code. */
    private enum Severity {
        W("Warning", 0xFFFF0000), Y("Advisory", 0xFF55AA55), A("Watch", 0xFFEFE300), OTHER("Alert", 0xFF5555BB),
        F("Forecast", 0xFF2255BB), O("Outlook", 0xFF5555BB), N("Synopsis", 0xFF5555BB), S("Statement", 0xFF5555BB);

        final String title;
        final int color;

        Severity(String title, int color) {
            this.title = title;
            this.color = color;
        }

        static Severity of(String signif) {
            // Any other non-empty letter makes valueOf throw IllegalArgumentException. Example: Y
            // gives Advisory in 0xFF55AA55.
            return signif.isEmpty() ? OTHER : valueOf(signif);
        }
    }

    // ---- helpers

    /** Host.settle, also through the first start's stale-station lookup, whose end redraws the screen. */
    private static void settle() throws InterruptedException {
        Host.settle();
        for (int i = 0; i < 400 && (boolean) ReflectionHelpers.getField(DCIApplication.getLocationProvider(), "expiryCheckPending"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        Host.settle();
    }

    /** Attributes and message of each served alert, in order. */
    private static List<String[]> severes(String xml) {
        List<String[]> severes = new ArrayList<>();
        for (Matcher matcher = SEVERE.matcher(xml); matcher.find(); ) {
            severes.add(new String[] { matcher.group(1), matcher.group(2) });
        }
        return severes;
    }

    /**
     * Fails the test, with the attribute name as message, when the attribute is missing; the
     * leading word boundary keeps a name from matching as the tail of a longer attribute name.
     */
    private static String attribute(String attributes, String name) {
        Matcher matcher = Pattern.compile("\\b" + name + "=\"([^\"]*)\"").matcher(attributes);
        assertTrue(name, matcher.find());
        return matcher.group(1);
    }

    /** "Tuesday, 6:00 pm CST" of epoch seconds in a zone, with its daylight name while that applies. */
    private static String when(String seconds, String zone) {
        ZonedDateTime time = Instant.ofEpochSecond(Long.parseLong(seconds)).atZone(ZoneId.of(zone));
        TimeZone tz = TimeZone.getTimeZone(zone);
        return time.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US) + ", "
                + DateTimeFormatter.ofPattern("h:mm a", Locale.US).format(time).toLowerCase(Locale.US) + " "
                + tz.getDisplayName(tz.inDaylightTime(Date.from(time.toInstant())), TimeZone.SHORT);
    }

    /**
     * Expected tile and screen titles, one per served alert, in served order.
     */
    private List<String> titles(List<String[]> served) {
        List<String> titles = new ArrayList<>();
        for (String[] severe : served) {
            titles.add(string("severe_id_" + attribute(severe[0], "phenomId") + "_" + attribute(severe[0], "phenomSubId")));
        }
        return titles;
    }

    /**
     * Resolves a string resource by name at run time; an unknown name gives id 0 and getString
     * then throws.
     */
    private String string(String name) {
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }

    /**
     * Returns 0 when no drawable has that name.
     */
    private int drawable(String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * Bitmap drawables record their source on the bitmap, so that id is used when set; otherwise
     * the drawable's own recorded id.
     */
    private static int iconOf(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable && shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getCreatedFromResId() != 0
                ? shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getCreatedFromResId()
                : shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static AlertRowViews row(AlertsActivity screen, int i) {
        return (AlertRowViews) screen.alertRows.get(i);
    }

    /** Indexes of the rows whose details are open. */
    private static String opened(AlertsActivity screen) {
        // Example: rows 0 and 2 open give "02".
        StringBuilder open = new StringBuilder();
        for (int i = 0; i < screen.alertRows.size(); i++) {
            if (row(screen, i).extraLayout.getVisibility() == View.VISIBLE) {
                open.append(i);
            }
        }
        return open.toString();
    }

    private static View content(Object item) {
        // Reads the tile item's private contentView field by reflection.
        return ReflectionHelpers.getField(item, "contentView");
    }

    /** Texts of the tile's visible alert rows. */
    private static List<String> tileRows(Object item) {
        ViewGroup rows = content(item).findViewById(R.id.alerts_home_item_list_linear_layout);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Hidden rows are skipped, so the list holds only what the tile shows.
            if (rows.getChildAt(i).getVisibility() == View.VISIBLE) {
                texts.add(text(rows.getChildAt(i), R.id.alert_home_item_row_text_view));
            }
        }
        return texts;
    }

    /** Adds a place with its station, as a search does, and makes it the current location. */
    private static void select(String city, String state, double lat, double lon, String station, String zone) {
        Address address = new Address(Locale.US);
        address.setLocality(city);
        address.setAdminArea(state);
        address.setCountryCode("us");
        address.setLatitude(lat);
        address.setLongitude(lon);
        SavedLocation location = new SavedLocation(address);
        location.setStationId(station);
        location.setTimezone(zone);
        // Station kept for a day from now.
        location.setStationExpireTime(System.currentTimeMillis() + 86400000L);
        SavedLocationManager locations = DCIApplication.getLocationProvider();
        locations.addLocation(location);
        // Added first, then selected, making it the current location.
        locations.selectLocation(location);
    }
}
