/*
 * Checks the MPicture plugin. takePicture shows a sheet whose buttons open the camera with request
 * 0, open MPictureAlbumActivity with request 1, or cancel, while takeCameraPicture and
 * takeAlbumPicture open one of them at once from MainActivity. A picture is saved under
 * Plugins.getImagePath() in the folder and with the name given as arguments, and the page gets
 * saved paths or Base64 images. The nested Media provider, registered under the MediaStore
 * authority, supplies what the album lists. A folder or a name that climbs out of the image root
 * is refused.
 */
package com.fenrimex.cpichealth.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import belletec.plugins.Plugins;
import belletec.plugins.m.cordova.picture.MPictureAlbumActivity;

import com.fenrimex.cpichealth.MainActivity;
import com.fenrimex.cpicjkglapp.R;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.apache.cordova.PluginResult.Status;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** H12 take or pick a photo: the sheet, the camera and the album back to MPicture; path confinement. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PluginPictureTest {
    /**
     * A fresh host for each test.
     */
    private PluginHost host;

    /** The device's pictures, as MediaStore lists them. */
    public static class Media extends ContentProvider {
        /**
         * Set by a test before the provider is registered; query reads it on each call.
         */
        static String[] paths = {};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Whatever the URI, selection or sort, each query gives one DATA row per path, in the
            // array's order.
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            for (String p : paths) c.addRow(new Object[] {p});
            return c;
        }

        /**
         * Only query serves the album, and the other operations answer nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        host = PluginHost.start();
    }

    private static File jpeg(File file, int w, int h) throws Exception {
        // Creates the parent folders so a path the plugin prepared can be written.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** takePicture with the given args, then a tap on the sheet's button; the activity it started. */
    private IntentForResult choose(CallbackContext[] cb, int button, Object... args) {
        // cb is an array so the callback made here reaches the caller. The sheet must show, then
        // close on the tap, and the result is null when the button starts nothing, as cancel does.
        cb[0] = host.exec("MPicture", "takePicture", args);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.findViewById(button).performClick();
        assertFalse(sheet.isShowing());
        return shadowOf(host).getNextStartedActivityForResult();
    }

    @Test
    public void cameraPictureIsScaledAndSavedAtThePreparedPath() throws Exception {
        CallbackContext[] cb = new CallbackContext[1];
        // The second and third arguments are the folder under the image root and the file name
        // without .jpg.
        IntentForResult camera = choose(cb, R.id.btn_take_photo, 0, "visit/a", "p1", 1, 100, 0, 90, "太保 2026-01-01");
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(0, camera.requestCode);
        // The camera is told to write to Pic.jpg under Plugins.getCachePath(), so the test writes
        // a 400 by 300 JPEG there itself before answering.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(new File(Plugins.getCachePath(), "Pic.jpg").getPath(), output.getPath());
        jpeg(new File(output.getPath()), 400, 300);

        // RESULT_OK with no data: the plugin reads the picture from the output path, not from the
        // intent.
        shadowOf(host).receiveResult(camera.intent, Activity.RESULT_OK, null);
        JSONArray reply = new JSONArray(PluginHost.await(cb[0]).getMessage());
        assertEquals(Plugins.getImagePath() + "visit/a/p1.jpg", reply.getString(0));
        Bitmap saved = BitmapFactory.decodeFile(reply.getString(0));
        // 400 by 300 comes back as 100 by 75, keeping the 4:3 shape.
        assertEquals(100, saved.getWidth());
        assertEquals(75, saved.getHeight());
    }

    @Test
    public void albumPicksUpToMaxdcimAndEachLandsBesideTheName() throws Exception {
        File dcim = host.getExternalFilesDir("DCIM");
        // Three DCIM pictures, 20, 30 and 40 wide, are registered under MediaStore's authority so
        // the album's query reaches them.
        Media.paths = new String[] {jpeg(new File(dcim, "1.jpg"), 20, 10).getPath(),
                jpeg(new File(dcim, "2.jpg"), 30, 10).getPath(), jpeg(new File(dcim, "3.jpg"), 40, 10).getPath()};
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);

        CallbackContext[] cb = new CallbackContext[1];
        IntentForResult pick = choose(cb, R.id.btn_pick_photo, 1, "album", "pick.jpg", 2, 0, 0, 80, "", 1);
        assertEquals(1, pick.requestCode);
        // The fourth takePicture argument, 2, becomes the album's maxdcim limit.
        assertEquals(2, pick.intent.getIntExtra("maxdcim", 0));

        ActivityController<MPictureAlbumActivity> album = Robolectric.buildActivity(MPictureAlbumActivity.class, pick.intent).setup();
        GridView grid = album.get().findViewById(R.id.id_gridView);
        assertEquals(3, grid.getAdapter().getCount());
        // Items 2, 0 and 1 are clicked; the third click exceeds maxdcim and only raises the limit
        // toast, so the count stays 2/2.
        for (int i : new int[] {2, 0, 1}) grid.performItemClick(null, i, i);
        assertEquals("最多选择2张图片", ShadowToast.getTextOfLatestToast());
        assertEquals("2/2", ((TextView) album.get().findViewById(R.id.id_total_count)).getText().toString());
        album.get().findViewById(R.id.done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(album.get()).getResultCode());

        // The album's result intent goes back through the host to the plugin.
        shadowOf(host).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(album.get()).getResultIntent());
        JSONArray reply = new JSONArray(PluginHost.await(cb[0]).getMessage());
        assertEquals(2, reply.length());
        // Album replies are Base64 image data in click order, so the first pick, 40 wide, comes
        // first; the second pick, 20 wide, is saved as pick_1.jpg beside the given name.
        byte[] first = android.util.Base64.decode(reply.getString(0), 0);
        assertEquals(40, BitmapFactory.decodeByteArray(first, 0, first.length).getWidth());
        assertEquals(20, BitmapFactory.decodeFile(Plugins.getImagePath() + "album/pick_1.jpg").getWidth());
    }

    @Test
    public void takeCameraPictureOpensTheCameraAtOnceFromMainActivity() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No sheet appears: MainActivity starts the camera directly, with the folder direct and
        // the name c1.
        CallbackContext cb = PluginHost.exec(main.getWebView(), "MPicture", "takeCameraPicture", 0, "direct", "c1");
        IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // Writes the picture that the camera would write at its output path.
        jpeg(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 40, 30);
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        JSONArray reply = new JSONArray(PluginHost.await(cb).getMessage());
        assertEquals(Plugins.getImagePath() + "direct/c1.jpg", reply.getString(0));
        // Saved 40 wide, the size it was written, with these arguments.
        assertEquals(40, BitmapFactory.decodeFile(reply.getString(0)).getWidth());
    }

    @Test
    public void takeAlbumPictureOpensTheAlbumAtOnceFromMainActivity() throws Exception {
        // The provider lists one picture before MainActivity starts.
        Media.paths = new String[] {jpeg(new File(RuntimeEnvironment.getApplication().getExternalFilesDir("DCIM"), "a.jpg"), 20, 10).getPath()};
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CallbackContext cb = PluginHost.exec(main.getWebView(), "MPicture", "takeAlbumPicture", 0, "direct", "a1");
        IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        // The album screen is identified by its class name.
        assertEquals(MPictureAlbumActivity.class.getName(), pick.intent.getComponent().getClassName());

        MPictureAlbumActivity album = Robolectric.buildActivity(MPictureAlbumActivity.class, pick.intent).setup().get();
        ((GridView) album.findViewById(R.id.id_gridView)).performItemClick(null, 0, 0);
        album.findViewById(R.id.done).performClick();
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(album).getResultIntent());
        JSONArray reply = new JSONArray(PluginHost.await(cb).getMessage());
        // Unlike takePicture's album reply, this one answers the saved path.
        assertEquals(Plugins.getImagePath() + "direct/a1.jpg", reply.getString(0));
        assertEquals(20, BitmapFactory.decodeFile(reply.getString(0)).getWidth());
    }

    @Test
    public void theSheetOpensOnTheUiThreadWhenTheCallComesFromTheBridgeThread() throws Exception {
        CallbackContext[] cb = new CallbackContext[1];
        // exec runs on a separate thread, as it would from the page's bridge, and the sheet shows
        // only once the main looper runs.
        Thread bridge = new Thread(() -> cb[0] = host.exec("MPicture", "takePicture"));
        bridge.start();
        bridge.join();
        // now idles the main looper once: takePicture has no answer yet, but the sheet is showing.
        assertNull(PluginHost.now(cb[0]));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cancelAndPathsOutsideTheImageRootAreRefused() throws Exception {
        CallbackContext[] cb = new CallbackContext[1];
        // Cancel starts nothing and answers cancel at once, without waiting for the looper.
        assertNull(choose(cb, R.id.btn_cancel));
        assertEquals("cancel", cb[0].getResult().getMessage());

        IntentForResult camera = choose(cb, R.id.btn_take_photo);
        // A camera that returns RESULT_CANCELED also answers cancel.
        shadowOf(host).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        assertEquals("cancel", PluginHost.await(cb[0]).getMessage());

        // A folder or a name that climbs out with .. is refused with ERROR and the message start
        // up error.
        assertEquals("start up error", host.call(Status.ERROR, "MPicture", "takeCameraPicture", 0, "../../x", "p"));
        assertEquals("start up error", host.call(Status.ERROR, "MPicture", "takeAlbumPicture", 0, "ok", "../../p"));
        // The folder that would have escaped was never created.
        assertFalse(new File(Plugins.getImagePath(), "../../x").exists());
        // A folder inside the root is accepted: there is no immediate answer, and the call creates
        // the folder.
        assertNull(PluginHost.now(host.exec("MPicture", "takeCameraPicture", 0, "in/side", "p")));
        assertTrue(new File(Plugins.getImagePath(), "in/side").isDirectory());
        // An action the plugin does not know gives the INVALID_ACTION status.
        assertEquals(PluginResult.Status.INVALID_ACTION, PluginHost.await(host.exec("MPicture", "rotate")).getStatus());
    }
}
