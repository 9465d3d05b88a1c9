package cn.com.fenrimex.estar.cameras;

import static cn.com.fenrimex.estar.cameras.CameraHarness.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.com.fenrimex.estar.android.activity.CameraActivity;
import cn.com.fenrimex.estar.android.activity.UploadPicturesActivity;
import cn.com.fenrimex.estar.android.application.EstarApplication;
import cn.com.fenrimex.estar.android.bean.ReturnNewTaskVO;
import cn.com.fenrimex.estar.android.bean.SavePicVO;
import cn.com.fenrimex.estar.android.dialog.GuideDialog;
import cn.com.fenrimex.estar.android.dialog.SubmitDialog;
import cn.com.fenrimex.estar.commom.NewDBhelp;
import cn.com.fenrimex.estar.utils.SharedPreferencesUtil;

import com.fenrimex.cmp.R;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.ClaimsServlet;
import standin.DataCollection;

/** C5, the scene-photo screen, as the claim home opens it (request 12). */
@RunWith(RobolectricTestRunner.class)
@Config(application = EstarApplication.class)
public class CameraSceneTest {

    @Before
    public void gallery() {
        Gallery.install();
    }

    /**
     * Reads the photo rows saved for the case's task serial number and case number, with "1" as
     * the filter argument that the scene assertions rely on.
     */
    static List<SavePicVO> rows(CameraActivity a, ReturnNewTaskVO t) {
        return new NewDBhelp(a).queryAllPicPath(t.getTaskSerialNo(), t.getCaseNo(), "1");
    }

