/*
 * Exercises NewDBhelp under Robolectric by storing tasks and photo rows for one fixed case and
 * serial, then checking the queries the claim screens rely on. setUp builds a new NewDBhelp before
 * each test. photo() writes a small real file and wraps it in a SavePicVO, so rows can later be
 * matched by their zip path. serialIs() builds the where clause passed to picNobyWhere,
 * queryByWhere and update. The tests check counts, replacement on a retake, numeric ordering by
 * picType, and how changing picState alters what the count and delete methods see.
 */
package cn.com.fenrimex.estar.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import cn.com.fenrimex.estar.android.application.EstarApplication;
import cn.com.fenrimex.estar.android.bean.ReturnNewTaskVO;
import cn.com.fenrimex.estar.android.bean.SavePicVO;
import cn.com.fenrimex.estar.commom.NewDBhelp;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** C15: tasks and photos in cpic_sql.db, the way the claim screens use NewDBhelp. */
@RunWith(RobolectricTestRunner.class)
@Config(application = EstarApplication.class)
public class CoreStoreTest {

    /**
     * Every task and photo in this class uses this case and serial pair, and each count, query and
     * delete below is keyed by both.
     */
    private static final String CASE = "AC00000007";
    private static final String SERIAL = "100007";
    private Context ctx;
    private NewDBhelp db;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        db = new NewDBhelp(ctx);
    }

    /**
     * The file name includes System.nanoTime(), so two photos of the same types get different
     * files and paths. The returned row has task status "1", and its zip path is the photo path
     * plus ".zip.jpg"; that zip path is what queryPicPath returns and what the upload update
     * matches on.
     */
    private SavePicVO photo(String picType, String optType) throws Exception {
        File f = new File(ctx.getCacheDir(), picType + "_" + optType + "_" + System.nanoTime() + ".jpg");
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[] { 1, 2, 3 });
        out.close();
        SavePicVO vo = new SavePicVO();
        vo.setCaseNo(CASE);
        vo.setTaskSerialNo(SERIAL);
        vo.setTaskStatus("1");
        vo.setPicType(picType);
        vo.setOptType(optType);
        vo.setPicPath(f.getPath());
        vo.setZipPath(f.getPath() + ".zip.jpg");
        vo.setPicName(f.getName());
        return vo;
    }

    /**
     * Both values are quoted, so they are compared as text; the reshoot test also shows an
     * unquoted serial matching.
     */
    private String serialIs() {
        return "taskSerialno = '" + SERIAL + "' and caseNo = '" + CASE + "'";
    }

    /**
     * Adding the same task twice must not fail. Afterwards the task exists and both prompt-state
     * values read "0".
     */
    @Test
    public void taskIsStoredOnceWithPromptFlagsCleared() {
        ReturnNewTaskVO task = new ReturnNewTaskVO();
        task.setCaseNo(CASE);
        task.setTaskSerialNo(SERIAL);
        task.setTaskType("1");
        assertFalse(db.isExistsTask(SERIAL, CASE));
        db.addTask(task);
        db.addTask(task);
        assertTrue(db.isExistsTask(SERIAL, CASE));
        assertEquals("0", db.promptstate_value_1(SERIAL, CASE));
        assertEquals("0", db.promptstate_value_2(SERIAL, CASE));
    }

    /**
     * The photo's own task type is never set, yet the queried row reports "2", the type of the
     * stored task, so addImage takes the type from the task row.
     */
    @Test
    public void photosOfATypeCarryTheirTaskType() throws Exception {
        ReturnNewTaskVO task = new ReturnNewTaskVO();
        task.setCaseNo(CASE);
        task.setTaskSerialNo(SERIAL);
        task.setTaskType("2");
        db.addTask(task);
        SavePicVO pic = photo("4", "1");
        db.addImage(pic, "4");
        List<SavePicVO> found = db.queryImageByPicType(SERIAL, CASE, "4", true);
        assertEquals(1, found.size());
        assertEquals(pic.getZipPath(), found.get(0).getZipPath());
        assertEquals("2", found.get(0).getTaskType());
    }

    @Test
    public void scenePhotosCountReplaceAndMarkUploaded() throws Exception {
        db.addImage(photo("1", "1"), "1");
        db.addImage(photo("3", "1"), "3");
        db.addImage(photo("10", "1"), "10");
        SavePicVO retake = photo("1", "1");
        // A second photo with picType "1" and optType "1" replaces the first row instead of adding
        // a fourth, so picNo counts 3 and queryPicPath returns the retake's zip path.
        db.addImage(retake, "1");
        assertEquals(3, db.picNo(SERIAL, CASE, "1"));
        assertEquals(retake.getZipPath(), db.queryPicPath(SERIAL, CASE, "1", "1"));
        assertEquals(2, db.NoPhotoMin(SERIAL, CASE, "1"));
        List<SavePicVO> all = db.queryAllPicPath(SERIAL, CASE, "1");
        assertEquals("1", all.get(0).getPicType());
        // Rows are ordered by picType as a number: 1, 3, 10. Compared as text, "10" would sort
        // before "3".
        assertEquals("10", all.get(2).getPicType()); // numeric order

        // ImageService marks an uploaded photo by its zip path
        ContentValues done = new ContentValues();
        done.put("picState", "1");
        // Only the retake's row matches its zip path, so only that row becomes picState "1".
        assertTrue(db.update("tb_image", done, "zipPicPath = '" + retake.getZipPath() + "'"));
        // Of the three rows, only the two not marked in the step above still have picState '0'.
        assertEquals(2, db.picNobyWhere(serialIs() + " and picState = '0'"));
        assertEquals("1", db.querywhere(retake.getZipPath(), "picState"));
        // queryByWhere ignores picState here and returns all three rows.
        assertEquals(3, db.queryByWhere(serialIs()).size());
    }

    @Test
    public void reshootRowsAreCountedSupersededAndCleared() throws Exception {
        SavePicVO first = photo("7", "1");
        // photo() set task status "1", but the reshoot row reads back with taskStatus "4", so
        // addreshootImage sets its own status.
        db.addreshootImage(first, "7");
        assertEquals(1, db.ReshootpicNo(SERIAL, CASE, "1"));
        assertEquals(1, db.ReshootNoPhotoMin(SERIAL, CASE, new String[] { "7", "8" }));
        assertEquals(first.getZipPath(), db.queryreshootPicPath(SERIAL, CASE, "7", "1"));
        assertEquals("4", db.queryReshootAllPicPath(SERIAL, CASE, "1").get(0).getTaskStatus());

        // uploaded, then a new reshoot session supersedes (state 5) and clears them, as the
        // reshoot screen does with the serial written unquoted
        ContentValues v = new ContentValues();
        v.put("picState", "1");
        // Every row of the case is marked uploaded first, because the superseding update below
        // only matches rows with picState '1'.
        db.update("tb_image", v, serialIs());
        v.put("picState", "5");
        // The serial is compared unquoted, and the assertion shows the update still finds the row.
        assertTrue(db.update("tb_image", v, "taskStatus ='4' and picState ='1' and taskSerialno =" + SERIAL));
        // Rows with picState "5" are no longer counted as reshoots.
        assertEquals(0, db.ReshootpicNo(SERIAL, CASE, "1"));
        // deletReshootImage removes the superseded row, which leaves no rows at all for the case.
        db.deletReshootImage(SERIAL, CASE, "7");
        assertEquals(0, db.picNobyWhere(serialIs()));
    }

    @Test
    public void documentRowsAreClearedWhenSupersededOrUploaded() throws Exception {
        // Document photos use optType "2". Only the type "12" row is marked uploaded below, so the
        // two rows end up in different states.
        db.addImage(photo("12", "2"), "12");
        db.addImage(photo("13", "2"), "13");
        ContentValues v = new ContentValues();
        v.put("picState", "1");
        db.update("tb_image", v, serialIs() + " and picType = '12'");
        assertEquals(1, db.DocumentNoPhotoMin(SERIAL, CASE, new String[] { "13", "14" }));
        // The uploaded type "12" row is removed, while the type "13" row with picState '0' is
        // kept, which leaves one row.
        db.deletDocumentImage(SERIAL, CASE, "12");
        db.deletDocumentImage(SERIAL, CASE, "13"); // still new: kept
        assertEquals(1, db.picNobyWhere(serialIs()));
        assertEquals(0, db.DocumentNoPhotoMin(SERIAL, CASE, new String[] { "12", "13" }));
    }
}
