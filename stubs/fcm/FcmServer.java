// Stand-in for the FCM legacy HTTP send endpoint (POST /fcm/send), which the app reaches through
// Networking.NetworkingApiConnect at the address in R.string.fcm_send_url. Listens on 127.0.0.1 only,
// answers one message result per registration id it is sent, and keeps each posted body for a test
// to read. Written from the app's calls, not from the maker's code.
package fcm;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class FcmServer {
    private final HttpServer server;
    private final List<String> bodies = new ArrayList<>();
    private long nextId = 1;

    public FcmServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/fcm/send", this::send);
        server.start();
    }

    /** The JSON bodies posted so far, oldest first. */
    public synchronized List<String> getBodies() {
        return new ArrayList<>(bodies);
    }

    public void stop() {
        server.stop(0);
    }

    private void send(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, "text/plain", "POST only");
            return;
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        // Accepts any value after key=; the real endpoint answers 401 to a key it does not
        // recognise.
        if (auth == null || !auth.startsWith("key=")) {
            answer(exchange, 401, "text/plain", "Unauthorized");
            return;
        }
        String body = read(exchange.getRequestBody());
        JSONObject reply = new JSONObject();
        try {
            JSONArray ids = new JSONObject(body).optJSONArray("registration_ids");
            // Counts only registration_ids; a body aimed with to gets no results, where the real
            // endpoint gives one.
            int count = ids == null ? 0 : ids.length();
            JSONArray results = new JSONArray();
            synchronized (this) {
                bodies.add(body);
                reply.put("multicast_id", nextId++);
                for (int i = 0; i < count; i++) {
                    results.put(new JSONObject().put("message_id", "0:" + nextId++));
                }
            }
            // Every id is reported sent; the real endpoint can report per-id errors such as
            // NotRegistered, counted under failure.
            reply.put("success", count);
            reply.put("failure", 0);
            reply.put("canonical_ids", 0);
            reply.put("results", results);
        } catch (JSONException e) {
            answer(exchange, 400, "text/plain", "JSON_PARSING_ERROR: " + e.getMessage());
            return;
        }
        answer(exchange, 200, "application/json", reply.toString());
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange exchange, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }
}
