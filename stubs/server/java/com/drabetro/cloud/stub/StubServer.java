// Stand-in for the news API server, which can't be had: it computes every answer from stub-data.json.
package com.drabetro.cloud.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

public class StubServer {
    private static final String PREFIX = "/api/";
    private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final DateTimeFormatter SECOND = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final HttpServer http;
    private final JSONObject data;
    private final List<JSONObject> news = new ArrayList<JSONObject>(); // newest first
    private volatile LocalDate today;
    private volatile boolean failing;

    /** A bad or missing parameter, answered with HTTP 400. */
    private static class BadRequest extends RuntimeException {
        private static final long serialVersionUID = 1L;

        BadRequest(String message) {
            super(message);
        }
    }

    private StubServer(HttpServer http, JSONObject data) {
        this.http = http;
        this.data = data;
        news.addAll(data.getJSONArray("news").toJavaList(JSONObject.class));
        news.sort(Comparator.comparing((JSONObject n) -> published(n)).reversed());
    }

    public static StubServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            StubServer server = new StubServer(http, loadData());
            http.createContext(PREFIX, server::handle);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        http.stop(0);
    }

    public void setToday(LocalDate today) {
        this.today = today;
    }

    public void setFailing(boolean failing) {
        this.failing = failing;
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18321;
        start(port);
        System.out.println("Stub news API at http://127.0.0.1:" + port + PREFIX);
    }

    private static JSONObject loadData() throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/stub-data.json")) {
            if (in == null) {
                throw new IOException("stub-data.json not found on the class path");
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            for (int n = in.read(chunk); n > 0; n = in.read(chunk)) {
                buf.write(chunk, 0, n);
            }
            return JSON.parseObject(new String(buf.toByteArray(), StandardCharsets.UTF_8), Feature.OrderedField);
        }
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (failing) {
                send(ex, 500, "text/plain", "stub server failing");
                return;
            }
            String path = ex.getRequestURI().getPath().substring(PREFIX.length()).replaceAll("/+$", "");
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            Object body = "GET".equals(ex.getRequestMethod()) ? route(path, q) : null;
            if (body == null) {
                send(ex, 404, "text/plain", "not found: " + ex.getRequestURI().getPath());
            } else {
                String json = JSON.toJSONString(body, SerializerFeature.DisableCircularReferenceDetect);
                send(ex, 200, "application/json", json);
            }
        } catch (BadRequest e) {
            send(ex, 400, "text/plain", e.getMessage());
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", "stub server error: " + e);
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<String, String>();
        if (raw == null) {
            return q;
        }
        try {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                q.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            throw new BadRequest("malformed query string");
        }
        return q;
    }

    private static int intParam(Map<String, String> q, String name, int min) {
        try {
            int value = Integer.parseInt(q.get(name).trim());
            if (value >= min) {
                return value;
            }
        } catch (NullPointerException | NumberFormatException e) {
            // answered below
        }
        throw new BadRequest("bad or missing parameter: " + name);
    }

    private static double doubleParam(Map<String, String> q, String name) {
        try {
            return Double.parseDouble(textParam(q, name));
        } catch (NumberFormatException e) {
            throw new BadRequest("bad parameter: " + name);
        }
    }

    private static String textParam(Map<String, String> q, String name) {
        String value = q.get(name);
        if (value == null || value.trim().isEmpty()) {
            throw new BadRequest("bad or missing parameter: " + name);
        }
        return value.trim();
    }

    // ---- endpoints ----

    private Object route(String path, Map<String, String> q) {
        switch (path) {
            case "menu/list": {
                int menuid = intParam(q, "menuid", Integer.MIN_VALUE);
                return listAnswer(n -> n.getIntValue("menuid") == menuid, q);
            }
            case "local/list": {
                JSONObject city = chooseCity(q);
                String name = city.getString("name");
                JSONObject answer = listAnswer(n -> name.equals(n.getString("city")), q);
                return answer.fluentPut("location", new JSONObject(true).fluentPut("areaname", name)
                        .fluentPut("weather", city.getString("weather"))
                        .fluentPut("degrees", city.getString("degrees"))
                        .fluentPut("thumb", city.getString("thumb")));
            }
            case "search": {
                String keyword = textParam(q, "keyword").toLowerCase(Locale.ROOT);
                return page(filter(n -> n.getString("title").toLowerCase(Locale.ROOT).contains(keyword)), q);
            }
            case "important":
                return important();
            case "seemore": {
                String contentid = textParam(q, "contentid");
                int menuid = intParam(q, "menuid", Integer.MIN_VALUE);
                JSONObject paged = page(filter(n -> n.getIntValue("menuid") == menuid
                        && !contentid.equals(n.getString("contentid"))), q);
                paged.remove("total");
                return paged;
            }
            case "consult/start":
                return data.getJSONObject("consult");
            case "consult/menus":
                return data.getJSONArray("consult_menus");
            case "cities":
                return cities();
            case "version":
                return data.getJSONObject("version");
            default:
                return null;
        }
    }

    /** The {"list":..., "slide":...} answer shared by menu/list and local/list. */
    private JSONObject listAnswer(Predicate<JSONObject> which, Map<String, String> q) {
        JSONObject answer = new JSONObject(true).fluentPut("list", page(filter(which), q));
        List<JSONObject> slides = filter(which.and(n -> n.getBooleanValue("slide")));
        // The slide block appears only on page 1 and only when some matching item is marked slide;
        // its qtime is the current local time, not the date set by setToday.
        if (intParam(q, "page", 1) == 1 && !slides.isEmpty()) {
            answer.put("slide", new JSONObject(true).fluentPut("lists", items(slides))
                    .fluentPut("qtime", LocalDateTime.now().format(SECOND)));
        }
        return answer;
    }

    /** The city named by "city", else the one nearest to (lng, lat). */
    private JSONObject chooseCity(Map<String, String> q) {
        String wanted = q.get("city") == null ? "" : q.get("city").trim();
        JSONObject nearest = null;
        if (!wanted.isEmpty()) {
            for (Object o : data.getJSONArray("cities")) {
                if (((JSONObject) o).getString("name").equalsIgnoreCase(wanted)) {
                    return (JSONObject) o;
                }
            }
            throw new BadRequest("unknown city: " + wanted);
        }
        // A city given by name wins, matched ignoring case; only without one are lng and lat
        // required, and on a tie in distance the earlier city in data order is kept.
        double lng = doubleParam(q, "lng");
        double lat = doubleParam(q, "lat");
        for (Object o : data.getJSONArray("cities")) {
            JSONObject city = (JSONObject) o;
            if (nearest == null || distanceKm(lat, lng, city) < distanceKm(lat, lng, nearest)) {
                nearest = city;
            }
        }
        return nearest;
    }

    /** Great-circle distance (haversine). */
    private static double distanceKm(double lat1, double lng1, JSONObject city) {
        double lat2 = city.getDoubleValue("lat");
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(city.getDoubleValue("lng") - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    private JSONObject important() {
        LocalDate now = today != null ? today : LocalDate.now();
        JSONObject groups = new JSONObject(true).fluentPut("today", new JSONArray())
                .fluentPut("yesterday", new JSONArray()).fluentPut("past", new JSONArray());
        for (JSONObject n : filter(n -> n.getBooleanValue("important"))) {
            LocalDate day = published(n).toLocalDate();
            // A day on or after now lands in today, so future items count as today; exactly one
            // day before is yesterday, and all older ones are past.
            String group = !day.isBefore(now) ? "today" : day.equals(now.minusDays(1)) ? "yesterday" : "past";
            groups.getJSONArray(group).add(item(n));
        }
        return groups;
    }

    private JSONObject cities() {
        Map<String, JSONArray> byProvince = new LinkedHashMap<String, JSONArray>();
        for (Object o : data.getJSONArray("cities")) {
            JSONObject city = (JSONObject) o;
            byProvince.computeIfAbsent(city.getString("province"), p -> new JSONArray())
                    .add(new JSONObject(true).fluentPut("name", city.getString("name")));
        }
        JSONArray lists = new JSONArray();
        for (Map.Entry<String, JSONArray> e : byProvince.entrySet()) {
            lists.add(new JSONObject(true).fluentPut("name", e.getKey()).fluentPut("citys", e.getValue()));
        }
        return new JSONObject(true).fluentPut("lists", lists);
    }

    // ---- helpers ----

    private List<JSONObject> filter(Predicate<JSONObject> which) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject n : news) {
            if (which.test(n)) {
                out.add(n);
            }
        }
        return out;
    }

    /** {"lists":[this page], "total":N, "nextpage":b} from page and pagesize. */
    private static JSONObject page(List<JSONObject> matches, Map<String, String> q) {
        int page = intParam(q, "page", 1);
        int size = intParam(q, "pagesize", 1);
        // With page=3, pagesize=10 and 25 matches, this sends items 20 to 24, total 25 and
        // nextpage false, since 30 is not below 25; a page past the end sends an empty list.
        long from = (long) (page - 1) * size;
        int start = (int) Math.min(from, matches.size());
        int end = (int) Math.min(from + size, matches.size());
        return new JSONObject(true).fluentPut("lists", items(matches.subList(start, end)))
                .fluentPut("total", matches.size())
                .fluentPut("nextpage", (long) page * size < matches.size());
    }

    private static JSONArray items(List<JSONObject> news) {
        JSONArray out = new JSONArray();
        for (JSONObject n : news) {
            out.add(item(n));
        }
        return out;
    }

    /** The fields an answer carries for one news item. */
    private static JSONObject item(JSONObject n) {
        return new JSONObject(true).fluentPut("contentid", n.getString("contentid"))
                .fluentPut("title", n.getString("title"))
                .fluentPut("url", n.getString("url"))
                .fluentPut("appid", n.getIntValue("appid"))
                .fluentPut("thumbs", n.containsKey("thumbs") ? n.getJSONArray("thumbs") : new JSONArray())
                .fluentPut("published", n.getString("published"));
    }

    private static LocalDateTime published(JSONObject n) {
        return LocalDateTime.parse(n.getString("published"), MINUTE);
    }
}
