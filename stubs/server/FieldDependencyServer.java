// Stand-in for the product's field-dependency API (POST /getFieldDependency), which
// in.versionx.customfields.Utils.NetworkingApiConnect calls. Listens on 127.0.0.1 only.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds dependency rows per business (bId), group (gId) and module (mod). A POST of
 * {"bId":..,"gId":..,"mod":..} is answered with that set's rows as a JSON array of
 * {id, pId, fId, optId, optNm, mod}; an unknown set gives [].
 */
public class FieldDependencyServer {
    private final HttpServer server;
    private final List<String[]> rows = new ArrayList<>();

    public FieldDependencyServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/getFieldDependency", this::answer);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Adds the row id (under parent row pId) for option optId, named optNm, of field fId. */
    public synchronized void addRow(String bId, String gId, String mod, int id, int pId, String fId, String optId, String optNm) {
        rows.add(new String[]{bId, gId, mod, "" + id, "" + pId, fId, optId, optNm});
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange ex) throws IOException {
        int code = 200;
        String out;
        if (!ex.getRequestMethod().equals("POST")) {
            code = 405;
            out = "{\"error\":\"POST only\"}";
        } else {
            String body = read(ex.getRequestBody());
            out = rowsFor(value(body, "bId"), value(body, "gId"), value(body, "mod"));
        }
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private synchronized String rowsFor(String bId, String gId, String mod) {
        StringBuilder sb = new StringBuilder("[");
        for (String[] r : rows) {
            if (!r[0].equals(bId) || !r[1].equals(gId) || !r[2].equals(mod)) continue;
            if (sb.length() > 1) sb.append(',');
            sb.append("{\"id\":").append(r[3]).append(",\"pId\":").append(r[4])
                    .append(",\"fId\":").append(quote(r[5])).append(",\"optId\":").append(quote(r[6]))
                    .append(",\"optNm\":").append(quote(r[7])).append(",\"mod\":").append(quote(r[2])).append('}');
        }
        return sb.append(']').toString();
    }

    private static String value(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1).replace("\\\"", "\"").replace("\\\\", "\\") : "";
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toString("UTF-8");
    }
}
