/*
 * Stand-in for the payment provider's API (api.tordaria.com), on 127.0.0.1: GET
 * /api/payment-systems checks the MD5 sign of the request (parameters sorted by name, name=value,
 * then the project's secret) and lists the payment methods it holds; a wrong sign is refused.
 * start() points NetHandler's setting here.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

public class TordariaServer {
    public static final String SETTING = "papagame.tordaria.url";

    private final String projectKey;
    private final String secretKey;
    /** The payment methods it lists, a JSON array. */
    public volatile String paymentSystems = "[{\"id\":\"cc\",\"name\":\"Credit card\",\"img_url\":\"\",\"ps_type\":\"cc\",\"ps_type_id\":\"1\"},"
            + "{\"id\":\"paypal\",\"name\":\"PayPal\",\"img_url\":\"\",\"ps_type\":\"ewallet\",\"ps_type_id\":\"2\"}]";
    public volatile int requests = 0;
    public volatile int refusedRequests = 0;

    private HttpServer server;

    public TordariaServer(String projectKey, String secretKey) {
        this.projectKey = projectKey;
        this.secretKey = secretKey;
    }

    public TordariaServer start() throws IOException {
        // Port 0 lets the system pick a free port, so unlike the provider's fixed host the address
        // changes on each start and callers must read the setting.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/payment-systems", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                requests++;
                Map<String, String> params = new TreeMap<>(BackendServer.parse(exchange.getRequestURI().getRawQuery()));
                String sign = params.remove("sign");
                if (!projectKey.equals(params.get("key")) || sign == null || !sign.equals(md5(params))) {
                    refusedRequests++;
                    BackendServer.reply(exchange, 403, "{\"type\":\"Error\",\"error\":\"Wrong signature\"}");
                    return;
                }
                BackendServer.reply(exchange, 200, paymentSystems);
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

    private String md5(Map<String, String> sorted) {
        StringBuilder base = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            base.append(entry.getKey()).append('=').append(entry.getValue());
        }
        base.append(secretKey);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(base.toString().getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
