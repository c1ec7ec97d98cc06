/*
 * Runs MapActivity end to end under Robolectric, with Host serving tiles and data. Each test first
 * runs start, which launches the server and stores the terms flag. It then calls open, which sets
 * up the activity and fires the surface callbacks so the renderer has a 480x800 surface. It polls
 * await until the asynchronous tile loads, frame lists or renderer state reach the expected
 * values. Layer 0 is treated as the basemap and layer 1 as the switchable overlay. Private
 * renderer state (marker, loader, labelBuckets, renderThread) is read by reflection. After each
 * test, stop destroys the surface and lets Host's background work finish.
 */
package com.dalnetec.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.location.Address;
import android.net.Uri;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLegacyMatrix;
import org.robolectric.shadows.ShadowSystemClock;

import com.dalnetec.DCIApplication;
import com.dalnetec.currents.CurrentConditions;
import com.dalnetec.location.SavedLocation;
import com.dalnetec.location.ScoredEntry;
import com.dalnetec.mycast.full.MyCastActivity;
import com.dalnetec.mycast.full.R;
import com.dalnetec.service.Host;
import com.dalnetec.units.WeatherUnits;
import com.dalnetec.weather.CurrentsContract;

/**
 * The map screen against the stand-in server: MapActivity started as the app starts it, with the
 * surface callbacks fired as the host would (Robolectric creates no surface itself).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapScreenTest.BoundsMatrix.class)
public class MapScreenTest {

    /** Matrix.mapRect as Android does it (bounds of all four corners), so rotated wind arrows keep their size. */
    @Implements(Matrix.class)
    public static class BoundsMatrix extends ShadowLegacyMatrix {
        /**
         * Maps all four corners and takes their union, so rotated rectangles get their true
         * bounds. For a 90° rotation about the origin, (x,y) goes to (-y,x), so the corners of
         * (0,0,10,20) become (0,0), (0,10), (-20,10) and (-20,0). The result is (-20,0,0,10): the
         * 10x20 box becomes 20x10.
         */
        @Implementation
        @Override
        protected boolean mapRect(RectF destination, RectF source) {
            // Stored as x,y pairs in the order top-left, top-right, bottom-right, bottom-left, so
            // the loop steps by two.
            float[] corners = { source.left, source.top, source.right, source.top, source.right, source.bottom, source.left, source.bottom };
            RectF bounds = null;
            for (int i = 0; i < corners.length; i += 2) {
                PointF p = mapPoint(corners[i], corners[i + 1]);
                // The first mapped point seeds an empty rectangle and each later point widens it.
                // Seeding from the source rect would wrongly keep its unmapped area.
                if (bounds == null) {
                    bounds = new RectF(p.x, p.y, p.x, p.y);
                } else {
                    bounds.union(p.x, p.y);
                }
            }
            // Returns true for every transform, rotated or not.
            destination.set(bounds);
            return true;
        }
    }

    /**
     * Set only by open. Tests that never open the map leave view null, which stop checks before
     * destroying the surface.
     */
    private ActivityController<MapActivity> controller;
    private MapActivity map;
    private MapView view;

    @Before
    public void start() {
        Host.startServer();
        // Uses commit rather than apply, so the flag is written synchronously before open builds
        // the activity that reads preferences.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("termsAccepted", true).commit();
    }

    @After
    public void stop() {
        if (view != null) {
            // Runs first so rendering stops before Host.settle waits for the remaining work.
            view.surfaceDestroyed(view.getHolder());
        }
        // Background work that the test began ends within it, not while Robolectric resets.
        Host.settle();
    }

    private void open(Intent intent) {
        // setup takes the activity through create, start and resume. Robolectric never calls the
        // surface callbacks itself, so they are called here in the host's order: created, then
        // changed with format 0 and size 480x800.
        controller = Robolectric.buildActivity(MapActivity.class, intent).setup();
        map = controller.get();
        view = map.mapView;
        view.surfaceCreated(view.getHolder());
        view.surfaceChanged(view.getHolder(), 0, 480, 800);
    }

    /** Idles the main looper until the condition holds (at most 60 s); MapTilesTest waits the same way. */
    static void await(String what, BooleanSupplier condition) {
        // The deadline is wall-clock time, because the background loader threads run in real time
        // while the main looper is idled by hand.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            // The condition is checked before each idle, so a condition that is already true costs
            // only the final idle.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // idle runs main-thread work posted by background threads, and the short sleep lets
            // those threads make progress.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Drains messages posted by the work that made the condition true, so callers see the UI
        // updated.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MapLayer layer() {
        // Index 1 is the overlay that the layer dialog and links switch. Index 0 is the basemap.
        return (MapLayer) view.getLayers().get(1);
    }

    /**
     * Returns true only when the group has at least one tile and every tile's URL starts with the
     * prefix and already has a bitmap. A partly loaded group or leftover tiles from an earlier
     * layer give false.
     */
    private static boolean drawn(MapLayer layer, String prefix) {
        TileGroup group = layer.getTileGroup();
        if (group == null || group.getTiles().isEmpty()) {
            return false;
        }
        // Iterates over a copy, so tiles that loader threads add or remove during the check do not
        // disturb the loop.
        for (Object tile : new ArrayList<Object>(group.getTiles())) {
            TileBitmap t = (TileBitmap) tile;
            if (!t.getKey().getUrl().startsWith(prefix) || t.getBitmap() == null) {
                return false;
            }
        }
        return true;
    }

    private static String timeLabel(long seconds) {
        Time time = new Time();
        time.set(seconds * 1000L);
        // %l pads the 12-hour clock with a space, so 15:05 local time gives " 3:05 PM". This is
        // compared with the text of the timestamp view.
        return time.format("%l:%M %p");
    }

    @Test
    public void opensOnLocationWithRadarFramesInOrderAndPlays() throws Exception {
        open(new Intent(RuntimeEnvironment.getApplication(), MapActivity.class));
        SavedLocation here = DCIApplication.getLocationProvider().getLocation();
        assertNotNull(here);
        // The same projection at zoom 6 that the renderer's centre and marker are checked against,
        // with half-pixel tolerance.
        PointF expected = MapTileMath.projectLatLonWithScale(here.getLatitude(), here.getLongitude(), 6, 64F, 256F);
        assertEquals(expected.x, view.renderer.getCenter().x, 0.5F);
        assertEquals(expected.y, view.renderer.getCenter().y, 0.5F);

        // Zoom 6: up to four frames, 30 minutes apart, the newest shown first; basemap and frame tiles arrive.
        RadarFrameProvider radar = (RadarFrameProvider) layer();
        // Waits until there are exactly four radar frames and both the overlay and the zoom-6
        // basemap are fully drawn.
        await("radar frames", () -> radar.getChildren().size() == 4 && drawn(radar, "/tiles/radar/")
                && drawn((MapLayer) view.getLayers().get(0), "/basemaps/dci/global/6/"));
        List<TileGroup> frames = new ArrayList<TileGroup>(radar.getChildren());
        // The children come newest first, so reversing them puts the oldest at index 0 and the
        // newest at the end.
        Collections.reverse(frames);
        long newest = frames.get(frames.size() - 1).timestamp;
        // The newest frame must lie within 1200 s of the current time.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - newest) < 1200);
        for (int i = 1; i < frames.size(); i++) {
            // Each step is 1800 s. Index 0's name is not checked because the loop starts at 1.
            assertEquals(1800, frames.get(i).timestamp - frames.get(i - 1).timestamp);
            assertEquals("/tiles/radar/" + frames.get(i).timestamp + "/", frames.get(i).getName());
        }
        SeekBar seekBar = (SeekBar) map.findViewById(R.id.map_seek_bar);
        TextView timestamp = (TextView) map.findViewById(R.id.map_timestamp);
        // Four frames give progress values 0 to 3. Progress 3 means the newest frame is shown.
        assertEquals(3, seekBar.getMax());
        assertEquals(3, seekBar.getProgress());
        assertEquals(timeLabel(newest), timestamp.getText().toString());

        // The location marker sits on the location, on screen.
        Field markerField = MapRenderer.class.getDeclaredField("marker");
        markerField.setAccessible(true);
        PositionKey marker = (PositionKey) markerField.get(view.renderer);
        // The marker's x holds the latitude and its y the longitude. Its single vertex holds the
        // projected screen position.
        assertEquals(here.getLatitude(), marker.x, 0.0001F);
        assertEquals(here.getLongitude(), marker.y, 0.0001F);
        assertEquals(1, marker.vertices.length);
        assertEquals(expected.x, marker.vertices[0].x, 0.5F);

        // Seeking shows each frame with its time, oldest first.
        SeekBar.OnSeekBarChangeListener seek = shadowOf(seekBar).getOnSeekBarChangeListener();
        for (int i = 0; i < 4; i++) {
            // Progress i selects frames[i], oldest first. The idle delivers the posted layer
            // switch and label update before the checks.
            seek.onProgressChanged(seekBar, i, true);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(frames.get(i), radar.getTileGroup());
            assertEquals(timeLabel(frames.get(i).timestamp), timestamp.getText().toString());
            assertEquals(i, seekBar.getProgress());
        }

        // Play advances the frames in order, wrapping to the oldest; pause holds the frame.
        View play = map.findViewById(R.id.map_play_pause);
        play.performClick();
        assertTrue(view.renderer.isPlaying());
        // Waiting for index 0 first proves playback wrapped around from the last frame. Waiting
        // for index 1 next proves it steps forward.
        await("wrap to the first frame", () -> view.renderer.getFrameIndex() == 0);
        await("next frame", () -> view.renderer.getFrameIndex() == 1);
        assertEquals(frames.get(1), radar.getTileGroup());
        play.performClick();
        assertFalse(view.renderer.isPlaying());
        int held = view.renderer.getFrameIndex();
        // Waits in real time, then checks that both the renderer and the seek bar still show the
        // held frame.
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(held, view.renderer.getFrameIndex());
        assertEquals(held, seekBar.getProgress());
    }

    @Test
    public void jumpRedrawsAtTheNewPlaceAndLayerChangesWaitForTheRenderPass() throws Exception {
        open(new Intent(RuntimeEnvironment.getApplication(), MapActivity.class));
        await("radar", () -> drawn(layer(), "/tiles/radar/") && drawn((MapLayer) view.getLayers().get(0), "/basemaps/dci/global/6/"));
        Field loaderField = MapRenderer.class.getDeclaredField("loader");
        loaderField.setAccessible(true);
        TileProviderHandler loader = (TileProviderHandler) loaderField.get(view.renderer);
        // Waits until no tile is in flight and no message with what 1 is queued, so the jump
        // starts from an idle loader.
        await("all tiles loaded", () -> loader.activeTiles.isEmpty() && !loader.hasMessages(1));

        // A jump to another place moves the marker and the view there.
        Address london = new Address(Locale.UK);
        london.setLatitude(51.5);
        london.setLongitude(-0.12);
        // The marker is moved asynchronously, so its vertex is polled until it reaches the new
        // projected position.
        view.updateLocation(new SavedLocation(london));
        PointF expected = MapTileMath.projectLatLonWithScale(51.5F, -0.12F, 6, 64F, 256F);
        Field markerField = MapRenderer.class.getDeclaredField("marker");
        markerField.setAccessible(true);
        PositionKey marker = (PositionKey) markerField.get(view.renderer);
        await("marker at the new place", () -> marker.vertices.length == 1 && Math.abs(marker.vertices[0].x - expected.x) < 0.5F);

        // A layer removed through the list while a render pass holds the renderer waits for it.
        List layers = view.getLayers();
        // The raw list is removed from on another thread while the test holds the holder's
        // monitor. If the remove is still blocked after 300 ms, it is waiting on the same lock a
        // render pass takes.
        Thread change = new Thread(() -> layers.remove(1));
        synchronized (view.getHolder()) {
            change.start();
            change.join(300);
            assertTrue(change.isAlive());
        }
        // Once the monitor is released, the removal finishes and the layer count drops from 2 to
        // 1.
        change.join();
        assertEquals(1, view.getLayers().size());
    }

    @Test
    public void labelPlaybackWithoutLabelFramesKeepsRendering() throws Exception {
        open(new Intent(RuntimeEnvironment.getApplication(), MapActivity.class));
        // Label mode over the radar layers: there are no label frames to step through.
        view.setMode(1);
        map.findViewById(R.id.map_play_pause).performClick();
        Thread.sleep(2600);
        shadowOf(Looper.getMainLooper()).idle();
        Field thread = MapView.class.getDeclaredField("renderThread");
        thread.setAccessible(true);
        // If stepping through an empty frame list killed the render thread, it would no longer be
        // alive after 2.6 s of playback.
        assertTrue(((Thread) thread.get(view)).isAlive());
    }

    @Test
    public void aTileLoadThatThrowsLeavesTheActiveSet() {
        open(new Intent(RuntimeEnvironment.getApplication(), MapActivity.class));
        // A separate HandlerThread gives this loader its own looper, apart from the renderer's
        // loader.
        HandlerThread looper = new HandlerThread("test loader");
        looper.start();
        TileProviderHandler loader = new TileProviderHandler(looper.getLooper(), view.renderer);
        // A group of no known layer type has no provider, so its load throws.
        TileSpec spec = TileSpec.obtain(0, 0, 3, new TileGroup("/tiles/unknown/"));
        // The spec is put in the active set by hand, as the loader does before loading. The task
        // is then run synchronously on the test thread.
        loader.activeTiles.add(spec);
        new TileLoadTask(loader, spec).run();
        await("failure handled", () -> !loader.activeTiles.contains(spec));
        // shutdown and then destroy release the test loader and its thread.
        loader.shutdown();
        loader.destroy();
    }

    @Test
    public void zoomsBetweenThreeAndNineAndFollowsGestures() {
        open(new Intent(RuntimeEnvironment.getApplication(), MapActivity.class));
        View zoomIn = map.findViewById(R.id.map_zoom_in);
        View zoomOut = map.findViewById(R.id.map_zoom_out);
        // The scale is 2^zoom. Zoom 6 starts at 64, so the first click reaches 128 (zoom 7) and
        // the third reaches 512 (zoom 9). Exact float comparison holds because these are powers of
        // two.
        for (int zoom = 7; zoom <= 9; zoom++) {
            zoomIn.performClick();
            float target = (float) Math.pow(2, zoom);
            await("zoom " + zoom, () -> view.renderer.getScale() == target);
        }
        assertFalse(zoomIn.isEnabled());
        assertTrue(zoomOut.isEnabled());
        // At zoom 9 the zoom-in button is disabled, so a click leaves the scale at 512.
        zoomIn.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(512F, view.renderer.getScale(), 0F);
        for (int zoom = 8; zoom >= 3; zoom--) {
            zoomOut.performClick();
            float target = (float) Math.pow(2, zoom);
            await("zoom " + zoom, () -> view.renderer.getScale() == target);
        }
        // Zoom 3 (scale 8) is the lower limit, where zoom-out becomes disabled.
        assertFalse(zoomOut.isEnabled());
        assertTrue(zoomIn.isEnabled());

        // Double tap zooms in one step.
        long t = SystemClock.uptimeMillis();
        // Two taps at one point within 200 ms make a double tap, doubling the scale from 8 to 16.
        touch(t, MotionEvent.ACTION_DOWN, 240, 400);
        touch(t + 50, MotionEvent.ACTION_UP, 240, 400);
        touch(t + 150, MotionEvent.ACTION_DOWN, 240, 400);
        touch(t + 200, MotionEvent.ACTION_UP, 240, 400);
        await("double tap zoom", () -> view.renderer.getScale() == 16F);

        // Pinch: fingers from 100 to 200 px apart double the scale.
        t += 1000;
        // The first finger goes down at 190 and the second pointer appears at 290: 100 px apart.
        // Moving them to 140 and 340 makes them 200 px apart, so the scale goes from 16 to 32.
        touch(t, MotionEvent.ACTION_DOWN, 190, 400);
        pinch(t + 10, MotionEvent.ACTION_POINTER_2_DOWN, 50);
        pinch(t + 20, MotionEvent.ACTION_MOVE, 100);
        pinch(t + 30, MotionEvent.ACTION_POINTER_2_UP, 100);
        touch(t + 40, MotionEvent.ACTION_UP, 140, 400);
        assertEquals(32F, view.renderer.getScale(), 0.01F);

        // Drag pans by the finger's travel; a slow release does not glide.
        await("settled", () -> true);
        PointF before = new PointF(view.renderer.getCenter().x, view.renderer.getCenter().y);
        t += 1000;
        touch(t, MotionEvent.ACTION_DOWN, 240, 400);
        // The finger moves 100 px left over a second. The centre x rises by 100, opposite to the
        // finger. The UP comes a full second after the last move, too slow to fling.
        touch(t + 500, MotionEvent.ACTION_MOVE, 200, 400);
        touch(t + 1000, MotionEvent.ACTION_MOVE, 140, 400);
        touch(t + 2000, MotionEvent.ACTION_UP, 140, 400);
        assertEquals(before.x + 100, view.renderer.getCenter().x, 0.5F);
        assertEquals(before.y, view.renderer.getCenter().y, 0.5F);

        // A fast release flings: the map keeps gliding as time passes.
        t += 3000;
        touch(t, MotionEvent.ACTION_DOWN, 240, 400);
        // The finger travels 40 px every 10 ms, which is fast enough for the release to start a
        // fling.
        touch(t + 10, MotionEvent.ACTION_MOVE, 200, 400);
        touch(t + 20, MotionEvent.ACTION_MOVE, 160, 400);
        touch(t + 30, MotionEvent.ACTION_UP, 120, 400);
        float released = view.renderer.getCenter().x;
        // Advances Robolectric's clock 300 ms so the fling animation sees time pass. The map must
        // then glide more than 20 px past the release point.
        ShadowSystemClock.advanceBy(Duration.ofMillis(300));
        float gliding = released;
        await("glide", () -> view.renderer.getCenter().x > released + 20);
        assertTrue(view.renderer.getCenter().x > gliding);
    }

    private void touch(long time, int action, float x, float y) {
        // A single-pointer event whose down time equals its event time, with meta state 0. It is
        // recycled after dispatch.
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Two fingers, 240 px in x and 400 in y around the middle, given distance apart. */
    private void pinch(long time, int action, float half) {
        // Pointer ids 0 and 1 sit at 240-half and 240+half, so the fingers are 2*half apart. For
        // example, half 50 puts them at 190 and 290.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? 240 - half : 240 + half;
            coords[i].y = 400;
        }
        // Two pointers, no buttons, and x/y precision 1.
        MotionEvent event = MotionEvent.obtain(time, time, action, 2, properties, coords, 0, 0, 1F, 1F, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void layerDialogSwitchesStoresAndDrawsWeatherLabels() throws Exception {
        open(new Intent(RuntimeEnvironment.getApplication(), MapActivity.class));
        await("radar", () -> drawn(layer(), "/tiles/radar/"));

        // Visible clouds: stored, and that layer's frame tiles are fetched.
        map.findViewById(R.id.map_settings).performClick();
        // Item 1 of the layer dialog stores layer type 1 and switches the overlay to the
        // visible-cloud index.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(map).getInt("pref_dci_layer_type", -1));
        assertEquals("/tiles/visclouds/index.xml", layer().getTilePath());
        await("visible cloud tiles", () -> drawn(layer(), "/tiles/visclouds/"));

        // The basemap is kept in the file cache while the map is up; leaving clears it.
        String basemapTile = ((TileBitmap) ((MapLayer) view.getLayers().get(0)).getTileGroup().getTiles().get(0)).getKey().getUrl();
        assertNotNull(DCIApplication.getFileCache().get(basemapTile));

        // Weather map: labels from the stations of each tile and their current conditions.
        map.findViewById(R.id.map_settings).performClick();
        // Item 3 shows the weather map: the title appears and starts with the first label name.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(map).getInt("pref_dci_layer_type", -1));
        TextView title = (TextView) map.findViewById(R.id.map_title);
        assertEquals(View.VISIBLE, title.getVisibility());
        assertTrue(title.getText().toString().startsWith("Temperature"));
        WeatherMapLayer labels = (WeatherMapLayer) layer();
        // Each poll settles Host. It fails while any tile's labels are still null or a tile with
        // labels is not slots-ready, and it needs at least one labelled tile. && binds before ||,
        // so the mode is only checked for non-empty tiles.
        await("labelled tiles", () -> {
            Host.settle();
            int done = 0;
            for (Object tile : new ArrayList<Object>(labels.getTileGroup().getTiles())) {
                LabeledTile t = (LabeledTile) tile;
                if (t.getLabels() == null || !t.getLabels().isEmpty() && t.getMode() != LabeledTile.MODE_SLOTS_READY) {
                    return false;
                }
                done += t.getLabels().isEmpty() ? 0 : 1;
            }
            return done > 0;
        });
        Field buckets = LabeledTile.class.getDeclaredField("labelBuckets");
        buckets.setAccessible(true);
        int stations = 0;
        for (Object tile : labels.getTileGroup().getTiles()) {
            LabeledTile t = (LabeledTile) tile;
            // A tile with no stations gets no bitmap.
            if (t.getLabels().isEmpty()) {
                assertNull(t.getBitmap());
                continue;
            }
            assertNotNull(t.getBitmap());
            assertNotNull(t.slots[0].tileBytes);
            // The dew point labels waiting for their slot read the station's stored currents.
            Set<String> expected = new HashSet<String>();
            // Each station's stored currents are read back through the content provider by station
            // id. Its dew point is formatted the way the labels are expected to show it.
            for (ScoredEntry station : (List<ScoredEntry>) t.getLabels()) {
                Cursor c = map.getContentResolver().query(Uri.withAppendedPath(CurrentsContract.contentUri, station.stationId), null, null, null, null);
                assertTrue(c.moveToFirst());
                CurrentConditions currents = new CurrentConditions();
                currents.restoreFrom(map.getContentResolver(), c);
                c.close();
                expected.add(WeatherUnits.formatTemperatureFull(currents.getDewPoint(), false, false));
                stations++;
            }
            Set<String> shown = new HashSet<String>();
            // Bucket 2 holds the labels of slot 2, the slot the value dialog later shows as Dew
            // Point. Its images are named by their label text.
            for (Object label : ((TileListHolder[]) buckets.get(t))[2].tiles) {
                shown.add(((TileImage) label).getUrl());
            }
            assertEquals(expected, shown);
        }
        assertTrue(stations > 0);

        // The weather-map dialog switches the value shown.
        title.performClick();
        AlertDialog frames = ShadowAlertDialog.getLatestAlertDialog();
        // The value dialog has one item per LABELS entry. Item 2 selects frame index 2.
        assertEquals(WeatherMapLayer.LABELS.length, frames.getListView().getAdapter().getCount());
        shadowOf(frames).clickOnItem(2);
        await("dew point slot", () -> view.renderer.getFrameIndex() == 2 && title.getText().toString().startsWith("Dew Point"));
        // Passes when every tile with labels has rendered bytes for slot 2.
        await("dew point rendered", () -> {
            for (Object tile : new ArrayList<Object>(labels.getTileGroup().getTiles())) {
                LabeledTile t = (LabeledTile) tile;
                if (!t.getLabels().isEmpty() && t.slots[2].tileBytes == null) {
                    return false;
                }
            }
            return true;
        });
        title.performClick();
        // Cancelling a second dialog leaves the value unchanged. The idle processes the dismissal.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // Leaving the screen clears the tile file cache.
        controller.pause();
        await("file cache cleared", () -> DCIApplication.getFileCache().get(basemapTile) == null);

        // Back on the map, the stored layer comes back.
        controller.resume();
        assertTrue(layer() instanceof WeatherMapLayer);
    }

    @Test
    public void homeLinkOpensTheMapOnTheNamedLayer() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://redir.weather.example/appredirects/app/android/?dest=wxshare&p=m&t=2"));
        // The home activity receives the view link and starts MapActivity with the link's t value
        // as MAP_LAYER_EXTRA.
        MyCastActivity home = Robolectric.buildActivity(MyCastActivity.class, link).setup().get();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("MAP_LAYER_EXTRA", -1));
        // Opening the map with that intent selects the infrared-cloud layer and stores type 2 as
        // the preference.
        open(started);
        assertEquals("/tiles/irclouds/index.xml", layer().getTilePath());
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(map).getInt("pref_dci_layer_type", -1));
        await("infrared frames", () -> drawn(layer(), "/tiles/irclouds/"));
    }
}
