/*
 * Drives the token entry screen, the loading screen and the manual login screen under Robolectric,
 * against the local server that StandInServer.start() brings up. In the token path, Demo trims the
 * typed token and hands it to LoadingActivity, which opens CpicClaimActivity with the phone for a
 * known token and LandingActivity otherwise. In the manual path, LandingActivity checks the phone
 * and then the code, shows a failure dialog for a wrong code, and opens the home with trimmed
 * values. Screens helpers pump the main looper until the next activity or dialog appears.
 */
package cn.com.fenrimex.estar.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import cn.com.fenrimex.estar.android.activity.CpicClaimActivity;
import cn.com.fenrimex.estar.android.activity.Demo;
import cn.com.fenrimex.estar.android.activity.LandingActivity;
import cn.com.fenrimex.estar.android.activity.LoadingActivity;
import cn.com.fenrimex.estar.android.application.EstarApplication;
import cn.com.fenrimex.estar.utils.SharedPreferencesUtil;

import com.fenrimex.cmp.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.ClaimsServlet;
import standin.LoginGateway;
import standin.StandInServer;

/** C1-C3: the entry, the two-step token login and the manual login. */
@RunWith(RobolectricTestRunner.class)
@Config(application = EstarApplication.class)
public class ScreenLoginTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    /** Demo with the typed token, on to LoadingActivity; the intent it starts. */
    private static Intent loading(String typed) throws Exception {
        // setup() runs create, start and resume, so the views exist before text is typed into
        // them.
        Demo demo = Robolectric.buildActivity(Demo.class).setup().get();
        ((EditText) demo.findViewById(R.id.accessToken)).setText(typed);
        demo.findViewById(R.id.et_login).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // intent can be read only once.
        Intent i = shadowOf(demo).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void typedTokenSignsInAndOpensTheClaimHomeWithThePhone() throws Exception {
        // newPhone returns a new "1370" number on each call, so users registered by one test do
        // not clash with another's.
        String phone = Screens.newPhone();
        LoginGateway.addUser("tok-" + phone, "user" + phone, phone);
        // The spaces around the token check that Demo trims it, as the next assertion shows.
        Intent i = loading("  tok-" + phone + " ");
        assertEquals("tok-" + phone, i.getStringExtra("accessToken"));

        // A code is stored first so the test can show that the token sign-in clears it and that
        // the home intent carries no validCode.
        new SharedPreferencesUtil(org.robolectric.RuntimeEnvironment.getApplication()).addAttribute("validCode", "123456");
        LoadingActivity l = Robolectric.buildActivity(LoadingActivity.class, i).setup().get();
        // Screens.next pumps the main looper up to 1000 times, sleeping 10 ms between tries, so
        // the sign-in reply has time to arrive.
        Intent home = Screens.next(l);
        assertEquals(CpicClaimActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(phone, home.getStringExtra("mobile"));
        assertFalse(home.hasExtra("validCode"));
        assertTrue(l.isFinishing());
        assertEquals("", new SharedPreferencesUtil(l).getAttribute("validCode"));
    }

    @Test
    public void noOrUnknownTokenGoesToTheManualLogin() throws Exception {
        // Both an empty token and one never added to LoginGateway must fall through to the manual
        // login.
        for (String token : new String[]{"", "not-signed-in"}) {
            LoadingActivity l = Robolectric.buildActivity(LoadingActivity.class, loading(token)).setup().get();
            assertEquals(LandingActivity.class.getName(), Screens.next(l).getComponent().getClassName());
            assertTrue(l.isFinishing());
        }
    }

    @Test
    public void sharedStringsWorkFromOnCreate() {
        // Only create() is run, so the shared strings are shown to work before start and resume.
        Demo demo = Robolectric.buildActivity(Demo.class).create().get();
        demo.addSharedStr("demoKey", "v1");
        assertEquals("v1", demo.getSharedStr("demoKey"));
    }

    private static LandingActivity landing() {
        return Robolectric.buildActivity(LandingActivity.class).setup().get();
    }

    private static void type(Activity a, String phone, String code) {
        ((EditText) a.findViewById(R.id.et_phone_no)).setText(phone);
        ((EditText) a.findViewById(R.id.et_authorization_code)).setText(code);
        // Demo and LandingActivity both use the id et_login for their login button, so this helper
        // works on either screen.
        a.findViewById(R.id.et_login).performClick();
    }

    @Test
    public void manualLoginChecksTheFieldsInOrder() {
        LandingActivity a = landing();
        // Each row holds the phone, the code, the expected toast and the field that must take
        // focus ('p' phone, 'c' code). The first two rows carry a valid code, so the phone check
        // fires first: "1380000" has only 7 digits. The last two rows have an 11-digit phone, so
        // only the code can fail.
        String[][] cases = {{"", "123456", "手机号不能为空！", "p"}, {"1380000", "123456", "手机号必须为11位数字！", "p"},
                {"13800000000", "", "授权码不能为空！", "c"}, {"13800000000", "12345", "授权码必须为6位数字！", "c"}};
        for (String[] c : cases) {
            type(a, c[0], c[1]);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            // The focus change is posted to the main looper, so the looper is idled before
            // isFocused is read.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertTrue(a.findViewById(c[3].equals("p") ? R.id.et_phone_no : R.id.et_authorization_code).isFocused());
        }
    }

    @Test
    public void manualLoginSendsTrimmedValuesAndOpensTheHome() throws Exception {
        String phone = Screens.newPhone();
        // The server is given code 654321 for this phone, so 111111 below is rejected and 654321
        // is accepted.
        ClaimsServlet.report(phone, "654321");
        LandingActivity a = landing();

        type(a, phone, "111111");
        // With null, any showing dialog that has a message body is accepted.
        Dialog d = Screens.dialogAfter(null);
        assertEquals("手机号或授权码错误", Screens.body(d));
        assertEquals("登录失败", Screens.text(d, R.id.title_hend));
        // Pressing submit on the failure dialog must leave the login screen open for another try.
        d.findViewById(R.id.submit).performClick();
        assertFalse(a.isFinishing());

        // The home intent gets the trimmed phone and code, but the stored validCode keeps the
        // trailing space as typed.
        type(a, " " + phone + " ", "654321 ");
        Intent home = Screens.next(a);
        assertEquals(CpicClaimActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(phone, home.getStringExtra("mobile"));
        assertEquals("654321", home.getStringExtra("validCode"));
        assertEquals("654321 ", new SharedPreferencesUtil(a).getAttribute("validCode"));
        // the claim home closing with result 1 closes the login too
        shadowOf(a).receiveResult(home, 1, null);
        assertTrue(a.isFinishing());
    }
}
