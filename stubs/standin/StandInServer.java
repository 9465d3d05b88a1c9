/*
 * Stand-in server: one small HTTP server on 127.0.0.1 that plays every outside server the app
 * talks to (the claims servlet, the login gateway, the account server, the update check, card
 * recognition, data collection and plain pages). It is not the real service. Its port is the one
 * of httpUrl in config.properties. Each outside service is a handler class in this folder,
 * registered below by the path it answers.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.Executors;

public class StandInServer {
    private static HttpServer server;

    /** Starts the server once, on the port of httpUrl in config.properties; later calls do nothing. */
    public static synchronized void start() throws IOException {
        if (server != null) return;
        int port = URI.create(ResourceBundle.getBundle("config").getString("httpUrl")).getPort();
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // Each service registers here: s.createContext("/path", new Handler());
        s.createContext("/icr/", new OcrService());
        s.createContext("/maic/user_behavior/add.htm", new DataCollection());
        s.createContext("/claim/", new ClaimsServlet());
        s.createContext("/gateway/login", new LoginGateway());
        s.createContext("/app/", new UpdateService());
        s.createContext("/web/", new WebPages());
        s.createContext("/account/cnCpic", new AccountServer());
        s.createContext("/files/", new PlainFiles());
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
        s.start();
        server = s;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in server on " + server.getAddress());
        Thread.currentThread().join();
    }

    // ---- small helpers shared by the handlers ----

    public static byte[] body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Parses an application/x-www-form-urlencoded text (a form body or a query string). */
    public static Map<String, String> form(String text) {
        Map<String, String> m = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) return m;
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    public static void reply(HttpExchange ex, int status, String contentType, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }

    public static void reply(HttpExchange ex, String json) throws IOException {
        reply(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }
}
