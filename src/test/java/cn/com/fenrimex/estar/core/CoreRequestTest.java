package cn.com.fenrimex.estar.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.com.fenrimex.estar.android.BaseActivity;
import cn.com.fenrimex.estar.android.application.EstarApplication;
import cn.com.fenrimex.estar.android.bean.DataVO;
import cn.com.fenrimex.estar.android.bean.RequestVO;
import cn.com.fenrimex.estar.android.bean.ReturnNewTaskVO;
import cn.com.fenrimex.estar.android.bean.SavePicVO;
import cn.com.fenrimex.estar.utils.AndroidHttpServer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * The AscyTaskUtils callback contract, through BaseActivity.sendData and the claims servlet
 * address. A throwaway handler on the exact servlet path (a longer prefix than the claims servlet's
 * "/claim/") answers by functionName for the duration of this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EstarApplication.class)
public class CoreRequestTest {

    /**
     * Same path as the configured httpUrl, so requests sent by sendData land on the handler
     * registered in serve.
     */
    private static final String PATH = "/claim/mobileServlet";
    /** Answers a GET with its requestType and content, as the query parser reads them. */
    private static final String QUERY = "/claim/query";

    /**
     * how stays null until one callback fires, which is what await polls for, and each callback
     * stores the request code together with either the parsed data or the text.
     */
    public static class Probe extends BaseActivity {
        String how;
        int code;
        String text;
        DataVO data;

        @Override
        public void onSuccess(int requestCode, DataVO d) {
            how = "success"; code = requestCode; data = d;
        }

        @Override
        public void onFailure(int requestCode, String resultStr) {
            how = "failure"; code = requestCode; text = resultStr;
        }

        @Override
        public void onResultStr(int requestCode, String resultStr) {
            how = "str"; code = requestCode; text = resultStr;
        }
    }

    private static HttpServer server() throws Exception {
        Field f = StandInServer.class.getDeclaredField("server");
        f.setAccessible(true);
        return (HttpServer) f.get(null);
    }

    @BeforeClass
    public static void serve() throws Exception {
        StandInServer.start();
        server().createContext(PATH, ex -> {
            JsonObject in = JsonParser.parseString(
                    new String(StandInServer.body(ex), StandardCharsets.UTF_8)).getAsJsonObject();
            String fn = in.get("functionName").getAsString();
            // "down" answers HTTP 500 to test transport failure, "refuse" answers code "0" with a
            // message to test business failure, and any other name echoes the sent caseNo with
            // taskSerialNo "100001".
            if (fn.equals("down")) {
                StandInServer.reply(ex, 500, "text/plain", "busy".getBytes(StandardCharsets.UTF_8));
            } else if (fn.equals("refuse")) {
                StandInServer.reply(ex, "{\"code\":\"0\",\"message\":\"案件已退回\"}");
            } else {
                String caseNo = in.getAsJsonObject("sendData").get("caseNo").getAsString();
                StandInServer.reply(ex, "{\"code\":\"1\",\"message\":\"成功\",\"data\":{\"caseNo\":\""
                        + caseNo + "\",\"taskSerialNo\":\"100001\"}}");
            }
        });
        server().createContext(QUERY, ex -> {
            // The raw query is split into its parameters, and the reply joins requestType and
            // content with "|" so the test can check both after decoding.
            Map<String, String> q = StandInServer.form(ex.getRequestURI().getRawQuery());
            StandInServer.reply(ex, q.get("requestType") + "|" + q.get("content"));
        });
    }

    @AfterClass
    public static void unserve() throws Exception {
        server().removeContext(PATH);
        server().removeContext(QUERY);
    }

    @Test
    public void getParametersArriveAsSent() throws Exception {
        // Stripping the servlet path from the configured URL leaves the server base, to which the
        // query path is appended.
        String base = AndroidHttpServer.getHttpUrl("httpUrl").replace(PATH, "");
        // The content holds a space, "&", "+" and "=", all of which must be encoded in the query
        // to reach the handler as sent. The reply comes back with a trailing newline.
        String content = "{\"name\":\"张三 & 李四\",\"no\":\"A+1=2\"}";
        assertEquals("T01|" + content + "\n",
                new AndroidHttpServer(null).sendGetData(base + QUERY, "T01", content));
    }

