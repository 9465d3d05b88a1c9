package cn.com.fenrimex.estar.screens;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import cn.com.fenrimex.estar.android.bean.ReturnNewTaskVO;
import cn.com.fenrimex.estar.android.bean.ReturnTaskStatus;
import cn.com.fenrimex.estar.android.bean.SavePicVO;
import cn.com.fenrimex.estar.commom.NewDBhelp;
import cn.com.fenrimex.estar.utils.LastClickTime;

import com.fenrimex.cmp.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ResourceBundle;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.ClaimsServlet;
import standin.StandInServer;

/** What the screen tests share: the stand-in server, the main looper, dialogs and the next screen. */
final class Screens {
    private static int phone = (int) (System.nanoTime() % 100000);

    static String newPhone() throws Exception {
        StandInServer.start();
        return "1370" + String.format("%07d", ++phone);
    }

    /** A case as the claim home's NewTask returns it (the first NewTask of a new phone). */
    static ReturnNewTaskVO newCase() throws Exception {
        return new Gson().fromJson(call("NewTask", "{\"mobile\":\"" + newPhone() + "\"}"), ReturnNewTaskVO.class);
    }

    /** The case of a phone the claim home has loaded, as NewTask gave it. */
    static ReturnNewTaskVO task(String phone) {
        ClaimsServlet.Case c = ClaimsServlet.caseOf(phone);
        ReturnNewTaskVO t = new ReturnNewTaskVO();
        t.setCaseNo(c.caseNo);
        t.setTaskSerialNo(c.taskSerialNo);
        t.setTaskStatus(c.taskStatus);
        t.setMobile(phone);
        return t;
    }

    /** The data of a servlet call (null when it answers a failure). */
    static JsonObject call(String fn, String sendData) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(ResourceBundle.getBundle("config").getString("httpUrl")).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("{\"functionName\":\"" + fn + "\",\"sendData\":" + sendData + "}").getBytes(StandardCharsets.UTF_8));
        JsonObject r = JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        return r.has("data") ? r.getAsJsonObject("data") : null;
    }

    static ReturnTaskStatus status(ReturnNewTaskVO t, String optType) throws Exception {
        return new Gson().fromJson(call("TaskStatusNew", "{\"caseNo\":\"" + t.getCaseNo() + "\",\"taskSerialNo\":\""
                + t.getTaskSerialNo() + "\",\"optType\":\"" + optType + "\"}"), ReturnTaskStatus.class);
    }

    /** Submits the case (SaveTask), as a camera screen does. */
    static ClaimsServlet.Case submit(ReturnNewTaskVO t) throws Exception {
        call("SaveTask", "{\"caseNo\":\"" + t.getCaseNo() + "\",\"taskSerialNo\":\"" + t.getTaskSerialNo() + "\",\"optType\":\"1\"}");
        return ClaimsServlet.caseOf(t.getCaseNo());
    }

    /** A photo of the case as a camera screen stores it (picture and compressed file, row picState '0'). */
    static SavePicVO photo(ReturnNewTaskVO t, String picType, int bytes) throws Exception {
        return photo(t, picType, bytes, "1");
    }

    static SavePicVO photo(ReturnNewTaskVO t, String picType, int bytes, String optType) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pics");
        dir.mkdirs();
        SavePicVO p = new SavePicVO();
        p.setCaseNo(t.getCaseNo());
        p.setTaskSerialNo(t.getTaskSerialNo());
        p.setTaskStatus(t.getTaskStatus());
        p.setMobile(t.getMobile());
        p.setPicType(picType);
        p.setPicName("照片" + picType);
        p.setOptType(optType);
        p.setPicPath(new File(dir, t.getCaseNo() + "_" + picType + ".jpg").getPath());
        p.setZipPath(new File(dir, t.getCaseNo() + "_" + picType + "_zip.jpg").getPath());
        for (String f : new String[]{p.getPicPath(), p.getZipPath()})
            try (FileOutputStream o = new FileOutputStream(f)) { o.write(new byte[bytes]); }
        new NewDBhelp(RuntimeEnvironment.getApplication()).addImage(p, picType);
        return p;
    }

    static void gps(boolean on) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    /** Lets the next tap through the double-tap guard. */
    static void freshClick() throws Exception {
        Field f = LastClickTime.class.getDeclaredField("lastClickTime");
        f.setAccessible(true);
        f.setLong(null, 0);
    }

    static boolean await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            Thread.sleep(10);
        }
        return false;
    }

    /** Waits for the screen to start another activity, and returns that intent. */
    static Intent next(Activity a) throws InterruptedException {
        Intent[] got = new Intent[1];
        await(() -> (got[0] = shadowOf(a).getNextStartedActivity()) != null);
        return got[0];
    }

    /** Waits for a showing dialog whose message body is not the one of `before`. */
    static Dialog dialogAfter(Dialog before) throws InterruptedException {
        await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d != before && d.isShowing() && d.findViewById(R.id.message_body) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    static String body(Dialog d) {
        return ((TextView) d.findViewById(R.id.message_body)).getText().toString();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }
}
