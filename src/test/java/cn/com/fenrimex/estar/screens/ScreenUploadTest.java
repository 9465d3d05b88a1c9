/*
 * Tests photo upload after a case is submitted. The tests first store the preferences and photos a
 * camera screen would leave behind. UploadPicturesActivity starts ImageService with the case
 * number, and the test runs that service itself; the service then sends each pending row to the
 * server and marks it uploaded. The screen counts progress and ends with a dialog showing the
 * total size, which leads to CaseStateActivity for photos or back to the home for documents. The
 * key caseNo + "g" decides whether the service uploads at all: with "1" it leaves the rows
 * pending, with "2" it sends them.
 */
package cn.com.fenrimex.estar.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;

import cn.com.fenrimex.estar.android.activity.CaseStateActivity;
import cn.com.fenrimex.estar.android.activity.UploadPicturesActivity;
import cn.com.fenrimex.estar.android.application.EstarApplication;
import cn.com.fenrimex.estar.android.bean.ReturnNewTaskVO;
import cn.com.fenrimex.estar.android.bean.ReturnTaskStatus;
import cn.com.fenrimex.estar.android.bean.SavePicVO;
import cn.com.fenrimex.estar.commom.NewDBhelp;
import cn.com.fenrimex.estar.serviece.ImageService;
import cn.com.fenrimex.estar.utils.SharedPreferencesUtil;

import com.fenrimex.cmp.R;

import java.io.File;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import standin.ClaimsServlet;
import standin.StandInServer;

