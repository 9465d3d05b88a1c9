/*
 * Calls FileUtils' static helpers directly, without a plugin: saving bitmaps under PICFILEPATH,
 * zipping into ZIPFILEPATH, listing, deleting, and computing expiry days. The first test runs the
 * success paths on the same files in order, so the deletes come last. The second test shows that a
 * plain file where a folder is needed, a folder among the pictures, or a missing file makes the
 * helpers answer false or null rather than throw.
 */
package com.fenrimex.cpichealth.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fenrimex.cpichealth.util.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** H15 file helpers: save bitmaps, zip, list, delete, expiry date. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PluginFileUtilsTest {

    /**
     * Entry names are sorted so the checks do not depend on the order in which files were added.
     */
    private static List<String> entries(File zip) throws Exception {
        List<String> names = new ArrayList<String>();
        try (ZipFile z = new ZipFile(zip)) {
            for (ZipEntry e : Collections.list(z.entries())) names.add(e.getName());
        }
        Collections.sort(names);
        return names;
    }

    @Test
    public void savesZipsListsDeletesAndDates() throws Exception {
        Bitmap bmp = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // The small save puts s1.jpg in a folder named by its last argument inside the app folder,
        // while saveBitmap2file puts f1.jpg straight into the app folder.
        assertTrue(FileUtils.saveBitmap2Smallfile(bmp, "app2", "s1", "B02"));
        assertTrue(FileUtils.saveBitmap2file(bmp, "app2", "f1"));
        File small = new File(FileUtils.PICFILEPATH + "app2/B02/s1.jpg");
        File full = new File(FileUtils.PICFILEPATH + "app2/f1.jpg");
        // Both saves keep the bitmap's 40 by 30 size.
        assertEquals(40, BitmapFactory.decodeFile(small.getPath()).getWidth());
        assertEquals(30, BitmapFactory.decodeFile(full.getPath()).getHeight());
        assertEquals(Arrays.asList(small.getPath()), Arrays.asList(FileUtils.getAllPicFile(small.getParent()).get(0).getPath()));

        // Entries are bare file names with no folder part, whether the whole folder or a given
        // list is zipped.
        assertEquals(Arrays.asList("s1.jpg"), entries(FileUtils.zipAllPicByPath(small.getParent(), "z1")));
        assertEquals(Arrays.asList("f1.jpg", "s1.jpg"), entries(FileUtils.zipFiles(Arrays.asList(small, full), "z2")));
        // A null element in the array is skipped.
        assertEquals(Arrays.asList("f1.jpg"), entries(FileUtils.zipFiles(new File[] {null, full}, "z3")));
        // The zip takes its name from the second argument under ZIPFILEPATH; z3 is written here a
        // second time over the first.
        assertEquals(FileUtils.ZIPFILEPATH + "z3.zip", FileUtils.zipFiles(new File[] {full}, "z3").getPath());

        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
        // isFileTimeOut answers the day seven days after the file's last-modified day as yyyyMMdd;
        // the extra hour keeps the time well inside that day.
        assertTrue(full.setLastModified(day.parse("20260125").getTime() + 3600000));
        assertEquals("20260201", FileUtils.isFileTimeOut(full.getPath()));
        // A missing file answers null.
        assertNull(FileUtils.isFileTimeOut(full.getPath() + ".none"));
        // getDateAfter adds seven days, here across a year end.
        assertEquals("20260103", day.format(FileUtils.getDateAfter(day.parse("20251227"), 7)));

        // Given a folder and a name, deletefile removes one file; given the folder alone, it
        // removes the folder with its contents.
        FileUtils.deletefile(small.getParent(), "s1.jpg");
        assertFalse(small.exists());
        FileUtils.deletefile(FileUtils.PICFILEPATH + "app2");
        assertFalse(new File(FileUtils.PICFILEPATH + "app2").exists());
    }

    @Test
    public void aSaveOrZipThatCannotWriteOrReadAnswersFalseOrNull() throws Exception {
        Bitmap bmp = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        File blocked = new File(FileUtils.PICFILEPATH + "blocked");    // a file where a folder should be
        blocked.getParentFile().mkdirs();
        assertTrue(blocked.createNewFile());
        // Each save that needs blocked to be a folder answers false.
        assertFalse(FileUtils.saveBitmap2file(bmp, "blocked", "p"));
        assertFalse(FileUtils.saveBitmapFromAllPath(blocked + "/p.jpg", bmp));
        assertFalse(FileUtils.saveBitmap2Smallfile(bmp, "blocked", "p", "B01"));

        assertTrue(FileUtils.saveBitmap2file(bmp, "app3", "a"));
        File pics = new File(FileUtils.PICFILEPATH + "app3");
        assertTrue(new File(pics, "sub").mkdir());                      // a folder cannot be zipped as a picture
        // One entry that is not a picture makes the whole zip null, although a.jpg is there.
        assertNull(FileUtils.zipAllPicByPath(pics.getPath(), "z4"));
        File gone = new File(pics, "gone.jpg");
        // One missing file, in a list or in an array, makes the answer null rather than a zip of
        // the rest.
        assertNull(FileUtils.zipFiles(Arrays.asList(new File(pics, "a.jpg"), gone), "z5"));
        assertNull(FileUtils.zipFiles(new File[] {new File(pics, "a.jpg"), gone}, "z6"));
    }
}
