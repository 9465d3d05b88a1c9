/*
 * Drives the CPICUser plugin through PluginHost, with one Robolectric test per feature. Each test
 * calls an action with string arguments and checks what it leaves behind: the started intent, the
 * callback result, the push flag, or the key files. host.exec hands back the call's
 * CallbackContext. host.call checks the given status and yields the answered message as a string.
 */
package com.fenrimex.cpichealth.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.baidu.android.pushservice.PushManager;
import com.fenrimex.cpichealth.util.TokenUtil;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult.Status;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** H5 share, H6 claims module, H7 notice and push switches, H10 key files, H14 access token. */
@RunWith(RobolectricTestRunner.class)
public class PluginUserTest {
    /**
     * Recreated by setUp before every test. It is also the Context the plugin uses, so tests read
     * its started activities, system services and files directory.
     */
    private PluginHost host;

    @Before
    public void setUp() {
        host = PluginHost.start();
    }

    /**
     * Makes the connectivity manager report no active network, which the push switch checks before
     * changing anything.
     */
    private void offline() {
        ConnectivityManager cm = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    @Test
    public void shareOpensTheChooserWithTextTitleAndLink() throws Exception {
        // The arguments are image URL, content, title and link, in that order. The shared text
        // puts title, content and link on three lines. The subject is not among the arguments.
        CallbackContext gift = host.exec("CPICUser", "shareTOgift", "http://p/1.png", "体检套餐", "礼包", "http://s/gift");
        Intent chooser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("中国太保", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("礼包\n体检套餐\nhttp://s/gift", send.getStringExtra(Intent.EXTRA_TEXT));
        // Neither the WeiXin friend action nor the gift share leaves a result on its callback.
        assertNull(PluginHost.now(host.exec("CPICUser", "shareTOWeiXinFriend")));
        assertNull(gift.getResult());
    }

    @Test
    public void goToEstarStartsTheClaimsModuleWithTheMobile() {
        // The mobile number passes unchanged as the "mobile" extra of the claims activity.
        host.exec("CPICUser", "goToEstar", "13800000000");
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals("cn.com.fenrimex.estar.android.activity.CpicClaimActivity", started.getComponent().getClassName());
        assertEquals("13800000000", started.getStringExtra("mobile"));
    }

    @Test
    public void noticeAndPushSwitchesStoreAndReadAndRefuseOffline() throws Exception {
        // With nothing stored, the notice switch reads "true". An empty argument reads the switch,
        // and any other value stores it without an immediate answer.
        assertEquals("true", host.call(Status.OK, "CPICUser", "sNoticeEnable", ""));
        assertNull(PluginHost.now(host.exec("CPICUser", "sNoticeEnable", "false")));
        assertEquals("false", host.call(Status.OK, "CPICUser", "sNoticeEnable", ""));

        // pushEnable "false" stops push work and "true" starts it again, as the PushManager flag
        // shows.
        host.exec("CPICUser", "pushEnable", "false");
        assertFalse(PushManager.isPushEnabled(host));
        assertEquals("false", host.call(Status.OK, "CPICUser", "pushEnable", ""));
        host.exec("CPICUser", "pushEnable", "true");
        assertTrue(PushManager.isPushEnabled(host));

        // Offline, nothing changes. A request to switch off answers "true" and push stays on,
        // while a request to switch on answers "false" and shows the no-network toast.
        offline();
        assertEquals("true", host.call(Status.OK, "CPICUser", "pushEnable", "false"));
        assertTrue(PushManager.isPushEnabled(host));
        assertEquals("true", host.call(Status.OK, "CPICUser", "pushEnable", ""));
        assertEquals("false", host.call(Status.OK, "CPICUser", "pushEnable", "true"));
        assertEquals("网络未连接，请在网络连通下在进行设置", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void keyFilesSaveReadRemoveAndRefuseAPath() throws Exception {
        // saveCookies stores a key file, and TokenUtil keeps its own token in front of it.
        // Removing TokenUtil's token falls back to the file's "tok-1", and a set value hides the
        // file's value until it is removed.
        host.call(Status.OK, "CPICUser", "saveCookies", "ACCESS_TOKEN", "tok-1");
        assertEquals("tok-1", host.call(Status.OK, "CPICUser", "getCookies", "ACCESS_TOKEN"));
        TokenUtil.removeAccessToken();
        assertEquals("tok-1", TokenUtil.getAccessToken());
        TokenUtil.setAccessToken("tok-2");
        assertEquals("tok-2", TokenUtil.getAccessToken());
        TokenUtil.removeAccessToken();
        assertEquals("tok-1", TokenUtil.getAccessToken());

        // Once removeCookies deletes the file, reading gives "" and a second remove fails with
        // "0". TokenUtil then has neither value and returns null.
        host.call(Status.OK, "CPICUser", "removeCookies", "ACCESS_TOKEN");
        assertEquals("", host.call(Status.OK, "CPICUser", "getCookies", "ACCESS_TOKEN"));
        assertEquals("0", host.call(Status.ERROR, "CPICUser", "removeCookies", "ACCESS_TOKEN"));
        TokenUtil.removeAccessToken();
        assertNull(TokenUtil.getAccessToken());

        // A key holding a parent-directory step is refused by all three actions with "0". Nothing
        // is written beside the files directory, e.g. shared_prefs/x.txt.
        for (String action : new String[] {"saveCookies", "getCookies", "removeCookies"}) {
            assertEquals("0", host.call(Status.ERROR, "CPICUser", action, "../shared_prefs/x", "v"));
        }
        assertFalse(new java.io.File(host.getFilesDir().getParentFile(), "shared_prefs/x.txt").exists());
    }
}
