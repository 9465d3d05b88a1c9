/*
 * Stands in for the plain web servers a page may ask through CPICDevice's httpGetRequest: a small
 * file store in memory under /files/. PUT or POST stores the body (and its Content-Type) at the
 * path, GET answers it with 200, or 404 when nothing is stored there.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PlainFiles implements HttpHandler {
    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
    private static final Map<String, String> TYPES = new ConcurrentHashMap<>();

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        if ("PUT".equals(method) || "POST".equals(method)) {
            FILES.put(path, StandInServer.body(ex));
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            TYPES.put(path, type == null ? "application/octet-stream" : type);
            StandInServer.reply(ex, 201, "text/plain; charset=utf-8", "stored".getBytes(StandardCharsets.UTF_8));
        } else if (FILES.containsKey(path)) {
            StandInServer.reply(ex, 200, TYPES.get(path), FILES.get(path));
        } else {
            StandInServer.reply(ex, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
        }
    }
}
