/*
 * Stand-in server for tests and the local start: it replaces the middleware API
 * (mw.tv-portal.example) and the update host (updates.example), which cannot be reached here.
 * It answers from stub-data.json beside it, computing filters and pages from that data. The app's
 * URLs stay as they are; the JVM properties http.proxyHost/http.proxyPort route them here.
 */
package uz.netco.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

public final class StubServer {
    /** Names the APK file that updates.example serves; none means 404. */
    public static final String UPDATE_APK_PROPERTY = "stub.update.apk";
    static final int DEFAULT_ITEMS_PER_PAGE = 3;

    private final HttpServer server;
    private final JsonObject data;

    private StubServer() throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("stub-data.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on a free loopback port and points the JVM's HTTP proxy at it. */
    public static StubServer start() throws IOException {
        StubServer stub = new StubServer();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(stub.server.getAddress().getPort()));
        return stub;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost() == null ? "" : uri.getHost();
            String path = uri.getPath();
            Map<String, String> q = query(uri.getRawQuery());
            if (host.equals("updates.example")) {
                update(ex, path);
            } else if (path.startsWith("/img/")) {
                try (InputStream in = StubServer.class.getResourceAsStream("poster.png")) {
                    send(ex, 200, "image/png", in.readAllBytes());
                }
            } else if (path.startsWith("/client/api/")) {
                api(ex, path.substring("/client/api/".length()), q);
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void update(HttpExchange ex, String path) throws IOException {
        String file = System.getProperty(UPDATE_APK_PROPERTY);
        if (path.equals("/update/app-release.apk") && file != null && Files.isRegularFile(Paths.get(file))) {
            send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(Paths.get(file)));
        } else {
            send(ex, 404, "text/plain", "no update".getBytes(StandardCharsets.UTF_8));
        }
    }

    private void api(HttpExchange ex, String route, Map<String, String> q) throws IOException {
        JsonObject account = account(ex.getRequestHeaders().getFirst("Auth"));
        if (route.equals("checkAccount")) {
            JsonObject status = new JsonObject();
            status.addProperty("status", account != null ? "ok" : "error");
            if (account == null) status.addProperty("msg", "Неверный логин или пароль");
            json(ex, 200, status);
            return;
        }
        if (account == null) {
            JsonObject status = new JsonObject();
            status.addProperty("status", "error");
            status.addProperty("msg", "Нет доступа");
            json(ex, 401, status);
            return;
        }
        switch (route) {
            case "tvapi/":
                json(ex, 200, data.get("channels"));
                break;
            case "myProfile":
                json(ex, 200, account.get("profile"));
                break;
            case "vclubapi/get_movies":
                json(ex, 200, page(movies(q), q, true));
                break;
            case "vclubapi/get_files":
                JsonArray files = data.getAsJsonObject("files").getAsJsonArray(q.getOrDefault("movie_id", ""));
                json(ex, 200, page(files == null ? new ArrayList<>() : list(files), q, false));
                break;
            case "vclubapi/get_years":
                json(ex, 200, data.get("movie_years"));
                break;
            case "vclubapi/get_genres":
                json(ex, 200, data.get("movie_genres"));
                break;
            case "musicapi/get_albums":
                List<JsonElement> albums = list(data.getAsJsonArray("albums"));
                filter(albums, q.get("genre"), a -> hasGenre(a, name("audio_genres", q.get("genre"))));
                filter(albums, q.get("search"), a -> lower(a.get("name")).contains(lower(q.get("search")))
                        || lower(a.get("artist")).contains(lower(q.get("search"))));
                json(ex, 200, page(albums, q, true));
                break;
            case "musicapi/get_artists":
                List<JsonElement> artists = artists();
                filter(artists, q.get("search"), a -> lower(a.get("name")).contains(lower(q.get("search"))));
                json(ex, 200, page(artists, q, true));
                break;
            case "musicapi/get_albums_by":
                JsonObject by = new JsonObject();
                JsonArray found = new JsonArray();
                by.add("albums", found);
                for (JsonElement a : data.getAsJsonArray("artists")) {
                    if (a.getAsJsonObject().get("id").getAsString().equals(q.get("id"))) {
                        albumsOf(a.getAsJsonObject().get("name").getAsString()).forEach(found::add);
                        by.add("singles", a.getAsJsonObject().get("singles"));
                    }
                }
                json(ex, 200, by);
                break;
            case "musicapi/get_genres":
                json(ex, 200, data.get("audio_genres"));
                break;
            default:
                send(ex, 404, "text/plain", "no such route".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The movies that match every filter given; top_me puts the best rated first. */
    private List<JsonElement> movies(Map<String, String> q) {
        List<JsonElement> movies = list(data.getAsJsonArray("movies"));
        filter(movies, q.get("category"), m -> m.get("category").getAsString().equals(q.get("category")));
        filter(movies, q.get("hd"), m -> m.get("hd").getAsString().equals(q.get("hd")));
        filter(movies, q.get("is_3d"), m -> m.get("is_3d").getAsString().equals(q.get("is_3d")));
        filter(movies, q.get("genre"), m -> contains(m.getAsJsonArray("genre_ids"), q.get("genre")));
        filter(movies, q.get("year"), m -> m.get("year").getAsString().equals(name("movie_years", q.get("year"))));
        filter(movies, q.get("search"), m -> lower(m.get("title")).contains(lower(q.get("search"))));
        if ("top_me".equals(q.get("order_by"))) {
            movies.sort(Comparator.comparingDouble(
                    (JsonElement m) -> m.getAsJsonObject().get("rating_imdb").getAsDouble()).reversed());
        }
        return movies;
    }

    /** The artists with their album and single counts. */
    private List<JsonElement> artists() {
        List<JsonElement> artists = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("artists")) {
            JsonObject artist = e.getAsJsonObject().deepCopy();
            artist.addProperty("albums_count", albumsOf(artist.get("name").getAsString()).size());
            artist.addProperty("singles_count", artist.getAsJsonArray("singles").size());
            artists.add(artist);
        }
        return artists;
    }

    private List<JsonElement> albumsOf(String artist) {
        List<JsonElement> albums = list(data.getAsJsonArray("albums"));
        albums.removeIf(a -> !a.getAsJsonObject().get("artist").getAsString().equals(artist));
        return albums;
    }

    private static boolean hasGenre(JsonObject album, String genre) {
        for (JsonElement g : album.getAsJsonArray("genre")) {
            if (g.getAsJsonObject().get("genre_name").getAsString().equals(genre)) return true;
        }
        return false;
    }

    /** One page of items: items_per_page (a small default) and page (from 1). */
    private static JsonObject page(List<JsonElement> items, Map<String, String> q, boolean withItemsPerPage) {
        int perPage = q.containsKey("items_per_page") ? Integer.parseInt(q.get("items_per_page")) : DEFAULT_ITEMS_PER_PAGE;
        int page = q.containsKey("page") ? Integer.parseInt(q.get("page")) : 1;
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * perPage; i >= 0 && i < items.size() && i < page * perPage; i++) {
            data.add(items.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("current_page", page);
        if (withItemsPerPage) answer.addProperty("items_per_page", perPage);
        answer.addProperty("total_items", items.size());
        answer.add("data", data);
        return answer;
    }

    /** Keeps the items that pass the test, when the filter's value is given and not empty. */
    private static void filter(List<JsonElement> items, String value, Predicate<JsonObject> test) {
        if (value != null && !value.isEmpty()) items.removeIf(e -> !test.test(e.getAsJsonObject()));
    }

    /** The name of the item with that id in one of the data's id/name lists. */
    private String name(String list, String id) {
        for (JsonElement e : data.getAsJsonArray(list)) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject().get("name").getAsString();
        }
        return null;
    }

    private static boolean contains(JsonArray array, String value) {
        for (JsonElement e : array) {
            if (e.getAsString().equals(value)) return true;
        }
        return false;
    }

    private static String lower(JsonElement e) {
        return lower(e.getAsString());
    }

    private static String lower(String s) {
        return s.toLowerCase(Locale.ROOT);
    }

    private static List<JsonElement> list(JsonArray array) {
        List<JsonElement> list = new ArrayList<>();
        array.forEach(list::add);
        return list;
    }

    /** The account named by an "login:pass" header, or null. */
    private JsonObject account(String auth) {
        if (auth == null || !auth.contains(":")) return null;
        String login = auth.substring(0, auth.indexOf(':'));
        String pass = auth.substring(auth.indexOf(':') + 1);
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("login").getAsString().equals(login) && a.get("password").getAsString().equals(pass)) return a;
        }
        return null;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return q;
    }

    private static void json(HttpExchange ex, int code, JsonElement body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
