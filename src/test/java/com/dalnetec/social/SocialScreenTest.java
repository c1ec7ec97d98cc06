/*
 * Checks SocialActivity's page buttons, the page it restores on the next start, its Back handling,
 * and the Help and Feedback entries of the screen's menu under Robolectric. Pages are read through
 * page(), which requires the main area to hold exactly one child and searches that child for a
 * WebView, and through title(), which reads the page title view. Browsing history is simulated
 * with the WebView shadow's pushEntryToHistory, and goBack calls are counted rather than
 * performed. Back is delivered as key events, through back() for the activity and pressBack() for
 * the help dialog. setUp writes the accepted-terms preference before any activity is built, and
 * tearDown lets Host background work end inside the test.
 */
package com.dalnetec.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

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
import com.dalnetec.mycast.full.MyCastActivity;
import com.dalnetec.mycast.full.R;
import com.dalnetec.network.CacheEndpoint;
import com.dalnetec.service.Host;

/** The social screen's pages, and Help and Feedback from a screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class SocialScreenTest {
    /**
     * Application context, assigned in setUp and used for string resources, the package name and
     * activity resolution.
     */
    private Context context;
    /**
     * Default shared preferences, kept so that the tests can read back what the activity saved.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        Host.startServer();
        context = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // commit() stores the flag synchronously, before any activity in the tests is built.
        prefs.edit().putBoolean("termsAccepted", true).commit();
    }

    /** The WebView of the page the main area shows. */
    private static WebView page(SocialActivity activity) {
        // Fails if the main area holds more or fewer than one page, so a page switch must replace
        // the old page rather than add beside it.
        ViewGroup main = (ViewGroup) activity.findViewById(R.id.social_main_area);
        assertEquals(1, main.getChildCount());
        return find((ViewGroup) main.getChildAt(0));
    }

    /**
     * Depth-first search that checks each child for a WebView before descending into it, and
     * returns the first match or null.
     */
    private static WebView find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof WebView) {
                return (WebView) child;
            }
            if (child instanceof ViewGroup && find((ViewGroup) child) != null) {
                return find((ViewGroup) child);
            }
        }
        return null;
    }

    private static String title(SocialActivity activity) {
        return ((TextView) activity.findViewById(R.id.page_title)).getText().toString();
    }

    /**
     * Sends only a key-down, and returns whether the activity reported the key as handled.
     */
    private static boolean back(android.app.Activity activity) {
        return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @After
    public void tearDown() {
        // Background work that the test began ends within it, not while Robolectric resets.
        Host.settle();
    }

    @Test
    public void buttonsOpenThePagesWithHistoryAndMemory() {
        // The controller is kept so the same activity can be paused, stopped and resumed later in
        // the test.
        ActivityController<SocialActivity> controller = Robolectric.buildActivity(SocialActivity.class).setup();
        SocialActivity social = controller.get();
        // The blog first, with the progress view shown while it loads.
        WebView blog = page(social);
        // On a fresh start the first page shown is the blog URL, with the blog title.
        assertEquals("http://examplebrand.example/category/weather-news/", shadowOf(blog).getLastLoadedUrl());
        assertEquals(context.getString(R.string.blog), title(social));
        View progress = ((ViewGroup) blog.getParent()).findViewById(R.id.webview_progressbar);
        // The client callbacks are invoked by hand, since the shadowed WebView loads nothing;
        // start must show the progress bar and finish must hide it.
        shadowOf(blog).getWebViewClient().onPageStarted(blog, shadowOf(blog).getLastLoadedUrl(), null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(blog).getWebViewClient().onPageFinished(blog, shadowOf(blog).getLastLoadedUrl());
        assertEquals(View.GONE, progress.getVisibility());

        social.findViewById(R.id.twitter_button).performClick();
        assertEquals("http://mobile.twitter.com/examplebrand", shadowOf(page(social)).getLastLoadedUrl());
        assertEquals(context.getString(R.string.twitter), title(social));
        social.findViewById(R.id.facebook_button).performClick();
        assertEquals("http://m.facebook.com/examplebrand", shadowOf(page(social)).getLastLoadedUrl());
        // The button for the page now showing is disabled.
        assertFalse(social.findViewById(R.id.facebook_button).isEnabled());

        // The hashtag page shows its intro until it is dismissed.
        social.findViewById(R.id.twitter_button_search).performClick();
        // Idles before the dialog is read so that anything the click queued has run and the intro
        // is showing.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://search.twitter.com/search?q=%23examplebrand", shadowOf(page(social)).getLastLoadedUrl());
        AlertDialog intro = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(intro.isShowing());
        // The neutral button dismisses the intro, and the preference read below defaults to true,
        // so reading false proves that the dismissal stored it.
        intro.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.getBoolean("fjjswowejzgjhlsl", true));
        social.findViewById(R.id.blog_button).performClick();
        social.findViewById(R.id.twitter_button_search).performClick();
        // The latest alert dialog is still the same instance, so returning to the hashtag page
        // after the blog created no new intro.
        assertEquals(intro, ShadowAlertDialog.getLatestAlertDialog());

        // The last page is remembered across a pause and the next start.
        controller.pause().stop();
        // 3 is the stored page id, and the new activity's mycast_hash title shows that this id
        // restores the hashtag page.
        assertEquals(3, prefs.getInt("social_pageId", 0));
        // The value written under most_recent_activity is checked as it stands.
        assertEquals(5, prefs.getInt("most_recent_activity", 0));
        SocialActivity next = Robolectric.buildActivity(SocialActivity.class).setup().get();
        assertEquals(context.getString(R.string.mycast_hash), title(next));

        // After a pause, Back steps through the page's history and refresh reloads it.
        controller.start().resume();
        WebView hashtag = page(social);
        // Two history entries make the shadow report that it can go back, so Back calls goBack
        // once and the activity keeps running.
        shadowOf(hashtag).pushEntryToHistory("http://search.twitter.com/search?q=%23examplebrand");
        shadowOf(hashtag).pushEntryToHistory("http://search.twitter.com/search?q=%23examplebrand&page=2");
        assertTrue(back(social));
        assertEquals(1, shadowOf(hashtag).getGoBackInvocations());
        assertFalse(social.isFinishing());
        // Menu item 1 leaves the page hidden and reloads the hashtag URL, as the two assertions
        // below expect.
        assertTrue(shadowOf(social).clickMenuItem(1));
        assertEquals(View.GONE, hashtag.getVisibility());
        assertEquals("http://search.twitter.com/search?q=%23examplebrand", shadowOf(hashtag).getLastLoadedUrl());
        // With no history left, Back goes home.
        shadowOf(hashtag).setCanGoBack(false);
        assertTrue(back(social));
        Intent home = shadowOf(social).getNextStartedActivity();
        // The home intent carries SRC 1 and must resolve to MyCastActivity through the package
        // manager.
        assertEquals(1, home.getIntExtra("SRC", 0));
        assertEquals(MyCastActivity.class.getName(), context.getPackageManager().resolveActivity(home, 0).activityInfo.name);
    }

    @Test
    public void helpAndFeedbackFromTheMenu() {
        SocialActivity social = Robolectric.buildActivity(SocialActivity.class).setup().get();

        // Help: the help page in a dialog; Back steps through its history before closing.
        assertTrue(shadowOf(social).clickMenuItem(4));
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(help.isShowing());
        WebView helpPage = find((ViewGroup) shadowOf(help).getView());
        assertNotNull(helpPage);
        // The help URL is built from CacheEndpoint's host, so the assertion follows whatever host
        // that endpoint reports.
        assertEquals("http://" + CacheEndpoint.getInstance().getHost() + "/products/android/mycastlite/index.html",
                shadowOf(helpPage).getLastLoadedUrl());
        // The user follows a link in the page.
        shadowOf(helpPage).pushEntryToHistory("http://" + CacheEndpoint.getInstance().getHost() + "/products/android/mycastlite/index.html");
        shadowOf(helpPage).pushEntryToHistory("http://" + CacheEndpoint.getInstance().getHost() + "/products/android/mycastlite/more.html");
        // A key-down alone reaches the help dialog's handling: one goBack, and the dialog stays
        // open.
        help.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(helpPage).getGoBackInvocations());
        assertTrue(help.isShowing());

        // Feedback: an email with the device, the version and the location.
        assertTrue(shadowOf(social).clickMenuItem(6));
        Intent chooser = shadowOf(social).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("mobile-support@feedback.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String body = email.getStringExtra(Intent.EXTRA_TEXT);
        SavedLocation location = DCIApplication.getLocationProvider().getCurrentLocation();
        // The body must contain the package name followed by a newline and the device model, and
        // it must end with the city and the coordinates, with no space after the comma.
        assertTrue(body, body.contains(context.getPackageName() + "\n"));
        assertTrue(body, body.contains(android.os.Build.MODEL));
        assertTrue(body, body.endsWith("Current Location: " + location.getCity() + " " + location.getLatitude() + "," + location.getLongitude()));
    }

    @Test
    public void helpBackStepsOnePagePerPress() {
        SocialActivity social = Robolectric.buildActivity(SocialActivity.class).setup().get();
        assertTrue(shadowOf(social).clickMenuItem(4));
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        WebView helpPage = find((ViewGroup) shadowOf(help).getView());
        // The user follows links to a third page.
        String pages = "http://" + CacheEndpoint.getInstance().getHost() + "/products/android/mycastlite/";
        shadowOf(helpPage).pushEntryToHistory(pages + "index.html");
        shadowOf(helpPage).pushEntryToHistory(pages + "more.html");
        shadowOf(helpPage).pushEntryToHistory(pages + "third.html");
        // Each of the first two presses adds exactly one goBack and leaves the dialog open.
        for (int press = 1; press <= 2; press++) {
            pressBack(help);
            assertEquals(press, shadowOf(helpPage).getGoBackInvocations());
            assertTrue(help.isShowing());
        }
        // On the first page, Back closes the dialog.
        pressBack(help);
        assertEquals(2, shadowOf(helpPage).getGoBackInvocations());
        assertFalse(help.isShowing());
    }

    /** One press of Back: its key-down and key-up. */
    private static void pressBack(AlertDialog dialog) {
        // A full press, key-down and then key-up, so handling tied to either event runs once per
        // press.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The idle lets a dismissal finish before the caller reads isShowing.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
