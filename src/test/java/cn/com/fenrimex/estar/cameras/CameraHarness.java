package cn.com.fenrimex.estar.cameras;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.FrameLayout;

import cn.com.fenrimex.estar.android.bean.ReturnNewTaskVO;
import cn.com.fenrimex.estar.android.bean.ReturnTaskStatus;
import cn.com.fenrimex.estar.utils.LastClickTime;
import cn.com.fenrimex.estar.utils.media.CameraHolder;

import com.fenrimex.cmp.R;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;

import standin.ClaimsServlet;
import standin.StandInServer;

/** Opens the camera screens the way the claim home does, and plays the camera and the gallery. */
final class CameraHarness {
    /**
     * Seeded from the clock and bumped by both newCase and importPhoto, so each mobile and each
     * gallery id differs within a run; after ++phone gives 43, the mobile is "1390" + "0000043".
     */
    private static int phone = (int) (System.nanoTime() % 100000);

    /** A new case on the stand-in claims servlet, as the claim home's NewTask returns it. */
    static ReturnNewTaskVO newCase() throws Exception {
        StandInServer.start();
        // The reply's "data" object is parsed on the next line; "mobile" is the only field sent.
        String reply = post("{\"functionName\":\"NewTask\",\"sendData\":{\"mobile\":\"1390" + String.format("%07d", ++phone) + "\"}}");
        return new Gson().fromJson(JsonParser.parseString(reply).getAsJsonObject().get("data"), ReturnNewTaskVO.class);
    }

    /** The back office asks for photos {picType, picName}...; the answer of TaskStatusNew. */
    static ReturnTaskStatus supply(ReturnNewTaskVO t, String optType, String... typeAndName) throws Exception {
        // Arguments come in pairs of picType and picName, and an odd count throws at typeAndName[i
        // + 1]; each pair is queued on the servlet's case before TaskStatusNew, so the reply lists
        // it.
        for (int i = 0; i < typeAndName.length; i += 2)
            ClaimsServlet.caseOf(t.getCaseNo()).supply.add(new String[]{optType, typeAndName[i], typeAndName[i + 1]});
        // optType goes both into each queued row and into the request.
        String reply = post("{\"functionName\":\"TaskStatusNew\",\"sendData\":{\"caseNo\":\"" + t.getCaseNo()
                + "\",\"taskSerialNo\":\"" + t.getTaskSerialNo() + "\",\"optType\":\"" + optType + "\"}}");
        return new Gson().fromJson(JsonParser.parseString(reply).getAsJsonObject().get("data"), ReturnTaskStatus.class);
    }

    static String post(String json) throws Exception {
        // The endpoint is the "httpUrl" key of the config resource bundle, so every post goes to
        // the server that StandInServer.start brought up.
        HttpURLConnection c = (HttpURLConnection) new URL(ResourceBundle.getBundle("config").getString("httpUrl")).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        // Reading the input stream is what sends the written body and waits for the reply.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Starts the screen with the claim home's extras, with storage mounted, and waits for the preview. */
    static <T extends Activity> T open(Class<T> screen, ReturnNewTaskVO t, ReturnTaskStatus s) {
        // Storage and the accelerometer are set up before setup(), because the screen checks
        // storage and registers for the sensor while it is being created.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        Intent i = new Intent().putExtra("returnNewTask", t);
        // "returnTask1" is left out when s is null, so the screen sees no task status.
        if (s != null) i.putExtra("returnTask1", s);
        T a = Robolectric.buildActivity(screen, i).setup().get();
        // Advancing the looper clock by 600 ms runs the delayed posts that bring up the preview.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        return a;
    }

    /** Presses the shutter; Robolectric's camera gives an empty picture, so jpeg is fed in its place. */
    static void shoot(Activity a, int contentId, int shutterId, byte[] jpeg) throws Exception {
        // Zeroing the static lastClickTime lets this click pass the double-tap guard even if a tap
        // happened moments ago.
        Field f = LastClickTime.class.getDeclaredField("lastClickTime");
        f.setAccessible(true);
        f.setLong(null, 0);
        // The CameraHolder must be the first child of the contentId frame; its callback is
        // replaced so picture data passes through this wrapper first.
        CameraHolder holder = (CameraHolder) ((FrameLayout) a.findViewById(contentId)).getChildAt(0);
        CameraHolder.VideoCallBack screen = (CameraHolder.VideoCallBack) a;
        holder.setCallBack(new CameraHolder.VideoCallBack() {
            // Only an empty picture is replaced, and any real data still reaches the screen
            // unchanged.
            public void onPictureData(byte[] d, int type) { screen.onPictureData(d.length == 0 ? jpeg : d, type); }
            public void onMsg(int id, String msg) { screen.onMsg(id, msg); }
            public void onVideoData(byte[] d, int type) { screen.onVideoData(d, type); }
        });
        a.findViewById(shutterId).performClick();
    }

    /** The accelerometer reads x, y, z (m/s²) from now on; the screen registered for it at its start. */
    static void tilt(Activity a, float... xyz) {
        SensorManager sm = (SensorManager) a.getSystemService(Context.SENSOR_SERVICE);
        // Each call sends one event with timestamp 1 to the listeners that are registered now.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(xyz).setTimestamp(1).build());
    }

    /** Long-press on the shutter, confirm, and pick the file from the gallery with its DATE_TAKEN. */
    static void importPhoto(Activity a, int shutterId, File photo, long takenMs) {
        a.findViewById(shutterId).performLongClick();
        // The long press shows a dialog, and its submit button starts the gallery pick that the
        // next line takes.
        click(R.id.submit);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(++phone));
        // The row has to exist before receiveResult, because the screen queries the URI as it
        // handles the result.
        Gallery.rows.put(uri.toString(), new Object[]{photo.getAbsolutePath(), takenMs});
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** Clicks a view of the newest dialog. */
    static Dialog click(int id) {
        // This takes whichever dialog was shown last; if no dialog has been shown, the
        // findViewById call fails on null.
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(id).performClick();
        return d;
    }

    static boolean await(BooleanSupplier done) throws InterruptedException {
        // Tries up to 1000 rounds of idle, check and a 10 ms sleep, so it waits about ten seconds
        // before returning false.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            Thread.sleep(10);
        }
        return false;
    }

