/*
 * Starts CpicClaimActivity for a new phone and checks how the home loads its case and routes its
 * entries by the case state. homeScreen() waits until the case number shows and any speed-check
 * dialog has closed, so tests start on a home with no dialog in front. tap() turns GPS on, calls
 * Screens.freshClick, taps an entry and returns the intent it started. Between taps, tests change
 * ClaimsServlet case fields or image rows to choose the route: camera, reshoot, documents, upload,
 * case state or guide. receiveResult hands back child-screen results to check how the home reacts
 * to them.
 */
package cn.com.fenrimex.estar.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;

import cn.com.fenrimex.estar.android.activity.CameraActivity;
import cn.com.fenrimex.estar.android.activity.CaseStateActivity;
import cn.com.fenrimex.estar.android.activity.CpicClaimActivity;
import cn.com.fenrimex.estar.android.activity.DocumentsCameraActivity;
import cn.com.fenrimex.estar.android.activity.ReshootCameraActivity;
import cn.com.fenrimex.estar.android.activity.ServiceGuideActivity;
import cn.com.fenrimex.estar.android.activity.UploadPicturesActivity;
import cn.com.fenrimex.estar.android.application.EstarApplication;
import cn.com.fenrimex.estar.android.bean.ReturnNewTaskVO;
import cn.com.fenrimex.estar.android.bean.ReturnTaskStatus;
import cn.com.fenrimex.estar.commom.NewDBhelp;
import cn.com.fenrimex.estar.utils.SharedPreferencesUtil;

import com.fenrimex.cmp.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.ClaimsServlet;
import standin.StandInServer;

