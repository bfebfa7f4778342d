/*
 * Stand-in for the app's backend (hotel prices aggregated from many suppliers, flights, orders,
 * SMS), which can't be had here. A small HTTP server on the host and port of the app's base-URL
 * setting (res/values/strings.xml, base_url), one path per api method, named as the method.
 * Answers come in the envelope the callers read ({code, msg, message, data} plus the top-level
 * fields some callers read) and are computed from the request and the in-memory state, seeded from
 * stubs/server/data.json. Compiled for the tests and the start only.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {
    /** One api path: computes the answer from the request and the state. */
    public interface Path {
        Map<String, Object> answer(Request request);
    }

    /** A request's form fields and uploaded files. */
    public static class Request {
        public final Map<String, String> fields = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();

        public String get(String name) {
            String value = fields.get(name);
            return value == null ? "" : value;
        }

        public int getInt(String name, int fallback) {
            try {
                return Integer.parseInt(get(name).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }

    private static Backend running;

    public final String baseUrl;
    private final Map<String, Path> paths = new HashMap<>();
    public AccountPaths accounts;
    public OrderPaths orders;
    public SearchPaths search;
    public HotelPaths hotels;
    public HomePaths home;
    public FlightPaths flights;
    private final HttpServer server;

    private Backend(String baseUrl) throws IOException {
        this.baseUrl = baseUrl;
        URI uri = URI.create(baseUrl);
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts the server once per JVM where the app's base-URL setting points, and returns it with
     * its state seeded afresh from the data file.
     */
    public static synchronized Backend start() {
        try {
            if (running == null) {
                running = new Backend(baseUrlSetting());
            }
            running.reseed();
            return running;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Drops all state and seeds each area's paths afresh from the data file. */
    private synchronized void reseed() {
        JsonObject seed = seed();
        paths.clear();
        accounts = new AccountPaths(this, seed);
        orders = new OrderPaths(this, seed, accounts);
        hotels = new HotelPaths(this, seed, accounts, orders);
        search = new SearchPaths(this, seed, accounts, orders, hotels);
        home = new HomePaths(this, seed, search, hotels, orders);
        flights = new FlightPaths(this, seed, search);
    }

    public void add(String name, Path path) {
        paths.put(name, path);
    }

    /** The path registered under this name (a test may put a failing one in its place for a while). */
    public Path path(String name) {
        return paths.get(name);
    }

    /** Puts in this path's place one whose answers have their data changed so; returns the path it replaced. */
    @SuppressWarnings("unchecked")
    public Path changeData(String name, Consumer<Map<String, Object>> change) {
        Path real = path(name);
        add(name, r -> {
            Map<String, Object> answer = real.answer(r);
            if (answer.get("data") != null) {
                change.accept((Map<String, Object>) answer.get("data"));
            }
            return answer;
        });
        return real;
    }

    private static String baseUrlSetting() throws IOException {
        String strings = new String(Files.readAllBytes(new File("src/main/res/values/strings.xml").toPath()), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("<string name=\"base_url\">([^<]+)</string>").matcher(strings);
        if (!m.find()) {
            throw new IOException("no base_url setting");
        }
        return m.group(1);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(URI.create(baseUrl).getPath().length());
        Path path = paths.get(name);
        Map<String, Object> answer;
        int status = 200;
        if (path == null) {
            status = 404;
            answer = envelope(404, "no such path: " + name, null);
        } else {
            Request request = read(exchange);
            synchronized (this) {
                answer = path.answer(request);
            }
        }
        byte[] body = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The standard envelope; msg and message carry the same text. */
    public static Map<String, Object> envelope(int code, String message, Object data) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("code", code);
        map.put("msg", message);
        map.put("message", message);
        map.put("data", data);
        return map;
    }

    public static Map<String, Object> ok(Object data) {
        return envelope(200, "成功", data);
    }

    private static Request read(HttpExchange exchange) throws IOException {
        Request request = new Request();
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            readMultipart(body, type.substring(type.indexOf("boundary=") + 9), request);
        } else {
            String query = exchange.getRequestURI().getRawQuery();
            readForm(new String(body, StandardCharsets.ISO_8859_1) + (query == null ? "" : "&" + query), request);
        }
        return request;
    }

    private static void readForm(String form, Request request) throws IOException {
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                request.fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static void readMultipart(byte[] body, String boundary, Request request) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4, part.length() - 2);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) {
                continue;
            }
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (headers.contains("filename=")) {
                request.files.put(name.group(1), bytes);
            } else {
                request.fields.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static JsonObject seed() {
        try {
            return new JsonParser().parse(new String(Files.readAllBytes(new File("stubs/server/data.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
