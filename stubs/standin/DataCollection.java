/*
 * Stand-in for the data-collection (user behaviour) server that the camera screens post to after a
 * case is submitted (CollectUrl + /maic/user_behavior/add.htm, form fields requestType and
 * content). It keeps each record in memory and answers {"result":"200","data":<record number>};
 * a post without both fields gets result "400".
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DataCollection implements HttpHandler {

    /** The stored records, each the posted form (requestType, content), oldest first. */
    public static final List<Map<String, String>> records = Collections.synchronizedList(new ArrayList<>());

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> f = StandInServer.form(new String(StandInServer.body(ex), StandardCharsets.UTF_8));
        String type = f.get("requestType");
        String content = f.get("content");
        String json;
        if (type == null || type.isEmpty() || content == null || content.isEmpty()) {
            json = "{\"result\":\"400\",\"data\":\"缺少 requestType 或 content\"}";
        } else {
            int n;
            synchronized (records) {
                records.add(f);
                n = records.size();
            }
            json = "{\"result\":\"200\",\"data\":\"" + n + "\"}";
        }
        StandInServer.reply(ex, json);
    }
}
