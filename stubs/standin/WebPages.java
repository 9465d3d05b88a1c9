/*
 * Stand-in for the web app's server: serves its pages under /web/ (the start page, index.html,
 * named by webUrl in the settings) and any page or plain file put here while the server runs.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WebPages implements HttpHandler {
    private static final Map<String, String> PAGES = new ConcurrentHashMap<>();

    static {
        put("index.html", "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>健康管理</title></head>\n"
                + "<body><h1>健康管理</h1>\n"
                + "<script>document.title += ' - ' + window.javaBridgeInterface.getClientOS('');</script>\n"
                + "</body></html>\n");
    }

    /** Serves text at /web/name from now on. */
    public static void put(String name, String text) {
        PAGES.put(name, text);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/web/".length());
        String page = PAGES.get(name);
        if (page == null) {
            StandInServer.reply(ex, 404, "text/plain; charset=utf-8", ("no page " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = name.endsWith(".html") ? "text/html; charset=utf-8" : "text/plain; charset=utf-8";
        StandInServer.reply(ex, 200, type, page.getBytes(StandardCharsets.UTF_8));
    }
}
