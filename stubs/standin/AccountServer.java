/*
 * Stands in for the health app's account server (config accountUrl), which CnCpicHttp posts to
 * with the form fields transCode and request (JSON). It is a plain sign-in stand-in, not the real
 * server: users, access tokens and captchas are kept in memory, passwords are compared as given and
 * no SMS is sent (getCaptcha answers with the captcha itself). A login's access token is also made
 * known to the LoginGateway. Reply: {"responseBody":{...}}, or only a message when refused; an
 * unknown transCode is answered 400.
 *   T1001 register {loginName,uesrName,idNumber,loginPassword,telphone,email}
 *   T1002 login {loginName,loginPassword} → accessToken
 *   T1003 resetPsd {loginName,phone,loginPassword} (phone must be the user's telphone)
 *   T2001 getUserInfo, T2002 getIsLogin {appId,appSecret,accessToken}
 *   T1005 phoneIsEqual {phone,captcha}, T1006 getCaptcha {telphone,smsType}
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AccountServer implements HttpHandler {
    private static final Map<String, JsonObject> USERS = new ConcurrentHashMap<>();
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();
    private static final Map<String, String> CAPTCHAS = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> f = StandInServer.form(new String(StandInServer.body(ex), StandardCharsets.UTF_8));
        JsonObject req;
        try {
            req = JsonParser.parseString(f.getOrDefault("request", "{}")).getAsJsonObject();
        } catch (RuntimeException e) {
            req = new JsonObject();
        }
        String name = s(req, "loginName");
        JsonObject body = new JsonObject();
        String refused = null;
        JsonObject user;
        switch (String.valueOf(f.get("transCode"))) {
            case "T1001":
                if (name.isEmpty() || s(req, "loginPassword").isEmpty()) refused = "用户名和密码不能为空";
                else if (USERS.putIfAbsent(name, req) != null) refused = "用户已存在";
                else body.addProperty("loginName", name);
                break;
            case "T1002":
                user = USERS.get(name);
                if (user == null || !s(user, "loginPassword").equals(s(req, "loginPassword"))) {
                    refused = "用户名或密码错误";
                } else {
                    String token = UUID.randomUUID().toString().replace("-", "");
                    TOKENS.put(token, name);
                    LoginGateway.addUser(token, name, s(user, "telphone"));
                    body.addProperty("loginName", name);
                    body.addProperty("accessToken", token);
                }
                break;
            case "T1003":
                user = USERS.get(name);
                if (user == null || !s(user, "telphone").equals(s(req, "phone"))) {
                    refused = "用户名与手机号不符";
                } else {
                    user.addProperty("loginPassword", s(req, "loginPassword"));
                    body.addProperty("loginName", name);
                }
                break;
            case "T2001":
                user = USERS.get(TOKENS.getOrDefault(s(req, "accessToken"), ""));
                if (user == null) {
                    refused = "用户未登录";
                } else {
                    for (String k : new String[]{"loginName", "uesrName", "idNumber", "telphone", "email"}) {
                        body.addProperty(k, s(user, k));
                    }
                }
                break;
            case "T2002":
                String loginName = TOKENS.get(s(req, "accessToken"));
                body.addProperty("loginStatus", loginName == null ? "0" : "1");
                if (loginName != null) body.addProperty("loginName", loginName);
                break;
            case "T1005":
                String phone = s(req, "phone");
                if (phone.isEmpty() || !s(req, "captcha").equals(CAPTCHAS.get(phone))) {
                    refused = "验证码错误";
                } else {
                    CAPTCHAS.remove(phone);
                    body.addProperty("phone", phone);
                }
                break;
            case "T1006":
                String telphone = s(req, "telphone");
                if (telphone.isEmpty()) {
                    refused = "手机号不能为空";
                } else {
                    String captcha = String.format("%06d", RANDOM.nextInt(1000000));
                    CAPTCHAS.put(telphone, captcha);
                    body.addProperty("telphone", telphone);
                    body.addProperty("smsType", s(req, "smsType"));
                    body.addProperty("captcha", captcha);
                }
                break;
            default:
                StandInServer.reply(ex, 400, "text/plain; charset=utf-8",
                        ("未知交易码：" + f.get("transCode")).getBytes(StandardCharsets.UTF_8));
                return;
        }
        JsonObject reply = new JsonObject();
        if (refused != null) reply.addProperty("message", refused);
        else reply.add("responseBody", body);
        StandInServer.reply(ex, reply.toString());
    }

    private static String s(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
