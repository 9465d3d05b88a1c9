/*
 * Opens CaseStateActivity the way the claim home does, with preferences set and the task and
 * status in the intent, then changes ClaimsServlet case fields to drive the screen through its
 * states. open() is shared with the other screen tests, and tel() reads the URL the phone link
 * dials. The tests check three things. The subtitle and phone link follow the server both by the 5
 * s poll and by the manual refresh. Each end state shows a dialog whose confirm finishes the
 * screen, sets the _f flag or returns home. The upload-size dialog appears only once for a case.
 */
package cn.com.fenrimex.estar.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import cn.com.fenrimex.estar.android.activity.CaseStateActivity;
import cn.com.fenrimex.estar.android.activity.CpicClaimActivity;
import cn.com.fenrimex.estar.android.application.EstarApplication;
import cn.com.fenrimex.estar.android.bean.ReturnNewTaskVO;
import cn.com.fenrimex.estar.commom.NewDBhelp;
import cn.com.fenrimex.estar.utils.SharedPreferencesUtil;

import com.fenrimex.cmp.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import standin.ClaimsServlet;
import standin.StandInServer;

/** C9: the case state follows TaskStatusNew (poll every 5 s, manual refresh) to its end states. */
@RunWith(RobolectricTestRunner.class)
@Config(application = EstarApplication.class)
public class ScreenCaseStateTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    /** A submitted case, opened as the claim home opens it. */
    static ActivityController<CaseStateActivity> open(ReturnNewTaskVO t) throws Exception {
        // Uses "7" as the pics_lenth value when the caller gives none.
        return open(t, "7");
    }

    /**
     * Writes the preference keys that CaseStateActivity reads, then builds the screen with
     * setup(), which runs create, start and resume. picsLength is stored under the key spelled
     * "pics_lenth"; the upload-size test passes the number of photos it stores.
     */
    static ActivityController<CaseStateActivity> open(ReturnNewTaskVO t, String picsLength) throws Exception {
        SharedPreferencesUtil spu = new SharedPreferencesUtil(RuntimeEnvironment.getApplication());
        spu.addAttribute("sx", "0");
        spu.addAttribute("taskType", "1");
        spu.addAttribute("panduan", "1");
        spu.addAttribute("pics_lenth", picsLength);
        Intent i = new Intent().putExtra("returnNewTask", t).putExtra("returnTask1", Screens.status(t, "1"));
        return Robolectric.buildActivity(CaseStateActivity.class, i).setup();
    }

    private static String tel(CaseStateActivity a) {
        CharSequence s = ((TextView) a.findViewById(R.id.phone_No)).getText();
        // Takes the first URLSpan of the phone text, so the test sees the tel: URL the link dials
        // rather than the text shown.
        return ((Spanned) s).getSpans(0, s.length(), URLSpan.class)[0].getURL();
    }

    @Test
    public void statesFollowTheServerByPollAndByManualRefresh() throws Exception {
        ReturnNewTaskVO t = Screens.newCase();
        ClaimsServlet.Case c = Screens.submit(t);
        ActivityController<CaseStateActivity> screen = open(t);
        CaseStateActivity a = screen.get();
        assertEquals("案件状态", Screens.text(a, R.id.title));
        assertEquals("等待服务专员处理", Screens.text(a, R.id.subTitle));
        assertEquals(View.VISIBLE, a.findViewById(R.id.phone_No).getVisibility());
        // While the case waits for service, the link dials the supervisor's number.
        assertEquals("tel:" + c.supervisorPhone, tel(a));

        c.surveyorCode = "S0417";
        c.surveyorPhone = "55500200";
        c.submitStatus = "2";
        // No refresh is tapped here, so the change to status "2" is picked up only by the screen's
        // own poll.
        assertTrue(Screens.await(() -> Screens.text(a, R.id.subTitle).equals("服务专员处理中")));
        assertTrue(Screens.text(a, R.id.progressTv).contains("服务专员S0417"));
        // Once a surveyor is handling the case, the link switches to the surveyor's phone.
        assertEquals("tel:55500200", tel(a));

        c.submitStatus = "1";
        // Moving submittedAt back by WAIT_LIMIT_MS plus one second makes status "1" count as timed
        // out.
        c.submittedAt -= ClaimsServlet.WAIT_LIMIT_MS + 1000;
        // The refresh button asks the server straight away instead of waiting for the next poll.
        a.findViewById(R.id.manual_refresh_btn).performClick();
        assertTrue(Screens.await(() -> Screens.text(a, R.id.subTitle).equals("服务专员处理超时")));
        // On timeout the link goes back to the supervisor's number.
        assertEquals("tel:" + c.supervisorPhone, tel(a));
        screen.destroy();
    }

    @Test
    public void endStatesCloseOrGoHome() throws Exception {
        // {how the back office ends it, the dialog text, where the confirm goes}
        String[][] ends = {{"4", "案件已完成", "finish"}, {"5", "案件已退回", "_f"},
                {"cancel", "案件已结束", "home"}, {"supply", "你已进入补拍阶段，点击确定，返回首页。", "home"}};
        // Each row gets its own new case and screen, so what one end state leaves behind cannot
        // affect the next.
        for (String[] e : ends) {
            ReturnNewTaskVO t = Screens.newCase();
            ClaimsServlet.Case c = Screens.submit(t);
            ActivityController<CaseStateActivity> screen = open(t);
            CaseStateActivity a = screen.get();
            // The latest dialog before the change is kept, so dialogAfter returns only the dialog
            // for the end state.
            Dialog before = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            // "cancel" and "supply" are set through their own case fields; any other key is used
            // as the submit status.
            if (e[0].equals("cancel")) c.cancelled = true;
            else if (e[0].equals("supply")) c.supply.add(new String[]{"1", "3", "左前门损失"});
            else c.submitStatus = e[0];
            a.findViewById(R.id.manual_refresh_btn).performClick();
            Dialog d = Screens.dialogAfter(before);
            // e[0] is the assertion message, so a failure names the end state being tested.
            assertEquals(e[0], e[1], Screens.body(d));
            d.findViewById(R.id.submit).performClick();
            assertTrue(e[0], a.isFinishing());
            SharedPreferencesUtil spu = new SharedPreferencesUtil(a);
            // Only status "5" leaves "1" under caseNo + "_f"; every other row reads "0", which is
            // also the default when the key is missing.
            assertEquals(e[0], e[2].equals("_f") ? "1" : "0", spu.getAttribute(t.getCaseNo() + "_f", "0"));
            // "finish" and "_f" rows start no screen. "home" rows start CpicClaimActivity for the
            // same mobile with FLAG_ACTIVITY_CLEAR_TOP.
            Intent home = shadowOf(a).getNextStartedActivity();
            if (e[2].equals("home")) {
                assertEquals(CpicClaimActivity.class.getName(), home.getComponent().getClassName());
                assertEquals(t.getMobile(), home.getStringExtra("mobile"));
                assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
            } else {
                assertEquals(e[0], null, home);
            }
            screen.destroy();
        }
    }

    @Test
    public void uploadSizeMessageShowsOnceWhenAllPhotosAreUp() throws Exception {
        ReturnNewTaskVO t = Screens.newCase();
        Screens.submit(t);
        // Each of the two photos is 1536 KB, which is 1.5 MB, so the two together give the 3.00 in
        // the message.
        for (String type : new String[]{"1", "2"}) Screens.photo(t, type, 1536 * 1024);
        ContentValues up = new ContentValues();
        up.put("picState", "1");
        // Setting picState "1" on every row of the case makes all photos count as uploaded.
        new NewDBhelp(RuntimeEnvironment.getApplication()).update("tb_image", up, "caseNo = '" + t.getCaseNo() + "'");
        // picsLength is "2", the number of photos stored above.
        ActivityController<CaseStateActivity> first = open(t, "2");
        Dialog size = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("照片已全部上传，共3.00" + first.get().getString(R.string.image_size_2), Screens.body(size));
        size.findViewById(R.id.submit).performClick();
        first.destroy();
        // Opening the same case a second time must show no new dialog: the latest dialog is still
        // the one already confirmed.
        open(t, "2").destroy();
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() == size);
    }
}
