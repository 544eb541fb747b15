/*
 * Stand-in for the game's backend, on loopback: POST /api/sniegu/nowgg/user/verify-token with
 * {"idToken": t} answers 200 {"sessionToken": computed from t}; a missing or empty idToken, 401.
 */
package host;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class GameBackend implements AutoCloseable {
    private final HttpServer mServer;

    public GameBackend() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/api/sniegu/nowgg/user/verify-token", this::verifyToken);
        mServer.start();
    }

    public static String sessionTokenFor(String idToken) {
        return "session-" + Integer.toHexString(idToken.hashCode());
    }

    /** The base URL to hand the app as its hostUrl setting. */
    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    private void verifyToken(HttpExchange exchange) throws IOException {
        Request request = new Gson().fromJson(
                new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), Request.class);
        String idToken = request != null ? request.idToken : null;
        int code = 401;
        String body = "{}";
        if ("POST".equals(exchange.getRequestMethod()) && idToken != null && !idToken.isEmpty()) {
            JsonObject response = new JsonObject();
            response.addProperty("sessionToken", sessionTokenFor(idToken));
            code = 200;
            body = response.toString();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static class Request {
        String idToken;
    }

    @Override
    public void close() {
        mServer.stop(0);
    }
}
