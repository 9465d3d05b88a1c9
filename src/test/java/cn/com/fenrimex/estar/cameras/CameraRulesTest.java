/*
 * Checks the rules that the scene, documents and re-shoot camera screens share, together with
 * their error paths. compDate must give the same truncated minute difference on all three screens.
 * Gallery imports are judged against the report time, or against the current time when the report
 * time cannot be read. Imported pictures are scaled so the long side is 1200. A failed shot or
 * missing storage shows a dialog and leaves the screen open. Gallery.install runs before each test
 * so the import helpers have a gallery to pick from.
 */
package cn.com.fenrimex.estar.cameras;

import static cn.com.fenrimex.estar.cameras.CameraHarness.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.FrameLayout;

import cn.com.fenrimex.estar.android.activity.CameraActivity;
import cn.com.fenrimex.estar.android.activity.DocumentsCameraActivity;
import cn.com.fenrimex.estar.android.activity.ReshootCameraActivity;
import cn.com.fenrimex.estar.android.application.EstarApplication;
import cn.com.fenrimex.estar.android.bean.ReturnNewTaskVO;
import cn.com.fenrimex.estar.commom.NewDBhelp;
import cn.com.fenrimex.estar.utils.media.CameraHolder;

import com.fenrimex.cmp.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The rules the camera jobs rest on, and their error paths. */
@RunWith(RobolectricTestRunner.class)
@Config(application = EstarApplication.class)
public class CameraRulesTest {

    @Before
    public void gallery() {
        Gallery.install();
    }

