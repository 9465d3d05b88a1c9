/*
 * Tests the CPICUser plugin actions through PluginHost, each of which posts a request to the
 * account server started once for the class. A reply arrives as JSON whose "result" field is a
 * string holding the server's own JSON, with "type" set to "1". The account helper unwraps that
 * string. The tests cover registration, captcha checks, password reset and user info, several
 * requests in flight at once, and the statuses returned for bad calls.
 */
package com.fenrimex.cpichealth.plugins;

import static org.junit.Assert.assertEquals;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult.Status;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** H8 account calls: CnCpicHttp posts each transCode to the account server; reply and error shapes. */
@RunWith(RobolectricTestRunner.class)
public class PluginAccountTest {
    /**
     * A new host is started before each test, so no state carries over between tests.
     */
    private PluginHost host;

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @Before
    public void setUp() {
        host = PluginHost.start();
    }

    /** The server's answer inside {"result": body, "type": "1"}. */
    private JSONObject account(String action, Object... args) throws Exception {
        JSONObject reply = new JSONObject(host.call(Status.OK, "CPICUser", action, args));
        assertEquals("1", reply.getString("type"));
        // The result is a string, so it is parsed a second time to reach the server's fields.
        return new JSONObject(reply.getString("result"));
    }

    @Test
    public void registerLoginResetAndUserInfoThroughTheAccountServer() throws Exception {
        // Names and phones come from nanoTime, so each run registers a user that does not exist
        // yet.
        String name = "u" + System.nanoTime(), phone = "139" + (System.nanoTime() % 100000000);
        assertEquals(name, account("register", name, "张三", "310101199001011234", "pw1", phone, "a@b.cn")
                .getJSONObject("responseBody").getString("loginName"));
        // A second registration with the same name is refused, even though the other fields
        // differ.
        assertEquals("用户已存在", account("register", name, "李四", "", "pw9", phone, "").getString("message"));
        assertEquals("用户名或密码错误", account("login", name, "bad").getString("message"));

        // The captcha is one-time: a wrong value is refused, the right one is accepted once, and
        // using it again is refused.
        String captcha = account("getCaptcha", phone, "1").getJSONObject("responseBody").getString("captcha");
        assertEquals("验证码错误", account("phoneIsEqual", phone, "x" + captcha).getString("message"));
        assertEquals(phone, account("phoneIsEqual", phone, captcha).getJSONObject("responseBody").getString("phone"));
        assertEquals("验证码错误", account("phoneIsEqual", phone, captcha).getString("message"));

        // A reset fails when the phone does not match the user. With the right phone, the new
        // password pw2 logs in and returns a token.
        assertEquals("用户名与手机号不符", account("resetPsd", name, "100", "pw2").getString("message"));
        account("resetPsd", name, phone, "pw2");
        String token = account("login", name, "pw2").getJSONObject("responseBody").getString("accessToken");

        JSONObject info = account("getUserInfo", "app", "secret", token).getJSONObject("responseBody");
        assertEquals(phone, info.getString("telphone"));
        assertEquals("张三", info.getString("uesrName"));
        // loginStatus is "1" for the live token and "0" for an unknown one.
        assertEquals("1", account("getIsLogin", "app", "secret", token).getJSONObject("responseBody").getString("loginStatus"));
        assertEquals("0", account("getIsLogin", "app", "secret", "nope").getJSONObject("responseBody").getString("loginStatus"));
    }

    /** The server's answer to a call made earlier, once it comes. */
    private static JSONObject answer(CallbackContext cb) throws Exception {
        // await blocks until the callback receives a result. The message carries the same wrapper,
        // whose "result" is parsed again here.
        return new JSONObject(new JSONObject(PluginHost.await(cb).getMessage()).getString("result"));
    }

    @Test
    public void callsInQuickSuccessionEachSendTheirOwnRequest() throws Exception {
        // Each round sends two requests before waiting on either, so a reply delivered to the
        // wrong callback would show up as the wrong message or phone.
        for (int i = 0; i < 5; i++) {
            String phone = "137" + (System.nanoTime() % 100000000);
            CallbackContext login = host.exec("CPICUser", "login", "nobody", "pw");
            CallbackContext captcha = host.exec("CPICUser", "getCaptcha", phone, "1");
            assertEquals("用户名或密码错误", answer(login).getString("message"));
            assertEquals(phone, answer(captcha).getJSONObject("responseBody").getString("telphone"));
        }
    }

    @Test
    public void unknownActionsAreInvalidAndShortArgumentsAJsonError() throws Exception {
        // An unknown action must return INVALID_ACTION, and a login with only one argument must
        // return JSON_EXCEPTION.
        host.call(Status.INVALID_ACTION, "CPICUser", "noSuchAction");
        host.call(Status.JSON_EXCEPTION, "CPICUser", "login", "onlyName");
    }
}
