/*
 * Checks the map images composed from basemap and layer tiles served by the local server: the
 * radar, infrared and visible-cloud dashboard tiles in the map screen's drawer, the map app
 * widget, and TileSpec key reuse. start launches the server and stores the terms flag before
 * anything is built. The image tests then poll through MapScreenTest.await while composition runs
 * in the background. tearDown settles the host so no work outlives the test. Both image tests end
 * by finding the zoom-7 basemap tile for the current location in the application file cache, which
 * shows the tiles were fetched through it.
 */
package com.dalnetec.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.PointF;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.dalnetec.DCIApplication;
import com.dalnetec.home.DashboardView;
import com.dalnetec.home.HomeItem;
import com.dalnetec.location.SavedLocation;
import com.dalnetec.mycast.full.MyCastMapWidgetProvider;
import com.dalnetec.mycast.full.R;
import com.dalnetec.service.Host;

/**
 * The composed map images: the radar, infrared and visible-cloud dashboard tiles, and the map
 * app widget, against the stand-in server's basemap and current tiles.
 */
@RunWith(RobolectricTestRunner.class)
public class MapTilesTest {
    private Context context;

    @Before
    public void start() {
        Host.startServer();
        context = RuntimeEnvironment.getApplication();
        // Committed before any activity is built so screens start past the terms dialog.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("termsAccepted", true).commit();
    }

    /**
     * Null stands for nothing shown yet, either no drawable or one that is not a bitmap, so a poll
     * can wait on a non-null result.
     */
    private static Bitmap shown(ImageView image) {
        return image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null;
    }

    /** Whether the dashboard tile shows its image rather than the loading view. */
    private static boolean showsImage(HomeItem tile) {
        // The image counts as shown only when the content holds exactly one child and that child
        // is an ImageView; any other content, such as the loading view, counts as not yet.
        ViewGroup content = (ViewGroup) tile.getView(false).findViewById(R.id.home_item_content);
        return content.getChildCount() == 1 && content.getChildAt(0) instanceof ImageView;
    }

    /** The basemap tile under the location at the dashboard zoom 7, as TileSpec numbers it. */
    private static String basemapTile(SavedLocation here) {
        PointF p = MapTileMath.projectLatLon(here.getLatitude(), here.getLongitude(), 7);
        // Tiles are 256 pixels square and the projected y is negated. For example, a point at x
        // 5000, y -3000 falls in column 19 and row 11, giving /basemaps/dci/global/7/19/11.png.
        return "/basemaps/dci/global/7/" + (int) Math.floor(p.x / 256) + "/" + (int) Math.floor(-p.y / 256) + ".png";
    }

    @After
    public void tearDown() {
        // Background work that the test began ends within it, not while Robolectric resets.
        Host.settle();
    }

