/*
 * Stand-in for the app's servers, for tests and local runs (not part of the app).
 * The weather model behind every answer: a deterministic function of place and time.
 */
package standin;

import java.time.LocalDate;

final class Model {

    /** The weather at one place and instant: °F, %, mph, degrees, inHg; cloud and precip 0..1. */
    static final class Wx {
        double temp, apparent, dewPoint, humidity, wind, windDir, pressure, cloud, precip, moisture;
        boolean night;
        int type, precipType, precipProb, visibility;
    }

    private Model() {
    }

    /** A pseudo-random number in [0, 1) for one lattice point. */
    static double hash(int seed, long x, long y, long z) {
        long h = seed * 0x9E3779B97F4A7C15L + x * 0xC2B2AE3D27D4EB4FL + y * 0x165667B19E3779F9L + z * 0xD6E8FEB86659FD93L;
        h ^= h >>> 33;
        h *= 0xFF51AFD7ED558CCDL;
        h ^= h >>> 33;
        h *= 0xC4CEB9FE1A85EC53L;
        h ^= h >>> 33;
        return (h >>> 11) * 0x1.0p-53;
    }

    /** Smooth value noise in [0, 1): the lattice values blended with smoothstep weights. */
    static double noise(double x, double y, double z, int seed) {
        long x0 = (long) Math.floor(x), y0 = (long) Math.floor(y), z0 = (long) Math.floor(z);
        double fx = smooth(x - x0), fy = smooth(y - y0), fz = smooth(z - z0);
        double sum = 0;
        for (int i = 0; i < 8; i++) {
            int dx = i & 1, dy = (i >> 1) & 1, dz = i >> 2;
            sum += hash(seed, x0 + dx, y0 + dy, z0 + dz) * (dx == 1 ? fx : 1 - fx) * (dy == 1 ? fy : 1 - fy) * (dz == 1 ? fz : 1 - fz);
        }
        return sum;
    }

    private static double smooth(double f) {
        return f * f * (3 - 2 * f);
    }

    static double clamp(double v) {
        return Math.max(0, Math.min(1, v));
    }

    /** Moisture 0..1: weather systems drifting east; cloud above 0.35, precipitation above 0.6. */
    static double moisture(double lat, double lon, long t) {
        double h = t / 3600.0;
        double large = noise((lon - 0.4 * h) / 6, lat / 5, h / 20, 1);
        double small = noise((lon - 0.5 * h) / 2, lat / 1.8, h / 7, 2);
        return clamp(0.42 + 1.25 * (0.7 * large + 0.3 * small - 0.5));
    }

    /** Climate without the hour of day: colder toward the poles, coldest around January 20 in the north. */
    static double climate(double lat, long t) {
        double dayOfYear = (t / 86400.0) % 365.2425;
        double season = -Math.cos(2 * Math.PI * (dayOfYear - 20) / 365.2425) * Math.signum(lat);
        return 95 - 1.1 * Math.abs(lat) + 0.6 * Math.abs(lat) * season;
    }

    /** The hour-of-day swing, -1 at 3 AM and +1 at 3 PM local solar time. */
    static double diurnal(double lon, long t) {
        double solarHour = ((t % 86400) / 3600.0 + lon / 15 + 48) % 24;
        return Math.cos(2 * Math.PI * (solarHour - 15) / 24);
    }

    static int precipProb(double moisture) {
        return (int) Math.round(clamp((moisture - 0.45) * 4) * 10) * 10;
    }

    /** The weather at a place and instant. */
    static Wx at(double lat, double lon, long t) {
        double h = t / 3600.0;
        Wx w = new Wx();
        w.moisture = moisture(lat, lon, t);
        w.cloud = clamp((w.moisture - 0.35) / 0.3);
        w.precip = w.moisture > 0.6 ? clamp((w.moisture - 0.6) / 0.3) : 0;
        double anomaly = 24 * (noise((lon - 0.3 * h) / 9, lat / 7, h / 40, 3) - 0.5);
        w.temp = climate(lat, t) + 9 * diurnal(lon, t) * (1 - 0.5 * w.cloud) + anomaly - 4 * w.precip;
        w.dewPoint = w.temp - Math.max(1, 3 + 30 * (0.7 - w.moisture));
        w.humidity = 100 * Math.exp(magnus((w.dewPoint - 32) / 1.8) - magnus((w.temp - 32) / 1.8));
        w.wind = 3 + 14 * noise((lon - 0.3 * h) / 7, lat / 6, h / 15, 4) + 6 * w.precip + 3 * Math.max(0, diurnal(lon, t));
        w.windDir = (540 * noise((lon - 0.3 * h) / 10, lat / 8, h / 30, 5)) % 360;
        w.pressure = 30.0 + 0.8 * (0.5 - noise((lon - 0.4 * h) / 6, lat / 5, h / 20, 1)) - 0.1 * w.precip;
        w.visibility = w.precip > 0 ? (int) Math.max(1, Math.round(10 - 8 * w.precip)) : 10;
        w.apparent = apparent(w.temp, w.humidity, w.wind);
        long[] sun = sun(lat, lon, LocalDate.ofEpochDay(Math.floorDiv(t + (long) (lon * 240), 86400)));
        w.night = t < sun[0] || t >= sun[1];
        w.type = type(w.temp, w.cloud, w.precip);
        w.precipType = precipType(w.temp, w.precip);
        w.precipProb = precipProb(w.moisture);
        return w;
    }