    @Test
    public void captureIsTurnedScaledStoredReportedAndTheGuideFlingMovesOn() throws Exception {
        ReturnNewTaskVO t = newCase();
        CameraActivity a = open(CameraActivity.class, t, null);
        ViewPager pager = a.findViewById(R.id.view_pager);
        tilt(a, 9.8f, 0, 0);    // the phone on its side: the shot is stored turned
        // The camera gives a 1600×1200 frame, so the tests below can tell the turned, scaled copy
        // from the stored original.
        shoot(a, R.id.content, R.id.graphbtn, jpeg(1600, 1200, null));
        assertTrue(await(() -> pager.getCurrentItem() == 1));
        assertTrue(a.findViewById(R.id.graphbtn).isClickable());
        List<SavePicVO> rows = rows(a, t);
        assertEquals(1, rows.size());
        assertEquals("1", rows.get(0).getPicType());
        // With the phone on its side the frame is turned to 1200×1600, and its long side is then
        // scaled to 1200, giving 900×1200 for the compressed copy.
        assertArrayEquals(new int[]{900, 1200}, size(rows.get(0).getZipPath()));
        // The full-size picture keeps the camera's 1600×1200, so turning and scaling apply only to
        // the compressed copy.
        assertArrayEquals(new int[]{1600, 1200}, size(rows.get(0).getPicPath()));
        ClaimsServlet.Case c = ClaimsServlet.caseOf(t.getCaseNo());
        // The photo report reaches the servlet asynchronously, so it is waited for and not read at
        // once.
        assertTrue(await(() -> c.photoReports.size() == 1));
        assertEquals("1", c.photoReports.get(0).get("picType"));

        // page 2 offers the second guide; a left fling on it moves the pager on and marks it seen
        View guide = ShadowDialog.getLatestDialog().findViewById(R.id.guide_viewpager);
        long t0 = SystemClock.uptimeMillis();
        // Each pair is an x position and a time offset in ms: the finger moves left by 250 px in
        // 20 ms, which is fast and far enough to count as a fling.
        float[][] xs = {{400, 0}, {300, 10}, {150, 20}};
        for (int i = 0; i < 3; i++)
            guide.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + (long) xs[i][1],
                    i == 0 ? MotionEvent.ACTION_DOWN : i == 1 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, xs[i][0], 100, 0));
        assertEquals(2, pager.getCurrentItem());
        // The guide is marked seen under a preference key made of the case number followed by "c".
        assertEquals("1", new SharedPreferencesUtil(a).getAttribute(t.getCaseNo() + "c"));
    }

    @Test
    public void galleryImportWithinTheWindowIsStoredAndRetakeDeletesIt() throws Exception {
        ReturnNewTaskVO t = newCase();
        CameraActivity a = open(CameraActivity.class, t, null);
        long rpt = a.getRptTm().getTime();
        // 31 minutes before the report time falls outside the 30-minute window, so this import
        // only brings up the message.
        importPhoto(a, R.id.graphbtn, file("DCIM/far.jpg", jpeg(400, 300, null)), rpt - 31 * 60000L);
        assertTrue(await(() -> messageOf(ShadowDialog.getLatestDialog()).contains("前后30分钟")));
        // 10 minutes after the report time falls inside the window, so this import is stored.
        importPhoto(a, R.id.graphbtn, file("DCIM/near.jpg", jpeg(400, 300, null)), rpt + 10 * 60000L);
        assertTrue(await(() -> rows(a, t).size() == 1));
        assertTrue(rows(a, t).get(0).getZipPath().endsWith(".jpg"));
        // one picture, one name: the stored name is its file's
        SavePicVO row = new NewDBhelp(a).queryByWhere("caseNo='" + t.getCaseNo() + "'").get(0);
        assertEquals(new File(row.getZipPath()).getName(), row.getPicName());

        ViewPager pager = a.findViewById(R.id.view_pager);
        assertTrue(await(() -> pager.getCurrentItem() == 1));
        // The pager moved on after the import, so it is sent back to page 0 to reach that photo's
        // retake button.
        pager.setCurrentItem(0);
        View retake = a.findViewById(R.id.rephotograph_layout);
        assertEquals(View.VISIBLE, retake.getVisibility());
        // Retake deletes the stored row at once, and the page shows the shutter again instead of
        // the retake button.
        retake.performClick();
        assertEquals(0, rows(a, t).size());
        assertEquals(View.VISIBLE, a.findViewById(R.id.graphbtn).getVisibility());
        assertEquals(View.GONE, retake.getVisibility());
    }

    @Test
    public void theLastMissingPhotoKeepsThePageAndSubmitLeadsToTheUploadScreen() throws Exception {
        ReturnNewTaskVO t = newCase();
        EstarApplication app = (EstarApplication) org.robolectric.RuntimeEnvironment.getApplication();
        File pic = file("estar/old.jpg", jpeg(400, 300, null));
        // Picture types 2 to 7 are stored in advance, so type 1 on page 0 is the only photo still
        // missing when the screen opens.
        for (int i = 2; i <= 7; i++) {
            SavePicVO v = new SavePicVO();
            v.setCaseNo(t.getCaseNo());
            v.setTaskSerialNo(t.getTaskSerialNo());
            v.setPicType(String.valueOf(i));
            v.setPicPath(pic.getPath());
            v.setZipPath(pic.getPath());
            v.setOptType("1");
            // The rows go in through the application context before the screen opens, so the
            // screen finds them as it starts.
            new NewDBhelp(app).addImage(v, v.getPicType());
        }
        CameraActivity a = open(CameraActivity.class, t, null);
        ViewPager pager = a.findViewById(R.id.view_pager);
        assertEquals(0, pager.getCurrentItem());
        shoot(a, R.id.content, R.id.graphbtn, jpeg(800, 600, null));
        View submit = a.findViewById(R.id.submitPibtn);
        assertTrue(await(() -> submit.getVisibility() == View.VISIBLE));
        // The last missing photo leaves the pager on page 0, because no later page is still
        // waiting for a shot.
        assertEquals(0, pager.getCurrentItem());

        submit.performClick();
        ClaimsServlet.Case c = ClaimsServlet.caseOf(t.getCaseNo());
        assertTrue(await(() -> messageOf(ShadowDialog.getLatestDialog()).equals(a.getString(R.string.submit_ok))));
        assertTrue(c.submitted);
        // A submitted scene case sets "panduan" to "1", where the re-shoot screen sets "4".
        assertEquals("1", new SharedPreferencesUtil(a).getAttribute("panduan"));
        // Submitting also posts one common behaviour record: flag "1", operation type "B6", the
        // collect address built from the config bundle, and in param2 the 1-based number of the
        // record stored in DataCollection.
        assertTrue(await(() -> c.commons.size() == 1));
        Map<String, String> common = c.commons.get(0);
        assertEquals("1", common.get("flag"));
        assertEquals("B6", common.get("operationType"));
        assertEquals(ResourceBundle.getBundle("config").getString("collectServer") + "/maic/user_behavior/add.htm",
                common.get("param1"));
        // param2 counts from 1, so 1 is subtracted to index the record list, and the content holds
        // the report number between " || " separators.
        String content = DataCollection.records.get(Integer.parseInt(common.get("param2")) - 1).get("content");
        assertTrue(content.contains(" || " + t.getReportno() + " || "));

        // Only confirming the success dialog starts the upload screen, passes the task as
        // "returnNewTask", sets result 1 and finishes.
        click(R.id.submit);
        Intent up = shadowOf(a).getNextStartedActivity();
        assertEquals(UploadPicturesActivity.class.getName(), up.getComponent().getClassName());
        assertEquals(t.getCaseNo(), ((ReturnNewTaskVO) up.getSerializableExtra("returnNewTask")).getCaseNo());
        assertEquals(1, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    @Test
    public void backCancelAndAgreeingAfterAFailedCancelGiveResults0To3() throws Exception {
        ReturnNewTaskVO t = newCase();
        // The back button on its own gives result 0.
        CameraActivity back = open(CameraActivity.class, t, null);
        back.findViewById(R.id.backbtn).performClick();
        assertEquals(0, shadowOf(back).getResultCode());
        assertTrue(back.isFinishing());

        CameraActivity a = open(CameraActivity.class, t, null);
        // Cancel opens a confirm dialog, and the first click on its submit button agrees to
        // cancel.
        a.findViewById(R.id.cancleClaim).performClick();
        click(R.id.submit);
        assertTrue(await(() -> messageOf(ShadowDialog.getLatestDialog()).startsWith("取消自助成功")));
        assertTrue(ClaimsServlet.caseOf(t.getCaseNo()).cancelled);
        // Dismissing the cancel-success message gives result 2.
        click(R.id.submit);
        assertEquals(2, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());

        // The same case t is opened again after it was already cancelled on the servlet, so this
        // cancel request fails.
        CameraActivity b = open(CameraActivity.class, t, null);
        b.findViewById(R.id.cancleClaim).performClick();
        Dialog confirm = click(R.id.submit);
        // The wait needs a dialog newer than the confirm that has a centre button, which tells the
        // failure dialog apart from the confirm.
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != confirm
                && ShadowDialog.getLatestDialog().findViewById(R.id.centerBtn) != null));
        assertEquals("案件已结束", messageOf(ShadowDialog.getLatestDialog()));
        // Dismissing the case-ended dialog with its centre button gives result 3.
        click(R.id.centerBtn);
        assertEquals(3, shadowOf(b).getResultCode());
        assertTrue(b.isFinishing());
    }

    @Test
    public void guideAndSubmitDialogsTakeATapBeforeTheirListenerIsSet() {
        // A bare Activity hosts both dialogs, so no screen ever sets a listener on them.
        android.app.Activity a = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        SubmitDialog submit = new SubmitDialog(a);
        submit.show();
        // A tap made before any listener is set neither throws nor closes the dialog.
        submit.findViewById(R.id.submitPibtn).performClick();
        assertTrue(submit.isShowing());
        GuideDialog guide = new GuideDialog(a, 1);
        guide.show();
        guide.findViewById(R.id.graphbtn_guid).performClick();
        assertTrue(guide.isShowing());
    }

    /**
     * Gives "" for a missing dialog or one without a message body, so the await lambdas can
     * compare text before any dialog appears.
     */
    static String messageOf(Dialog d) {
        View v = d == null ? null : d.findViewById(R.id.message_body);
        return v == null ? "" : ((TextView) v).getText().toString();
    }
}
