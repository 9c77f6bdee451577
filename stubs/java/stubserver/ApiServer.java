/*
 * Stands in for the app's web API (the /mapi/ endpoints ApiEndPoints names) and for YouTube's
 * playlists endpoint on this machine. It answers from the records in <dataDir>/api.json, one
 * data set per language (lang=en or ar), and serves the files under <dataDir>/files from the site
 * root, e.g. files/sites/default/files/img1.png at /sites/default/files/img1.png.
 *
 * Paged lists answer {"rows":[...]} with PAGE_SIZE records a page, pages counted from 0; details
 * answer an array of one record, or [] for an unknown id. A string in the data that is an ISO date
 * (yyyy-MM-dd) is sent as "dd MMMM yyyy" in the language's locale (en_US, ar_QA), and "{site}" in
 * a string is sent as this server's own root URL. /mapi/ calls without the mapi-key header get 401.
 *
 * Start: java -cp <gson jar>:<classes> stubserver.ApiServer [port, default 8080] [data dir,
 * default stubs/data]
 */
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

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Predicate;
import java.util.regex.Pattern;

public class ApiServer {
    public static final int PAGE_SIZE = 3;
    private static final Pattern ISO_DATE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}");

    private final Path dataDir;
    private final JsonObject data;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private HttpServer server;
    private ExecutorService executor;

    public ApiServer(Path dataDir) {
        this.dataDir = dataDir;
        try {
            data = JsonParser.parseString(new String(Files.readAllBytes(dataDir.resolve("api.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Binds 127.0.0.1 on port (0 picks a free one) and returns the bound port.
     */
    public int start(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path dir = Paths.get(args.length > 1 ? args[1] : "stubs/data");
        int bound = new ApiServer(dir).start(port);
        System.out.println("Stub API server at http://127.0.0.1:" + bound + "/mapi/ (site root http://127.0.0.1:" + bound + ")");
        Thread.currentThread().join();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String site = "http://" + exchange.getRequestHeaders().getFirst("Host");
            if (path.startsWith("/mapi/")) {
                if (exchange.getRequestHeaders().getFirst("mapi-key") == null) {
                    send(exchange, 401, "text/plain; charset=utf-8", "mapi-key header required".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                String lang = query.get("lang");
                JsonObject set = lang == null ? null : data.getAsJsonObject(lang);
                if (set == null) {
                    send(exchange, 400, "text/plain; charset=utf-8", "lang must be en or ar".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                JsonElement answer = answer(path.substring("/mapi/".length()), query, set);
                if (answer == null) {
                    send(exchange, 404, "text/plain; charset=utf-8", "no such endpoint".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                Locale locale = lang.equals("ar") ? new Locale("ar", "QA") : new Locale("en", "US");
                sendJson(exchange, localize(answer, locale, site));
            } else if (path.equals("/youtube/v3/playlists")) {
                // Every language's playlists whose playlistId is among the comma-separated ids.
                List<String> ids = Arrays.asList(query.getOrDefault("id", "").split(","));
                // Unlike YouTube's playlists endpoint, which answers a JSON object that holds the
                // playlists in an items array and needs the part and key parameters, this answers
                // a bare array of the data set's playlist records and reads only id.
                JsonArray found = new JsonArray();
                for (String lang : data.keySet()) {
                    found.addAll(filter(data.getAsJsonObject(lang), "playlists", r -> ids.contains(text(r, "playlistId"))));
                }
                sendJson(exchange, localize(found, new Locale("en", "US"), site));
            } else {
                Path root = dataDir.resolve("files").toAbsolutePath().normalize();
                Path file = root.resolve(path.substring(1)).normalize();
                if (!file.startsWith(root) || !Files.isRegularFile(file)) {
                    send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, contentType(file.getFileName().toString()), Files.readAllBytes(file));
                }
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * The answer of one /mapi/ endpoint from the language's data set, or null for an unknown name.
     */
    private JsonElement answer(String name, Map<String, String> q, JsonObject set) {
        switch (name) {
            case "getSliderList":
                return set.get("slides");
            case "getBanners":
                return set.get("banners");
            case "getCategories":
                return set.get("categories");
            case "getArticlesByCategory":
                return page(filter(set, "articles", r -> text(r, "categoryId").equals(q.get("tid"))), q);
            case "getArticleDetails":
                return filter(set, "articles", r -> text(r, "articleId").equals(q.get("nid")));
            case "getAuthorDetails":
                return filter(set, "authors", r -> text(r, "authorId").equals(q.get("tid")));
            case "getEventDetails":
                return filter(set, "events", r -> text(r, "eventId").equals(q.get("nid")));
            case "getBookDetails":
                return filter(set, "ebooks", r -> text(r, "ebookId").equals(q.get("tid")));
            case "getMagazineDetails":
                return filter(set, "magazines", r -> text(r, "magazineId").equals(q.get("tid")));
            case "getArchivedEvents":
                return page(filter(set, "events", r -> text(r, "createdDate").startsWith(q.get("year") + "-")), q);
            case "getMagazines":
                return page(filter(set, "magazines", r -> text(r, "year").equals(q.get("year"))), q);
            case "getAuthorsList":
                return page(set.getAsJsonArray("authors"), q);
            case "getBooks":
                return page(set.getAsJsonArray("ebooks"), q);
            case "getSearchResults":
                String keywords = q.getOrDefault("keywords", "").toLowerCase(Locale.ROOT);
                return page(filter(set, "articles", r -> text(r, "title").toLowerCase(Locale.ROOT).contains(keywords)), q);
            case "getAnnualReports":
                return page(set.getAsJsonArray("reports"), q);
            case "getEventsList":
                return rows(set.getAsJsonArray("events"));
            case "getRandomAuthor":
                JsonArray authors = set.getAsJsonArray("authors");
                JsonArray one = new JsonArray();
                one.add(authors.get(ThreadLocalRandom.current().nextInt(authors.size())));
                return one;
            case "getVideosList":
                return rows(set.getAsJsonArray("videos"));
            case "getYouTubePlaylist":
                return set.get("playlists");
            default:
                return null;
        }
    }

    private static JsonArray filter(JsonObject set, String records, Predicate<JsonObject> keep) {
        JsonArray kept = new JsonArray();
        for (JsonElement record : set.getAsJsonArray(records)) {
            if (keep.test(record.getAsJsonObject())) {
                kept.add(record);
            }
        }
        return kept;
    }

    private static String text(JsonObject record, String key) {
        return record.get(key).getAsString();
    }

    private static JsonObject page(JsonArray all, Map<String, String> q) {
        int page = Integer.parseInt(q.getOrDefault("page", "0"));
        JsonArray slice = new JsonArray();
        for (int i = page * PAGE_SIZE; i < Math.min(all.size(), (page + 1) * PAGE_SIZE); i++) {
            slice.add(all.get(i));
        }
        return rows(slice);
    }

    private static JsonObject rows(JsonArray records) {
        JsonObject object = new JsonObject();
        object.add("rows", records);
        return object;
    }

    /**
     * A copy of element with ISO dates written as "dd MMMM yyyy" in locale and "{site}" replaced.
     */
    private static JsonElement localize(JsonElement element, Locale locale, String site) {
        if (element.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement item : element.getAsJsonArray()) {
                copy.add(localize(item, locale, site));
            }
            return copy;
        }
        if (element.isJsonObject()) {
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                copy.add(entry.getKey(), localize(entry.getValue(), locale, site));
            }
            return copy;
        }
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            String value = element.getAsString();
            if (ISO_DATE.matcher(value).matches()) {
                try {
                    return new JsonPrimitive(new SimpleDateFormat("dd MMMM yyyy", locale).format(new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).parse(value)));
                } catch (ParseException e) {
                    throw new IllegalStateException(e);
                }
            }
            return new JsonPrimitive(value.replace("{site}", site));
        }
        return element;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static String contentType(String fileName) {
        if (fileName.endsWith(".png")) return "image/png";
        if (fileName.endsWith(".pdf")) return "application/pdf";
        if (fileName.endsWith(".html")) return "text/html; charset=utf-8";
        return "application/octet-stream";
    }

    private void sendJson(HttpExchange exchange, JsonElement body) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
