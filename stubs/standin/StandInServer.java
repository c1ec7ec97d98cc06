/*
 * Stand-in for the app's servers, for tests and local runs (not part of the app).
 * One small HTTP server answers for every host the app calls: cache.weather.example, open.mapquestapi.com and
 * redir.weather.example, which stubs/hosts (-Djdk.net.hosts.file) maps to 127.0.0.1. Every answer is computed from
 * the request, the data files in stubs/data/ (or -Dstandin.data=<dir>) and the weather model (Model).
 * Run alone: java -cp <classes> standin.StandInServer [port]   (port 80 by default; runs until killed)
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.DateTimeException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInServer {

    private static final DateTimeFormatter HTTP_DATE = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter LOCAL_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
    private static final DateTimeFormatter UNTIL = DateTimeFormatter.ofPattern("h:mm a z", Locale.US);
    private static final String XML_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
    private static final Set<String> LOCALITIES = Set.of("city", "administrative", "suburb", "village", "town", "hamlet");
    private static final String[] GRAPHS = { "Wx", "Temp", "Tmax", "Tmin", "ApparentTemp", "DewPoint", "RelativeHumidity", "WindSpeed", "WindDir", "Pressure", "PrecipProb" };
    /** Map frames are ten minutes apart. */
    private static final int FRAME = 600;
    private static final int HOUR = 3600;
    private static final int DAY = 86400;

    private static final Map<Pattern, Route> routes = new LinkedHashMap<>();
    private static final Map<String, String> shortLinks = new ConcurrentHashMap<>();
    private static boolean verbose;
    private static Thread rebinding;

    static {
        route("/", r -> new Reply(204, null, new byte[0], 0));
        route("/currents/icao/(\\w+)\\.json", StandInServer::currents);
        route("/archive/currents/(\\w+)/(\\d{4})/(\\d{2})/(\\d{2})/data\\.xml", StandInServer::archive);
        route("/almanacs/icao/(\\w+)\\.json", StandInServer::almanac);
        route("/forecasts/icao/(\\w+)\\.json", StandInServer::forecast);
        route("/graphForecasts/icao/(\\w+)\\.json", StandInServer::graphs);
        route("/wx/severe/(\\d{1,2})/(\\d{1,7})/(\\d{1,7})\\.xml", StandInServer::severe);
        route("/locations/latlon/(-?\\d{1,3}(?:\\.\\d+)?)/(-?\\d{1,3}(?:\\.\\d+)?)/stations\\.xml", StandInServer::stations);
        route("/locations/(\\d{1,2})/(\\d{1,7})/(\\d{1,7})/obs_stations\\.xml", StandInServer::obsStations);
        route("/products/versions\\.xml", StandInServer::versions);
        route("/products/android/mycastlite/index\\.html", StandInServer::help);
        route("/tiles/(radar|visclouds|irclouds)/index\\.xml", StandInServer::tileIndex);
        route("/tiles/(radar|visclouds|irclouds)/(current|\\d{1,12})/(\\d{1,2})/(\\d{1,7})/(\\d{1,7})\\.png", StandInServer::tile);
        route("/basemaps/dci/global/(\\d{1,2})/(\\d{1,7})/(\\d{1,7})\\.png", StandInServer::basemap);
        route("/nominatim/v1/search", StandInServer::search);
        route("/nominatim/v1/reverse", StandInServer::reverse);
        route("/appredirects/app/android/?", StandInServer::share);
        route("/s/(\\w+)", StandInServer::shortLink);
    }

    private interface Route {
        Reply answer(Request request) throws IOException;
    }

    private static final class Request {
        Matcher path;
        Map<String, String> query = new HashMap<>();
        String rawQuery, host, pathText;
        long now;

        String group(int i) {
            return path.group(i);
        }

        int number(int i) {
            return Integer.parseInt(path.group(i));
        }
    }

    /** One answer; a 200 is fresh until expires (epoch seconds). */
    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        final long expires;
        String location;

        Reply(int status, String type, byte[] body, long expires) {
            this.status = status;
            this.type = type;
            this.body = body;
            this.expires = expires;
        }
    }

    private StandInServer() {
    }

    private static void route(String regex, Route route) {
        routes.put(Pattern.compile(regex), route);
    }

    public static void main(String[] args) throws Exception {
        verbose = true;
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        start(port);
        System.out.println("stand-in server listening on port " + port);
        Thread.currentThread().join();
    }

    public static void start() {
        start(80);
    }

    /**
     * Starts the server once per JVM (later calls return at once, also from other class loaders, through the
     * system property standin.port); its threads are daemons.
     */
    public static synchronized void start(int port) {
        if (System.getProperty("standin.port") != null) {
            return;
        }
        try {
            System.setProperty("java.awt.headless", "true");
            Data.load(Paths.get(System.getProperty("standin.data", "stubs/data")));
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 64);
            server.createContext("/", StandInServer::handle);
            server.setExecutor(Executors.newFixedThreadPool(8, runnable -> {
                Thread thread = new Thread(runnable, "standin");
                thread.setDaemon(true);
                return thread;
            }));
            // The dispatcher thread takes its daemon flag from the thread that starts the server.
            Thread starter = new Thread(server::start, "standin-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            System.setProperty("standin.port", String.valueOf(port));
        } catch (java.net.BindException e) {
            // Another stand-in (a parallel test run, or one started by hand) serves the port for now;
            // this one binds it as soon as that one has gone (its connections reset, later ones would be refused).
            if (rebinding == null) {
                rebinding = new Thread(() -> {
                    while (System.getProperty("standin.port") == null) {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException x) {
                            return;
                        }
                        start(port);
                    }
                }, "standin-bind");
                rebinding.setDaemon(true);
                rebinding.start();
            }
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("stand-in server could not start on port " + port, e);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.now = System.currentTimeMillis() / 1000;
        request.pathText = exchange.getRequestURI().getPath().replaceAll("/+", "/");
        request.rawQuery = exchange.getRequestURI().getRawQuery();
        String host = exchange.getRequestHeaders().getFirst("Host");
        request.host = host == null ? "redir.weather.example" : host.replaceFirst(":80$", "");
        if (request.rawQuery != null) {
            for (String pair : request.rawQuery.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    request.query.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }
        Reply reply = text(404, "not found");
        try {
            if (!"GET".equals(exchange.getRequestMethod())) {
                reply = text(405, "GET only");
            } else {
                for (Map.Entry<Pattern, Route> entry : routes.entrySet()) {
                    request.path = entry.getKey().matcher(request.pathText);
                    if (request.path.matches()) {
                        reply = entry.getValue().answer(request);
                        break;
                    }
                }
            }
        } catch (DateTimeException e) {
            reply = text(404, "no such date");
        } catch (IllegalArgumentException e) {
            reply = text(400, "bad request: " + e.getMessage());
        } catch (RuntimeException | IOException e) {
            reply = text(500, e.toString());
        }
        if (reply.status == 200) {
            exchange.getResponseHeaders().set("Expires", HTTP_DATE.format(Instant.ofEpochSecond(Math.max(reply.expires, request.now + 60))));
        }
        if (reply.type != null) {
            exchange.getResponseHeaders().set("Content-Type", reply.type);
        }
        if (reply.location != null) {
            exchange.getResponseHeaders().set("Location", reply.location);
        }
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
        if (verbose) {
            System.out.println(reply.status + " " + request.host + exchange.getRequestURI());
        }
    }

    // ---- replies and formatting

    private static Reply text(int status, String text) {
        return new Reply(status, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8), 0);
    }

    private static Reply json(CharSequence body, long expires) {
        return new Reply(200, "application/json; charset=UTF-8", body.toString().getBytes(StandardCharsets.UTF_8), expires);
    }

    private static Reply xml(CharSequence body, long expires) {
        return new Reply(200, "text/xml; charset=UTF-8", body.toString().getBytes(StandardCharsets.UTF_8), expires);
    }

    private static Reply notFound() {
        return text(404, "not found");
    }

    /** A JSON string literal (non-ASCII escaped). */
    private static String js(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 32 || c > 126) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    /** XML text or attribute value (non-ASCII as character references). */
    private static String esc(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                default:
                    if (c > 126) {
                        sb.append("&#").append((int) c).append(';');
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    /** Appends a start tag (or an empty element) with the attributes name, value, name, value, ... */
    private static StringBuilder tag(StringBuilder sb, String name, boolean empty, Object... attributes) {
        sb.append('<').append(name);
        for (int i = 0; i < attributes.length; i += 2) {
            sb.append(' ').append(attributes[i]).append("=\"").append(esc(String.valueOf(attributes[i + 1]))).append('"');
        }
        return sb.append(empty ? "/>" : ">");
    }

    private static StringBuilder child(StringBuilder sb, String name, String text) {
        return sb.append('<').append(name).append('>').append(esc(text)).append("</").append(name).append('>');
    }

    private static String format(String format, Object... args) {
        return String.format(Locale.US, format, args);
    }

    private static int round(double v) {
        return (int) Math.round(v);
    }

    private static String local(long t, ZoneId zone) {
        return LOCAL_TIME.format(Instant.ofEpochSecond(t).atZone(zone));
    }

    private static long hour(long t) {
        return t - t % HOUR;
    }

    private static long at(LocalDate date, int hourOfDay, ZoneId zone) {
        return date.atTime(hourOfDay, 0).atZone(zone).toEpochSecond();
    }

    private static String icon(int type, boolean night) {
        return format("%03d.png", night ? type + 100 : type);
    }

    private static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    // ---- weather (cache host)

    private static Data.Station weatherStation(Request request, boolean needsCurrents) {
        Data.Station station = Data.station(request.group(1));
        return station == null || (needsCurrents && !station.hasCurrents) ? null : station;
    }

    private static Reply currents(Request request) {
        Data.Station s = weatherStation(request, true);
        if (s == null) {
            return notFound();
        }
        long issued = hour(request.now);
        Model.Wx w = Model.at(s.lat, s.lon, issued);
        Model.Wx before = Model.at(s.lat, s.lon, issued - 3 * HOUR);
        return json("{\"CurrentConditions\":{" + format("\"temp\":%d,\"apparentTemp\":%d,\"dewPoint\":%d,\"isNight\":%b,\"humidity\":%d,"
                + "\"visibility\":%d,\"pressure\":%.2f,\"pressureChange\":%.2f,\"issueTime\":%d,\"receiveTime\":%d,\"wxTypeId\":%d,"
                + "\"wxTypeIcon\":%s,\"wxTypeDescription\":%s,\"windSpeed\":%d,\"windDir\":%d,\"reportingStation\":%s}}",
                round(w.temp), round(w.apparent), round(w.dewPoint), w.night, round(w.humidity), w.visibility, w.pressure,
                round2(w.pressure) - round2(before.pressure), issued, Math.min(issued + 300, request.now), w.type,
                js(icon(w.type, w.night)), js(Model.describe(w.type, w.night)), round(w.wind), round(w.windDir) % 360, js(s.id)),
                issued + HOUR);
    }

    /** The full hours of a local date, before its end and not after the last full hour. */
    private static List<Long> hoursOf(LocalDate date, ZoneId zone, long last) {
        List<Long> hours = new ArrayList<>();
        long start = date.atStartOfDay(zone).toEpochSecond(), end = date.plusDays(1).atStartOfDay(zone).toEpochSecond();
        for (long t = Math.floorDiv(start + HOUR - 1, HOUR) * HOUR; t < end && t <= last; t += HOUR) {
            hours.add(t);
        }
        return hours;
    }

    private static Reply archive(Request request) {
        Data.Station s = weatherStation(request, true);
        if (s == null) {
            return notFound();
        }
        LocalDate date = LocalDate.of(request.number(2), request.number(3), request.number(4));
        LocalDate today = LocalDate.ofInstant(Instant.ofEpochSecond(request.now), s.zone);
        if (date.isAfter(today.plusDays(1)) || date.isBefore(today.minusDays(31))) {
            return notFound();
        }
        long issued = hour(request.now);
        StringBuilder xml = tag(new StringBuilder(XML_HEAD), "Archive", false, "station", s.id, "date", date);
        for (long t : hoursOf(date, s.zone, issued)) {
            Model.Wx w = Model.at(s.lat, s.lon, t);
            Model.Wx before = Model.at(s.lat, s.lon, t - 3 * HOUR);
            tag(xml, "CurrentConditions", true, "temp", round(w.temp), "apparentTemp", round(w.apparent), "dewPoint", round(w.dewPoint),
                    "isNight", w.night ? 1 : 0, "humidity", round(w.humidity), "visibility", w.visibility, "pressure", format("%.2f", w.pressure),
                    "pressureChange", format("%.2f", round2(w.pressure) - round2(before.pressure)), "issueTime", t,
                    "issueTimeLocal", local(t, s.zone), "receiveTime", t + 300, "receiveTimeLocal", local(t + 300, s.zone),
                    "wxTypeId", w.type, "wxTypeIcon", icon(w.type, w.night), "wxTypeDescription", Model.describe(w.type, w.night),
                    "windSpeed", round(w.wind), "windDir", round(w.windDir) % 360, "reportingStation", s.id, "lat", s.lat, "lon", s.lon);
        }
        return xml(xml.append("</Archive>"), issued + HOUR);
    }

    private static Reply almanac(Request request) {
        Data.Station s = weatherStation(request, false);
        if (s == null) {
            return notFound();
        }
        LocalDate today = LocalDate.ofInstant(Instant.ofEpochSecond(request.now), s.zone);
        long issued = hour(request.now);
        return json("{\"Almanac\":{\"Yesterday\":" + almanacDay(s, today.minusDays(1), issued) + ",\"Today\":" + almanacDay(s, today, issued)
                + ",\"Tomorrow\":" + almanacDay(s, today.plusDays(1), issued) + "}}", issued + HOUR);
    }

    /** Normals and records of the date, the observed extremes of its hours so far, and the sun. */
    private static String almanacDay(Data.Station s, LocalDate date, long issued) {
        double climate = Model.climate(s.lat, at(date, 12, s.zone));
        int normalHigh = round(climate + 9), normalLow = round(climate - 9);
        int seed = s.id.hashCode(), dayOfYear = date.getDayOfYear();
        int recordHigh = normalHigh + 12 + (int) (15 * Model.hash(seed, dayOfYear, 1, 0));
        int recordLow = normalLow - 12 - (int) (15 * Model.hash(seed, dayOfYear, 2, 0));
        int recordHighYear = 1895 + (int) (125 * Model.hash(seed, dayOfYear, 3, 0));
        int recordLowYear = 1895 + (int) (125 * Model.hash(seed, dayOfYear, 4, 0));
        StringBuilder json = new StringBuilder("{");
        List<Long> hours = hoursOf(date, s.zone, issued);
        if (!hours.isEmpty()) {
            int high = Integer.MIN_VALUE, low = Integer.MAX_VALUE;
            long highTime = 0, lowTime = 0;
            double precip = 0;
            for (long t : hours) {
                Model.Wx w = Model.at(s.lat, s.lon, t);
                if (round(w.temp) > high) {
                    high = round(w.temp);
                    highTime = t;
                }
                if (round(w.temp) < low) {
                    low = round(w.temp);
                    lowTime = t;
                }
                precip += 0.12 * w.precip;
            }
            if (high > recordHigh) {
                recordHigh = high;
                recordHighYear = date.getYear();
            }
            if (low < recordLow) {
                recordLow = low;
                recordLowYear = date.getYear();
            }
            json.append(format("\"highTemp\":%d,\"highTempTime\":%d,\"lowTemp\":%d,\"lowTempTime\":%d,\"precipAmount\":%.2f,",
                    high, highTime, low, lowTime, precip));
        }
        long[] sun = Model.sun(s.lat, s.lon, date);
        return json.append(format("\"normalHigh\":%d,\"normalLow\":%d,\"recordHigh\":%d,\"recordHighYear\":%d,\"recordLow\":%d,"
                + "\"recordLowYear\":%d,\"reportDate\":%d,\"receiveTime\":%d,\"Sun\":{\"riseTime\":%d,\"setTime\":%d,"
                + "\"riseTimeLocal\":%s,\"setTimeLocal\":%s}}", normalHigh, normalLow, recordHigh, recordHighYear, recordLow,
                recordLowYear, date.atStartOfDay(s.zone).toEpochSecond(), issued, sun[0], sun[1],
                js(local(sun[0], s.zone)), js(local(sun[1], s.zone)))).toString();
    }

    /** Extremes and means of the model over the full hours of [from, to). */
    private static final class Period {
        int high = Integer.MIN_VALUE, low = Integer.MAX_VALUE, prob, windMin = Integer.MAX_VALUE, windMax, dirMin = 180, dirMax = -180, first, hours;
        double cloud, temp, precip;

        Period(Data.Station s, long from, long to) {
            for (long t = Math.floorDiv(from + HOUR - 1, HOUR) * HOUR; t < to; t += HOUR) {
                Model.Wx w = Model.at(s.lat, s.lon, t);
                high = Math.max(high, round(w.temp));
                low = Math.min(low, round(w.temp));
                prob = Math.max(prob, w.precipProb);
                windMin = Math.min(windMin, round(w.wind));
                windMax = Math.max(windMax, round(w.wind));
                // Directions are compared as turns from the first hour's, so a range across north stays narrow.
                first = hours == 0 ? round(w.windDir) : first;
                int turn = ((round(w.windDir) - first) % 360 + 540) % 360 - 180;
                dirMin = Math.min(dirMin, turn);
                dirMax = Math.max(dirMax, turn);
                cloud += w.cloud;
                temp += w.temp;
                precip = Math.max(precip, w.precip);
                hours++;
            }
            cloud /= hours;
            temp /= hours;
            dirMin = (first + dirMin + 360) % 360;
            dirMax = (first + dirMax + 360) % 360;
        }

        int type() {
            return Model.type(temp, cloud, precip);
        }

        String range(int min, int max) {
            return js("{\"min\":" + min + ",\"max\":" + max + "}");
        }

        String text(String description, String label, int value) {
            String[] compass = { "N", "NE", "E", "SE", "S", "SW", "W", "NW" };
            String sentence = format("%s. %s %d. %s wind %d to %d mph.", description, label, value,
                    compass[round(((dirMin + ((dirMax - dirMin + 360) % 360) / 2.0) % 360) / 45) % 8], windMin, windMax);
            return prob >= 20 ? sentence + format(" Chance of precipitation %d%%.", prob) : sentence;
        }
    }

    private static String forecastDay(Data.Station s, LocalDate date) {
        Period day = new Period(s, at(date, 7, s.zone), at(date, 19, s.zone));
        Period night = new Period(s, at(date, 19, s.zone), at(date.plusDays(1), 7, s.zone));
        Period whole = new Period(s, date.atStartOfDay(s.zone).toEpochSecond(), date.plusDays(1).atStartOfDay(s.zone).toEpochSecond());
        long noon = at(date, 12, s.zone);
        long[] sun = Model.sun(s.lat, s.lon, date);
        int dayType = day.type(), nightType = night.type();
        String dayDescription = Model.describe(dayType, false), nightDescription = Model.describe(nightType, true);
        String dayText = day.text(dayDescription, "High near", day.high), nightText = night.text(nightDescription, "Low around", night.low);
        int uv = round(12 * Math.pow(Math.max(0, Math.sin(Math.toRadians(Model.noonElevation(s.lat, date)))), 2.5) * (1 - 0.6 * day.cloud));
        int airQuality = day.windMax < 8 ? 2 : day.windMax < 14 ? 1 : 0;
        int precipType = Model.precipType(day.precip > night.precip ? day.temp : night.temp, Math.max(day.precip, night.precip));
        return "{" + format("\"timestamp\":%d,\"timestampLocal\":%s,\"sunrise\":%d,\"sunset\":%d,\"sunriseLocal\":%s,\"sunsetLocal\":%s,"
                + "\"daytimeHigh\":%d,\"overnightLow\":%d,\"daytimeWxType\":%d,\"overnightWxType\":%d,\"daytimeWxIcon\":%s,"
                + "\"overnightWxIcon\":%s,\"daytimeWxDescription\":%s,\"overnightWxDescription\":%s,\"precipProb\":%d,"
                + "\"daytimePrecipProb\":%d,\"overnightPrecipProb\":%d,\"precipType\":%d,\"windSpeedMax\":%d,",
                noon, js(local(noon, s.zone)), sun[0], sun[1], js(local(sun[0], s.zone)), js(local(sun[1], s.zone)),
                day.high, night.low, dayType, nightType, js(icon(dayType, false)), js(icon(nightType, true)),
                js(dayDescription), js(nightDescription), Math.max(day.prob, night.prob), day.prob, night.prob, precipType,
                Math.max(day.windMax, night.windMax))
                + format("\"DaytimeWindDirRange\":%s,\"DaytimeWindSpeedRange\":%s,\"OvernightWindDirRange\":%s,\"OvernightWindSpeedRange\":%s,",
                day.range(day.dirMin, day.dirMax), day.range(day.windMin, day.windMax), night.range(night.dirMin, night.dirMax),
                night.range(night.windMin, night.windMax))
                + format("\"DaytimeText\":%s,\"OvernightText\":%s,\"TempRange\":%s,\"UvFcst\":%s,\"AirQualFcst\":%s,\"uvIndex\":%d,"
                + "\"airQuality\":%d,\"tempRangeMin\":%d,\"tempRangeMax\":%d,\"daytimeTextDescription\":%s,\"daytimeTextDetails\":%s,"
                + "\"overnightTextDescription\":%s,\"overnightTextDetails\":%s}",
                js(dayText), js(nightText), js(whole.low + "-" + whole.high), js(String.valueOf(uv)), js(String.valueOf(airQuality)),
                uv, airQuality, whole.low, whole.high, js(dayDescription), js(dayText), js(nightDescription), js(nightText));
    }

    private static Reply forecast(Request request) {
        Data.Station s = weatherStation(request, false);
        if (s == null) {
            return notFound();
        }
        LocalDate today = LocalDate.ofInstant(Instant.ofEpochSecond(request.now), s.zone);
        long issued = hour(request.now);
        StringBuilder json = new StringBuilder("{\"Forecast\":{\"DailyForecastList\":{\"DailyForecast\":[");
        for (int i = 0; i < 10; i++) {
            json.append(i > 0 ? "," : "").append(forecastDay(s, today.plusDays(i)));
        }
        json.append("]},\"HourlyForecastList\":{\"HourlyForecast\":[");
        for (int i = 0; i < 48; i++) {
            long t = issued + i * HOUR;
            Model.Wx w = Model.at(s.lat, s.lon, t);
            json.append(i > 0 ? "," : "").append(format("{\"timestamp\":%d,\"temp\":%d,\"dewPoint\":%d,\"humidity\":%d,\"windSpeed\":%d,"
                    + "\"windDir\":%d,\"precipProb\":%d,\"precipType\":%d,\"isNight\":%b,\"wxTypeId\":%d,\"wxTypeIcon\":%s,"
                    + "\"wxTypeDescription\":%s}", t, round(w.temp), round(w.dewPoint), round(w.humidity), round(w.wind), round(w.windDir) % 360,
                    w.precipProb, w.precipType, w.night, w.type, js(icon(w.type, w.night)), js(Model.describe(w.type, w.night))));
        }
        return json(json.append("]}}}"), issued + HOUR);
    }

    private static Reply graphs(Request request) {
        Data.Station s = weatherStation(request, false);
        if (s == null) {
            return notFound();
        }
        long issued = hour(request.now);
        Map<String, StringBuilder> series = new LinkedHashMap<>();
        for (String name : GRAPHS) {
            series.put(name, new StringBuilder());
        }
        for (int i = 0; i <= 72; i++) {
            long t = issued + i * HOUR;
            Model.Wx w = Model.at(s.lat, s.lon, t);
            sample(series, "Wx", t, w.type);
            sample(series, "Temp", t, round(w.temp));
            sample(series, "ApparentTemp", t, round(w.apparent));
            sample(series, "DewPoint", t, round(w.dewPoint));
            sample(series, "RelativeHumidity", t, round(w.humidity));
            sample(series, "WindSpeed", t, round(w.wind));
            sample(series, "WindDir", t, round(w.windDir) % 360);
            sample(series, "Pressure", t, format("%.2f", w.pressure));
            sample(series, "PrecipProb", t, w.precipProb);
        }
        LocalDate today = LocalDate.ofInstant(Instant.ofEpochSecond(request.now), s.zone);
        for (int i = 0; i < 4; i++) {
            LocalDate date = today.plusDays(i);
            sample(series, "Tmax", at(date, 15, s.zone), new Period(s, at(date, 7, s.zone), at(date, 19, s.zone)).high);
            sample(series, "Tmin", at(date.plusDays(1), 5, s.zone), new Period(s, at(date, 19, s.zone), at(date.plusDays(1), 7, s.zone)).low);
        }
        StringBuilder json = new StringBuilder("{\"Forecast\":{\"ForecastGraphData\":{");
        for (String name : GRAPHS) {
            json.append(name.equals(GRAPHS[0]) ? "" : ",").append(format("\"%sList\":{\"%s\":[%s]}", name, name, series.get(name)));
        }
        return json(json.append("}}}"), issued + HOUR);
    }

    private static void sample(Map<String, StringBuilder> series, String name, long t, Object value) {
        StringBuilder sb = series.get(name);
        sb.append(sb.length() > 0 ? "," : "").append("{\"timestamp\":").append(t).append(",\"value\":").append(value).append('}');
    }

    private static Reply severe(Request request) {
        int zoom = request.number(1), x = request.number(2), y = request.number(3);
        if (!Tiles.exists(zoom, x, y)) {
            return notFound();
        }
        double lat = Tiles.lat(zoom, y, Tiles.SIZE / 2.0), lon = Tiles.lon(zoom, x, Tiles.SIZE / 2.0);
        List<Data.Station> nearest = Data.near(lat, lon, 20000, 1);
        ZoneId zone = nearest.isEmpty() ? ZoneOffset.UTC : nearest.get(0).zone;
        long base = hour(request.now);
        StringBuilder xml = tag(new StringBuilder(XML_HEAD), "SevereList", false);
        for (Data.Alert a : Data.alerts) {
            long issue = base + a.startHours * (long) HOUR, expire = base + a.endHours * (long) HOUR;
            if (Data.km(lat, lon, a.lat, a.lon) <= a.radiusKm && issue <= request.now && request.now < expire) {
                tag(xml, "Severe", false, "severeId", a.severeId, "phenomId", a.phenomId, "phenomSubId", a.phenomSubId,
                        "signif", a.signif, "issueTime", issue, "expireTime", expire);
                child(xml, "textString", a.text + " until " + UNTIL.format(Instant.ofEpochSecond(expire).atZone(zone))).append("</Severe>");
            }
        }
        return xml(xml.append("</SevereList>"), request.now + 300);
    }

    // ---- locations and products (cache host)

    private static Reply stations(Request request) {
        double lat = Double.parseDouble(request.group(1)), lon = Double.parseDouble(request.group(2));
        List<Data.Station> nearest = Math.abs(lat) > 90 || Math.abs(lon) > 180 ? List.of() : Data.near(lat, lon, 1000, 5);
        if (nearest.isEmpty()) {
            return notFound();
        }
        StringBuilder xml = tag(new StringBuilder(XML_HEAD), "stations", false);
        for (Data.Station s : nearest) {
            tag(xml, "station", true, "name", s.name, "ident", s.id, "has_currents", s.hasCurrents ? 1 : 0, "lat", s.lat, "lon", s.lon,
                    "timezone", s.zone.getId(), "type", "airport");
        }
        return xml(xml.append("</stations>"), request.now + DAY);
    }

    private static Reply obsStations(Request request) {
        int zoom = request.number(1), x = request.number(2), y = request.number(3);
        StringBuilder xml = tag(new StringBuilder(XML_HEAD), "stations", false);
        int priority = 0;
        for (Data.Station s : Data.stations) {
            int[] tile = Tiles.tileOf((float) s.lat, (float) s.lon, zoom);
            if (s.hasCurrents && Tiles.exists(zoom, x, y) && tile[0] == x && tile[1] == y) {
                tag(xml, "station", true, "name", s.name, "lat", s.lat, "lon", s.lon, "priority", ++priority, "identifier", s.id);
            }
        }
        return priority == 0 ? notFound() : xml(xml.append("</stations>"), request.now + DAY);
    }

    private static Reply versions(Request request) {
        StringBuilder xml = tag(new StringBuilder(XML_HEAD), "Versions", false);
        for (String[] v : Data.versions) {
            tag(xml, "Version", true, "name", v[0], "minimumVersion", v[1], "message", v[2]);
        }
        return xml(xml.append("</Versions>"), request.now + DAY);
    }

    private static Reply help(Request request) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Help</title></head><body>"
                + "<h1>Help</h1><p>This copy of the app gets its weather from the local stand-in server. Current conditions, "
                + "forecasts and almanacs are available for these stations:</p><ul>");
        for (Data.Station s : Data.stations) {
            html.append("<li>").append(esc(s.id + " " + s.name)).append(s.hasCurrents ? "" : " (forecasts only)").append("</li>");
        }
        html.append(format("</ul><p>Maps show radar, visible and infrared clouds in frames ten minutes apart; the latest frame is %s.</p>",
                HTTP_DATE.format(Instant.ofEpochSecond(request.now - request.now % FRAME))));
        return new Reply(200, "text/html; charset=UTF-8", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8), request.now + DAY);
    }

    // ---- map tiles (cache host)

    private static Reply tileIndex(Request request) {
        long latest = request.now - request.now % FRAME;
        StringBuilder xml = tag(new StringBuilder(XML_HEAD), "Tilesets", false, "layer", request.group(1));
        for (int i = 0; i <= 36; i++) {
            long t = latest - i * (long) FRAME;
            tag(xml, "Tileset", true, "directory", t, "time", t, "timeGmt", Instant.ofEpochSecond(t));
        }
        return xml(xml.append("</Tilesets>"), latest + FRAME);
    }

    private static Reply tile(Request request) throws IOException {
        long latest = request.now - request.now % FRAME;
        boolean current = "current".equals(request.group(2));
        long t = current ? latest : Long.parseLong(request.group(2));
        int zoom = request.number(3), x = request.number(4), y = request.number(5);
        if (t % FRAME != 0 || t > latest || t < latest - DAY || zoom > 12 || !Tiles.exists(zoom, x, y)) {
            return notFound();
        }
        return new Reply(200, "image/png", Tiles.png(request.group(1), t, zoom, x, y), current ? latest + FRAME : request.now + DAY);
    }

    private static Reply basemap(Request request) throws IOException {
        int zoom = request.number(1), x = request.number(2), y = request.number(3);
        if (zoom > 12 || !Tiles.exists(zoom, x, y)) {
            return notFound();
        }
        return new Reply(200, "image/png", Tiles.png("basemap", 0, zoom, x, y), request.now + 30L * DAY);
    }

    // ---- geocoder (open.mapquestapi.com)

    private static String country(String code) {
        return "us".equals(code) ? "United States of America" : "ca".equals(code) ? "Canada" : code.toUpperCase(Locale.US);
    }

    private static void address(StringBuilder xml, Data.Place p) {
        child(xml, LOCALITIES.contains(p.type) ? p.type : "city", p.name);
        child(xml, "state", p.state);
        if (!p.postcode.isEmpty()) {
            child(xml, "postcode", p.postcode);
        }
        child(xml, "country", country(p.countryCode));
        child(xml, "country_code", p.countryCode);
    }

    private static String displayName(Data.Place p) {
        return p.name + ", " + p.state + (p.postcode.isEmpty() ? "" : ", " + p.postcode) + ", " + country(p.countryCode);
    }

    private static Reply search(Request request) {
        String q = request.query.getOrDefault("q", "").trim();
        int limit = Integer.parseInt(request.query.getOrDefault("limit", "10"));
        Matcher zip = Pattern.compile("postcode,(\\d{5})(-\\d{4})?,us", Pattern.CASE_INSENSITIVE).matcher(q);
        List<Data.Place> found = new ArrayList<>();
        if (zip.matches()) {
            for (Data.Place p : Data.places) {
                if ("us".equals(p.countryCode) && p.postcode.startsWith(zip.group(1))) {
                    found.add(p);
                }
            }
        } else {
            // Real Nominatim searches the full text of the query over all of its objects and ranks
            // the results by importance; this stub matches only the first comma-separated part
            // against place names, listing names that start with it ahead of names that merely
            // contain it, in the order of the data file.
            String[] parts = q.toLowerCase(Locale.US).split(",");
            String name = parts[0].trim();
            for (int pass = 0; pass < 2 && !name.isEmpty(); pass++) {
                for (Data.Place p : Data.places) {
                    String placeName = p.name.toLowerCase(Locale.US);
                    if (pass == 0 ? placeName.startsWith(name) : !placeName.startsWith(name) && placeName.contains(name)) {
                        found.add(p);
                    }
                }
            }
            // Further parts ("Springfield, Missouri", "Toronto, ca") narrow the list when they name a state or country.
            for (int i = 1; i < parts.length; i++) {
                String part = parts[i].trim();
                List<Data.Place> narrowed = new ArrayList<>();
                for (Data.Place p : found) {
                    if (!part.isEmpty() && (p.state.toLowerCase(Locale.US).startsWith(part) || p.countryCode.equals(part))) {
                        narrowed.add(p);
                    }
                }
                found = narrowed.isEmpty() ? found : narrowed;
            }
        }
        StringBuilder xml = tag(new StringBuilder(XML_HEAD), "searchresults", false, "timestamp", Instant.ofEpochSecond(request.now),
                "querystring", q, "polygon", "false");
        for (int i = 0; i < found.size() && i < limit; i++) {
            Data.Place p = found.get(i);
            tag(xml, "place", false, "place_id", 1000 + Data.places.indexOf(p), "osm_type", "node", "lat", p.lat, "lon", p.lon,
                    "display_name", displayName(p), "class", zip.matches() ? "place" : p.placeClass, "type", zip.matches() ? "postcode" : p.type);
            address(xml, p);
            xml.append("</place>");
        }
        return xml(xml.append("</searchresults>"), request.now + DAY);
    }

    private static Reply reverse(Request request) {
        double lat = Double.parseDouble(request.query.getOrDefault("lat", "x")), lon = Double.parseDouble(request.query.getOrDefault("lon", "x"));
        Data.Place best = null;
        // Real Nominatim reverse geocoding gives the nearest object at the requested level of
        // detail, which can be a road or a building with its full address; this stub looks only at
        // places of class place with a locality type, and answers with the nearest of them within
        // 100 km.
        for (Data.Place p : Data.places) {
            if ("place".equals(p.placeClass) && LOCALITIES.contains(p.type) && Data.km(lat, lon, p.lat, p.lon) <= 100
                    && (best == null || Data.km(lat, lon, p.lat, p.lon) < Data.km(lat, lon, best.lat, best.lon))) {
                best = p;
            }
        }
        StringBuilder xml = tag(new StringBuilder(XML_HEAD), "reversegeocode", false, "timestamp", Instant.ofEpochSecond(request.now),
                "querystring", request.rawQuery);
        if (best == null) {
            child(xml, "error", "Unable to geocode");
        } else {
            tag(xml, "result", false, "place_id", 1000 + Data.places.indexOf(best), "lat", best.lat, "lon", best.lon)
                    .append(esc(displayName(best))).append("</result><addressparts>");
            address(xml, best);
            xml.append("</addressparts>");
        }
        return xml(xml.append("</reversegeocode>"), request.now + DAY);
    }

    // ---- share links (redir.weather.example)

    private static Reply share(Request request) {
        Map<String, String> q = request.query;
        if (!"wxshare".equals(q.get("dest")) || q.get("p") == null || q.get("lat") == null || q.get("lon") == null) {
            return text(400, "dest=wxshare, p, lat and lon are required");
        }
        String place = Float.parseFloat(q.get("lat")) + "," + Float.parseFloat(q.get("lon"));
        long hash = (long) (Model.hash(11, q.get("p").hashCode(), q.getOrDefault("t", "").hashCode(), place.hashCode()) * 78364164096L);
        String code = Long.toString(hash, 36);
        shortLinks.put(code, "http://" + request.host + request.pathText + "?" + request.rawQuery);
        return new Reply(200, "text/plain; charset=UTF-8", ("http://" + request.host + "/s/" + code).getBytes(StandardCharsets.UTF_8), request.now + DAY);
    }

    private static Reply shortLink(Request request) {
        String target = shortLinks.get(request.group(1));
        if (target == null) {
            return notFound();
        }
        Reply reply = new Reply(302, null, new byte[0], 0);
        reply.location = target;
        return reply;
    }
}
