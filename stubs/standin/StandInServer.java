/*
 * One handler on a loopback port records "METHOD path" for each request and branches on the path,
 * answering JSON. Users and the API key come from stubs/data/server.json, which is read once at
 * start. Chat tokens stay in a concurrent map until they are dismissed. A malformed body or a
 * missing field throws, and the request is answered with 400.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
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
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the servers the app talks to, which can't be had here, on one local port:
 * /data/{module} serves stubs/data/{module}.json to the right API key; /cacheservice/update/{cache}
 * and /azure/api/{api} record the refresh they are asked for; /oidc/token answers a code (a user
 * of stubs/data/server.json) with unsigned tokens carrying the user's name, roles and content
 * group, /oidc/logout ends the session; /chat/contacts/login issues a token to a user of the
 * person list and /chat/contacts/dismiss forgets it. Every request is recorded.
 */
public class StandInServer {
    private static final Path DATA = Paths.get("stubs", "data");

    private final HttpServer server;
    private final JsonObject settings;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, String> chatTokens = new ConcurrentHashMap<>();

    public StandInServer(int port) throws IOException {
        settings = JsonParser.parseString(Files.readString(DATA.resolve("server.json"))).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    /**
     * "METHOD path" of each request so far.
     */
    public List<String> getRequests() {
        return new ArrayList<>(requests);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(exchange.getRequestMethod() + " " + path);
        String apiKey = settings.get("ApiKey").getAsString();
        String auth = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        try {
            if (path.startsWith("/data/")) {
                Path file = DATA.resolve(path.substring("/data/".length()) + ".json");
                if (!auth.contains("oauth_consumer_key=\"" + apiKey + "\"")) {
                    send(exchange, 401, "{\"error\":\"unknown API key\"}");
                } else if (!Files.exists(file)) {
                    send(exchange, 404, "{\"error\":\"no data\"}");
                } else {
                    send(exchange, 200, Files.readString(file));
                }
            } else if (path.startsWith("/cacheservice/update/")) {
                boolean known = apiKey.equals(JsonParser.parseString(body).getAsJsonObject().get("App").getAsString());
                send(exchange, known ? 200 : 401, "{\"updated\":\"" + path.substring("/cacheservice/update/".length()) + "\"}");
            } else if (path.startsWith("/azure/api/")) {
                boolean known = apiKey.equals(exchange.getRequestHeaders().getFirst("X-App-Key"));
                send(exchange, known ? 200 : 401, "{\"refreshed\":\"" + path.substring("/azure/api/".length()) + "\"}");
            } else if (path.equals("/oidc/token")) {
                // The code is simply a user name from server.json, and it can be used again,
                // whereas codes in OAuth are single-use.
                token(exchange, form(body).get("code"));
            } else if (path.equals("/oidc/logout")) {
                // Nothing about the session is kept or cleared here, unlike an OpenID Connect
                // provider; logout only answers {}.
                send(exchange, 200, "{}");
            } else if (path.equals("/chat/contacts/login")) {
                String personList = form(exchange.getRequestURI().getRawQuery()).get("personList");
                JsonObject contact = JsonParser.parseString(body).getAsJsonObject();
                JsonObject user = user(contact.get("user").getAsString());
                if (user == null || !user.getAsJsonArray("personLists").contains(new JsonPrimitive(personList))) {
                    send(exchange, 403, "{\"error\":\"not in the person list\"}");
                } else {
                    String token = UUID.randomUUID().toString();
                    chatTokens.put(token, contact.get("user").getAsString());
                    contact.addProperty("token", token);
                    send(exchange, 200, contact.toString());
                }
            } else if (path.equals("/chat/contacts/dismiss")) {
                JsonObject contact = JsonParser.parseString(body).getAsJsonObject();
                JsonElement token = contact.get("token");
                boolean known = token != null && contact.get("user").getAsString().equals(chatTokens.get(token.getAsString()));
                if (known) {
                    chatTokens.remove(token.getAsString());
                }
                send(exchange, known ? 200 : 403, "{}");
            } else {
                send(exchange, 404, "{}");
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "{\"error\":\"bad request\"}");
        }
    }

    private JsonObject user(String name) {
        JsonElement user = name == null ? null : settings.getAsJsonObject("Users").get(name);
        return user == null ? null : user.getAsJsonObject();
    }

    private void token(HttpExchange exchange, String code) throws IOException {
        JsonObject user = user(code);
        if (user == null) {
            send(exchange, 400, "{\"error\":\"invalid_grant\"}");
            return;
        }
        JsonObject claims = new JsonObject();
        claims.addProperty("preferred_username", code);
        claims.addProperty("name", user.get("name").getAsString());
        claims.add("roles", user.getAsJsonArray("roles"));
        claims.addProperty("contentgroup", user.get("contentgroup").getAsString());
        Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        // The header says alg none and the signature part is empty, unlike OpenID Connect
        // providers, which sign ID tokens. The same string serves as both access and ID token, and
        // expires_in is fixed at 3600 for every user.
        String jwt = base64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + base64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + ".";
        JsonObject tokens = new JsonObject();
        tokens.addProperty("access_token", jwt);
        tokens.addProperty("id_token", jwt);
        tokens.addProperty("token_type", "Bearer");
        tokens.addProperty("expires_in", 3600);
        send(exchange, 200, tokens.toString());
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded != null) {
            for (String pair : encoded.split("&")) {
                String[] parts = pair.split("=", 2);
                values.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return values;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
