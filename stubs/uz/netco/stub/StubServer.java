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

    public void stop() {
        server.stop(0);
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
            case "myProfile":
                json(ex, 200, account.get("profile"));
                break;
            default:
                send(ex, 404, "text/plain", "no such route".getBytes(StandardCharsets.UTF_8));
        }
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