    @Test
    public void compDateGivesWholeMinutesTruncatedTowardZero() throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d = f.parse("2026-01-01 10:00:00");
        CameraActivity ca = Robolectric.buildActivity(CameraActivity.class).get();
        DocumentsCameraActivity da = Robolectric.buildActivity(DocumentsCameraActivity.class).get();
        ReshootCameraActivity ra = Robolectric.buildActivity(ReshootCameraActivity.class).get();
        // Each row pairs an end date with the expected minutes from d. One day and 105 minutes
        // later gives 24·60+105 = 1545. Ninety seconds earlier is −1.5 minutes, which truncates
        // toward zero to −1. One hour 30 minutes 59 seconds later drops the seconds and gives 90.
        Object[][] cases = {{f.parse("2026-01-02 11:45:00"), 1545L}, {new Date(d.getTime() - 90000), -1L},
                {f.parse("2026-01-01 11:30:59"), 90L}};
        // All three activities are only built, never created, so compDate is exercised without any
        // screen setup.
        for (Object[] c : cases) {
            assertEquals(c[1], ca.compDate(d, (Date) c[0]));
            assertEquals(c[1], da.compDate(d, (Date) c[0]));
            assertEquals(c[1], ra.compDate(d, (Date) c[0]));
        }
    }

    /** Imports within 30 minutes of the report time (60 of now if it cannot be read, none if empty). */
    @Test
    public void importWindowAndTheLongSideScaledTo1200() throws Exception {
        ReturnNewTaskVO t = newCase();
        t.setRptTime("2026-01-01 10:00:00");
        CameraActivity a = open(CameraActivity.class, t, null);
        // The report time is read back through getRptTm, so the window is measured from the value
        // the screen itself parsed.
        long rpt = a.getRptTm().getTime();
        // Exactly 30 minutes before the report time already falls outside the window, so the
        // boundary is exclusive.
        importPhoto(a, R.id.graphbtn, file("DCIM/a.jpg", jpeg(400, 300, null)), rpt - 30 * 60000L);
        assertTrue(await(() -> CameraSceneTest.messageOf(ShadowDialog.getLatestDialog()).contains("前后30分钟")));
        // 29 minutes 59 seconds after the report time is just inside the window.
        importPhoto(a, R.id.graphbtn, file("DCIM/p.jpg", jpeg(1200, 1600, null)), rpt + 29 * 60000L + 59000);
        assertTrue(await(() -> CameraSceneTest.rows(a, t).size() == 1));
        // The 1200×1600 picture has its long side scaled to 1200, so the short side becomes
        // 1200·1200/1600 = 900.
        assertArrayEquals(new int[]{900, 1200}, size(CameraSceneTest.rows(a, t).get(0).getZipPath()));

        ReturnNewTaskVO u = newCase();
        // A report time that cannot be parsed makes the window fall back to the current time, as
        // the next two imports show.
        u.setRptTime("不详");
        CameraActivity b = open(CameraActivity.class, u, null);
        long now = System.currentTimeMillis();
        // 60 minutes before now is rejected with the same 30-minute message, so the current-time
        // fallback uses a wider window whose edge is also exclusive.
        importPhoto(b, R.id.graphbtn, file("DCIM/old.jpg", jpeg(400, 300, null)), now - 60 * 60000L);
        assertTrue(await(() -> CameraSceneTest.messageOf(ShadowDialog.getLatestDialog()).contains("前后30分钟")));
        // 45 minutes before now lies inside the 60-minute fallback window.
        importPhoto(b, R.id.graphbtn, file("DCIM/sq.jpg", jpeg(700, 700, null)), now - 45 * 60000L);
        // the pager moves on once the stored import is handled, so the next one takes the next page
        assertTrue(await(() -> ((ViewPager) b.findViewById(R.id.view_pager)).getCurrentItem() == 1));
        assertEquals(1, CameraSceneTest.rows(b, u).size());
        // A square 700×700 picture is scaled up, not only down: both sides become 1200.
        assertArrayEquals(new int[]{1200, 1200}, size(CameraSceneTest.rows(b, u).get(0).getZipPath()));

        // An empty report time switches the window off entirely, so even a far-past timestamp is
        // stored as the second row.
        u.setRptTime("");
        importPhoto(b, R.id.graphbtn, file("DCIM/2001.jpg", jpeg(400, 300, null)), 978307200000L);
        assertTrue(await(() -> CameraSceneTest.rows(b, u).size() == 2));
    }

    @Test
    public void aFailedShotRebuildsThePreviewInTheScreensOwnFrame() throws Exception {
        ReturnNewTaskVO t = newCase();
        Activity da = open(DocumentsCameraActivity.class, t, supply(t, "2", "5", "驾驶证"));
        ReturnNewTaskVO u = newCase();
        Activity ra = open(ReshootCameraActivity.class, u, supply(u, "1", "3", "碰撞物体"));
        for (Object[] s : new Object[][]{{da, R.id.content_2, R.id.graphbtn_2}, {ra, R.id.content_1, R.id.graphbtn_1}}) {
            Activity a = (Activity) s[0];
            FrameLayout frame = a.findViewById((Integer) s[1]);
            // The preview the screen put in its frame is stopped by hand, so the next shot fails.
            CameraHolder old = (CameraHolder) frame.getChildAt(0);
            old.stopPreview();
            // Each pair in the loop is a screen with its frame id and shutter id, so both screens
            // go through the same failure path.
            shoot(a, (Integer) s[1], (Integer) s[2], jpeg(100, 100, null));
            assertTrue(CameraSceneTest.messageOf(ShadowDialog.getLatestDialog()).startsWith("相机异常"));
            // Only after the error dialog is confirmed and the looper is idle should the frame
            // hold exactly one child, a new CameraHolder that replaced the stopped one.
            click(R.id.submit);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, frame.getChildCount());
            assertTrue(frame.getChildAt(0) instanceof CameraHolder && frame.getChildAt(0) != old);
            // The camera error rebuilds the preview without closing the screen.
            assertFalse(a.isFinishing());
        }
    }

    @Test
    public void aShotWithoutStorageStoresNothingSaysSoAndKeepsTheScreen() throws Exception {
        ReturnNewTaskVO t = newCase();
        CameraActivity a = open(CameraActivity.class, t, null);
        ReturnNewTaskVO u = newCase();
        Activity da = open(DocumentsCameraActivity.class, u, supply(u, "2", "5", "驾驶证"));
        ReturnNewTaskVO v = newCase();
        Activity ra = open(ReshootCameraActivity.class, v, supply(v, "1", "3", "碰撞物体"));
        // Storage is marked removed after all three screens are open, so only the shots meet the
        // missing card, not the screen start-up.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        for (Object[] s : new Object[][]{{a, R.id.content, R.id.graphbtn, t},
                {da, R.id.content_2, R.id.graphbtn_2, u}, {ra, R.id.content_1, R.id.graphbtn_1, v}}) {
            Activity screen = (Activity) s[0];
            shoot(screen, (Integer) s[1], (Integer) s[2], jpeg(400, 300, null));
            settle();
            // The message must match in full: storage is unavailable, so no photo can be taken.
            assertEquals("当前内存卡不可用，不能进行拍照", CameraSceneTest.messageOf(ShadowDialog.getLatestDialog()));
            click(R.id.submit);
            String caseNo = ((ReturnNewTaskVO) s[3]).getCaseNo();
            // No row of any picture type may exist for the case, so nothing was written before the
            // storage check refused the shot.
            assertEquals(0, new NewDBhelp(screen).queryByWhere("caseNo='" + caseNo + "'").size());
            assertFalse(screen.isFinishing());
        }
    }
}
