/*
 * Stand-in for the game's backend server (backend.example), on 127.0.0.1: the VoIP setting of a
 * device model, push tokens, payment orders to verify and the pending orders of the user. It
 * records what it is sent; a run or test sets its answers. start() points NetHandler's setting here.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BackendServer {
    public static final String SETTING = "papagame.backend.url";

    /** The VoIP setting answered for every model. */
    public volatile String voipSetting = "{\"audio_device\":1,\"video_width\":640,\"video_height\":480}";
    /** The error code /api/pay/verify answers (2000 = accepted); a negative value answers HTTP 500. */
    public volatile int verifyErrorCode = 2000;
    /** The orders /api/pay/get_pending_orders answers, as {"orderId":..,"itemId":..} objects. */
    public final List<String> pendingOrders = Collections.synchronizedList(new ArrayList<String>());

    public final List<Map<String, String>> settingRequests = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public final List<Map<String, String>> tokens = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public final List<Map<String, String>> verifiedOrders = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public volatile int pendingOrderRequests = 0;

    private HttpServer server;

    public BackendServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/attach/model/setting", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> request = parse(exchange.getRequestURI().getRawQuery());
                request.put("client-version", exchange.getRequestHeaders().getFirst("client-version"));
                request.put("client-session", exchange.getRequestHeaders().getFirst("client-session"));
                settingRequests.add(request);
                reply(exchange, 200, "{\"setting\":" + voipSetting + "}");
            }
        });
        server.createContext("/api/device/token", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                tokens.add(parse(body(exchange)));
                reply(exchange, 200, "{\"error_code\":2000}");
            }
        });
        server.createContext("/api/pay/verify", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> order = parse(body(exchange));
                int code = verifyErrorCode;
                if (code < 0) {
                    reply(exchange, 500, "{\"error\":\"server error\"}");
                    return;
                }
                if (code == 2000) {
                    verifiedOrders.add(order);
                }
                reply(exchange, 200, "{\"error_code\":" + code + "}");
            }
        });
        server.createContext("/api/pay/get_pending_orders", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                pendingOrderRequests++;
                String orders;
                synchronized (pendingOrders) {
                    orders = "[" + String.join(",", pendingOrders) + "]";
                }
                reply(exchange, 200, "{\"error_code\":2000,\"orders\":" + orders + "}");
            }
        });
        server.start();
        System.setProperty(SETTING, "http://127.0.0.1:" + server.getAddress().getPort());
        return this;
    }

    public void stop() {
        server.stop(0);
        System.clearProperty(SETTING);
    }

    static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static Map<String, String> parse(String form) {
        Map<String, String> params = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
