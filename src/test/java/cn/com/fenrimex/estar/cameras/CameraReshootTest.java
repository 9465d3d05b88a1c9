package cn.com.fenrimex.estar.cameras;

import static cn.com.fenrimex.estar.cameras.CameraHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;

import cn.com.fenrimex.estar.android.activity.ReshootCameraActivity;
import cn.com.fenrimex.estar.android.application.EstarApplication;
import cn.com.fenrimex.estar.android.bean.ReturnNewTaskVO;
import cn.com.fenrimex.estar.commom.NewDBhelp;
import cn.com.fenrimex.estar.utils.SharedPreferencesUtil;

import com.fenrimex.cmp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.ClaimsServlet;

/** C6, the re-shoot screen: only the scene photos the server asks for again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = EstarApplication.class)
public class CameraReshootTest {

    @Test
    public void requestedPhotosAreRetakenAndSubmittedAsStatus4() throws Exception {
        ReturnNewTaskVO t = newCase();
        // The request built by supply names two photos, so the pager has two pages and the second
        // shot is the last one.
        ReshootCameraActivity a = open(ReshootCameraActivity.class, t,
                supply(t, "1", "1", "全车照片左前方", "7", "车架号"));
        ViewPager pager = a.findViewById(R.id.view_pager_1);
        NewDBhelp db = new NewDBhelp(a);
        shoot(a, R.id.content_1, R.id.graphbtn_1, jpeg(1600, 1200, null));
        assertTrue(await(() -> pager.getCurrentItem() == 1));
        assertTrue(a.findViewById(R.id.graphbtn_1).isClickable());
        // The first shot is stored as a re-shoot row of picture type "1" for this task and case.
        assertEquals("1", db.queryReshootAllPicPath(t.getTaskSerialNo(), t.getCaseNo(), "1").get(0).getPicType());
        assertEquals(View.VISIBLE, a.findViewById(R.id.pic_1s).getVisibility());

        // The pager is now on page 1, so this shot fills the second and last requested photo.
        shoot(a, R.id.content_1, R.id.graphbtn_1, jpeg(1600, 1200, null));
        View submit = a.findViewById(R.id.submitPibtn_1);
        assertTrue(await(() -> submit.getVisibility() == View.VISIBLE));
        // Both shots count under the same case, and the pager stays on page 1 because there is no
        // later page to move to.
        assertEquals(2, db.ReshootpicNo(t.getTaskSerialNo(), t.getCaseNo(), "1"));
        assertEquals(1, pager.getCurrentItem());

        submit.performClick();
        // The wait ends when the newest dialog's message equals the success text; until then
        // messageOf gives "" and the check fails without throwing.
        assertTrue(await(() -> CameraSceneTest.messageOf(ShadowDialog.getLatestDialog()).equals(a.getString(R.string.submit_ok))));
        assertEquals("4", ClaimsServlet.caseOf(t.getCaseNo()).taskStatus);
        assertEquals("4", new SharedPreferencesUtil(a).getAttribute("panduan"));
        // The result code and finishing are checked only after the success dialog's button is
        // clicked, so dismissing it is what closes the screen.
        click(R.id.submit);
        assertEquals(1, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }
}