    @Test
    public void failedDownloadIsReported() throws Exception {
        String base = AndroidHttpServer.getHttpUrl("httpUrl").replace(PATH, "");
        int[] state = { -1 };
        // The download of a missing file must end with FAILED_DOWN passed as the callback's third
        // argument.
        new AndroidHttpServer(null).downLoadPic(base + "/files/no-such.jpg", (total, current, s) -> state[0] = s);
        assertEquals(AndroidHttpServer.ResultParams.FAILED_DOWN, state[0]);
    }

    /**
     * Every request carries the same case number, which the default server branch echoes back.
     */
    private static RequestVO request(String functionName) {
        ReturnNewTaskVO vo = new ReturnNewTaskVO();
        vo.setCaseNo("AC00000042");
        RequestVO r = new RequestVO();
        r.setFunctionName(functionName);
        r.setSendData(vo);
        return r;
    }

    /**
     * Polls at most 500 times at 10 ms each, about 5 s, and idles the main looper each time so
     * callbacks posted from the request thread run.
     */
    private static Probe await(Probe p) throws InterruptedException {
        for (int i = 0; i < 500 && p.how == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return p;
    }

    private static Probe probe() {
        return Robolectric.buildActivity(Probe.class).setup().get();
    }

    @Test
    public void successWithClassParsesThePayload() throws Exception {
        Probe p = probe();
        p.sendData(request("NewTask"), "", 1, ReturnNewTaskVO.class);
        // The progress dialog is shown as soon as the request is sent and has been dismissed once
        // the callback arrives.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        await(p);
        assertEquals("success", p.how);
        assertEquals(1, p.code);
        assertEquals("AC00000042", ((ReturnNewTaskVO) p.data).getCaseNo());
        assertEquals("100001", ((ReturnNewTaskVO) p.data).getTaskSerialNo());
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void successWithoutClassGivesTheRawReply() throws Exception {
        // Without a result class, a code "1" reply goes to onResultStr as the raw JSON, not to
        // onSuccess.
        Probe p = await(sent(probe(), "backp17", 10000));
        assertEquals("str", p.how);
        assertEquals(10000, p.code);
        assertEquals("1", JsonParser.parseString(p.text).getAsJsonObject().get("code").getAsString());
    }

    private static Probe sent(Probe p, String fn, int code) {
        p.sendData(request(fn), "正在取消自助，请稍后...", code);
        return p;
    }

    @Test
    public void businessFailureGivesTheServerMessage() throws Exception {
        Probe p = probe();
        // With a result class, a code "0" reply goes to onFailure carrying the server's message,
        // and the last argument false suppresses the progress dialog.
        p.sendData(request("refuse"), "", 1051, ReturnNewTaskVO.class, false);
        // isShowDialog false: no dialog at all
        assertNull(ShadowDialog.getLatestDialog());
        await(p);
        assertEquals("failure", p.how);
        assertEquals("案件已退回", p.text);
    }

    @Test
    public void transportFailureGoesToResultStrForClassRequestsAndToFailureOtherwise()
            throws Exception {
        Probe p = probe();
        // With a result class an HTTP 500 goes to onResultStr with non-empty text. The same
        // failure without a class, sent through sent, goes to onFailure under the request code.
        p.sendData(request("down"), "", 1, ReturnNewTaskVO.class);
        await(p);
        assertEquals("str", p.how);
        assertTrue(p.text.length() > 0);

        Probe q = await(sent(probe(), "down", 10000));
        assertEquals("failure", q.how);
        assertEquals(10000, q.code);
    }

    @Test
    public void pictureUploadAnswersUnderTheMediaCode() throws Exception {
        SavePicVO pic = new SavePicVO();
        // The zip path points at no file, and the upload is still expected to answer onPicResult
        // under MEDIA_REQUESTCODE with a null result string.
        pic.setZipPath("/nonexistent/zip.jpg");
        Probe p = Robolectric.buildActivity(PicProbe.class).setup().get();
        p.sendPicData(pic, "正在上传");
        for (int i = 0; i < 500 && ((PicProbe) p).pic == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(cn.com.fenrimex.estar.utils.AscyTaskUtils.MEDIA_REQUESTCODE, ((PicProbe) p).picCode);
        assertNull(((PicProbe) p).picResult);
    }

    /**
     * Adds the picture callback to Probe, and its pic field doubles as the flag the upload test
     * polls.
     */
    public static class PicProbe extends Probe {
        SavePicVO pic;
        int picCode;
        String picResult;

        @Override
        public void onPicResult(int requestCode, String resultStr, SavePicVO savePic) {
            pic = savePic; picCode = requestCode; picResult = resultStr;
        }
    }
}
