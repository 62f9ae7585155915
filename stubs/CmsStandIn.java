/*
 * Stand-in for the publisher's CMS back end, which can't be had here: just the sign-in call that
 * the SDK's api/AuthApi.kt makes. Run it with `java stubs/CmsStandIn.java [port]` (8090 by default).
 * On start it makes a random 6-digit pairing code and prints it: the PIN the CMS shows, and what its
 * QR code holds. GET /api/v1/publisher/token?code=C answers 200 {"accessToken": "<fresh token>"}
 * when C is that code, and 401 with a JSON error otherwise.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.UUID;

public class CmsStandIn {
    public final String code = String.format("%06d", new SecureRandom().nextInt(1_000_000));
    public final HttpServer server;

    public CmsStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/v1/publisher/token", this::token);
        server.start();
    }

    private void token(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        boolean paired = query != null && Arrays.asList(query.split("&")).contains("code=" + code);
        String body = paired
                ? "{\"accessToken\": \"" + UUID.randomUUID() + "\"}"
                : "{\"error\": \"unknown pairing code\"}";
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(paired ? 200 : 401, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        CmsStandIn cms = new CmsStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("CMS stand-in at http://127.0.0.1:" + cms.server.getAddress().getPort()
                + " - pairing code (PIN and QR contents): " + cms.code);
    }
}
