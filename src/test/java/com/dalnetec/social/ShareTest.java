/*
 * Drives the share menu of SocialActivity under Robolectric and checks what each option produces:
 * a chooser wrapping an ACTION_SEND intent, a Facebook web dialog page, or a toast. Each test
 * starts the activity, picks an option through share(), chooses an alert where the option asks for
 * one, and then calls await(). await() idles the main looper until the progress dialog closes and
 * returns whatever activity was started. Expected short links are fetched separately by link()
 * from the same share URL, so each text is compared against the same answer. setUp writes the
 * accepted-terms preference before any activity is built, and tearDown calls Host.settle so
 * background work ends inside the test.
 */
package com.dalnetec.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.provider.MediaStore;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import com.dalnetec.DCIApplication;
import com.dalnetec.alerts.AlertSummary;
import com.dalnetec.alerts.SevereAlert;
import com.dalnetec.currents.CurrentConditions;
import com.dalnetec.forecast.ForecastDay;
import com.dalnetec.location.SavedLocation;
import com.dalnetec.mycast.full.R;
import com.dalnetec.service.Host;
import com.dalnetec.weather.WeatherManager;
import com.facebook.widget.WebDialog;

/**
 * Share (menu, dialog 55): each option asks the stand-in's share-link host for a short link and
 * shares the text through the chooser or posts it through the Facebook SDK's dialog. Started from the
 * social screen, whose menu is the common one (the home screen's sits behind the licence gate).
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * Base of the share-link URL; link() appends the page code and the current location's
     * coordinates, and the assertions expect each shared text to end with the line that this URL
     * answers.
     */
    private static final String SHARE = "http://redir.weather.example/appredirects/app/android/?dest=wxshare";
    /**
     * Application context, assigned in setUp and used for string resources and preferences.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Runs before the context is read and before any activity is built in the tests below.
        Host.startServer();
        context = RuntimeEnvironment.getApplication();
        // A device grants the manifest's INTERNET permission at install; the Facebook SDK checks it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        // commit() writes synchronously, so the flag is stored before start() builds the activity;
        // apply() could still be pending at that point.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("termsAccepted", true).commit();
    }

    /**
     * With withData true, Host.settle() runs after setup so the background work begun by the start
     * has finished before a share reads cached data; cancelAndNothingToShare passes false to share
     * with nothing fetched.
     */
    private SocialActivity start(boolean withData) {
        SocialActivity activity = Robolectric.buildActivity(SocialActivity.class).setup().get();
        if (withData) {
            Host.settle();
        }
        return activity;
    }

    /** Picks share option {@code which} from the menu's dialog 55. */
    private static void share(SocialActivity activity, int which) {
        // clickMenuItem returns true only if the activity handled item 5; the dialog it opens must
        // list 9 entries, so the option indexes 0 to 8 used by the tests stay in range.
        assertTrue(shadowOf(activity).clickMenuItem(5));
        // The options dialog is the latest alert dialog, because nothing else is opened between
        // the click and this read.
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(9, shadowOf(options).getItems().length);
        // which is a position in that 9-item list, not a menu id.
        shadowOf(options).clickOnItem(which);
    }

    /** Picks the first alert in dialog 56. */
    private static void chooseAlert() {
        // Valid only after an alert option (3, 6 or 7) has opened the list; entry 0 is expected to
        // match getAlertSummaries()[0], which the callers compare against.
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(choice.isShowing());
        shadowOf(choice).clickOnItem(0);
    }

    /** Idles until the share task has answered (its progress dialog is gone); returns what it started. */
    private static Intent await(SocialActivity activity) {
        // The latest dialog must be a ProgressDialog, so await may follow only an option that
        // starts the share task; the app option (8) and the screenshot option (2) read the started
        // activity directly instead.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        // Polls for at most 10 seconds of wall time, idling the main looper every 20 ms so the
        // task's answer can run and close the dialog; on timeout the loop just stops and the
        // caller's assertions report it.
        long end = System.currentTimeMillis() + 10000;
        while (progress.isShowing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
        // One last idle runs whatever the final pass left queued; getNextStartedActivity returns
        // null when nothing was started, which the Facebook and no-data cases assert.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The shared intent inside the chooser. */
    private static Intent chosen(Intent chooser) {
        // Both actions are asserted, so a share that started ACTION_SEND directly, without a
        // chooser, fails here.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    /** The short link the stand-in gives for the share URL of page p (and alert t). */
    private static String link(String page) throws Exception {
        // Traced for the conditions page: link("c") requests SHARE + "&p=c&lat=<lat>&lon=<lon>";
        // for alerts, page is "a&t=<id>", so the alert id rides in as its own query parameter
        // after p.
        SavedLocation location = DCIApplication.getLocationProvider().getCurrentLocation();
        String url = SHARE + "&p=" + page + "&lat=" + location.getLatitude() + "&lon=" + location.getLongitude();
        // Only the first line of the body is kept, trimmed of surrounding whitespace, and the
        // reader is closed by try-with-resources.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new URL(url).openStream(), StandardCharsets.UTF_8))) {
            return in.readLine().trim();
        }
    }

    /** The pages with this path that the Facebook SDK's dialogs shown have loaded, oldest first. */
    private static List<Uri> dialogUrls(String path) {
        // Scans every dialog shown since the test began, not only open ones, so the list grows
        // across a test and posts().get(1) means the second publish page of the whole test.
        List<Uri> urls = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof WebDialog) {
                // Looks for the WebView inside each WebDialog's decor view and takes the last URL
                // it was asked to load.
                String url = shadowOf(webView(dialog.getWindow().getDecorView())).getLastLoadedUrl();
                if (url.contains(path)) {
                    urls.add(Uri.parse(url));
                }
            }
        }
        return urls;
    }

    /** The messages posted: each the "message" of a stream.publish dialog shown. */
    private static List<String> posts() {
        List<String> posts = new ArrayList<>();
        // Reads the message query parameter of each stream.publish page; the list keeps dialog
        // order, so index 0 is the first post in the test.
        for (Uri url : dialogUrls("/dialog/stream.publish?")) {
            posts.add(url.getQueryParameter("message"));
        }
        return posts;
    }

    /**
     * Depth-first search for the first WebView in a view tree; it returns null when there is none.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        // The instanceof check comes before the cast, so a leaf view that is not a ViewGroup ends
        // the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * City of the current location, which every share text names after the page label.
     */
    private String city() {
        return DCIApplication.getLocationProvider().getCurrentLocation().getCity();
    }

    @After
    public void tearDown() {
        // Background work that the test began ends within it, not while Robolectric resets.
        Host.settle();
    }

    @Test
    public void eachOptionSharesItsTextAndLink() throws Exception {
        SocialActivity activity = start(true);
        // Used twice below: as the whole subject of the conditions share, and as the prefix of the
        // detailed alert's subject.
        String title = context.getString(R.string.share_dialog_title);

        // Option 0, conditions: the text is expected to read "<weather_at> <city>: <description>.
        // …" and end with " #mycast " plus the link for page c.
        share(activity, 0);
        Intent conditions = chosen(await(activity));
        // Read after await, so the cached conditions are the ones the share task had available.
        CurrentConditions current = WeatherManager.getInstance().getCurrentsCached();
        String text = conditions.getStringExtra(Intent.EXTRA_TEXT);
        assertEquals(title, conditions.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(text, text.startsWith(context.getString(R.string.weather_at) + " " + city() + ": " + current.getWxDescription() + ". "));
        assertTrue(text, text.endsWith(" #mycast " + link("c")));

        // Option 1, today's forecast: the same layout, with the forecast label and today's daytime
        // description, and the link for page f.
        share(activity, 1);
        text = chosen(await(activity)).getStringExtra(Intent.EXTRA_TEXT);
        ForecastDay today = WeatherManager.getInstance().getForecastCached().getToday();
        assertTrue(text, text.startsWith(context.getString(R.string.share_forecast_todays) + " " + city() + ": "
                + today.getDaytimeWxDescription() + " "));
        assertTrue(text, text.endsWith(" #mycast " + link("f")));

        // Alert (short): dialog 56 lists the alerts; the text starts with the chosen one's label.
        share(activity, 3);
        // Read before the alert is chosen; [0][0] is the label that the text must begin with and
        // [0][1] is the id sent as t in the link.
        String[][] alerts = activity.getHomeController().getAlertSummaries();
        chooseAlert();
        text = chosen(await(activity)).getStringExtra(Intent.EXTRA_TEXT);
        // The two spaces before "at" are part of the expected text and are matched literally.
        assertTrue(text, text.startsWith(alerts[0][0] + "  at "));
        assertTrue(text, text.endsWith(" #mycast " + link("a&t=" + alerts[0][1])));

        // Alert with details: subject names the alert, the body has the link and the alert text.
        share(activity, 7);
        chooseAlert();
        Intent detailed = chosen(await(activity));
        // The detailed alert is looked up by the same id that the list entry carried, so subject
        // and body are checked against that one alert.
        AlertSummary summary = WeatherManager.getInstance().getAlertsCached();
        SevereAlert alert = summary.findAlertById(alerts[0][1]);
        String name = SevereAlert.getLocalizedText(alert, context.getResources(), context.getPackageName());
        assertEquals(title + ": " + name + " at " + city(), detailed.getStringExtra(Intent.EXTRA_SUBJECT));
        text = detailed.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Details at: " + link("a&t=" + alerts[0][1])));
        assertTrue(text, text.contains(alert.getTerseMessage()));
        // The toast text is a literal here, not a string resource.
        assertEquals("The alert details have been added to the message.", ShadowToast.getTextOfLatestToast());

        // The app itself, without a link.
        share(activity, 8);
        // Option 8 starts the chooser without a progress dialog, so the started activity is read
        // directly rather than through await.
        Intent app = chosen(shadowOf(activity).getNextStartedActivity());
        assertEquals(context.getString(R.string.share_mycast_msgbody), app.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(context.getString(R.string.share_mycast_msgtitle), app.getStringExtra(Intent.EXTRA_SUBJECT));

        // A screenshot saved to the media store (the host's part: the store keeps what is written).
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        // Both the legacy external images URI and the primary-volume URI, each with ids 1 to 9,
        // share one output stream, so whichever of those rows the app's insert returns, its bytes
        // land in picture.
        for (Uri images : new Uri[] { MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY) }) {
            for (int id = 1; id < 10; id++) {
                shadowOf(context.getContentResolver()).registerOutputStream(Uri.withAppendedPath(images, "" + id), picture);
            }
        }
        share(activity, 2);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The latest toast is the failure message, so when nothing was started the assertion shows
        // the reason the app gave.
        assertNotNull(ShadowToast.getTextOfLatestToast(), next);
        Intent screenshot = chosen(next);
        assertEquals("image/png", screenshot.getType());
        assertNotNull((Uri) screenshot.getParcelableExtra(Intent.EXTRA_STREAM));
        // A non-empty stream proves that image bytes were written through the resolver, not only
        // that a URI was attached.
        assertTrue(picture.size() > 0);
    }

    @Test
    public void facebookOptionsPostTheSameTexts() throws Exception {
        SocialActivity activity = start(true);
        // No session: the SDK signs in through its login page in a web dialog, which can reach no service here.
        share(activity, 4);
        // Without a session nothing is started and no chooser appears; only the login page is
        // expected.
        assertNull(await(activity));
        // Exactly one oauth page was loaded, and no publish page follows it.
        assertEquals(1, dialogUrls("/dialog/oauth?").size());
        assertTrue(posts().isEmpty());

        // Stores an access token whose expiry is one day ahead (86400000 ms); the shares below
        // expect a publish page rather than another login page once these values are in place.
        context.getSharedPreferences("facebook-session", Context.MODE_PRIVATE).edit()
                .putString("access_token", "token").putLong("expires_in", System.currentTimeMillis() + 86400000L).commit();
        share(activity, 4);
        assertNull(await(activity));
        CurrentConditions current = WeatherManager.getInstance().getCurrentsCached();
        // Index 0 is the first publish page, because the earlier login page does not match the
        // stream.publish path.
        String post = posts().get(0);
        assertTrue(post, post.startsWith(context.getString(R.string.weather_at) + " " + city() + ": " + current.getWxDescription() + ". "));
        assertTrue(post, post.endsWith(" #mycast " + link("c")));

        share(activity, 5);
        assertNull(await(activity));
        post = posts().get(1);
        assertTrue(post, post.startsWith(context.getString(R.string.share_forecast_todays) + " " + city() + ": "));
        // Only the start and end of the forecast post are checked, not the daytime description
        // that the chooser variant asserts.
        assertTrue(post, post.endsWith(" #mycast " + link("f")));

        share(activity, 6);
        String[][] alerts = activity.getHomeController().getAlertSummaries();
        chooseAlert();
        assertNull(await(activity));
        post = posts().get(2);
        assertTrue(post, post.startsWith(alerts[0][0] + "  at "));
        // The Facebook alert post ends with "  Details at: " and the link, unlike the chooser
        // text, which ends with " #mycast " and the link.
        assertTrue(post, post.endsWith("  Details at: " + link("a&t=" + alerts[0][1])));
        // Exactly three posts, so no option published twice.
        assertEquals(3, posts().size());
    }

    @Test
    public void cancelledFacebookAlertListLeavesNoPostPending() throws Exception {
        SocialActivity activity = start(true);
        // Alert on Facebook, then Back out of the alert list.
        share(activity, 6);
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        // Back cancels the alert list without choosing an entry; the idle lets the dismissal
        // finish before isShowing is read.
        list.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(list.isShowing());
        // The plain alert share goes to the chooser, not to Facebook.
        share(activity, 3);
        String[][] alerts = activity.getHomeController().getAlertSummaries();
        chooseAlert();
        String text = chosen(await(activity)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith(alerts[0][0] + "  at "));
        assertTrue(posts().isEmpty());
    }

    @Test
    public void cancelAndNothingToShare() throws Exception {
        // Nothing fetched yet: the code's error messages.
        SocialActivity activity = start(false);
        share(activity, 0);
        assertNull(await(activity));
        assertEquals(context.getString(R.string.no_data_to_share_error_msg), ShadowToast.getTextOfLatestToast());
        share(activity, 1);
        assertNull(await(activity));
        assertEquals(context.getString(R.string.no_data_to_share_error_msg), ShadowToast.getTextOfLatestToast());
        // The alert option with no alerts shows its toast at once, with no progress dialog; the
        // latest dialog is the closed options list.
        share(activity, 3);
        assertEquals("There are no alerts to share.", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Cancelling the progress dialog cancels the request: nothing is shared afterwards. The
        // request is held until the cancel has landed (the user cannot cancel after the answer).
        Host.settle();
        List<Runnable> held = new ArrayList<>();
        // Task runnables are collected instead of run, so the request cannot answer before the
        // cancel has been processed.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        share(activity, 0);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        progress.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // The held work runs only after the cancel has been idled through, which is the order the
        // cancel path must handle.
        held.forEach(Runnable::run);
        // Baseline count; about one second of idling (50 passes of 20 ms) must then add no toast
        // and start no activity.
        int toasts = ShadowToast.shownToastCount();
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    /**
     * Restores the interrupt flag rather than dropping it, so the polling loops return early
     * instead of swallowing an interrupt.
     */
    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }
}
