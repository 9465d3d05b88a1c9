package belletec.frame.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import belletec.frame.init.C;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FTest {

    @Test
    public void foldersUnderAppDataThenExternalStorage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        C.context = context;

        // no SD card: the root sits in the app data directory, created at once
        F.putDir("lost", "lost/");
        F.init(".TMP");
        String root = new File(context.getCacheDir().getParentFile(), ".TMP").getPath() + File.separator;
        assertEquals(root, F.getRootPath());
        assertTrue(new File(root).isDirectory());
        assertNull(F.getPath("lost"));
        F.putDir("img", "img/");
        F.putDir("none", "");
        assertEquals(root + "img/", F.getPath("img"));
        assertTrue(new File(root, "img").isDirectory());
        assertNull(F.getPath("none"));
        assertNull(F.getPath("other"));

        // a removed root folder is made again on the next request
        F.deleteFile(root);
        assertFalse(new File(root).exists());
        assertEquals(root, F.getRootPath());
        assertTrue(new File(root).isDirectory());

        // SD card mounted: the caller's tree is used under the external root
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Map<String, String> tree = new HashMap<String, String>();
        tree.put("doc", "doc/a/");
        F.init(".APP", tree);
        String sd = Environment.getExternalStorageDirectory().getPath() + File.separator + ".APP" + File.separator;
        assertEquals(sd + "doc/a/", F.getPath("doc"));
        F.removeDir("doc");
        assertTrue(tree.isEmpty());

        // both roots are cleared: the external one and the app-storage one beside the cache dir
        File kept = new File(context.getCacheDir().getParentFile(), ".APP/doc/x.txt");
        kept.getParentFile().mkdirs();
        assertTrue(kept.createNewFile());
        F.clearAllFile();
        assertFalse(new File(sd).exists());
        assertFalse(kept.getParentFile().getParentFile().exists());
    }
}
