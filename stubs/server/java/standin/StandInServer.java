/*
 * Stand-in for the app's online servers, which cannot be had: the theme, pattern and wallpaper
 * lists and the files they point to, the news sidebar and hot words, the remote configuration,
 * the family-apps list and the weather. It answers on this machine, on the ports the app's URLs
 * use (80, and 443 for the two https hosts), and computes every answer from the data in
 * stubs/server/data. The app keeps its URLs: stubs/server/hosts maps their host names to this
 * machine (-Djdk.net.hosts.file) and stubs/server/trust.p12 trusts the certificate in
 * stubs/server/server.p12 (-Djavax.net.ssl.trustStore). Each request it receives is kept, so a
 * test can read what the app sent. Tests start it with StandInServerRule; main() starts it alone.
 */
package standin;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    public static final String ROOT = "stubs/server";
    /** The family list path: the app's string resource family_request_path. */
    public static final String FAMILY_PATH = "/app_family";
    private static final char[] STORE_PASSWORD = "standin".toCharArray();
    private static final long BIND_WAIT_MS = 300000;

    /** One request as the server received it: query and form fields together in params. */
    public static class Received {
        public final String method, host, path;
        public final Map<String, String> params;

        Received(String method, String host, String path, Map<String, String> params) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.params = params;
        }
    }

    private static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private final File root;
    private final File data;
    private final List<Received> received = Collections.synchronizedList(new ArrayList<Received>());
    /** Wallpaper downloads recorded since the start, added to the counts in the data. */
    private final Map<String, Integer> downloads = Collections.synchronizedMap(new HashMap<String, Integer>());
    private HttpServer http;
    private HttpsServer https;
    private ExecutorService pool;

    public StandInServer(File root) {
        this.root = root;
        this.data = new File(root, "data");
    }

    public static void main(String[] args) throws Exception {
        new StandInServer(new File(args.length > 0 ? args[0] : ROOT)).start();
        System.out.println("Stand-in server listening on ports 80 and 443");
    }

    public void start() throws Exception {
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in server");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create();
        https = HttpsServer.create();
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        // Another build on this machine may hold the ports for a while: wait for them.
        long deadline = System.currentTimeMillis() + BIND_WAIT_MS;
        for (HttpServer server : Arrays.asList(http, https)) {
            int port = server == http ? 80 : 443;
            while (true) {
                try {
                    server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
                    break;
                } catch (BindException e) {
                    if (System.currentTimeMillis() > deadline) {
                        throw e;
                    }
                    Thread.sleep(500);
                }
            }
            server.createContext("/", this::handle);
            server.setExecutor(pool);
            server.start();
        }
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
        if (https != null) {
            https.stop(0);
        }
        if (pool != null) {
            pool.shutdownNow();
        }
    }

    /** The requests received so far on this path, oldest first. */
    public List<Received> received(String path) {
        List<Received> list = new ArrayList<>();
        synchronized (received) {
            for (Received r : received) {
                if (r.path.equals(path)) {
                    list.add(r);
                }
            }
        }
        return list;
    }

    private SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(root, "server.p12"))) {
            keyStore.load(in, STORE_PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, STORE_PASSWORD);
        // The first provider's TLS: under Robolectric that is Conscrypt, with which the JDK's own
        // TLS classes no longer initialize.
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private void handle(HttpExchange exchange) {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.US);
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
            byte[] body = exchange.getRequestBody().readAllBytes();
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                params.putAll(parseQuery(new String(body, StandardCharsets.UTF_8)));
            }
            String method = exchange.getRequestMethod();
            received.add(new Received(method, host, path, params));

            String base = (exchange instanceof HttpsExchange ? "https://" : "http://") + host;
            Reply reply;
            try {
                reply = answer(host, path, params, base);
            } catch (Exception e) {
                reply = text(500, "text/plain", String.valueOf(e));
            }
            exchange.getResponseHeaders().set("Content-Type", reply.type);
            exchange.getResponseHeaders().set("Cache-Control", "no-cache");
            exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        } catch (Exception e) {
            exchange.close();
        }
    }

    private Reply answer(String host, String path, Map<String, String> params, String base)
            throws Exception {
        if (path.startsWith("/files/")) {
            return file(path.substring("/files/".length()));
        }
        switch (host + path) {
            case "api.lockthemes.example/contents/lockmtr":
                return json(themes(params, base));
            case "api.patterns.example/v1/diylocker/pattern":
                return json(patterns(params, base));
            case "wallpapers.example/wallpaper":
                return json(wallpapers(params, base));
            case "wallpapers.example/record/download":
                downloads.merge(params.getOrDefault("id", ""), 1, Integer::sum);
                return json(okCode());
            case "wallpapers.example/record/click":
            case "api.searchhost.example/analytics/hotwords":
            case "api1.vendor.example/analytics/search/hotword":
                return json(okCode());
            case "api1.feedhost.example/v1/diylocker/sidebar":
                return json(news(params, base));
            case "api.searchhost.example/contents/hotwords":
                return json(hotWords(base));
            case "api.searchhost.example/api/locker/search":
                JsonObject search = new JsonObject();
                search.addProperty("hot_word_url",
                        base + "/search?q={query}&local={local}&aid={aid}&device_id={device_id}");
                return json(wrap("data", search));
            case "api.searchhost.example/search":
                return searchPage(params.getOrDefault("q", ""));
            case "api1.lockerconfig.example/v1/diylocker/configuration":
                return json(configuration(params));
            case "api.familyapps.example" + FAMILY_PATH:
                return json(family(params, base));
            case "api.weather.example/v1/forecast":
                return json(forecast(params));
            case "api.weather.example/v1/places":
                return json(places(params.getOrDefault("q", "")));
            default:
                if (host.equals("api1.feedhost.example") && path.matches("/articles/[\\w-]+\\.html")) {
                    return article(path.substring("/articles/".length(), path.length() - ".html".length()));
                }
                if (host.equals("api.familyapps.example")) {
                    return new Reply(404, "application/json; charset=utf-8",
                            bytes(envelope(404, "No such list: " + path, JsonNull.INSTANCE)));
                }
                return text(404, "text/plain", "Not found: " + host + path);
        }
    }

    // Theme list: newest first, pages from 1 (no page: the first), "data" array.
    private JsonObject themes(Map<String, String> params, String base) throws Exception {
        JsonArray out = new JsonArray();
        for (JsonObject theme : page(list("themes.json"), params, 1)) {
            String id = theme.get("id").getAsString();
            String packageName = optString(theme, "pk_name");
            JsonObject item = new JsonObject();
            item.addProperty("sc_type", theme.get("sc_type").getAsInt());
            item.addProperty("name", theme.get("name").getAsString());
            // Google Play themes link to their store page, the others to their zip.
            item.addProperty("gp_link", theme.get("sc_type").getAsInt() == 2
                    ? "https://play.google.com/store/apps/details?id=" + packageName
                    : base + "/files/themes/" + id + ".zip");
            item.addProperty("preview_img", base + "/files/themes/" + id + "/preview.jpg");
            item.addProperty("cover_img", base + "/files/themes/" + id + "/background.jpg");
            item.addProperty("pk_name", packageName);
            out.add(item);
        }
        return wrap("data", out);
    }

    // Pattern list: pages from 0, "items_data" array; each pattern zip holds its 18 images.
    private JsonObject patterns(Map<String, String> params, String base) throws Exception {
        JsonArray out = new JsonArray();
        for (JsonObject pattern : page(list("patterns.json"), params, 0)) {
            String id = pattern.get("id").getAsString();
            JsonObject item = new JsonObject();
            item.addProperty("title", pattern.get("title").getAsString());
            item.addProperty("pattern", base + "/files/patterns/" + id + ".zip");
            item.addProperty("preview", base + "/files/patterns/" + id + ".png");
            item.addProperty("icon", base + "/files/patterns/" + id + ".png");
            item.addProperty("free", pattern.get("free").getAsBoolean());
            item.addProperty("sku", pattern.get("sku").getAsString());
            out.add(item);
        }
        return wrap("items_data", out);
    }

    // Wallpaper list: filtered by category when one is given, pages from 1, "datas" array.
    private JsonObject wallpapers(Map<String, String> params, String base) throws Exception {
        String category = params.getOrDefault("category", "");
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject wallpaper : list("wallpapers.json")) {
            if (category.isEmpty() || category.equalsIgnoreCase(wallpaper.get("category").getAsString())) {
                all.add(wallpaper);
            }
        }
        JsonArray out = new JsonArray();
        for (JsonObject wallpaper : page(all, params, 1)) {
            String id = wallpaper.get("id").getAsString();
            JsonObject item = new JsonObject();
            item.addProperty("title", wallpaper.get("title").getAsString());
            item.addProperty("download", wallpaper.get("download").getAsInt() + downloads.getOrDefault(id, 0));
            item.addProperty("label", wallpaper.get("label").getAsString());
            item.addProperty("img_url", base + "/files/wallpapers/" + id + ".jpg");
            item.addProperty("download_record_url", base + "/record/download?id=" + id);
            item.addProperty("click_record_url", base + "/record/click?id=" + id);
            item.addProperty("category", wallpaper.get("category").getAsString());
            out.add(item);
        }
        return wrap("datas", out);
    }

    // News sidebar: newest first; op=1 with time asks for the items created after that time.
    private JsonObject news(Map<String, String> params, String base) throws Exception {
        List<JsonObject> all = list("news.json");
        all.sort(Comparator.comparingLong((JsonObject n) -> n.get("created_at").getAsLong()).reversed());
        if ("1".equals(params.get("op")) && params.containsKey("time")) {
            long time = Long.parseLong(params.get("time"));
            all.removeIf(n -> n.get("created_at").getAsLong() <= time);
        }
        JsonArray out = new JsonArray();
        for (JsonObject news : page(all, Collections.singletonMap("size", params.get("size")), 1)) {
            JsonObject item = new JsonObject();
            for (String key : new String[] {"content_id", "layout", "title", "desc", "created_at", "source",
                    "viewed", "pubtime"}) {
                item.add(key, news.get(key));
            }
            item.addProperty("url", base + "/articles/" + news.get("id").getAsString() + ".html");
            JsonArray images = new JsonArray();
            for (JsonElement name : news.getAsJsonArray("img")) {
                JsonObject image = new JsonObject();
                image.addProperty("url", base + "/files/news/" + name.getAsString());
                images.add(image);
            }
            item.add("img", images);
            out.add(item);
        }
        JsonObject result = new JsonObject();
        // The app reads has_more false as "no news": it is true whenever items come back.
        result.addProperty("has_more", out.size() > 0);
        result.add("items_data", out);
        result.add("banners", new JsonArray());
        return result;
    }

    private Reply article(String id) throws Exception {
        for (JsonObject news : list("news.json")) {
            if (news.get("id").getAsString().equals(id)) {
                return text(200, "text/html; charset=utf-8", "<html><body><h1>" + news.get("title").getAsString()
                        + "</h1><p>" + news.get("desc").getAsString() + "</p></body></html>");
            }
        }
        return text(404, "text/plain", "No such article: " + id);
    }

    private JsonObject hotWords(String base) throws Exception {
        JsonArray out = new JsonArray();
        for (JsonObject word : list("hotwords.json")) {
            JsonObject item = new JsonObject();
            item.addProperty("keyword", word.get("keyword").getAsString());
            item.addProperty("title", word.get("title").getAsString());
            String image = optString(word, "image");
            item.addProperty("cover_image_url", image.isEmpty() ? "" : base + "/files/hotwords/" + image);
            out.add(item);
        }
        return wrap("data", wrap("hotwords", out));
    }

    // Search page: the hot words and news titles that hold the query.
    private Reply searchPage(String query) throws Exception {
        StringBuilder page = new StringBuilder("<html><body><h1>").append(query).append("</h1><ul>");
        String needle = query.toLowerCase(Locale.US);
        for (String file : new String[] {"hotwords.json", "news.json"}) {
            for (JsonObject item : list(file)) {
                String title = item.get("title").getAsString();
                if (!needle.isEmpty() && title.toLowerCase(Locale.US).contains(needle)) {
                    page.append("<li>").append(title).append("</li>");
                }
            }
        }
        return text(200, "text/html; charset=utf-8", page.append("</ul></body></html>").toString());
    }

    // Remote configuration: the defaults, overridden by the entries of the request's campaign.
    private JsonObject configuration(Map<String, String> params) throws Exception {
        JsonObject all = object("config.json");
        JsonObject config = new JsonObject();
        for (Map.Entry<String, JsonElement> e : all.getAsJsonObject("default").entrySet()) {
            config.add(e.getKey(), e.getValue());
        }
        JsonObject campaign = all.getAsJsonObject("campaigns").getAsJsonObject(params.getOrDefault("campaign", ""));
        if (campaign != null) {
            for (Map.Entry<String, JsonElement> e : campaign.entrySet()) {
                config.add(e.getKey(), e.getValue());
            }
        }
        return config;
    }

    // Family apps in a {code, message, data} envelope, leaving out the asking app itself.
    private JsonObject family(Map<String, String> params, String base) throws Exception {
        String appId = params.get("appId");
        if (appId == null || appId.isEmpty()) {
            return envelope(400, "appId is missing", JsonNull.INSTANCE);
        }
        JsonArray apps = new JsonArray();
        for (JsonObject app : list("family.json")) {
            String packageName = app.get("package_name").getAsString();
            if (packageName.equals(appId)) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("package_name", packageName);
            item.addProperty("title", app.get("title").getAsString());
            item.addProperty("description", app.get("description").getAsString());
            item.addProperty("icon_url", base + "/files/family/" + app.get("icon").getAsString());
            item.addProperty("link", "https://play.google.com/store/apps/details?id=" + packageName);
            apps.add(item);
        }
        return envelope(200, "ok", wrap("apps", apps));
    }

    // Weather of the city given by w (a WOEID), or of the city nearest to lat/lon; u=f for Fahrenheit.
    private JsonObject forecast(Map<String, String> params) throws Exception {
        JsonObject city = null;
        double best = Double.MAX_VALUE;
        for (JsonObject c : list("weather.json")) {
            if (params.containsKey("w")) {
                if (c.get("woeid").getAsString().equals(params.get("w"))) {
                    city = c;
                }
            } else if (params.containsKey("lat") && params.containsKey("lon")) {
                double dLat = c.get("lat").getAsDouble() - Double.parseDouble(params.get("lat"));
                double dLng = c.get("lng").getAsDouble() - Double.parseDouble(params.get("lon"));
                if (dLat * dLat + dLng * dLng < best) {
                    best = dLat * dLat + dLng * dLng;
                    city = c;
                }
            }
        }
        if (city == null) {
            return query(0, JsonNull.INSTANCE);
        }
        boolean fahrenheit = "f".equalsIgnoreCase(params.get("u"));
        JsonObject channel = new JsonObject();
        channel.add("location", place(city));
        JsonObject units = new JsonObject();
        units.addProperty("temperature", fahrenheit ? "F" : "C");
        units.addProperty("speed", "km/h");
        units.addProperty("pressure", "mb");
        units.addProperty("distance", "km");
        channel.add("units", units);
        JsonObject wind = new JsonObject();
        wind.add("speed", city.get("wind"));
        channel.add("wind", wind);
        JsonObject atmosphere = new JsonObject();
        for (String key : new String[] {"humidity", "pressure", "visibility"}) {
            atmosphere.add(key, city.get(key));
        }
        channel.add("atmosphere", atmosphere);
        JsonObject astronomy = new JsonObject();
        astronomy.add("sunrise", city.get("sunrise"));
        astronomy.add("sunset", city.get("sunset"));
        channel.add("astronomy", astronomy);

        LocalDate today = LocalDate.now();
        DateTimeFormatter dateFormat = DateTimeFormatter.ofPattern("d MMM yyyy", Locale.US);
        DateTimeFormatter dayFormat = DateTimeFormatter.ofPattern("EEE", Locale.US);
        JsonObject now = city.getAsJsonObject("condition");
        JsonObject condition = new JsonObject();
        condition.add("code", now.get("code"));
        condition.addProperty("temp", temperature(now.get("temp").getAsInt(), fahrenheit));
        condition.add("text", now.get("text"));
        condition.addProperty("date", today.format(dateFormat));
        JsonArray forecast = new JsonArray();
        int day = 0;
        for (JsonElement e : city.getAsJsonArray("forecast")) {
            JsonObject f = e.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("date", today.plusDays(day).format(dateFormat));
            item.addProperty("day", today.plusDays(day++).format(dayFormat));
            item.add("code", f.get("code"));
            item.addProperty("high", temperature(f.get("high").getAsInt(), fahrenheit));
            item.addProperty("low", temperature(f.get("low").getAsInt(), fahrenheit));
            item.add("text", f.get("text"));
            forecast.add(item);
        }
        JsonObject item = new JsonObject();
        item.add("condition", condition);
        item.add("forecast", forecast);
        channel.add("item", item);
        return query(1, wrap("channel", channel));
    }

    // Cities whose name starts with the query text.
    private JsonObject places(String text) throws Exception {
        JsonArray found = new JsonArray();
        for (JsonObject city : list("weather.json")) {
            String name = city.get("name").getAsString().toLowerCase(Locale.US);
            if (!text.isEmpty() && name.startsWith(text.toLowerCase(Locale.US))) {
                found.add(place(city));
            }
        }
        return query(found.size(), found.size() == 0 ? JsonNull.INSTANCE : wrap("place", found));
    }

    private static JsonObject place(JsonObject city) {
        JsonObject place = new JsonObject();
        for (String key : new String[] {"woeid", "name", "region", "country", "lat", "lng"}) {
            place.add(key, city.get(key));
        }
        place.addProperty("display_name", city.get("name").getAsString() + ", "
                + city.get("region").getAsString() + ", " + city.get("country").getAsString());
        return place;
    }

    private static int temperature(int celsius, boolean fahrenheit) {
        return fahrenheit ? Math.round(celsius * 9 / 5f + 32) : celsius;
    }

    private static JsonObject query(int count, JsonElement results) {
        JsonObject query = new JsonObject();
        query.addProperty("count", count);
        query.add("results", results);
        return wrap("query", query);
    }

    // A file of the data folder; a folder asked for as <name>.zip comes as a zip whose first
    // entry is the folder; <image>_<w>x<h>.jpg is the image itself (the placeholders are small).
    private Reply file(String name) throws Exception {
        File file = new File(data, name);
        if (!file.getCanonicalPath().startsWith(data.getCanonicalPath() + File.separator)) {
            return text(404, "text/plain", "Not found: " + name);
        }
        File folder = new File(data, name.replaceFirst("\\.zip$", ""));
        if (name.endsWith(".zip") && folder.isDirectory()) {
            return new Reply(200, "application/zip", zip(folder));
        }
        if (!file.isFile()) {
            file = new File(data, name.replaceFirst("_\\d+x\\d+\\.jpg$", ""));
        }
        if (!file.isFile()) {
            return text(404, "text/plain", "Not found: " + name);
        }
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".json") ? "application/json" : "image/jpeg";
        return new Reply(200, type, Files.readAllBytes(file.toPath()));
    }

    private static byte[] zip(File folder) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(folder.getName() + "/"));
            zip.closeEntry();
            File[] files = folder.listFiles();
            Arrays.sort(files);
            for (File f : files) {
                zip.putNextEntry(new ZipEntry(folder.getName() + "/" + f.getName()));
                zip.write(Files.readAllBytes(f.toPath()));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** One page of items: page counts from firstPage (no page: the first), size defaults to all. */
    private static List<JsonObject> page(List<JsonObject> all, Map<String, String> params, int firstPage) {
        int size = params.get("size") == null ? all.size() : Integer.parseInt(params.get("size"));
        int page = params.get("page") == null ? firstPage : Integer.parseInt(params.get("page"));
        int from = Math.max(0, (page - firstPage) * size);
        return from >= all.size() ? new ArrayList<JsonObject>() : all.subList(from, Math.min(all.size(), from + size));
    }

    private List<JsonObject> list(String name) throws Exception {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : parse(name).getAsJsonArray()) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    private JsonObject object(String name) throws Exception {
        return parse(name).getAsJsonObject();
    }

    private JsonElement parse(String name) throws Exception {
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(new File(data, name)),
                StandardCharsets.UTF_8)) {
            return new JsonParser().parse(in);
        }
    }

    private static String optString(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static JsonObject envelope(int code, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.add("data", data);
        return o;
    }

    private static JsonObject okCode() {
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        return o;
    }

    private static Reply json(JsonElement body) {
        return new Reply(200, "application/json; charset=utf-8", bytes(body));
    }

    private static byte[] bytes(JsonElement body) {
        return new GsonBuilder().disableHtmlEscaping().serializeNulls().create().toJson(body).getBytes(StandardCharsets.UTF_8);
    }

    private static Reply text(int status, String type, String body) {
        return new Reply(status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> parseQuery(String query) throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (!pair.isEmpty()) {
                    int eq = pair.indexOf('=');
                    String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                    params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }
}
