/*
 * Drives the dashboard drawer hosted by CurrentsActivity under Robolectric. start() builds the
 * screen and waits on Host.settle; helpers then read the drawer, the DashboardView, the tile kinds
 * by class name, the tiles in each row and the n-th tile straight from the view tree. Tests open
 * the drawer, tap, long-press and drag with hand-built MotionEvents, idling the main looper after
 * each step so animations and posted layouts finish before asserting. acceptTerms must run first;
 * the saved layout lives in the default shared preferences under WidgetNumItems and numbered
 * WidgetType keys, which the last test reads back and edits.
 */
package com.dalnetec.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
import com.dalnetec.alerts.AlertsActivity;
import com.dalnetec.currents.CurrentsActivity;
import com.dalnetec.forecast.ForecastActivity;
import com.dalnetec.map.MapActivity;
import com.dalnetec.mycast.full.R;
import com.dalnetec.service.Host;
import com.dalnetec.units.WeatherUnits;
import com.dalnetec.weather.WeatherManager;
import com.dalnetec.widget.PlaceholderWidget;

/**
 * The dashboard drawer on a screen that carries it (CurrentsActivity, which the licence gate does
 * not guard): open and close, the default tiles and their data, edit, add, reorder, save and
 * restore.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * Kept so a test can recreate the activity or destroy it before starting another.
     */
    private ActivityController<CurrentsActivity> screen;

    @Before
    public void acceptTerms() {
        Host.startServer();
        // Committed before any screen is built so the terms are already accepted at creation.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("termsAccepted", true).commit();
    }

    private CurrentsActivity start() {
        // setup() runs create, start and resume; Host.settle then waits for the loads the screen
        // began.
        screen = Robolectric.buildActivity(CurrentsActivity.class).setup();
        Host.settle();
        return screen.get();
    }

    private static void idle() {
        // Runs all tasks and animations due within two seconds of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static DashboardDrawer drawer(Activity a) {
        return (DashboardDrawer) a.findViewById(R.id.drawer);
    }

    private static DashboardView dash(Activity a) {
        return (DashboardView) a.findViewById(R.id.dashboard_scrollView);
    }

    private static List<String> kinds(Activity a) {
        // Simple class names in slot order, the placeholder included.
        List<String> names = new ArrayList<String>();
        for (HomeItem item : dash(a).getSlots()) {
            names.add(item.getClass().getSimpleName());
        }
        return names;
    }

    /** Tiles per laid-out row (filler cells not counted). */
    private static List<Integer> rows(Activity a) {
        ViewGroup contents = (ViewGroup) a.findViewById(R.id.dashboard_contents);
        List<Integer> counts = new ArrayList<Integer>();
        for (int r = 0; r < contents.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) contents.getChildAt(r);
            int tiles = 0;
            for (int c = 0; c < row.getChildCount(); c++) {
                // Only cells holding a tile's content view count; filler cells lack it.
                if (row.getChildAt(c).findViewById(R.id.home_item_content) != null) {
                    tiles++;
                }
            }
            counts.add(tiles);
        }
        return counts;
    }

    /**
     * The index counts tiles only, row by row: with rows of 2, 2 and 1, index 3 is the second cell
     * of the second row; null when the index is past the last tile.
     */
    private static View tile(Activity a, int index) {
        ViewGroup contents = (ViewGroup) a.findViewById(R.id.dashboard_contents);
        int seen = 0;
        for (int r = 0; r < contents.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) contents.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                if (row.getChildAt(c).findViewById(R.id.home_item_content) != null && seen++ == index) {
                    return row.getChildAt(c);
                }
            }
        }
        return null;
    }

    private static void tap(View view, float x, float y) {
        // Down and up at the same point 50 ms apart on the uptime clock the looper uses.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        // Idles after each event so the work it posts runs before the next one.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Class<?> started(Activity a) {
        // Takes the next started activity off the queue, so each call sees a new one; null when
        // none was started or it has no component.
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent() == null ? null : classOf(next);
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // A component naming a class that cannot be found ends the test as an error.
            throw new IllegalStateException(e);
        }
    }

    /** Job 1: handle and menu item open and close the drawer; default tiles, their data and screens. */
    @After
    public void tearDown() {
        // Background work that the test began ends within it, not while Robolectric resets.
        Host.settle();
    }

    @Test
    public void drawerOpensWithDefaultTilesThatShowDataAndOpenTheirScreens() {
        CurrentsActivity a = start();
        DashboardDrawer drawer = drawer(a);
        assertFalse(drawer.isOpened());

        View handle = a.findViewById(R.id.dash_handle);
        // Taps the drawer at the centre of the handle, using the handle's left and top.
        tap(drawer, handle.getLeft() + handle.getWidth() / 2f, handle.getTop() + handle.getHeight() / 2f);
        idle();
        assertTrue("handle tap opens the drawer", drawer.isOpened());
        // Menu item 0 toggles the drawer.
        shadowOf(a).clickMenuItem(0);
        idle();
        assertFalse("menu item closes it", drawer.isOpened());
        shadowOf(a).clickMenuItem(0);
        idle();
        assertTrue("menu item opens it", drawer.isOpened());
        // Waits again for the tile data the open drawer requested.
        Host.settle();

        assertEquals(Arrays.asList("CurrentsHomeItem", "DailyForecastCard", "AlertsHomeItem", "RadarLayer",
                "PlaceholderWidget"), kinds(a));
        // Five tiles, two to a row in portrait.
        assertEquals(Arrays.asList(2, 2, 1), rows(a));

        // every tile shows its data: a snapshot, no progress bar left (the map renders on AsyncTasks)
        long end = System.currentTimeMillis() + 60000;
        while (!(((ViewGroup) tile(a, 3).findViewById(R.id.home_item_content)).getChildAt(0) instanceof ImageView)
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set rather than swallowing it.
                Thread.currentThread().interrupt();
            }
        }
        // Every tile, the placeholder included, must show a snapshot image with no progress bar
        // left.
        for (int i = 0; i < 5; i++) {
            View content = tile(a, i).findViewById(R.id.home_item_content);
            assertTrue(kinds(a).get(i) + " " + ((ViewGroup) content).getChildAt(0), ((ViewGroup) content).getChildAt(0) instanceof ImageView);
        }
        List<HomeItem> slots = dash(a).getSlots();
        View currents = ((ViewHomeItem) slots.get(0)).contentView;
        // The currents tile must show the cached current temperature, formatted with its unit.
        assertEquals(WeatherUnits.formatTemperatureWithUnit(WeatherManager.getInstance().getCurrentsCached().getTemp()),
                ((TextView) currents.findViewById(R.id.currents_home_item_temp_text_view)).getText().toString());
        View forecast = ((ViewHomeItem) slots.get(1)).contentView;
        assertEquals("High", ((TextView) forecast.findViewById(R.id.forecast_home_item_left_column_label)).getText().toString());
        assertTrue(((TextView) forecast.findViewById(R.id.forecast_home_item_row_hi)).getText().length() > 0);
        // the alerts tile shows either its alert rows or "none" (both stay hidden without data)
        View alertsView = ((ViewHomeItem) slots.get(2)).contentView;
        ViewGroup alertRows = (ViewGroup) alertsView.findViewById(R.id.alerts_home_item_list_linear_layout);
        int shownRows = 0;
        for (int i = 0; i < alertRows.getChildCount(); i++) {
            View row = alertRows.getChildAt(i);
            if (row.findViewById(R.id.alert_home_item_row_text_view) != null && row.getVisibility() == View.VISIBLE) {
                shownRows++;
            }
        }
        // The "none" text shows exactly when no alert row is visible.
        assertEquals(shownRows == 0, alertsView.findViewById(R.id.alerts_none_text).getVisibility() == View.VISIBLE);
        assertNotNull(((ImageView) ((ViewHomeItem) slots.get(3)).contentView
                .findViewById(R.id.map_home_item_image_view)).getDrawable());

        Class<?>[] screens = { CurrentsActivity.class, ForecastActivity.class, AlertsActivity.class, MapActivity.class };
        // The first four tiles each open their screen; started() takes each intent off the queue,
        // so every check sees only the latest one.
        for (int i = 0; i < screens.length; i++) {
            tile(a, i).performClick();
            assertEquals(screens[i], started(a));
        }
    }

    /** Job 1, landscape: three tiles a row. */
    @Test
    public void landscapeLaysOutThreeTilesARow() {
        RuntimeEnvironment.setQualifiers("+land");
        CurrentsActivity a = start();
        // Landscape fits three tiles a row, so five tiles give rows of 3 and 2.
        assertEquals(Arrays.asList(3, 2), rows(a));
    }

    /** Job 2: the edit panel shows close buttons; a close button removes its tile; taps open nothing. */
    @Test
    public void editModeShowsCloseButtonsAndClosingRemovesTheTile() {
        CurrentsActivity a = start();
        // Opened directly and then idled so the opening animation completes.
        drawer(a).animateOpen();
        idle();
        View edit = a.findViewById(R.id.widget_edit_panel);
        edit.performClick();
        idle();
        assertTrue(dash(a).isEditing());
        assertEquals(View.VISIBLE, a.findViewById(R.id.widget_edit_panel_mask).getVisibility());
        for (int i = 0; i < 4; i++) {
            assertEquals(View.VISIBLE, tile(a, i).findViewById(R.id.widget_close_button).getVisibility());
        }
        tile(a, 0).performClick();
        // Nothing was queued, so the tap was swallowed in edit mode.
        assertNull("no screen opens while editing", started(a));

        // Closing tile 2, the alerts tile, leaves four tiles in rows of 2 and 2.
        tile(a, 2).findViewById(R.id.widget_close_button).performClick();
        idle();
        assertEquals(Arrays.asList("CurrentsHomeItem", "DailyForecastCard", "RadarLayer", "PlaceholderWidget"), kinds(a));
        assertEquals(Arrays.asList(2, 2), rows(a));

        edit.performClick();
        idle();
        assertFalse(dash(a).isEditing());
        assertEquals(View.GONE, a.findViewById(R.id.widget_edit_panel_mask).getVisibility());
        assertEquals(View.GONE, tile(a, 0).findViewById(R.id.widget_close_button).getVisibility());
        // The hidden close button is clicked directly; the slot count must stay at 4.
        tile(a, 0).findViewById(R.id.widget_close_button).performClick();
        idle();
        assertEquals("a close button does nothing outside edit mode", 4, dash(a).getSlots().size());
    }

    /** Job 3: the add panel and the placeholder open the picker of the missing kinds; the choice goes before the placeholder. */
    @Test
    public void addPanelAndPlaceholderPickAWidgetThatIsAddedBeforeThePlaceholder() {
        CurrentsActivity a = start();
        drawer(a).animateOpen();
        idle();
        a.findViewById(R.id.widget_add_panel).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = picker.getListView();
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            labels.add(list.getAdapter().getItem(i).toString());
        }
        // The picker lists only kinds not yet on the dashboard, so the currents, alerts and radar
        // tiles already shown are absent.
        assertEquals(8, labels.size());
        assertEquals("Hourly Forecast", labels.get(0));
        assertTrue(labels.containsAll(Arrays.asList("Infrared Clouds", "Visible Clouds")));
        assertFalse(labels.contains("Currents") || labels.contains("Alerts") || labels.contains("Radar Map"));

        // Item 0 is "Hourly Forecast"; the added ForecastHomeItem goes before the placeholder,
        // making six tiles in rows of 2, 2 and 2.
        shadowOf(picker).clickOnItem(0);
        idle();
        Host.settle();
        assertFalse(picker.isShowing());
        assertEquals(Arrays.asList("CurrentsHomeItem", "DailyForecastCard", "AlertsHomeItem", "RadarLayer",
                "ForecastHomeItem", "PlaceholderWidget"), kinds(a));
        assertEquals(Arrays.asList(2, 2, 2), rows(a));
        DashboardView dash = dash(a);
        // Scrolled to the bottom means the scroll offset equals the content height minus the view
        // height.
        assertEquals("scrolled to the bottom", dash.getChildAt(0).getHeight() - dash.getHeight(), dash.getScrollY());

        // the placeholder tile opens the same picker, now without the added kind
        tile(a, 5).performClick();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again != picker && again.isShowing());
        // One entry fewer than before, because the kind just added is no longer offered.
        assertEquals(7, again.getListView().getAdapter().getCount());
        // The last entry adds a seventh tile, which opens a fourth row.
        shadowOf(again).clickOnItem(6);
        idle();
        assertEquals(Arrays.asList(2, 2, 2, 1), rows(a));
        assertEquals("a new row is scrolled to", dash.getChildAt(0).getHeight() - dash.getHeight(), dash.getScrollY());
    }

    /** Job 4: a long press picks a tile up, dragging swaps it with the tile under the finger. */
    @Test
    public void longPressOrMoveInEditModeDragsATileToAnotherPlace() {
        CurrentsActivity a = start();
        drawer(a).animateOpen();
        idle();
        DashboardView dash = dash(a);
        // Points are placed as if each cell were square and half the width wide, so (1.5, 0.5)
        // cells is the centre of the second tile in the top row.
        float cell = dash.getWidth() / 2f;

        // The long press picks up tile 0; moving and lifting over tile 1 swaps the two.
        assertTrue(tile(a, 0).performLongClick());
        idle();
        touch(dash, MotionEvent.ACTION_MOVE, cell * 1.5f, cell * 0.5f);
        touch(dash, MotionEvent.ACTION_UP, cell * 1.5f, cell * 0.5f);
        assertEquals(Arrays.asList("DailyForecastCard", "CurrentsHomeItem", "AlertsHomeItem", "RadarLayer",
                "PlaceholderWidget"), kinds(a));
        assertFalse(dash.dragging);
        assertNull(dash.draggedSlot);

        // in edit mode a move picks the tile up; the placeholder and points past the last tile stay put
        a.findViewById(R.id.widget_edit_panel).performClick();
        idle();
        // The press lands on the alerts tile and the 40-pixel move picks it up in edit mode;
        // passing over the placeholder and past the last tile changes nothing, and lifting over
        // the radar tile swaps them.
        touch(dash, MotionEvent.ACTION_DOWN, cell * 0.5f, cell * 1.5f);
        touch(dash, MotionEvent.ACTION_MOVE, cell * 0.5f, cell * 1.5f + 40);
        touch(dash, MotionEvent.ACTION_MOVE, cell * 0.5f, cell * 2.5f);
        touch(dash, MotionEvent.ACTION_MOVE, cell * 1.5f, cell * 2.5f);
        touch(dash, MotionEvent.ACTION_MOVE, cell * 1.5f, cell * 1.5f);
        touch(dash, MotionEvent.ACTION_UP, cell * 1.5f, cell * 1.5f);
        assertEquals(Arrays.asList("DailyForecastCard", "CurrentsHomeItem", "RadarLayer", "AlertsHomeItem",
                "PlaceholderWidget"), kinds(a));
        assertFalse(dash.dragging);

        // a move rows above the tiles or far left of them is over no tile: nothing is picked up
        float[][] outside = { { cell * 0.5f, -cell * 3 }, { -cell * 1.5f, cell * 0.5f } };
        for (float[] point : outside) {
            // Each attempt presses on the first tile before moving off it.
            touch(dash, MotionEvent.ACTION_DOWN, cell * 0.5f, cell * 0.5f);
            touch(dash, MotionEvent.ACTION_MOVE, point[0], point[1]);
            touch(dash, MotionEvent.ACTION_UP, point[0], point[1]);
            assertFalse(dash.dragging);
        }
        assertEquals(Arrays.asList("DailyForecastCard", "CurrentsHomeItem", "RadarLayer", "AlertsHomeItem",
                "PlaceholderWidget"), kinds(a));
    }

    /** Job 1: two tiles with a title frame laid out in one row both stay in it. */
    @Test
    public void titledTilesBothKeepTheirPlaceInARow() {
        CurrentsActivity a = start();
        // Two titled tiles laid out directly must fit into a single row of two.
        dash(a).layoutSlots(Arrays.asList(titled(a), titled(a)));
        assertEquals(Arrays.asList(2), rows(a));
    }

    private static HomeItem titled(Activity a) {
        // A minimal tile with a title, no content, no snapshot and no click action; the second
        // constructor argument is null.
        return new HomeItem(a, null) {
            @Override
            protected void onItemClick() {
            }

            @Override
            protected boolean usesSnapshot() {
                return false;
            }

            @Override
            protected View createContent() {
                return null;
            }

            @Override
            public boolean hasTitle() {
                return true;
            }
        };
    }

    /** Job 5: the layout is saved on close and restored on the next start; drawer and edit state survive recreation. */
    @Test
    public void layoutIsSavedOnCloseAndRestoredAndDrawerStateSurvivesRecreation() {
        CurrentsActivity a = start();
        DashboardDrawer drawer = drawer(a);
        drawer.animateOpen();
        idle();
        a.findViewById(R.id.widget_edit_panel).performClick();
        idle();
        // Removes tile 1, the daily forecast card, while editing.
        tile(a, 1).findViewById(R.id.widget_close_button).performClick();
        idle();

        // recreation keeps the drawer open and in edit mode
        screen.recreate();
        idle();
        // recreate() replaces the activity, so the new instance is fetched again.
        a = screen.get();
        assertTrue(drawer(a).isOpened());
        assertTrue(dash(a).isEditing());
        assertEquals(Arrays.asList("CurrentsHomeItem", "AlertsHomeItem", "RadarLayer", "PlaceholderWidget"), kinds(a));
        assertEquals(View.VISIBLE, tile(a, 0).findViewById(R.id.widget_close_button).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.widget_edit_panel_mask).getVisibility());

        // Closing the drawer ends edit mode and saves the layout.
        drawer(a).animateClose();
        idle();
        assertFalse(drawer(a).isOpened());
        assertFalse(dash(a).isEditing());
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(a);
        assertEquals(4, prefs.getInt("com.dalnetec.home.WidgetNumItems", -1));
        // The type keys are numbered from 0, so the fourth entry, the placeholder, is WidgetType3.
        assertEquals(PlaceholderWidget.class.getName(), prefs.getString("com.dalnetec.home.WidgetType3", null));

        // the next start (a new controller) reads the saved layout; an entry that cannot load is dropped
        prefs.edit().putInt("com.dalnetec.home.WidgetNumItems", 5)
                .putString("com.dalnetec.home.WidgetType4", "com.dalnetec.home.NoSuchWidget").commit();
        screen.pause().stop().destroy();
        // Cleared so the layout shown by the next start has to come from the saved preferences.
        DCIApplication.setHomeManager(null);
        a = start();
        // The entry that could not load is dropped, leaving the four saved tiles.
        assertEquals(Arrays.asList("CurrentsHomeItem", "AlertsHomeItem", "RadarLayer", "PlaceholderWidget"), kinds(a));
        assertTrue(DCIApplication.getHomeManager().isReady());
        assertEquals(Arrays.asList(2, 2), rows(a));
    }
}