/** C4: the claim home loads the case and routes its three entries on the TaskStatusNew answer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = EstarApplication.class)
public class ScreenHomeTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    /** The home of a phone, once NewTask has answered and the speed check is over. */
    static CpicClaimActivity home(String phone) throws Exception {
        return homeScreen(phone).get();
    }

    /**
     * Waits for the case number, then 300 ms more, then for no dialog to be showing. The result of
     * the last wait is not checked, so a dialog still open afterwards does not fail here.
     */
    static ActivityController<CpicClaimActivity> homeScreen(String phone) throws Exception {
        ActivityController<CpicClaimActivity> screen = start(phone);
        CpicClaimActivity a = screen.get();
        assertTrue(Screens.await(() -> Screens.text(a, R.id.caseNo).startsWith("案件号：")));
        Thread.sleep(300);
        Screens.await(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        return screen;
    }

    /**
     * start() returns without waiting for the case to load. ScreenCancelTest uses it to catch the
     * dialog that a finished case shows on start.
     */
    static ActivityController<CpicClaimActivity> start(String phone) {
        Intent i = new Intent().putExtra("mobile", phone).putExtra("validCode", "135790");
        return Robolectric.buildActivity(CpicClaimActivity.class, i).setup();
    }

    /** Taps an entry with GPS on, and returns the screen it opens. */
    private static Intent tap(CpicClaimActivity a, int entry) throws Exception {
        Screens.gps(true);
        Screens.freshClick();
        a.findViewById(entry).performClick();
        // Screens.next returns the intent that the tap started.
        return Screens.next(a);
    }

    @Test
    public void newCaseLoadsTextsRowAndPassesTheSpeedCheck() throws Exception {
        String phone = Screens.newPhone();
        CpicClaimActivity a = home(phone);
        ClaimsServlet.Case c = ClaimsServlet.caseOf(phone);
        // These are the entry texts for a new case with no photos.
        assertEquals("案件号：" + c.caseNo, Screens.text(a, R.id.caseNo_1));
        assertEquals("点击进入拍照", Screens.text(a, R.id.text_1));
        assertEquals("点击进入补传单证照片", Screens.text(a, R.id.text_4));
        SharedPreferencesUtil spu = new SharedPreferencesUtil(a);
        // Loading the case stores its keys in preferences and its task in the database.
        assertEquals(c.caseNo, spu.getAttribute("caseNo"));
        assertEquals(c.taskSerialNo, spu.getAttribute("taskSerialNo"));
        // taskType "0" is what the first start of a case stores.
        assertEquals("0", spu.getAttribute("taskType"));
        assertTrue(new NewDBhelp(a).isExistsTask(c.taskSerialNo, c.caseNo));
        // the speed check downloaded busy.jpg fast enough: no warning, no cancel
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(c.cancelled);
        // a second start of the same phone resumes the case: taskType "1"
        home(phone);
        // Preferences are shared across the app, so the first activity's context sees what the
        // second start wrote.
        assertEquals("1", new SharedPreferencesUtil(a).getAttribute("taskType"));
    }

    @Test
    public void selfClaimOnANewCaseAsksThenOpensTheCamera() throws Exception {
        String phone = Screens.newPhone();
        CpicClaimActivity a = home(phone);
        // With GPS off, the entry opens a GPS prompt instead of the camera, and confirming the
        // prompt opens the location settings.
        Screens.gps(false);
        a.findViewById(R.id.self_compensation_layout).performClick();
        Dialog gps = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.gpsNoOpenInfo), Screens.body(gps));
        gps.findViewById(R.id.submit).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());

        Screens.gps(true);
        // freshClick is called again before the second tap on the same entry.
        Screens.freshClick();
        a.findViewById(R.id.self_compensation_layout).performClick();
        Dialog hint = Screens.dialogAfter(gps);
        String caseNo = ClaimsServlet.caseOf(phone).caseNo;
        // The hint ends with the last four characters of the case number; for example, a case
        // number ending in 1234 shows 尾号1234.
        assertTrue(Screens.body(hint).contains("尾号" + caseNo.substring(caseNo.length() - 4)));
        // exit_ is the hint button that goes on to the camera.
        hint.findViewById(R.id.exit_).performClick();
        Intent cam = shadowOf(a).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), cam.getComponent().getClassName());
        assertEquals(caseNo, ((ReturnNewTaskVO) cam.getSerializableExtra("returnNewTask")).getCaseNo());
        // the camera screen's result 1 (submitted) turns the entry into the case progress
        shadowOf(a).receiveResult(cam, 1, null);
        assertEquals("点击查看案件进展", Screens.text(a, R.id.text_1));
    }

    @Test
    public void reshootRequestsOpenTheReshootAndDocumentScreens() throws Exception {
        String phone = Screens.newPhone();
        CpicClaimActivity a = home(phone);
        ClaimsServlet.Case c = ClaimsServlet.caseOf(phone);
        // The reshoot screen gets the row beginning "1", and the document screen gets the row
        // beginning "2", as the asserts below check.
        c.supply.add(new String[]{"1", "3", "左前门损失"});
        c.supply.add(new String[]{"2", "9", "银行卡"});

        Intent re = tap(a, R.id.self_compensation_layout);
        assertEquals(ReshootCameraActivity.class.getName(), re.getComponent().getClassName());
        ReturnTaskStatus s = (ReturnTaskStatus) re.getSerializableExtra("returnTask1");
        assertEquals("3", s.getSupplyInfo().get(0).getPicType());
        // Opening the reshoot screen leaves "1" under caseNo + "g".
        assertEquals("1", new SharedPreferencesUtil(a).getAttribute(c.caseNo + "g"));

        Intent docs = tap(a, R.id.reshoot_documents_layout);
        assertEquals(DocumentsCameraActivity.class.getName(), docs.getComponent().getClassName());
        assertEquals("银行卡", ((ReturnTaskStatus) docs.getSerializableExtra("returnTask1")).getSupplyInfo().get(0).getPicName());
        // After the document screen opens, the "dz" preference reads "0".
        assertEquals("0", new SharedPreferencesUtil(a).getAttribute("dz"));
    }

    @Test
    public void submittedCaseGoesToUploadWhilePhotosWaitElseToTheCaseState() throws Exception {
        String phone = Screens.newPhone();
        CpicClaimActivity a = home(phone);
        ReturnNewTaskVO t = Screens.task(phone);
        ClaimsServlet.Case c = Screens.submit(t);
        // A single 10-byte photo row that is not yet uploaded makes the entry route to the upload
        // screen.
        Screens.photo(t, "1", 10);

        assertEquals(UploadPicturesActivity.class.getName(), tap(a, R.id.self_compensation_layout).getComponent().getClassName());
        // Once every row has picState 1, the same entry opens the case state, with submit status
        // "1" in its intent.
        new NewDBhelp(a).update("tb_image", picState1(), "caseNo = '" + c.caseNo + "'");
        Intent state = tap(a, R.id.self_compensation_layout);
        assertEquals(CaseStateActivity.class.getName(), state.getComponent().getClassName());
        assertEquals("1", ((ReturnTaskStatus) state.getSerializableExtra("returnTask1")).getTaskStatusInfo().getTaskSubmitStatus());
    }

    /**
     * Returns new ContentValues that set picState to "1", the uploaded mark used throughout these
     * tests.
     */
    private static android.content.ContentValues picState1() {
        android.content.ContentValues v = new android.content.ContentValues();
        v.put("picState", "1");
        return v;
    }

    @Test
    public void myCaseWithoutPhotosTellsSoAndGuideOpens() throws Exception {
        CpicClaimActivity a = home(Screens.newPhone());
        a.findViewById(R.id.my_case_layout).performClick();
        // The expected text begins with a space, so it must match the screen exactly.
        assertEquals(" 案件暂未拍照", Screens.body(ShadowDialog.getLatestDialog()));
        a.findViewById(R.id.service_guide_btn).performClick();
        Intent guide = shadowOf(a).getNextStartedActivity();
        assertEquals(ServiceGuideActivity.class.getName(), guide.getComponent().getClassName());
        // result 2 (a camera screen cancelled; the request code is not checked) closes the home with 1
        shadowOf(a).receiveResult(guide, 2, null);
        assertTrue(a.isFinishing());
        // The home finishes with result code 1 after receiving result 2 from the guide.
        assertEquals(1, shadowOf(a).getResultCode());
    }
}
