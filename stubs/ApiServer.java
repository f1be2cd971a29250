// Stand-in for the app's own API server, which can't be had: keeps its users in memory and answers
// the app's form posts login, update_qb_user and logout, printing each request and its answer.
// Run: java stubs/ApiServer.java [port, 8080 by default] [banned android id ...]
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ApiServer {
    private static final Map<String, Map<String, String>> USERS = new HashMap<>();

    public static void main(String[] args) throws IOException {
        List<String> banned = Arrays.asList(args).subList(Math.min(1, args.length), args.length);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", args.length > 0 ? Integer.parseInt(args[0]) : 8080), 0);
        server.createContext("/", exchange -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] parts = pair.split("=", 2);
                if (parts.length == 2) {
                    form.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
                }
            }
            String path = exchange.getRequestURI().getPath();
            String token = exchange.getRequestHeaders().getFirst("Authorization");
            String answer;
            synchronized (USERS) {
                answer = answer(path, form, token, banned);
            }
            System.out.println(exchange.getRequestMethod() + " " + path + " " + form + (token == null ? "" : " Authorization: " + token) + " -> " + answer);
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(path.matches("/(login|update_qb_user|logout)") ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("API server on http://localhost:" + server.getAddress().getPort() + "/, banned: " + banned);
    }

    private static String answer(String path, Map<String, String> form, String token, List<String> banned) {
        String androidId = form.get("android_id");
        Map<String, String> user = USERS.get(androidId);
        switch (path) {
            case "/login":
                if (banned.contains(androidId)) {
                    return "{\"status\":false,\"is_banned\":true,\"message\":\"This device is blocked for breaking the rules.\"}";
                }
                if (user == null) {
                    user = new HashMap<>();
                    user.put("user_id", String.valueOf(USERS.size() + 1));
                    USERS.put(androidId, user);
                }
                user.putAll(form);
                user.put("token", UUID.randomUUID().toString());
                return "{\"status\":true,\"is_banned\":false,\"output\":{\"user_id\":" + user.get("user_id")
                        + ",\"token\":\"" + user.get("token") + "\"}}";
            case "/update_qb_user":
                if (user != null) {
                    user.putAll(form);
                }
                return status(user != null);
            case "/logout":
                for (Map<String, String> known : USERS.values()) {
                    if (known.get("token") != null && known.get("token").equals(token)) {
                        known.remove("token");
                        return status(true);
                    }
                }
                return status(false);
            default:
                return status(false);
        }
    }

    private static String status(boolean status) {
        return "{\"status\":" + status + "}";
    }
}
