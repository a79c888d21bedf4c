// Stand-in for the SDK's backend (not reachable from here): a small HTTP server on this machine's
// loopback address serving the three endpoints the SDK's Api interfaces name. Each product's ad
// config and experiments are read from the resource sdkbackend/<product id>.json.
// Point the SDK at it with the system property "fenlazo.backend.url" = baseUrl().
package sdkbackend;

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
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

public class SdkBackendServer {
    private static final String AB_TEST = "/api/v1/abtest/";
    private static final String AD_CONFIG = "/api/v1/ad/config/";
    private static final String FCM_REGISTER = "/api/v1/fcm/register";

    private final HttpServer server;
    /** Registered FCM tokens by user id. */
    public final Map<String, String> fcmTokens = new ConcurrentHashMap<>();

    private SdkBackendServer(HttpServer server) {
        this.server = server;
    }

    /** Starts on a free loopback port. */
    public static SdkBackendServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        SdkBackendServer backend = new SdkBackendServer(http);
        http.createContext("/", backend::handle);
        http.start();
        return backend;
    }

    public String baseUrl() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        System.out.println("[backend] " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
        try {
            if (path.startsWith(AB_TEST)) {
                JsonObject product = product(path.substring(AB_TEST.length()));
                send(exchange, product == null ? 404 : 200, product == null ? "{}" : assignGroups(product, query.get("userId")));
            } else if (path.startsWith(AD_CONFIG)) {
                JsonObject product = product(path.substring(AD_CONFIG.length()));
                send(exchange, product == null ? 404 : 200, product == null ? "{}" : product.get("adConfig").toString());
            } else if (path.equals(FCM_REGISTER) && "POST".equals(exchange.getRequestMethod())) {
                send(exchange, 200, register(exchange.getRequestBody()));
            } else {
                send(exchange, 404, "{}");
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "{}");
        }
    }

    /**
     * Puts the user in one group of each experiment, from a hash of the user id and the experiment
     * name, so the same user always gets the same groups.
     */
    private static String assignGroups(JsonObject product, String userId) {
        if (userId == null || userId.isEmpty()) throw new IllegalArgumentException("userId");
        Map<String, List<String>> tags = new HashMap<>();
        Map<String, JsonElement> data = new HashMap<>();
        JsonArray experiments = product.getAsJsonArray("experiments");
        for (JsonElement element : experiments) {
            JsonObject experiment = element.getAsJsonObject();
            String name = experiment.get("name").getAsString();
            List<Entry<String, JsonElement>> groups = new java.util.ArrayList<>(experiment.getAsJsonObject("groups").entrySet());
            Entry<String, JsonElement> group = groups.get(Math.floorMod((userId + ":" + name).hashCode(), groups.size()));
            tags.computeIfAbsent(group.getKey(), k -> new java.util.ArrayList<>()).add(name);
            data.put(name, group.getValue());
        }
        JsonObject answer = new JsonObject();
        answer.add("tags", new Gson().toJsonTree(tags));
        answer.add("data", new Gson().toJsonTree(data));
        return answer.toString();
    }

    private String register(InputStream body) {
        JsonObject request = JsonParser.parseReader(new InputStreamReader(body, StandardCharsets.UTF_8)).getAsJsonObject();
        String token = request.has("token") ? request.get("token").getAsString() : "";
        String userId = request.has("userId") ? request.get("userId").getAsString() : "";
        boolean ok = !token.isEmpty();
        if (ok) fcmTokens.put(userId, token);
        return "{\"data\":null,\"status\":{\"code\":" + (ok ? 0 : 1) + ",\"message\":\"" + (ok ? "ok" : "token missing") + "\"}}";
    }

    private static JsonObject product(String productId) throws IOException {
        if (productId.isEmpty() || productId.contains("/") || productId.contains("..")) return null;
        try (InputStream in = SdkBackendServer.class.getResourceAsStream("/sdkbackend/" + productId + ".json")) {
            if (in == null) return null;
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
