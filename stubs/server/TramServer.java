/*
 * Stand-in for the tram servers (tram-times get.ashx, the times and news pages, and the report API),
 * which can't be had here. Every answer is computed from the data files beside this one and the
 * request. get.ashx replies are encrypted as the app's SimpleCrypto.decrypt expects, with the
 * cipher settings read from the app's strings.
 *
 * Run: java stubs/server/TramServer.java [port]   (from the project folder; default port 8089)
 * The app finds it through the system property tram.server=http://127.0.0.1:<port>.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Clock;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class TramServer {

    /** The app's DateFormatter.SERVER_FORMAT */
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final String[] DEVICE_HEADERS = {"dm", "sn", "dn", "udid", "sv"};
    static final Path DATA = Paths.get("stubs", "server");
    static final Path APP_STRINGS = Paths.get("src", "main", "res", "values", "strings.xml");
    /** Within this many metres of a stop a location is on a tram there; within LINE_METRES, near the line. */
    static final double TRAM_METRES = 150, LINE_METRES = 1000;

    public static class Line {
        public String name, status;
        public int headway, first, last, between, firstTram;
        public final List<Stop> stops = new ArrayList<>();
    }

    public static class Stop {
        public String abrev, name;
        public double lat, lng;
        public int zone, id;
        public boolean park, cycle;
        public Line line;
    }

    public final List<Line> lines = new ArrayList<>();
    /** The reports received, each the form's fields */
    public final List<Map<String, String>> reports = new ArrayList<>();
    /** The clock that forecasts and stamps are computed from */
    public volatile Clock clock = Clock.systemDefaultZone();
    private final HttpServer http;

    public static void main(String[] args) throws IOException {
        TramServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Tram stand-in server on http://127.0.0.1:" + server.port());
    }

    public static TramServer start(int port) throws IOException {
        return new TramServer(port);
    }

    private TramServer(int port) throws IOException {
        Map<String, Line> byName = new LinkedHashMap<>();
        for (String[] row : rows("lines.csv")) {
            Line line = new Line();
            line.name = row[0];
            line.headway = Integer.parseInt(row[1]);
            line.first = minutes(row[2]);
            line.last = minutes(row[3]);
            line.between = Integer.parseInt(row[4]);
            line.firstTram = Integer.parseInt(row[5]);
            line.status = row[6];
            byName.put(line.name, line);
            lines.add(line);
        }
        int id = 0;
        for (String[] row : rows("stops.csv")) {
            Stop stop = new Stop();
            stop.line = byName.get(row[0]);
            stop.abrev = row[1];
            stop.name = row[2];
            stop.lat = Double.parseDouble(row[3]);
            stop.lng = Double.parseDouble(row[4]);
            stop.zone = Integer.parseInt(row[5]);
            stop.park = "1".equals(row[6]);
            stop.cycle = "1".equals(row[7]);
            stop.id = ++id;
            stop.line.stops.add(stop);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "tram-server");
            thread.setDaemon(true);
            return thread;
        }));
        http.createContext("/xml/get.ashx", this::getAshx);
        http.createContext("/mobilecontent/times.ashx", exchange -> reply(exchange, 200, "text/html", timesPage()));
        http.createContext("/mobilecontent/news.ashx", this::news);
        http.createContext("/api/v1/trams/identify", this::identify);
        http.createContext("/api/v1/reports/antisocial", this::report);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    public Stop stop(String abrev) {
        for (Line line : lines) {
            for (Stop stop : line.stops) {
                if (stop.abrev.equals(abrev)) {
                    return stop;
                }
            }
        }
        return null;
    }

    // ---- get.ashx: list, forecast, features, farecalc

    private void getAshx(HttpExchange exchange) throws IOException {
        for (String header : DEVICE_HEADERS) {
            if (exchange.getRequestHeaders().getFirst(header) == null) {
                reply(exchange, 403, "text/plain", "device headers missing");
                return;
            }
        }
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String xml;
        switch (String.valueOf(query.get("action"))) {
            case "list":
                xml = stopList();
                break;
            case "forecast":
                xml = forecast(String.valueOf(query.get("stop")));
                break;
            case "features":
                xml = features();
                break;
            case "farecalc":
                xml = fare(query);
                break;
            default:
                xml = null;
        }
        if (xml == null) {
            reply(exchange, 400, "text/plain", "bad request");
        } else {
            reply(exchange, 200, "text/plain", encrypt(xml));
        }
    }

    public String stopList() {
        StringBuilder xml = new StringBuilder("<stops>");
        for (Line line : lines) {
            // name before statusMessage: the app's parser keeps the status only when it comes last
            xml.append("<line name=\"").append(esc(line.name)).append("\" statusMessage=\"")
                    .append(esc(line.status)).append("\">");
            for (Stop stop : line.stops) {
                // abrev first: the app's parser starts a new stop at it
                xml.append("<stop abrev=\"").append(stop.abrev)
                        .append("\" isParkRide=\"").append(stop.park ? 1 : 0)
                        .append("\" isCycleRide=\"").append(stop.cycle ? 1 : 0)
                        .append("\" lat=\"").append(stop.lat).append("\" long=\"").append(stop.lng)
                        .append("\">").append(esc(stop.name)).append("</stop>");
            }
            xml.append("</line>");
        }
        return xml.append("</stops>").toString();
    }

    public String forecast(String abrev) {
        LocalDateTime now = LocalDateTime.now(clock);
        Stop stop = stop(abrev);
        StringBuilder xml = new StringBuilder("<stopInfo created=\"").append(now.format(STAMP))
                .append("\" stop=\"").append(stop == null ? "" : esc(stop.name))
                .append("\" stopAbv=\"").append(esc(abrev)).append("\">");
        if (stop == null) {
            return xml.append("<message>Unknown stop ").append(esc(abrev)).append("</message></stopInfo>").toString();
        }
        Line line = stop.line;
        int index = line.stops.indexOf(stop);
        int last = line.stops.size() - 1;
        int minute = now.getHour() * 60 + now.getMinute();
        xml.append("<message>").append(esc(line.status)).append("</message>");
        // outbound trams leave the first stop for the last one, inbound trams the other way
        direction(xml, "Outbound", line, line.stops.get(last), index < last, index * line.between, minute);
        direction(xml, "Inbound", line, line.stops.get(0), index > 0, (last - index) * line.between, minute);
        return xml.append("</stopInfo>").toString();
    }

    /** The next three trams of one direction: departures every headway from first to last, offset minutes away. */
    private void direction(StringBuilder xml, String name, Line line, Stop terminus, boolean served, int offset, int minute) {
        if (!served) {
            return;
        }
        xml.append("<direction name=\"").append(name).append("\" statusMessage=\"").append(esc(line.status))
                .append("\" forecastsEnabled=\"true\" operatingNormally=\"true\">");
        int k = Math.max(0, Math.floorDiv(minute - offset - line.first + line.headway - 1, line.headway));
        for (int j = 0; j < 3; j++) {
            int departure = line.first + (k + j) * line.headway;
            if (departure > line.last) {
                break;
            }
            int due = departure + offset - minute;
            xml.append("<tram dueMins=\"").append(due == 0 ? "DUE" : String.valueOf(due))
                    .append("\" destination=\"").append(esc(terminus.name)).append("\"/>");
        }
        xml.append("</direction>");
    }

    public String features() {
        StringBuilder xml = new StringBuilder("<features name=\"").append(LocalDateTime.now(clock).format(STAMP)).append("\">");
        for (String[] row : rows("features.csv")) {
            xml.append("<feature name=\"").append(esc(row[1])).append("\" type=\"").append(esc(row[0]))
                    .append("\" long=\"").append(row[3]).append("\" lat=\"").append(row[2]).append("\"/>");
        }
        return xml.append("</features>").toString();
    }

    /** Null (an HTTP error) for an unknown stop or a count that is not a number. */
    public String fare(Map<String, String> query) {
        Stop from = stop(String.valueOf(query.get("from")));
        Stop to = stop(String.valueOf(query.get("to")));
        int adults, children;
        try {
            adults = Integer.parseInt(String.valueOf(query.get("adults")));
            children = Integer.parseInt(String.valueOf(query.get("children")));
        } catch (NumberFormatException e) {
            return null;
        }
        if (from == null || to == null || adults < 0 || children < 0) {
            return null;
        }
        int zones = Math.abs(from.zone - to.zone) + 1;
        String[] fares = null;
        for (String[] row : rows("fares.csv")) {
            if (Integer.parseInt(row[0]) <= zones) {
                fares = row;
            }
        }
        double peak = adults * Double.parseDouble(fares[1]) + children * Double.parseDouble(fares[3]);
        double offpeak = adults * Double.parseDouble(fares[2]) + children * Double.parseDouble(fares[4]);
        return "<farecalc created=\"" + LocalDateTime.now(clock).format(STAMP) + "\">"
                + "<params from=\"" + from.abrev + "\" to=\"" + to.abrev + "\" adults=\"" + adults
                + "\" children=\"" + children + "\"/>"
                + "<result peak=\"" + String.format("%.2f", peak).replace(',', '.')
                + "\" offpeak=\"" + String.format("%.2f", offpeak).replace(',', '.')
                + "\" zonesTravelled=\"" + zones + "\"/></farecalc>";
    }

    // ---- pages

    public String timesPage() {
        StringBuilder html = new StringBuilder("<html><body><h1>First and last trams</h1>");
        for (Line line : lines) {
            int lastDeparture = line.first + (line.last - line.first) / line.headway * line.headway;
            html.append("<h2>").append(esc(line.name)).append("</h2><table>");
            for (Stop terminus : new Stop[] {line.stops.get(0), line.stops.get(line.stops.size() - 1)}) {
                html.append("<tr><td>From ").append(esc(terminus.name)).append("</td><td>first ")
                        .append(clockTime(line.first)).append("</td><td>last ").append(clockTime(lastDeparture))
                        .append("</td></tr>");
            }
            html.append("</table>");
        }
        return html.append("</body></html>").toString();
    }

    private void news(HttpExchange exchange) throws IOException {
        List<String[]> items = rows("news.txt");
        String item = query(exchange.getRequestURI().getRawQuery()).get("item");
        if (item == null) {
            StringBuilder html = new StringBuilder("<html><body><h1>News</h1><ul>");
            for (int i = 0; i < items.size(); i++) {
                html.append("<li><a href=\"/mobilecontent/news.ashx?item=").append(i + 1).append("\">")
                        .append(esc(items.get(i)[0])).append("</a></li>");
            }
            reply(exchange, 200, "text/html", html.append("</ul></body></html>").toString());
            return;
        }
        int index = item.matches("\\d+") ? Integer.parseInt(item) - 1 : -1;
        if (index < 0 || index >= items.size()) {
            reply(exchange, 404, "text/html", "<html><body>No such item</body></html>");
            return;
        }
        reply(exchange, 200, "text/html", "<html><body><h1>" + esc(items.get(index)[0]) + "</h1><p>"
                + esc(items.get(index)[1]) + "</p></body></html>");
    }

    // ---- report API

    private void identify(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        double lat, lng;
        try {
            lat = Double.parseDouble(query.get("lat"));
            lng = Double.parseDouble(query.get("lng"));
        } catch (RuntimeException e) {
            reply(exchange, 400, "text/plain", "lat and lng wanted");
            return;
        }
        reply(exchange, 200, "application/json", identify(lat, lng));
    }

    /** ReportIncidentData as JSON for a location: the nearest stop gives line, next stop, destination and tram. */
    public String identify(double lat, double lng) {
        Stop nearest = null;
        double metres = Double.MAX_VALUE;
        if (lat != 0 || lng != 0) {
            for (Line line : lines) {
                for (Stop stop : line.stops) {
                    double distance = metres(lat, lng, stop.lat, stop.lng);
                    if (distance < metres) {
                        metres = distance;
                        nearest = stop;
                    }
                }
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        if (nearest == null || metres > LINE_METRES) {
            data.put("SuccessLevelId", 0);
            data.put("SuccessLevel", "none");
            return json(data);
        }
        Line line = nearest.line;
        boolean onTram = metres <= TRAM_METRES;
        data.put("SuccessLevelId", onTram ? 2 : 1);
        data.put("SuccessLevel", onTram ? "tram" : "line");
        data.put("LineId", lines.indexOf(line) + 1);
        data.put("LineName", line.name);
        if (onTram) {
            // taken as travelling outbound, towards the line's last stop (inbound from the last stop)
            int index = line.stops.indexOf(nearest);
            int last = line.stops.size() - 1;
            Stop next = line.stops.get(index < last ? index + 1 : index - 1);
            Stop destination = line.stops.get(index < last ? last : 0);
            data.put("TramId", String.valueOf(line.firstTram + index));
            data.put("NextStopId", next.id);
            data.put("NextStopName", next.name);
            data.put("DestinationStopId", destination.id);
            data.put("DestinationStopName", destination.name);
        }
        return json(data);
    }

    private void report(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply(exchange, 405, "text/plain", "POST wanted");
            return;
        }
        Map<String, String> form = query(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        if (isEmpty(form.get("TramId")) || isEmpty(form.get("Description"))) {
            reply(exchange, 400, "text/plain", "TramId and Description wanted");
            return;
        }
        int id;
        synchronized (reports) {
            reports.add(form);
            id = reports.size();
        }
        reply(exchange, 200, "application/json", "{\"Id\":" + id + "}");
    }

    // ---- helpers

    /** AES as the app's strings say, zero IV, Base64: what SimpleCrypto.decrypt reverses. */
    public String encrypt(String text) {
        try {
            String strings = Files.readString(APP_STRINGS);
            Cipher cipher = Cipher.getInstance(string(strings, "crypro_transformation"));
            byte[] key = string(strings, "crypro_pass").getBytes(string(strings, "crypro_enc_utf"));
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, string(strings, "crypro_algorythm")),
                    new IvParameterSpec(new byte[16]));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException("can't encrypt with the app's cipher settings", e);
        }
    }

    private static String string(String strings, String name) {
        Matcher matcher = Pattern.compile("<string name=\"" + name + "\">([^<]*)</string>").matcher(strings);
        if (!matcher.find()) {
            throw new IllegalStateException("no string " + name + " in " + APP_STRINGS);
        }
        return matcher.group(1);
    }

    private static List<String[]> rows(String file) {
        try {
            List<String[]> rows = new ArrayList<>();
            String separator = file.endsWith(".csv") ? ";" : "\\|";
            for (String line : Files.readAllLines(DATA.resolve(file), StandardCharsets.UTF_8)) {
                if (!line.isBlank() && !line.startsWith("#")) {
                    rows.add(line.split(separator));
                }
            }
            return rows;
        } catch (IOException e) {
            throw new IllegalStateException("can't read " + DATA.resolve(file), e);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static void reply(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String json(Map<String, Object> data) {
        StringBuilder json = new StringBuilder("{");
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            json.append(json.length() > 1 ? "," : "").append('"').append(entry.getKey()).append("\":");
            Object value = entry.getValue();
            json.append(value instanceof String ? "\"" + ((String) value).replace("\\", "\\\\").replace("\"", "\\\"") + "\"" : value);
        }
        return json.append('}').toString();
    }

    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static int minutes(String time) {
        String[] parts = time.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    private static String clockTime(int minutes) {
        return String.format("%02d:%02d", minutes / 60, minutes % 60);
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
