// Stand-in for the servers the app calls (tmelib settings and cross-promo CDN, store search, fonts and colours
// API, GDPR delete/download, weather) and the files they point at: one JDK HTTP server on 127.0.0.1, on a free
// port, answering from the data files in stubs/stubserver/data. start() points each host's System property
// at it (see HOSTS in the README): the app reads System.getProperty("<host>", "<URL as written>").
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StubServer {

    /** The store categories of the catalogue, in the order the search answers them. */
    private static final String[] STORE_CATEGORIES = {"themes", "livewallpapers", "wallpapers", "lockers", "keyboards"};
    private static final String COVER_PATH = "/0/6/6/8876/temp/googleplay/512x512/60/cover_image.jpg";
    private static final File[] FONT_DIRS = {new File("/usr/share/fonts"), new File("/usr/local/share/fonts")};

    private final File dataDir;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    /** What the server holds per user hash: the GDPR requests it received for it. */
    private final Map<String, List<Map<String, String>>> userRecords = new HashMap<>();
    private HttpServer server;
    private ExecutorService executor;

    public StubServer(File dataDir) {
        this.dataDir = dataDir;
    }

    /** Starts a server on the data of stubs/stubserver/data (or -Dstubserver.data) and points the hosts at it. */
    public static StubServer start() throws IOException {
        StubServer stubServer = new StubServer(new File(System.getProperty("stubserver.data", "stubs/stubserver/data")));
        stubServer.listen();
        stubServer.pointHostsHere();
        return stubServer;
    }

    public void listen() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "StubServer");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.start();
    }

    /** Ends the server; its dispatcher thread keeps the JVM alive until then. */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Each host's property: the URL as written, with its scheme://host replaced by this server. */
    public void pointHostsHere() {
        String base = getBaseUrl();
        System.setProperty("cdn.example", base + "/");
        System.setProperty("203.0.113.10", base);
        System.setProperty("content-server.example", base + "/api/");
        System.setProperty("promo-search.example", base + "/");
        System.setProperty("global.appnext.com", base + "/AdminService.asmx/GetWeather");
        System.setProperty("api.vendor.example", base + "/");
        System.setProperty("api.gdpr-data.example", base + "/");
        System.setProperty("images.vendor.example", base + "/" + COVER_PATH);
        System.setProperty("graph.facebook.com", base + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            // The raw form: a path written with "//" must not be read as a host.
            String path = exchange.getRequestURI().toString().replaceAll("\\?.*$", "").replaceAll("^/+", "/");
            Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
            switch (path) {
                case "/settings/get":
                    sendJson(exchange, 200, settings(exchange, query));
                    return;
                case "/cross-promo/get":
                    sendJson(exchange, 200, placements(query));
                    return;
                case "/searchCrossPromoApps":
                    sendJson(exchange, 200, search(exchange, query.get("q")));
                    return;
                case "/api/get/fonts":
                    sendJson(exchange, 200, fonts(exchange, parseForm(readBody(exchange))));
                    return;
                case "/api/get-colors":
                    sendJson(exchange, 200, colors(parseForm(readBody(exchange))));
                    return;
                case "/AdminService.asmx/GetWeather":
                    sendJson(exchange, 200, weather(parseForm(readBody(exchange))));
                    return;
                case "/api/gdpr-user-delete.php":
                    gdprDelete(exchange);
                    return;
                case "/api/gdpr-user-download.php":
                    gdprDownload(exchange);
                    return;
                case COVER_PATH:
                    sendFile(exchange, new File(dataDir, "files/cover_image.png"));
                    return;
            }
            if (path.startsWith("/files/")) {
                sendFile(exchange, dataFile(path.substring(1)));
            } else if (path.startsWith("/themes/") && path.endsWith(".zip")) {
                sendThemeZip(exchange, dataFile(path.substring(1, path.length() - ".zip".length())));
            } else if (path.startsWith("/fonts/")) {
                sendFile(exchange, findFont(path.substring("/fonts/".length())));
            } else if (path.endsWith("/picture")) {
                sendFile(exchange, new File(dataDir, "files/avatar.png"));
            } else {
                send(exchange, 404, "text/plain", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /**
     * The app's remote settings: the catalogue without the asking app's own item, with the data's
     * relative file paths made into URLs on this server.
     */
    private JsonElement settings(HttpExchange exchange, Map<String, String> query) throws IOException {
        JsonObject settings = readJson("settings.json").getAsJsonObject();
        String ownPackage = query.get("package");
        JsonObject storeData = settings.getAsJsonObject("store-data");
        for (String category : STORE_CATEGORIES) {
            JsonArray groups = storeData.getAsJsonArray(category);
            if (groups == null) continue;
            for (JsonElement group : groups) {
                JsonArray kept = new JsonArray();
                for (JsonElement item : group.getAsJsonObject().getAsJsonArray("list")) {
                    if (ownPackage == null || !ownPackage.equals(string(item, "packageName"))) {
                        kept.add(item);
                    }
                }
                group.getAsJsonObject().add("list", kept);
            }
        }
        return absolute(settings, baseUrl(exchange));
    }

    /** The cross-promo placements, without those that promote the asking app. */
    private JsonElement placements(Map<String, String> query) throws IOException {
        JsonArray placements = new JsonArray();
        for (JsonElement placement : readJson("placements.json").getAsJsonArray()) {
            if (!placement.getAsJsonObject().get("package").getAsString().equals(query.get("package"))) {
                JsonObject answer = new JsonObject();
                answer.add("name", placement.getAsJsonObject().get("name"));
                placements.add(answer);
            }
        }
        return placements;
    }

    /**
     * The catalogue items whose name, category or group name holds the query (case-insensitive),
     * one section per store category, indexed by the category's place in the store order.
     */
    private JsonElement search(HttpExchange exchange, String q) throws IOException {
        JsonArray sections = new JsonArray();
        if (q == null || q.trim().isEmpty()) {
            return sections;
        }
        String needle = q.trim().toLowerCase(Locale.ROOT);
        JsonObject settings = readJson("settings.json").getAsJsonObject();
        JsonObject storeData = settings.getAsJsonObject("store-data");
        List<String> order = new ArrayList<>();
        for (JsonElement entry : settings.getAsJsonArray("store-order")) {
            order.add(entry.getAsString());
        }
        for (String category : STORE_CATEGORIES) {
            JsonArray groups = storeData.getAsJsonArray(category);
            if (groups == null) continue;
            JsonArray found = new JsonArray();
            for (JsonElement group : groups) {
                String groupName = string(group, "name");
                for (JsonElement item : group.getAsJsonObject().getAsJsonArray("list")) {
                    if (contains(string(item, "name"), needle) || contains(string(item, "category"), needle)
                            || contains(groupName, needle)) {
                        found.add(item);
                    }
                }
            }
            if (found.size() > 0) {
                JsonObject section = new JsonObject();
                section.addProperty("name", category.substring(0, 1).toUpperCase(Locale.ROOT) + category.substring(1));
                section.addProperty("index", order.contains(category) ? order.indexOf(category) : order.size());
                section.add("list", found);
                sections.add(section);
            }
        }
        return absolute(sections, baseUrl(exchange));
    }

    /** The label fonts, for Android clients only; the download URLs point at this server. */
    private JsonElement fonts(HttpExchange exchange, Map<String, String> form) throws IOException {
        if (!"android".equals(form.get("platform"))) {
            return status("error", "Unsupported platform: " + form.get("platform"), null);
        }
        JsonObject data = new JsonObject();
        data.add("fonts", absolute(readJson("fonts.json"), baseUrl(exchange)));
        return status("success", "", data);
    }

    private JsonElement colors(Map<String, String> form) throws IOException {
        if (!"android".equals(form.get("platform"))) {
            return status("error", "Unsupported platform: " + form.get("platform"), null);
        }
        JsonObject data = new JsonObject();
        data.add("colors", readJson("colors.json"));
        return status("success", "", data);
    }

    private static JsonObject status(String status, String message, JsonObject data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.addProperty("message", message);
        if (data != null) answer.add("data", data);
        return answer;
    }

    /** The weather of the place in the data nearest to the posted lat/lon. */
    private JsonElement weather(Map<String, String> form) throws IOException {
        double lat = Double.parseDouble(form.get("lat"));
        double lon = Double.parseDouble(form.get("lon"));
        JsonObject nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (JsonElement place : readJson("weather.json").getAsJsonArray()) {
            JsonObject p = place.getAsJsonObject();
            double distance = distanceKm(lat, lon, p.get("lat").getAsDouble(), p.get("lon").getAsDouble());
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = p;
            }
        }
        JsonObject answer = new JsonObject();
        JsonObject main = new JsonObject();
        main.add("temp", nearest.get("temp"));
        answer.add("main", main);
        answer.add("name", nearest.get("name"));
        JsonObject sys = new JsonObject();
        sys.add("country", nearest.get("country"));
        answer.add("sys", sys);
        JsonObject condition = new JsonObject();
        condition.add("description", nearest.get("description"));
        condition.add("icon", nearest.get("icon"));
        JsonArray weather = new JsonArray();
        weather.add(condition);
        answer.add("weather", weather);
        return answer;
    }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Deletes everything held for the posted user_hash. */
    private void gdprDelete(HttpExchange exchange) throws IOException {
        String userHash = userHash(exchange, false);
        if (userHash == null) {
            sendJson(exchange, 400, status("error", "user_hash missing", null));
            return;
        }
        int deleted;
        synchronized (userRecords) {
            List<Map<String, String>> records = userRecords.remove(userHash);
            deleted = records != null ? records.size() : 0;
        }
        JsonObject data = new JsonObject();
        data.addProperty("deleted", deleted);
        sendJson(exchange, 200, status("success", "", data));
    }

    /** Answers, as an attached JSON file, everything held for the posted user_hash (this request included). */
    private void gdprDownload(HttpExchange exchange) throws IOException {
        String userHash = userHash(exchange, true);
        if (userHash == null) {
            sendJson(exchange, 400, status("error", "user_hash missing", null));
            return;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("user_hash", userHash);
        synchronized (userRecords) {
            answer.add("records", gson.toJsonTree(userRecords.get(userHash)));
        }
        exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"user-data-" + userHash + ".json\"");
        send(exchange, 200, "application/json", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    /** Reads the posted {"user_hash": …}; with record, keeps a record of the request under it. */
    private String userHash(HttpExchange exchange, boolean record) throws IOException {
        JsonElement body = new JsonParser().parse(readBody(exchange));
        String userHash = body.isJsonObject() ? string(body, "user_hash") : null;
        if (userHash == null || userHash.isEmpty()) {
            return null;
        }
        if (record) {
            Map<String, String> entry = new LinkedHashMap<>();
            entry.put("request", exchange.getRequestURI().getPath());
            entry.put("time", String.valueOf(System.currentTimeMillis()));
            synchronized (userRecords) {
                userRecords.computeIfAbsent(userHash, k -> new ArrayList<>()).add(entry);
            }
        }
        return userHash;
    }

    /** A theme folder of the data (resources.json and its files) as a zip. */
    private void sendThemeZip(HttpExchange exchange, File themeDir) throws IOException {
        if (themeDir == null || !themeDir.isDirectory()) {
            send(exchange, 404, "text/plain", "No such theme".getBytes(StandardCharsets.UTF_8));
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            addToZip(zip, themeDir, "");
        }
        send(exchange, 200, "application/zip", bytes.toByteArray());
    }

    private static void addToZip(ZipOutputStream zip, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) {
                addToZip(zip, file, prefix + file.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
    }

    /** A font of this machine with the given file name, or null. */
    private static File findFont(String name) {
        for (File dir : FONT_DIRS) {
            File found = find(dir, name);
            if (found != null) return found;
        }
        return null;
    }

    private static File find(File dir, String name) {
        File[] files = dir.listFiles();
        if (files == null) return null;
        for (File file : files) {
            File found = file.isDirectory() ? find(file, name) : (file.getName().equals(name) ? file : null);
            if (found != null) return found;
        }
        return null;
    }

    /** A file under the data folder, or null when the path leaves it. */
    private File dataFile(String relativePath) throws IOException {
        File file = new File(dataDir, relativePath);
        return file.getCanonicalPath().startsWith(dataDir.getCanonicalPath() + File.separator) ? file : null;
    }

    private void sendFile(HttpExchange exchange, File file) throws IOException {
        if (file == null || !file.isFile()) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = file.getName();
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".ttf") ? "font/ttf"
                : name.endsWith(".json") ? "application/json" : "application/octet-stream";
        send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    private void sendJson(HttpExchange exchange, int code, JsonElement json) throws IOException {
        send(exchange, code, "application/json; charset=utf-8", gson.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** The data's relative paths ("files/…", "themes/…", "fonts/…") as URLs on the server the request reached. */
    private static JsonElement absolute(JsonElement element, String base) {
        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                entry.setValue(absolute(entry.getValue(), base));
            }
        } else if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                array.set(i, absolute(array.get(i), base));
            }
        } else if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            String value = element.getAsString();
            if (value.startsWith("files/") || value.startsWith("themes/") || value.startsWith("fonts/")) {
                return new JsonPrimitive(base + "/" + value);
            }
        }
        return element;
    }

    private static String baseUrl(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        return "http://" + (host != null ? host : "127.0.0.1:" + exchange.getLocalAddress().getPort());
    }

    private JsonElement readJson(String name) throws IOException {
        try (Reader reader = Files.newBufferedReader(new File(dataDir, name).toPath(), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(reader);
        }
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static Map<String, String> parseForm(String encoded) throws IOException {
        Map<String, String> values = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return values;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            values.put(name, value);
        }
        return values;
    }

    private static String string(JsonElement object, String name) {
        JsonElement value = object.getAsJsonObject().get(name);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
    }

    private static boolean contains(String text, String needle) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(needle);
    }
}