    private static double magnus(double celsius) {
        return 17.625 * celsius / (243.04 + celsius);
    }

    /** Wind chill at or below 50°F with wind, heat index at or above 80°F, else the temperature. */
    static double apparent(double t, double rh, double wind) {
        if (t <= 50 && wind >= 3) {
            double v = Math.pow(wind, 0.16);
            return 35.74 + 0.6215 * t - 35.75 * v + 0.4275 * t * v;
        }
        if (t >= 80) {
            return -42.379 + 2.04901523 * t + 10.14333127 * rh - 0.22475541 * t * rh - 0.00683783 * t * t
                    - 0.05481717 * rh * rh + 0.00122874 * t * t * rh + 0.00085282 * t * rh * rh - 0.00000199 * t * t * rh * rh;
        }
        return t;
    }

    /** Weather type id (day code; the app adds 100 at night). */
    static int type(double temp, double cloud, double precip) {
        if (precip > 0.05) {
            if (temp <= 32) {
                return precip < 0.35 ? 8 : precip < 0.7 ? 7 : 9;
            }
            if (temp <= 36) {
                return 5;
            }
            return precip < 0.35 ? 1 : precip < 0.7 ? 2 : temp >= 65 ? 22 : 3;
        }
        return cloud < 0.15 ? 0 : cloud < 0.35 ? 16 : cloud < 0.6 ? 11 : cloud < 0.85 ? 12 : 10;
    }

    /** 0 none, 1 rain, 2 snow, 3 rain and snow. */
    static int precipType(double temp, double precip) {
        return precip <= 0.05 ? 0 : temp <= 32 ? 2 : temp <= 36 ? 3 : 1;
    }

    static String describe(int type, boolean night) {
        switch (type) {
            case 0: return night ? "Clear" : "Sunny";
            case 16: return night ? "Mostly Clear" : "Mostly Sunny";
            case 11: return "Partly Cloudy";
            case 12: return "Mostly Cloudy";
            case 10: return "Cloudy";
            case 1: return "Light Rain";
            case 2: return "Rain";
            case 3: return "Heavy Rain";
            case 22: return "Thunderstorms";
            case 5: return "Rain and Snow";
            case 8: return "Light Snow";
            case 7: return "Snow";
            case 9: return "Heavy Snow";
            default: return "";
        }
    }

    /** Sunrise and sunset (epoch seconds) of a date at a place, by the sunrise equation. */
    static long[] sun(double lat, double lon, LocalDate date) {
        double jStar = date.toEpochDay() - 10957 - lon / 360;  // days since J2000 (2000-01-01 12:00 UTC)
        double m = Math.toRadians((357.5291 + 0.98560028 * jStar) % 360);
        double c = 1.9148 * Math.sin(m) + 0.02 * Math.sin(2 * m) + 0.0003 * Math.sin(3 * m);
        double lambda = Math.toRadians((Math.toDegrees(m) + c + 180 + 102.9372) % 360);
        double transit = jStar + 0.0053 * Math.sin(m) - 0.0069 * Math.sin(2 * lambda);
        double declination = declination(lambda);
        double cosW = (Math.sin(Math.toRadians(-0.833)) - Math.sin(Math.toRadians(lat)) * Math.sin(declination))
                / (Math.cos(Math.toRadians(lat)) * Math.cos(declination));
        double halfDay = Math.acos(Math.max(-1, Math.min(1, cosW))) / (2 * Math.PI) * 86400;
        long noon = Math.round((transit + 10957.5) * 86400);
        return new long[] { noon - Math.round(halfDay), noon + Math.round(halfDay) };
    }

    private static double declination(double lambda) {
        return Math.asin(Math.sin(lambda) * Math.sin(Math.toRadians(23.4397)));
    }

    /** Height of the sun at noon, in degrees. */
    static double noonElevation(double lat, LocalDate date) {
        double jStar = date.toEpochDay() - 10957;
        double m = Math.toRadians((357.5291 + 0.98560028 * jStar) % 360);
        double lambda = Math.toRadians((Math.toDegrees(m) + 1.9148 * Math.sin(m) + 282.9372) % 360);
        return 90 - Math.abs(lat - Math.toDegrees(declination(lambda)));
    }
}
