/*
 * Stand-in for the CSS API server, which can't be had here: a small HTTP server on this machine that
 * answers the OAuth endpoint that css.api.CssApi calls (POST http://localhost:<port>/example-css-api?type=1001&...).
 * The client id and secret come in Basic auth; grant_type "password" checks username and password
 * against the accounts in accounts.txt, grant_type "refresh_token" takes only refresh tokens that it
 * issued (each is used once). Success answers fresh random tokens; a failure answers a 4xx with a
 * BasicError body {"code": "..."}. Any other path answers 404 with no body.
 *
 * Start: java stubs/cssapi/CssApiServer.java [port] [data file]   (defaults: 8089, stubs/cssapi/accounts.txt)
 */
package cssapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Reads the data file once into in-memory maps, where lines "client <id> <secret>" and "account
 * <name> <password> [initial_website_login_required]" count and all others are skipped, then
 * serves requests with one handler that closes each exchange after handle returns or throws.
 * Checks run in a fixed order (path, then method and query, then Basic client credentials, then
 * the grant), so a request that fails several gets the first error only. Grant checks and token
 * issuing hold one lock on the instance, so a refresh token is redeemed by at most one request,
 * and each success replaces it with a new one.
 */
public final class CssApiServer {

    private final Map<String, String> clients = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Set<String> initialWebsiteLogin = new HashSet<>();
    private final Map<String, String> refreshTokens = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private CssApiServer(Path data) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\s+");
            if (f[0].equals("client") && f.length >= 3) {
                clients.put(f[1], f[2]);
            } else if (f[0].equals("account") && f.length >= 3) {
                passwords.put(f[1], f[2]);
                if (f.length > 3 && f[3].equals("initial_website_login_required")) {
                    initialWebsiteLogin.add(f[1]);
                }
            }
        }
    }

    /** Starts the server on localhost:port and returns it; stop it with stop(0). */
    public static HttpServer start(int port, Path data) throws IOException {
        CssApiServer api = new CssApiServer(data);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                api.handle(exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path data = Path.of(args.length > 1 ? args[1] : "stubs/cssapi/accounts.txt");
        start(port, data);
        System.out.println("CSS API stand-in on http://localhost:" + port);
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/example-css-api")) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        if (!exchange.getRequestMethod().equals("POST") || !"1001".equals(query.get("type"))
                || !"oauth".equals(query.get("tx_examplecssapi_oauth[action]"))
                || !"grant".equals(query.get("tx_examplecssapi_oauth[type]"))) {
            error(exchange, 400, "invalid_request");
            return;
        }
        String[] client = basicAuth(exchange.getRequestHeaders().getFirst("Authorization"));
        if (client == null || !client[1].equals(clients.get(client[0]))) {
            error(exchange, 401, "invalid_client");
            return;
        }
        String grantType = String.valueOf(form.get("grant_type"));
        String username;
        synchronized (this) {
            if (grantType.equals("password")) {
                username = form.get("username");
                String password = form.get("password");
                if (username == null || password == null) {
                    error(exchange, 400, "invalid_request");
                    return;
                }
                if (!password.equals(passwords.get(username))) {
                    error(exchange, 400, "invalid_grant");
                    return;
                }
                if (initialWebsiteLogin.contains(username)) {
                    error(exchange, 403, "initial_website_login_required");
                    return;
                }
            } else if (grantType.equals("refresh_token")) {
                username = refreshTokens.remove(String.valueOf(form.get("refresh_token")));
                if (username == null) {
                    error(exchange, 400, "invalid_grant");
                    return;
                }
            } else {
                error(exchange, 400, "invalid_request");
                return;
            }
            String refreshToken = token();
            refreshTokens.put(refreshToken, username);
            send(exchange, 200, "{\"access_token\":\"" + token() + "\",\"token_type\":\"Bearer\",\"expires_in\":3600,"
                    + "\"refresh_token\":\"" + refreshToken + "\"}");
        }
    }

    private String token() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static String[] basicAuth(String header) {
        if (header == null || !header.startsWith("Basic ")) {
            return null;
        }
        try {
            String[] idSecret = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
            return idSecret.length == 2 ? idSecret : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] kv = pair.split("=", 2);
                values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return values;
    }

    private static void error(HttpExchange exchange, int status, String code) throws IOException {
        send(exchange, status, "{\"code\":\"" + code + "\"}");
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
