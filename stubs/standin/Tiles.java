/*
 * Stand-in for the app's servers, for tests and local runs (not part of the app).
 * Map tile numbering as the app counts it (256 px spherical Mercator, TMS rows: row 0 at the south edge)
 * and the tile pictures drawn from the weather model.
 */
package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javax.imageio.ImageIO;

/**
 * Converts between latitude/longitude and tile column and row, and renders each requested tile
 * pixel by pixel: every pixel centre is mapped back to a latitude and longitude, then coloured
 * from Data's land test and Model's weather fields, and the image is PNG-encoded. png keeps
 * results in a shared map of FutureTasks keyed by layer, time, zoom, x and y. Through putIfAbsent,
 * only the first caller for a key draws. A drawing that fails is removed so it can be tried again,
 * and the whole map is emptied once it holds more than 4096 entries.
 */
final class Tiles {

    static final int SIZE = 256;
    /** Pictures already drawn, by layer, time and tile: a basemap costs about a second of CPU to draw. */
    private static final Map<String, FutureTask<byte[]>> drawn = new ConcurrentHashMap<>();

    private Tiles() {
    }

    /** The tile {x, y} holding a point, in the app's own float arithmetic (map/MapTileMath, service/ContentRequester). */
    static int[] tileOf(float lat, float lon, int zoom) {
        float scale = (float) Math.pow(2, zoom);
        float s = 0.71111083F * scale;
        float y = (float) (s * Math.toDegrees(Math.log(Math.tan(Math.toRadians(lat) / 2 + Math.PI / 4))));
        float x = (lon + 180.0F) * s;
        float projectedY = -(y + scale * SIZE / 2);
        return new int[] { (int) Math.floor(x / SIZE), (int) Math.floor(-projectedY / SIZE) };
    }

    static boolean exists(int zoom, int x, int y) {
        return zoom >= 0 && zoom <= 20 && x >= 0 && y >= 0 && x < (1L << zoom) && y < (1L << zoom);
    }

    /** Longitude of a horizontal pixel position (in pixels from the tile's west edge) of column x. */
    static double lon(int zoom, int x, double px) {
        return (x * SIZE + px) / (SIZE * Math.pow(2, zoom)) * 360 - 180;
    }

    /** Latitude of a vertical position (in pixels from the tile's north edge) of TMS row y. */
    static double lat(int zoom, int y, double py) {
        double fromNorth = ((Math.pow(2, zoom) - 1 - y) * SIZE + py) / (SIZE * Math.pow(2, zoom));
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * fromNorth))));
    }

    /**
     * A 256x256 PNG: layer "basemap" (opaque), "radar", "visclouds" or "irclouds" (transparent where clear) at time t.
     * Each picture is drawn once and then served as stored, as a tile server does; requests for a tile
     * being drawn wait for that drawing.
     */
    static byte[] png(String layer, long t, int zoom, int x, int y) throws IOException {
        String key = layer + "/" + t + "/" + zoom + "/" + x + "/" + y;
        if (drawn.size() > 4096) {
            drawn.clear();
        }
        FutureTask<byte[]> task = new FutureTask<>(() -> draw(layer, t, zoom, x, y));
        FutureTask<byte[]> earlier = drawn.putIfAbsent(key, task);
        if (earlier == null) {
            task.run();
        } else {
            task = earlier;
        }
        try {
            return task.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        } catch (ExecutionException e) {
            drawn.remove(key, task);
            Throwable cause = e.getCause();
            if (cause instanceof IOException) {
                throw (IOException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw (RuntimeException) cause;
        }
    }

    private static byte[] draw(String layer, long t, int zoom, int x, int y) throws IOException {
        boolean basemap = "basemap".equals(layer);
        BufferedImage image = new BufferedImage(SIZE, SIZE, basemap ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
        for (int row = 0; row < SIZE; row++) {
            double lat = lat(zoom, y, row + 0.5);
            for (int col = 0; col < SIZE; col++) {
                double lon = lon(zoom, x, col + 0.5);
                int argb;
                if (basemap) {
                    argb = ground(lat, lon);
                } else if ("radar".equals(layer)) {
                    argb = radar(lat, lon, t);
                } else {
                    argb = clouds(lat, lon, t, "visclouds".equals(layer));
                }
                image.setRGB(col, row, argb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static int ground(double lat, double lon) {
        double n = Model.noise(lat / 3, lon / 3, 0, 9);
        if (!Data.isLand(lat, lon)) {
            return rgb(25 + (int) (20 * n), 70 + (int) (25 * n), 135 + (int) (25 * n));
        }
        double absLat = Math.abs(lat);
        if (absLat > 66 + 8 * n) {
            return rgb(230, 235, 240);
        }
        if (absLat > 15 && absLat < 33 && n > 0.45) {
            return rgb(205 - (int) (30 * n), 185 - (int) (30 * n), 130);
        }
        return rgb(70 + (int) (60 * n), 125 + (int) (40 * n), 60 + (int) (20 * n));
    }

    private static int radar(double lat, double lon, long t) {
        double m = Model.moisture(lat, lon, t);
        if (m <= 0.6) {
            return 0;
        }
        Model.Wx w = Model.at(lat, lon, t);
        double p = w.precip;
        int a = 190 << 24;
        switch (w.precipType) {
            case 0: return 0;
            case 2: return a | rgb(150 - (int) (120 * p), 200 - (int) (140 * p), 255);
            case 3: return a | rgb(255, 150, 200);
            default:
                return a | (p < 0.2 ? rgb(90, 220, 90) : p < 0.4 ? rgb(0, 150, 0) : p < 0.6 ? rgb(255, 230, 0) : p < 0.8 ? rgb(255, 140, 0) : rgb(220, 0, 0));
        }
    }

    private static int clouds(double lat, double lon, long t, boolean visible) {
        double m = Model.moisture(lat, lon, t);
        double cloud = Model.clamp((m - 0.35) / 0.3);
        if (cloud <= 0) {
            return 0;
        }
        if (visible) {
            long[] sun = Model.sun(lat, lon, LocalDate.ofEpochDay(Math.floorDiv(t + (long) (lon * 240), 86400)));
            if (t < sun[0] || t >= sun[1]) {
                return 0;
            }
            return ((int) (210 * cloud) << 24) | rgb(245, 245, 245);
        }
        int grey = 140 + (int) (115 * Model.clamp((m - 0.35) / 0.55));
        return ((int) (230 * cloud) << 24) | rgb(grey, grey, grey);
    }

    private static int rgb(int r, int g, int b) {
        return (r << 16) | (g << 8) | b;
    }
}
