/*
 * Covers the small helpers the claim screens depend on, each checked through its public calls
 * against the application context. These are the photo hint bean and its counting toward the
 * submit rule, the environment and config lookups, preferences, the external storage size check,
 * file handles after saving and watermarking a picture, and the double-click guard. openOn is a
 * local helper that counts the descriptors this process still holds on a file.
 */
package cn.com.fenrimex.estar.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import cn.com.fenrimex.estar.android.application.EstarApplication;
import cn.com.fenrimex.estar.android.bean.CollectUrl;
import cn.com.fenrimex.estar.android.bean.PicTypeHintBean;
import cn.com.fenrimex.estar.utils.ImageCanvas;
import cn.com.fenrimex.estar.utils.LastClickTime;
import cn.com.fenrimex.estar.utils.ResoursUtil;
import cn.com.fenrimex.estar.utils.SDCardUtil;
import cn.com.fenrimex.estar.utils.SharedPreferencesUtil;

import com.fenrimex.cmp.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** C16: photo hints, environment and the small utilities, as the claim screens use them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = EstarApplication.class)
public class CoreHelpersTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void lossPartHintsAndSubmitRule() {
        // Hint bean 3 has two hints, the first showing zzck_pic_2, and expects six pictures in
        // all.
        PicTypeHintBean loss = new PicTypeHintBean(3, ctx);
        assertEquals(2, loss.getPshb().size());
        assertEquals(R.drawable.zzck_pic_2, loss.getPshb().get(0).getHintPic());
        assertEquals(6, loss.getPicNum());
        // The counts passed to initPicNum add up. One call of 1 still allows a shot but not
        // submit, and a second call of 1 makes submit allowed.
        loss.initPicNum(1);
        assertTrue(loss.isCamera());
        assertFalse(loss.isSubmit());
        loss.initPicNum(1);
        assertTrue(loss.isSubmit());

        PicTypeHintBean licence = new PicTypeHintBean(5, ctx);
        assertEquals(4, licence.getPshb().size());
        // For hint bean 5 with four hints, a count of 3 is not enough to submit. Adding 1 more
        // allows submit and stops further shots.
        licence.initPicNum(3);
        assertFalse(licence.isSubmit());
        licence.initPicNum(1);
        assertTrue(licence.isSubmit());
        assertFalse(licence.isCamera());

        assertEquals("请拍摄事故证明", PicTypeHintBean.getHintTitle(ctx, "6"));
        // Picture type "7" has no hint title, so the lookup gives "" instead of null.
        assertEquals("", PicTypeHintBean.getHintTitle(ctx, "7"));
        assertEquals("驾驶证", PicTypeHintBean.getPicTypeName("4"));
    }

    @Test
    public void environmentAndConfigComeFromTheSettings() {
        assertEquals("SIT", CollectUrl.getEnvironment());
        assertEquals("http://127.0.0.1:18090/maic/user_behavior/add.htm",
                CollectUrl.getCollectUrl(CollectUrl.getEnvironment()));
        // A null environment gives no collect address instead of throwing.
        assertNull(CollectUrl.getCollectUrl(null));
        assertEquals("http://127.0.0.1:18090/claim/mobileServlet", ResoursUtil.getConfig("httpUrl"));
        assertNull(ResoursUtil.getConfig("noSuchKey"));
        assertEquals(R.array.hintTitle, ResoursUtil.getResultArrayId("hintTitle"));
        // An unknown array name gives resource id 0.
        assertEquals(0, ResoursUtil.getResultArrayId("noSuchArray"));
    }

    @Test
    public void prefsAndStorageChecks() throws Exception {
        SharedPreferencesUtil spu = new SharedPreferencesUtil(ctx);
        spu.addAttribute("panduan", "3");
        // A second SharedPreferencesUtil on the same context reads the value, so values persist
        // outside the instance that wrote them.
        assertEquals("3", new SharedPreferencesUtil(ctx).getAttribute("panduan"));
        // A missing key reads as "" unless a default is passed, as in the next line.
        assertEquals("", spu.getAttribute("caseNo"));
        assertEquals("0", spu.getAttribute("AC1d", "0"));
        spu.addAttribute("isGuided", true);
        assertTrue(new SharedPreferencesUtil(ctx).getAttributeBoolean("isGuided"));

        // the claim screen refuses to start with 20 MB or less free
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // blocks is the number of stat blocks in exactly 20 MB, and it is registered as both free
        // and available space, with ten times that as the total.
        int blocks = 20 * 1024 * 1024 / ShadowStatFs.BLOCK_SIZE;
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks * 10, blocks, blocks);
        // With exactly 20 MB available, a limit of 20 gives true and a limit of 19 gives false, so
        // true marks free space at or under the limit.
        assertTrue(SDCardUtil.comSDCardSize(20));
        assertFalse(SDCardUtil.comSDCardSize(19));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // With storage removed the check gives false whatever the limit.
        assertFalse(SDCardUtil.comSDCardSize(20));
        SDCardUtil.isSdcardExistsMessage(ctx, "请插入SD卡");
        assertEquals("请插入SD卡", ShadowToast.getTextOfLatestToast());
    }

    /** Descriptors of this process still open on the file. */
    private static int openOn(File f) throws Exception {
        int n = 0;
        // Each entry under /proc/self/fd is a link to whatever that descriptor has open. A
        // descriptor that closes while the list is walked makes readSymbolicLink throw, and that
        // entry is skipped.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                if (Files.readSymbolicLink(fd.toPath()).toString().equals(f.getPath())) n++;
            } catch (Exception gone) {
            }
        }
        return n;
    }

    @Test
    public void savedAndWatermarkedPicturesAreClosed() throws Exception {
        File f = new File(ctx.getCacheDir(), "shot.jpg");
        Bitmap b = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        ImageCanvas canvas = new ImageCanvas(ctx);
        // The picture is saved and then watermarked at the same path, so both writes must have
        // released the file for the count to be 0.
        canvas.savePic(b, f.getPath());
        canvas.watermarkBitmap(f.getPath(), "", 20, "", "", "", "2024-01-01 10:00:00", "13800000000", "1", 0);
        assertEquals(0, openOn(f));
        assertTrue(f.length() > 0);
    }

    @Test
    public void fastClicksWithinTheWindowAreRefused() throws Exception {
        // The first wait lets any earlier click fall out of the guard's window, so the first call
        // below is allowed.
        Thread.sleep(1100);
        assertFalse(LastClickTime.isFastDoubleClick_1());
        // A click 5 ms after the last allowed one is refused, and the 2.5 variant also refuses
        // right after it.
        Thread.sleep(5);
        assertTrue(LastClickTime.isFastDoubleClick_1());
        assertTrue(LastClickTime.isFastDoubleClick_2_5());
        // After another 1.1 s the one-second guard allows a click again.
        Thread.sleep(1100);
        assertFalse(LastClickTime.isFastDoubleClick_1());
    }
}