    /** Lets the worker threads and the main looper run for a second. */
    static void settle() throws InterruptedException {
        // 50 rounds of 20 ms add up to the second described above.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Real JPEG bytes of w x h; a comment segment (where the OCR stand-in reads) when comment is set. */
    static byte[] jpeg(int w, int h, String comment) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        // Only every eighth row is painted, so the image is not blank and it compresses into a
        // real JPEG.
        for (int y = 0; y < h; y += 8) for (int x = 0; x < w; x++) img.setRGB(x, y, 0x3366cc + x);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        byte[] b = out.toByteArray();
        if (comment == null) return b;
        byte[] c = comment.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream w2 = new ByteArrayOutputStream();
        // The first two bytes are the JPEG start marker, and the comment segment is inserted right
        // after them.
        w2.write(b, 0, 2);
        // The 0xFFFE comment marker is followed by a big-endian length that counts its own two
        // bytes; for a 5-byte comment the length is 7, written as 0x00 0x07.
        w2.write(new byte[]{(byte) 0xff, (byte) 0xfe, (byte) ((c.length + 2) >> 8), (byte) (c.length + 2)});
        w2.write(c);
        w2.write(b, 2, b.length - 2);
        return w2.toByteArray();
    }

    static File file(String name, byte[] data) throws Exception {
        // The path is relative to the external storage directory, and any missing parent folders
        // are created.
        File f = new File(Environment.getExternalStorageDirectory(), name);
        f.getParentFile().mkdirs();
        try (OutputStream o = new FileOutputStream(f)) { o.write(data); }
        return f;
    }

    /** Size of a stored JPEG, read outside Android. */
    static int[] size(String path) throws Exception {
        // ImageIO reads the file directly, so the size comes from the stored bytes and not from
        // any Android decoder.
        BufferedImage i = ImageIO.read(new File(path));
        return new int[]{i.getWidth(), i.getHeight()};
    }

    /** The media store of the gallery: rows of _data and datetaken by item URI. */
    public static class Gallery extends ContentProvider {
        /**
         * Keyed by the item URI string, each value is {absolute path, DATE_TAKEN ms}; the map is
         * static and shared by every test in the JVM.
         */
        static final Map<String, Object[]> rows = new HashMap<>();

        static void install() {
            // Registered under the "media" authority, so MediaStore item URIs resolve to this
            // provider.
            Robolectric.setupContentProvider(Gallery.class, "media");
        }

        @Override public boolean onCreate() { return true; }

        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN});
            Object[] r = rows.get(uri.toString());
            // An unknown URI gives an empty cursor rather than null.
            if (r != null) c.addRow(r);
            return c;
        }

        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
