/*
 * Stands in for the single sign-on gateway (config loginUrl) that the claims module's
 * LoadingActivity asks in two steps. It is a plain sign-in stand-in, not the real gateway: access
 * tokens are registered with addUser; T2001 answers a known token with loginStatus and loginName,
 * T2002 answers the same token and loginName with the user and his telphone. Form fields:
 * transCode, accessToken, requestBody (JSON). Reply: {"responseBody":{...}}, or no responseBody
 * and a message when the token or the name is not known.
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LoginGateway implements HttpHandler {

    /** access token → {loginName, telphone} */
    private static final Map<String, String[]> USERS = new ConcurrentHashMap<>();

    /** Registers a signed-in user under his access token. */
    public static void addUser(String accessToken, String loginName, String telphone) {
        USERS.put(accessToken, new String[]{loginName, telphone});
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> f = StandInServer.form(new String(StandInServer.body(ex), StandardCharsets.UTF_8));
        String[] user = USERS.get(String.valueOf(f.get("accessToken")));
        JsonObject reply = new JsonObject();
        if (user == null) {
            reply.addProperty("message", "accessToken无效");
        } else if ("T2001".equals(f.get("transCode"))) {
            JsonObject body = new JsonObject();
            body.addProperty("loginStatus", "1");
            body.addProperty("loginName", user[0]);
            reply.add("responseBody", body);
        } else if ("T2002".equals(f.get("transCode"))) {
            JsonObject req = JsonParser.parseString(f.getOrDefault("requestBody", "{}")).getAsJsonObject();
            if (req.has("loginName") && user[0].equals(req.get("loginName").getAsString())) {
                JsonObject u = new JsonObject();
                u.addProperty("loginName", user[0]);
                u.addProperty("telphone", user[1]);
                JsonObject body = new JsonObject();
                body.addProperty("loginStatus", "1");
                body.addProperty("loginName", user[0]);
                body.add("user", u);
                reply.add("responseBody", body);
            } else {
                reply.addProperty("message", "用户未登录");
            }
        } else {
            reply.addProperty("message", "未知交易码：" + f.get("transCode"));
        }
        StandInServer.reply(ex, reply.toString());
    }
}
