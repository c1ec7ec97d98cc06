/*
 * Stand-in for the app's servers, for tests and local runs (not part of the app).
 * The small data files in stubs/data/ (tab-separated, '#' starts a comment line) and lookups on them.
 */
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class Data {

    static final class Station {
        String id, name;
        double lat, lon;
        ZoneId zone;
        boolean hasCurrents;
    }

    static final class Place {
        String name, state, countryCode, postcode, placeClass, type;
        double lat, lon;
    }

    static final class Alert {
        int severeId, phenomId, phenomSubId, startHours, endHours;
        double lat, lon, radiusKm;
        String signif, text;
    }

    static final class Shape {
        boolean land;
        double lat, lon, halfLat, halfLon;
    }

    static final List<Station> stations = new ArrayList<>();
    static final List<Place> places = new ArrayList<>();
    static final List<Alert> alerts = new ArrayList<>();
    static final List<String[]> versions = new ArrayList<>();
    static final List<Shape> shapes = new ArrayList<>();

    private Data() {
    }

    static void load(Path dir) throws IOException {
        if (!stations.isEmpty()) {
            return;
        }
        for (String[] f : read(dir.resolve("stations.tsv"))) {
            Station s = new Station();
            s.id = f[0];
            s.name = f[1];
            s.lat = Double.parseDouble(f[2]);
            s.lon = Double.parseDouble(f[3]);
            s.zone = ZoneId.of(f[4]);
            s.hasCurrents = "1".equals(f[5]);
            stations.add(s);
        }
        for (String[] f : read(dir.resolve("places.tsv"))) {
            Place p = new Place();
            p.name = f[0];
            p.state = f[1];
            p.countryCode = f[2];
            p.postcode = f[3];
            p.lat = Double.parseDouble(f[4]);
            p.lon = Double.parseDouble(f[5]);
            p.placeClass = f[6];
            p.type = f[7];
            places.add(p);
        }
        for (String[] f : read(dir.resolve("alerts.tsv"))) {
            Alert a = new Alert();
            a.severeId = Integer.parseInt(f[0]);
            a.lat = Double.parseDouble(f[1]);
            a.lon = Double.parseDouble(f[2]);
            a.radiusKm = Double.parseDouble(f[3]);
            a.phenomId = Integer.parseInt(f[4]);
            a.phenomSubId = Integer.parseInt(f[5]);
            a.signif = f[6];
            a.startHours = Integer.parseInt(f[7]);
            a.endHours = Integer.parseInt(f[8]);
            a.text = f[9];
            alerts.add(a);
        }
        versions.addAll(read(dir.resolve("versions.tsv")));
        for (String[] f : read(dir.resolve("land.tsv"))) {
            Shape s = new Shape();
            s.land = "land".equals(f[0]);
            s.lat = Double.parseDouble(f[1]);
            s.lon = Double.parseDouble(f[2]);
            s.halfLat = Double.parseDouble(f[3]);
            s.halfLon = Double.parseDouble(f[4]);
            shapes.add(s);
        }
    }

    private static List<String[]> read(Path file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                rows.add(line.split("\t", -1));
            }
        }
        return rows;
    }

    static Station station(String id) {
        for (Station s : stations) {
            if (s.id.equalsIgnoreCase(id)) {
                return s;
            }
        }
        return null;
    }

    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 12742 * Math.asin(Math.sqrt(a));
    }

    /** Up to max stations within limitKm of the point, nearest first. */
    static List<Station> near(double lat, double lon, double limitKm, int max) {
        List<Station> found = new ArrayList<>();
        for (Station s : stations) {
            if (km(lat, lon, s.lat, s.lon) <= limitKm) {
                found.add(s);
            }
        }
        found.sort(Comparator.comparingDouble(s -> km(lat, lon, s.lat, s.lon)));
        return found.size() > max ? found.subList(0, max) : found;
    }

    /** True where the land outline puts land; the edge is roughened by noise. */
    static boolean isLand(double lat, double lon) {
        boolean land = false;
        double edge = 0.35 * (Model.noise(lat / 1.5, lon / 1.5, 0, 7) - 0.5) + 0.15 * (Model.noise(lat / 0.4, lon / 0.4, 0, 8) - 0.5);
        for (Shape s : shapes) {
            double dLon = ((lon - s.lon) % 360 + 540) % 360 - 180;
            if (Math.pow((lat - s.lat) / s.halfLat, 4) + Math.pow(dLon / s.halfLon, 4) + edge <= 1) {
                land = s.land;
            }
        }
        return land;
    }
}