/** C8: after a submit, ImageService uploads the stored photos and the upload screen counts them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = EstarApplication.class)
public class ScreenUploadTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @Test
    public void photosUploadCountUpAndTheDialogLeadsToTheCaseState() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ReturnNewTaskVO t = Screens.newCase();
        // The returned server case collects each upload as it arrives, with its headers and bytes.
        ClaimsServlet.Case c = Screens.submit(t);
        // what the camera screen leaves after SaveTask
        SharedPreferencesUtil spu = new SharedPreferencesUtil(org.robolectric.RuntimeEnvironment.getApplication());
        // "pics_lenth" 3 matches the three photos below and the "of 3" in the progress text. The
        // "g" value "2" lets the service upload.
        for (String[] kv : new String[][]{{"caseNo", t.getCaseNo()}, {"taskSerialNo", t.getTaskSerialNo()},
                {t.getCaseNo() + "g", "2"}, {"panduan", "1"}, {"pics_lenth", "3"}, {"taskType", "1"}, {"sx", "0"}})
            spu.addAttribute(kv[0], kv[1]);
        // Each photo writes a 512 KiB picture file and a compressed file of the same size, plus a
        // row left pending with picState '0'.
        for (String type : new String[]{"1", "2", "4"}) Screens.photo(t, type, 512 * 1024);

        ActivityController<UploadPicturesActivity> screen = Robolectric.buildActivity(UploadPicturesActivity.class,
                new Intent().putExtra("returnNewTask", t)).setup();
        UploadPicturesActivity a = screen.get();
        assertEquals("图片上传", Screens.text(a, R.id.title));
        assertEquals("第0张/共3张", Screens.text(a, R.id.progressTv));
        Intent service = shadowOf(a).getNextStartedService();
        assertEquals(ImageService.class.getName(), service.getComponent().getClassName());
        assertEquals(t.getCaseNo(), service.getStringExtra("caseNo"));

        // startCommand(0, 1) passes no flags and start id 1.
        Robolectric.buildService(ImageService.class, service).create().startCommand(0, 1);
        Dialog done = Screens.dialogAfter(null);
        // The total is 3 × 524288 bytes = 1572864 bytes = 1.5 MiB, shown with two decimals and
        // followed by the unit string.
        assertEquals("照片已全部上传，共1.50" + a.getString(R.string.image_size_2), Screens.body(done));
        assertEquals("第3张/共3张", Screens.text(a, R.id.progressTv));
        // No row of the case is left with picState '0', so every photo was marked as uploaded.
        assertEquals(0, new NewDBhelp(a).picNobyWhere("caseNo = '" + t.getCaseNo() + "' and picState = '0'"));

        assertEquals(3, c.uploads.size());
        ClaimsServlet.Upload u = c.uploads.get(0);
        // The server received the whole 512 KiB body, not a truncated one.
        assertEquals(512 * 1024, u.data.length);
        assertEquals(t.getTaskSerialNo(), u.headers.get("taskSerialNo"));
        assertEquals("1", u.headers.get("optType"));
        assertEquals("1", u.headers.get("taskType"));
        String[] types = {c.uploads.get(0).headers.get("picType"), c.uploads.get(1).headers.get("picType"), c.uploads.get(2).headers.get("picType")};
        // The types are sorted because the order in which the photos upload is not asserted.
        Arrays.sort(types);
        assertEquals("[1, 2, 4]", Arrays.toString(types));

        done.findViewById(R.id.submit).performClick();
        Intent state = Screens.next(a);
        assertEquals(CaseStateActivity.class.getName(), state.getComponent().getClassName());
        // CaseStateActivity receives a task status whose taskType is "2".
        assertEquals("2", ((ReturnTaskStatus) state.getSerializableExtra("returnTask1")).getTaskType());
        assertTrue(a.isFinishing());
        // Destroying the controller ends the activity's lifecycle before the next test runs.
        screen.destroy();
    }

    @Test
    public void uploadsWaitForTheSubmitAndEmptyPhotosAreDroppedOnce() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ReturnNewTaskVO t = Screens.newCase();
        SharedPreferencesUtil spu = new SharedPreferencesUtil(org.robolectric.RuntimeEnvironment.getApplication());
        spu.addAttribute("caseNo", t.getCaseNo());
        // With the "g" flag at "1", the first service run must leave the single row pending.
        spu.addAttribute(t.getCaseNo() + "g", "1");
        spu.addAttribute("panduan", "1");
        // The photo's files are zero bytes long.
        SavePicVO empty = Screens.photo(t, "3", 0);
        Intent start = new Intent().putExtra("caseNo", t.getCaseNo());
        Robolectric.buildService(ImageService.class, start).create().startCommand(0, 1);
        // The fixed 500 ms wait gives the service time to act before the test checks that the row
        // is still pending.
        Thread.sleep(500);
        NewDBhelp db = new NewDBhelp(org.robolectric.RuntimeEnvironment.getApplication());
        assertEquals(1, db.picNobyWhere("caseNo = '" + t.getCaseNo() + "' and picState = '0'"));

        // Switching the flag to "2" and starting a new service lets the pending row be processed.
        spu.addAttribute(t.getCaseNo() + "g", "2");
        Robolectric.buildService(ImageService.class, start).create().startCommand(0, 1);
        // The row stops being pending, its empty file is deleted, and the server records no
        // upload, so the empty photo is dropped rather than sent.
        assertTrue(Screens.await(() -> db.picNobyWhere("caseNo = '" + t.getCaseNo() + "' and picState = '0'") == 0));
        assertTrue(!new File(empty.getPicPath()).exists());
        assertEquals(0, ClaimsServlet.caseOf(t.getCaseNo()).uploads.size());
    }

    @Test
    public void documentUploadsCarryTheDocumentHeadersAndGoHome() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ReturnNewTaskVO t = Screens.newCase();
        ClaimsServlet.Case c = Screens.submit(t);
        SharedPreferencesUtil spu = new SharedPreferencesUtil(org.robolectric.RuntimeEnvironment.getApplication());
        // "panduan" 3 and taskType "2" mark a document upload. The caseNo + "sfz" value is what
        // the cardInfo header carries.
        for (String[] kv : new String[][]{{"caseNo", t.getCaseNo()}, {"taskSerialNo", t.getTaskSerialNo()}, {"validCode", "135790"},
                {t.getCaseNo() + "g", "2"}, {"panduan", "3"}, {"pics_lenth", "1"}, {"taskType", "2"}, {t.getCaseNo() + "sfz", "110101199001011234"}})
            spu.addAttribute(kv[0], kv[1]);
        // A single 2048-byte photo of type "10" is stored with optType "2".
        Screens.photo(t, "10", 2048, "2");
        ActivityController<UploadPicturesActivity> screen = Robolectric.buildActivity(UploadPicturesActivity.class,
                new Intent().putExtra("returnNewTask", t)).setup();
        UploadPicturesActivity a = screen.get();
        // The service is started from the intent the screen recorded, so it gets the screen's own
        // extras.
        Robolectric.buildService(ImageService.class, shadowOf(a).getNextStartedService()).create().startCommand(0, 1);
        Dialog done = Screens.dialogAfter(null);
        // 2048 bytes is about 0.002 MiB, so two decimals show 0.00.
        assertEquals("照片已全部上传，共0.00" + a.getString(R.string.image_size_3), Screens.body(done));
        ClaimsServlet.Upload u = c.uploads.get(0);
        assertEquals("2", u.headers.get("optType"));
        // Document uploads add the taskStatus and cardInfo headers that photo uploads do not
        // check.
        assertEquals("6", u.headers.get("taskStatus"));
        assertEquals("110101199001011234", u.headers.get("cardInfo"));

        done.findViewById(R.id.submit).performClick();
        Intent home = shadowOf(a).getNextStartedActivity();
        assertEquals(t.getMobile(), home.getStringExtra("mobile"));
        assertEquals("135790", home.getStringExtra("validCode"));
        // Only the CLEAR_TOP bit is checked here, so other flags may also be set.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(a.isFinishing());
        screen.destroy();
    }
}
