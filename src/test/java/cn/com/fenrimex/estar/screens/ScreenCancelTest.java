/*
 * Drives the cancel-self-service flow through real activities under Robolectric. StandInServer is
 * started once per class, and ClaimsServlet keeps a case for each phone, which the tests read and
 * change. cancel() is the shared path: it taps the cancel button, checks the confirm text,
 * confirms, and returns the dialog that follows. The tests cover a successful cancel from the
 * claim home, a refused cancel whose choices either keep or close the screen, and a cancel from
 * the case state screen, which passes to the home through the caseNo + "_f" shared-preference
 * flag.
 */
package cn.com.fenrimex.estar.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import cn.com.fenrimex.estar.android.activity.CaseStateActivity;
import cn.com.fenrimex.estar.android.activity.CpicClaimActivity;
import cn.com.fenrimex.estar.android.application.EstarApplication;
import cn.com.fenrimex.estar.android.bean.ReturnNewTaskVO;
import cn.com.fenrimex.estar.utils.SharedPreferencesUtil;

import com.fenrimex.cmp.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.ClaimsServlet;
import standin.StandInServer;

/** C11: cancelling self-service (backp17) from the claim home and from the case state. */
@RunWith(RobolectricTestRunner.class)
@Config(application = EstarApplication.class)
public class ScreenCancelTest {

    @BeforeClass
    public static void server() throws Exception {
        // Every test loads its case from this server and sends its cancel request to it.
        StandInServer.start();
    }

    /** Taps 取消自助 and 是, and returns the answer's dialog. */
    private static Dialog cancel(android.app.Activity a) throws Exception {
        a.findViewById(R.id.cancel_case_btn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Fails here if the button opened some other dialog than the confirm.
        assertEquals("请确认是否取消自助，取消后查勘员将与您联系，谢谢!", Screens.body(confirm));
        confirm.findViewById(R.id.submit).performClick();
        // The answer's dialog is fetched relative to the confirm, so the confirm itself is never
        // returned as the answer.
        return Screens.dialogAfter(confirm);
    }

    @Test
    public void homeCancelSucceedsAndClosesWithResultOne() throws Exception {
        String phone = Screens.newPhone();
        CpicClaimActivity a = ScreenHomeTest.home(phone);
        Dialog ok = cancel(a);
        assertEquals("取消自助成功，稍后我们的查勘人员将与您联系。", Screens.body(ok));
        // The server side records the cancel on the case for this phone.
        assertTrue(ClaimsServlet.caseOf(phone).cancelled);
        ok.findViewById(R.id.submit).performClick();
        assertTrue(a.isFinishing());
        // Confirming the success dialog closes the home with result code 1.
        assertEquals(1, shadowOf(a).getResultCode());
        // the case is over: a new start of the home says so and closes with result 0
        CpicClaimActivity again = ScreenHomeTest.start(phone).get();
        // The earlier success dialog is the reference point, so only the dialog shown by the new
        // start is picked up.
        Dialog over = Screens.dialogAfter(ok);
        assertEquals("案件已结束", Screens.body(over));
        over.findViewById(R.id.submit).performClick();
        assertTrue(again.isFinishing());
        assertEquals(0, shadowOf(again).getResultCode());
    }

    @Test
    public void refusedCancelOffersCallCloseOrStay() throws Exception {
        String phone = Screens.newPhone();
        CpicClaimActivity a = ScreenHomeTest.home(phone);
        ClaimsServlet.Case c = ClaimsServlet.caseOf(phone);
        // A submitted case with status "4" makes the server refuse the cancel.
        c.submitted = true;
        c.submitStatus = "4";
        Dialog refused = cancel(a);
        assertEquals("案件已完成", Screens.body(refused));
        // rightBtn only dismisses: the home stays open and the case stays not cancelled.
        refused.findViewById(R.id.rightBtn).performClick();
        assertFalse(a.isFinishing());
        assertFalse(c.cancelled);
        // A second cancel brings the same refusal, and this time centerBtn closes the home with
        // result 1.
        cancel(a).findViewById(R.id.centerBtn).performClick();
        assertTrue(a.isFinishing());
        assertEquals(1, shadowOf(a).getResultCode());
    }

    @Test
    public void caseStateCancelMarksTheCaseSoTheHomeClosesOnReturn() throws Exception {
        String phone = Screens.newPhone();
        ActivityController<CpicClaimActivity> home = ScreenHomeTest.homeScreen(phone);
        ReturnNewTaskVO t = Screens.task(phone);
        // The case must be submitted before the case state screen is opened on it.
        Screens.submit(t);
        ActivityController<CaseStateActivity> state = ScreenCaseStateTest.open(t);
        CaseStateActivity s = state.get();
        Dialog ok = cancel(s);
        assertEquals("取消自助成功，稍后我们的查勘人员将与您联系。", Screens.body(ok));
        ok.findViewById(R.id.submit).performClick();
        assertTrue(s.isFinishing());
        // The case state screen does not touch the home; it leaves "1" under caseNo + "_f" for the
        // home to read.
        assertEquals("1", new SharedPreferencesUtil(s).getAttribute(t.getCaseNo() + "_f"));
        // Destroying the case state screen before the home restarts matches leaving that screen.
        state.destroy();
        // back on the home: the flag closes it with result 1, and is spent
        home.pause().stop().restart();
        assertTrue(home.get().isFinishing());
        assertEquals(1, shadowOf(home.get()).getResultCode());
        assertEquals("0", new SharedPreferencesUtil(s).getAttribute(t.getCaseNo() + "_f"));
    }

    @Test
    public void caseStateRefusedCancelLeavesTheCancelButtonWorking() throws Exception {
        ReturnNewTaskVO t = Screens.newCase();
        ClaimsServlet.Case c = Screens.submit(t);
        ActivityController<CaseStateActivity> state = ScreenCaseStateTest.open(t);
        CaseStateActivity s = state.get();
        // The status is changed only after the first poll has been answered, so the refusal comes
        // from the cancel request and not from the poll.
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();    // the first poll is answered
        c.submitStatus = "4";
        Dialog refused = cancel(s);
        assertEquals("案件已完成", Screens.body(refused));
        refused.findViewById(R.id.rightBtn).performClick();
        assertFalse(s.isFinishing());
        // After a refusal, the cancel button still opens the confirm, so it stays usable.
        s.findViewById(R.id.cancel_case_btn).performClick();
        assertEquals("请确认是否取消自助，取消后查勘员将与您联系，谢谢!", Screens.body(ShadowDialog.getLatestDialog()));
        state.destroy();
    }
}