    @Test
    public void dashboardTilesComposeKeepFiveMinutesAndOpenTheirLayer() {
        String[] kinds = { RadarLayer.class.getName(), InfraredCloudsLayer.class.getName(), VisibleCloudsLayer.class.getName() };
        String[] files = { "_radar.png", "_ir_sat.png", "_vis_sat.png" };
        // The layer number each tile's tap must pass in MAP_LAYER_EXTRA, in the order of kinds:
        // radar 0, infrared 2, visible clouds 1.
        int[] layers = { 0, 2, 1 };
        android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // The slot count and per-slot class names are committed before the activity is built, so
        // the drawer lays out these three tiles in this order.
        editor.putInt("com.dalnetec.home.WidgetNumItems", kinds.length);
        for (int i = 0; i < kinds.length; i++) {
            editor.putString("com.dalnetec.home.WidgetType" + i, kinds[i]);
        }
        editor.commit();

        // The dashboard drawer of the map screen loads the saved tiles and shows them.
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        SavedLocation here = DCIApplication.getLocationProvider().getLocation();
        List<HomeItem> slots = ((DashboardView) map.findViewById(R.id.dashboard_scrollView)).getSlots();
        for (int i = 0; i < kinds.length; i++) {
            MapHomeWidget tile = (MapHomeWidget) slots.get(i);
            assertEquals(kinds[i], tile.getClass().getName());
            // The composed image is stored in the app cache directory, named by the location's row
            // id plus the layer's suffix.
            File cached = new File(context.getCacheDir(), here.getRowId() + files[i]);
            MapScreenTest.await(kinds[i] + " image", () -> cached.exists() && showsImage(tile));
            Bitmap stored = BitmapFactory.decodeFile(cached.getPath());
            assertEquals(220, stored.getWidth());
            assertEquals(210, stored.getHeight());

            // Within five minutes the stored image is shown again at once; later a new one is composed.
            tile.loadImage(false);
            assertTrue(showsImage(tile));
            // Back-dating the file by six minutes puts it past the five-minute window. The next
            // load must then show the loading view and compose again.
            assertTrue(cached.setLastModified(System.currentTimeMillis() - 6 * 60 * 1000));
            tile.loadImage(false);
            assertFalse(showsImage(tile));
            // A modification time under a minute old shows the file was rewritten rather than the
            // back-dated copy reused.
            MapScreenTest.await("recomposed", () -> showsImage(tile) && System.currentTimeMillis() - cached.lastModified() < 60000);

            // A tap opens the map on the tile's layer.
            tile.getView(false).performClick();
            Intent started = shadowOf(map).getNextStartedActivity();
            assertEquals(MapActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(layers[i], started.getIntExtra("MAP_LAYER_EXTRA", -1));
        }
        // The basemap tiles came through the file cache.
        assertNotNull(DCIApplication.getFileCache().get(basemapTile(here)));
    }

    @Test
    public void aTileKeyWithoutGroupTakesNothingFromAnEarlierOne() {
        // Two keys for the same cell with groups. Releasing the first lets the following obtain
        // reuse it, and the key obtained with a null group must carry no group from it.
        TileSpec radar = TileSpec.obtain(1, 2, 3, new TileGroup("/tiles/radar/"));
        TileSpec radarAgain = TileSpec.obtain(1, 2, 3, new TileGroup("/tiles/radar/"));
        radar.release();
        TileSpec plain = TileSpec.obtain(1, 2, 3, null);
        // Without a group the URL is only zoom/x/y.png: x 1, y 2 and zoom 3 give 3/1/2.png.
        assertEquals("3/1/2.png", plain.getUrl());
        assertFalse(plain.equals(radarAgain));
    }

    @Test
    public void mapAppWidgetShowsTheComposedRadarImage() {
        SavedLocation here = DCIApplication.getLocationProvider().getLocation();
        assertNotNull(here);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int id = shadowOf(manager).createWidget(MyCastMapWidgetProvider.class, R.layout.dci_map_widget);
        MapScreenTest.await("widget image", () -> {
            View widget = shadowOf(manager).getViewFor(id);
            return shown((ImageView) widget.findViewById(R.id.dci_map_widget_image)) != null;
        });
        View widget = shadowOf(manager).getViewFor(id);
        Bitmap composed = shown((ImageView) widget.findViewById(R.id.dci_map_widget_image));
        assertEquals(220, composed.getWidth());
        assertEquals(210, composed.getHeight());
        // Basemap first, then the radar tile over it, for each tile around the location.
        List<String> drawn = new ArrayList<String>();
        // Robolectric's shadow bitmap records each drawn bitmap as a description line. The text
        // from " at " on is the draw position, so drawn lists positions in draw order.
        for (String line : shadowOf(composed).getDescription().split("\n")) {
            if (line.startsWith("Bitmap for ")) {
                drawn.add(line.substring(line.indexOf(" at ")));
            }
        }
        assertTrue(drawn.size() >= 2 && drawn.size() % 2 == 0);
        // An even count whose halves match means the same positions were drawn twice in the same
        // order: one pass of basemap tiles, then one of radar tiles over them.
        assertEquals(drawn.subList(0, drawn.size() / 2), drawn.subList(drawn.size() / 2, drawn.size()));
        // A location that is still new shows its display name; a saved one shows its own name.
        assertEquals(here.isNew() ? here.getDisplayName() : here.getName(), ((TextView) widget.findViewById(R.id.dci_map_widget_titlebar)).getText().toString());
        assertTrue(((TextView) widget.findViewById(R.id.dci_map_widget_timestamp)).getText().toString().startsWith("Updated "));
        assertEquals(View.GONE, widget.findViewById(R.id.dci_map_widget_loading).getVisibility());
        assertNotNull(DCIApplication.getFileCache().get(basemapTile(here)));

        widget.findViewById(R.id.dci_map_widget_body).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), started.getComponent().getClassName());
        // Tapping the widget body opens the map on the radar layer, number 0.
        assertEquals(0, started.getIntExtra("MAP_LAYER_EXTRA", -1));
    }
}
