/*
 * Covers three screens reached from the claim home: MyCaseActivity paging through the stored
 * photos, ServiceGuideActivity loading its agreement page, and AbandonClaimActivity leading to
 * ElectronicSignatureActivity and back home. Photos are written with Screens.photo, which creates
 * the files and a database row for each one. The home is built through ScreenHomeTest for a fresh
 * phone. The last test keeps the home's ActivityController, so the intent the signature screen
 * sends back can be delivered to that same home instance.
 */
package cn.com.fenrimex.estar.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.com.fenrimex.estar.android.activity.AbandonClaimActivity;
import cn.com.fenrimex.estar.android.activity.CpicClaimActivity;
import cn.com.fenrimex.estar.android.activity.ElectronicSignatureActivity;
import cn.com.fenrimex.estar.android.activity.MyCaseActivity;
import cn.com.fenrimex.estar.android.activity.ServiceGuideActivity;
import cn.com.fenrimex.estar.android.application.EstarApplication;
import cn.com.fenrimex.estar.android.bean.ReturnNewTaskVO;

import com.fenrimex.cmp.R;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/** C10 my case, C12 service guide, C13 abandon claim and signature. */
@RunWith(RobolectricTestRunner.class)
@Config(application = EstarApplication.class)
public class ScreenPagesTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @Test
    public void myCasePagesThroughTheCasePhotosWithDotsAndCaptions() throws Exception {
        String phone = Screens.newPhone();
        CpicClaimActivity home = ScreenHomeTest.home(phone);
        ReturnNewTaskVO t = Screens.task(phone);
        // Photos are stored as types 4, 1 and 7, 100 bytes each. The captions checked below are
        // the ones the screen shows at pages 0, 2 and 1.
        for (String type : new String[]{"4", "1", "7"}) Screens.photo(t, type, 100);
        home.findViewById(R.id.my_case_layout).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(MyCaseActivity.class.getName(), open.getComponent().getClassName());

        MyCaseActivity a = Robolectric.buildActivity(MyCaseActivity.class, open).setup().get();
        ViewPager pager = (ViewPager) a.findViewById(R.id.view_pager);
        // One page for each of the three stored photos.
        assertEquals(3, pager.getAdapter().getCount());
        int[] dots = {R.id.dot_1, R.id.dot_2, R.id.dot_3, R.id.dot_4};
        // Four dots exist, but only as many are shown as there are pages: here the first three are
        // visible and the fourth is GONE.
        for (int i = 0; i < 4; i++)
            assertEquals(i < 3 ? View.VISIBLE : View.GONE, a.findViewById(dots[i]).getVisibility());
        assertEquals("全车照片左前方", Screens.text(a, R.id.hintTitle1));
        // The current page's dot is disabled and the other dots are enabled, so moving to page 2
        // disables dot_3 and enables dot_1 again.
        assertFalse(a.findViewById(R.id.dot_1).isEnabled());

        // setCurrentItem fires the page listener, which updates the caption and the dots straight
        // away.
        pager.setCurrentItem(2);
        assertEquals("车架号", Screens.text(a, R.id.hintTitle1));
        assertFalse(a.findViewById(R.id.dot_3).isEnabled());
        assertTrue(a.findViewById(R.id.dot_1).isEnabled());
        pager.setCurrentItem(1);
        assertEquals("损失部位", Screens.text(a, R.id.hintTitle1));
        a.findViewById(R.id.backbtn).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void serviceGuideLoadsTheAgreementBesideTheServlet() throws Exception {
        ServiceGuideActivity a = Robolectric.buildActivity(ServiceGuideActivity.class).setup().get();
        assertEquals("服务协议", Screens.text(a, R.id.title));
        // The shadow records the last URL the WebView was asked to load, without fetching it.
        String url = shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals("http://127.0.0.1:18090/claim/zzck.html", url);
        // A real request to the local server confirms the agreement page is served with status
        // 200.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        a.findViewById(R.id.next).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void homeOpensAbandonWhichOpensTheSignatureOnlyWhenCheckedAndTheSignatureReturnsHome() throws Exception {
        // The controller is kept, not just the activity, so newIntent can reach this same home
        // later.
        ActivityController<CpicClaimActivity> home = ScreenHomeTest.homeScreen(Screens.newPhone());
        // The case number is read before leaving the home, so it can be compared after the return.
        String caseNo = Screens.text(home.get(), R.id.caseNo);
        home.get().findViewById(R.id.abandon_claim_layout).performClick();
        Intent open = shadowOf(home.get()).getNextStartedActivity();
        AbandonClaimActivity a = Robolectric.buildActivity(AbandonClaimActivity.class, open).setup().get();
        assertEquals("放弃索赔", Screens.text(a, R.id.title));
        CheckBox box = (CheckBox) a.findViewById(R.id.checkBox);
        // Checking the box turns tv_qm blue and shows v_line; unchecking turns it grey and hides
        // the line again.
        box.setChecked(true);
        assertEquals(Color.parseColor("#2E8AFE"), ((TextView) a.findViewById(R.id.tv_qm)).getCurrentTextColor());
        assertEquals(View.VISIBLE, a.findViewById(R.id.v_line).getVisibility());
        a.findViewById(R.id.ll_szqm).performClick();
        Intent sign = shadowOf(a).getNextStartedActivity();
        assertEquals(ElectronicSignatureActivity.class.getName(), sign.getComponent().getClassName());

        box.setChecked(false);
        assertEquals(Color.parseColor("#CCCCCC"), ((TextView) a.findViewById(R.id.tv_qm)).getCurrentTextColor());
        assertEquals(View.GONE, a.findViewById(R.id.v_line).getVisibility());
        a.findViewById(R.id.ll_szqm).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());

        // The signature screen is built from the intent captured while the box was checked.
        ElectronicSignatureActivity s = Robolectric.buildActivity(ElectronicSignatureActivity.class, sign).setup().get();
        assertEquals("电子签名", Screens.text(s, R.id.title));
        s.findViewById(R.id.ll_sub).performClick();
        Intent back = shadowOf(s).getNextStartedActivity();
        assertEquals(CpicClaimActivity.class.getName(), back.getComponent().getClassName());
        // the home below comes back as it is, with its case, rather than a new home without a phone
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
        assertTrue(s.isFinishing());
        // newIntent sends the intent to the existing home through onNewIntent, so its case number
        // must stay the same.
        home.newIntent(back);
        assertEquals(caseNo, Screens.text(home.get(), R.id.caseNo));
        assertTrue(caseNo.startsWith("案件号："));
    }
}
