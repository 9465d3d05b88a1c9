/*
 * Stands in for the car-claims servlet (config httpUrl, ".../claim/mobileServlet") and the two
 * plain files beside it (pic/busy.jpg for the speed check, zzck.html, the service agreement).
 * It is not the real claims system. It keeps one reported case per phone number in memory:
 * NewTask creates it, TakePhoto/common are recorded, SaveTask submits it, backp17 cancels it,
 * TaskStatusNew answers from that state, and the photo upload (multipart, case data in headers)
 * stores the file under the case. The back-office side (surveyor, re-shoot requests, the end of
 * the case) has no screen here: whoever drives the stand-in changes a Case's fields.
 * Replies use the envelope AscyTaskUtils reads: {"code":"1","message":"成功","data":{...}} or
 * {"code":"0","message":"..."}.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ClaimsServlet implements HttpHandler {

    /** Size in bytes of pic/busy.jpg, the file the speed check downloads. */
    public static final int BUSY_SIZE = 1024 * 1024;
    /** A submitted case nobody took up for this long reads as "timed out" (taskSubmitStatus 3). */
    public static final long WAIT_LIMIT_MS = 3 * 60 * 1000;

    /** One reported accident of one phone number. */
    public static class Case {
        public final String mobile, caseNo, taskSerialNo, reportno;
        public String rptTime, objectName = "标的车", taskStatus = "1";
        public boolean opened, submitted, cancelled;
        public long submittedAt;
        /** taskSubmitStatus after a submit: 1 waiting, 2 surveyor at work, 4/6 done, 5 returned. */
        public String submitStatus = "1";
        public String surveyorCode = "", surveyorPhone = "", supervisorPhone = "55500100";
        /** Photos the back office asks for again: {optType, picType, picName}. */
        public final List<String[]> supply = new ArrayList<>();
        public final List<Map<String, String>> photoReports = new ArrayList<>();
        public final List<Map<String, String>> commons = new ArrayList<>();
        public final List<Upload> uploads = new ArrayList<>();

        Case(String mobile, int n) {
            this.mobile = mobile;
            caseNo = String.format("AC%08d", n);
            taskSerialNo = String.valueOf(100000 + n);
            reportno = String.format("RP%08d", n);
            rptTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        }
    }

    /** One uploaded photo: the request headers the app sets and the file bytes. */
    public static class Upload {
        public final Map<String, String> headers = new LinkedHashMap<>();
        public byte[] data;
    }

    private static final Map<String, Case> CASES = new LinkedHashMap<>();
    private static final Map<String, String> CODES = new LinkedHashMap<>();
    private static int counter;

    /** Registers an accident report: the phone number and the authorization code sent to it. */
    public static synchronized void report(String mobile, String validCode) {
        CODES.put(mobile, validCode);
    }

    /** The case of a phone number or a case number, or null. */
    public static synchronized Case caseOf(String key) {
        if (CASES.containsKey(key)) return CASES.get(key);
        for (Case c : CASES.values()) if (c.caseNo.equals(key)) return c;
        return null;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.endsWith("/pic/busy.jpg")) {
            StandInServer.reply(ex, 200, "image/jpeg", new byte[BUSY_SIZE]);
        } else if (path.endsWith("/zzck.html")) {
            StandInServer.reply(ex, 200, "text/html; charset=utf-8", AGREEMENT.getBytes(StandardCharsets.UTF_8));
        } else if (!path.endsWith("/mobileServlet")) {
            StandInServer.reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] body = StandInServer.body(ex);
            String answer;
            synchronized (ClaimsServlet.class) {
                answer = type != null && type.startsWith("multipart/form-data")
                        ? upload(ex, type, body) : call(new String(body, StandardCharsets.UTF_8));
            }
            StandInServer.reply(ex, answer);
        }
    }

    private static String call(String text) {
        JsonObject req = JsonParser.parseString(text).getAsJsonObject();
        String fn = str(req, "functionName");
        JsonObject in = req.has("sendData") && req.get("sendData").isJsonObject()
                ? req.getAsJsonObject("sendData") : new JsonObject();
        if ("login".equals(fn)) {
            String code = CODES.get(str(in, "mobile"));
            return code != null && code.equals(str(in, "validCode")) ? ok(new JsonObject()) : fail("手机号或授权码错误");
        }
        if ("NewTask".equals(fn)) {
            String mobile = str(in, "mobile");
            if (mobile.isEmpty()) return fail("手机号为空");
            Case c = CASES.get(mobile);
            if (c == null) CASES.put(mobile, c = new Case(mobile, ++counter));
            if (c.cancelled) return fail("案件已结束");
            JsonObject data = task(c, c.submitted ? "2" : c.opened ? "1" : "0");
            c.opened = true;
            return ok(data);
        }
        Case c = caseOf(str(in, "caseNo"));
        if (c == null || !c.taskSerialNo.equals(str(in, "taskSerialNo"))) return fail("案件不存在");
        if (c.cancelled) return fail("案件已结束");
        switch (fn) {
            case "TaskStatusNew": {
                String optType = str(in, "optType");
                JsonObject data = new JsonObject();
                List<Map<String, String>> supplyInfo = new ArrayList<>();
                for (String[] s : c.supply) {
                    if (!s[0].equals(optType)) continue;
                    Map<String, String> m = new LinkedHashMap<>();
                    m.put("caseNo", c.caseNo);
                    m.put("taskSerialNo", c.taskSerialNo);
                    m.put("picType", s[1]);
                    m.put("picName", s[2]);
                    supplyInfo.add(m);
                }
                data.addProperty("taskType", !supplyInfo.isEmpty() ? "0" : c.submitted ? "2" : "1");
                data.addProperty("optType", optType);
                data.add("supplyInfo", GSON.toJsonTree(supplyInfo));
                if (c.submitted) {
                    JsonObject info = new JsonObject();
                    boolean late = "1".equals(c.submitStatus) && System.currentTimeMillis() - c.submittedAt > WAIT_LIMIT_MS;
                    info.addProperty("taskSubmitStatus", late ? "3" : c.submitStatus);
                    info.addProperty("supervisorPhone", c.supervisorPhone);
                    info.addProperty("surveyorCode", c.surveyorCode);
                    info.addProperty("surveyorPhone", c.surveyorPhone);
                    data.add("taskStatusInfo", info);
                }
                return ok(data);
            }
            case "backp17":
                if (c.submitted && ("4".equals(c.submitStatus) || "6".equals(c.submitStatus))) return fail("案件已完成");
                if (c.submitted && "5".equals(c.submitStatus)) return fail("案件已退回");
                c.cancelled = true;
                return ok(null);
            case "SaveTask": {
                String optType = str(in, "optType");
                c.supply.removeIf(s -> s[0].equals(optType));
                c.submitted = true;
                c.submittedAt = System.currentTimeMillis();
                c.submitStatus = "1";
                if (!str(in, "taskStatus").isEmpty()) c.taskStatus = str(in, "taskStatus");
                return ok(task(c, "2"));
            }
            case "TakePhoto":
            case "common": {
                Map<String, String> m = new LinkedHashMap<>();
                for (String k : in.keySet()) m.put(k, str(in, k));
                ("TakePhoto".equals(fn) ? c.photoReports : c.commons).add(m);
                return ok(task(c, c.submitted ? "2" : "1"));
            }
            default:
                return fail("未知功能：" + fn);
        }
    }

    /** Stores a multipart photo upload: the part's bytes and the case headers. */
    private static String upload(HttpExchange ex, String type, byte[] body) {
        Upload u = new Upload();
        for (String h : new String[]{"caseNo", "taskSerialNo", "taskStatus", "taskType", "picType", "phoneTime",
                "picName", "longitude", "latiude", "optType", "cardInfo"}) {
            String v = ex.getRequestHeaders().getFirst(h);
            if (v != null) u.headers.put(h, v);
        }
        Case c = caseOf(String.valueOf(u.headers.get("caseNo")));
        if (c == null) return "{\"code\":\"0\",\"message\":\"案件不存在\"}";
        String b = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
        byte[] boundary = ("--" + b).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), indexOf(body, boundary, 0)) + 4;
        int end = indexOf(body, boundary, start) - 2;
        if (start < 4 || end < start) return "{\"code\":\"0\",\"message\":\"没有照片\"}";
        u.data = java.util.Arrays.copyOfRange(body, start, end);
        c.uploads.add(u);
        return "{\"code\":\"1\",\"message\":\"成功\"}";
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static JsonObject task(Case c, String taskType) {
        JsonObject t = new JsonObject();
        t.addProperty("caseNo", c.caseNo);
        t.addProperty("taskSerialNo", c.taskSerialNo);
        t.addProperty("taskStatus", c.taskStatus);
        t.addProperty("taskType", taskType);
        t.addProperty("reportno", c.reportno);
        t.addProperty("rptTime", c.rptTime);
        t.addProperty("mobile", c.mobile);
        t.addProperty("objectName", c.objectName);
        return t;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static final Gson GSON = new Gson();

    private static String ok(JsonObject data) {
        JsonObject r = new JsonObject();
        r.addProperty("code", "1");
        r.addProperty("message", "成功");
        if (data != null) r.add("data", data);
        return GSON.toJson(r);
    }

    private static String fail(String message) {
        JsonObject r = new JsonObject();
        r.addProperty("code", "0");
        r.addProperty("message", message);
        return GSON.toJson(r);
    }

    private static final String AGREEMENT = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
            + "<title>车险自助理赔服务协议</title></head><body><h3>车险自助理赔服务协议</h3>"
            + "<p>一、您通过本自助理赔服务拍摄并上传的现场照片、证件照片，仅用于本次案件的查勘定损。</p>"
            + "<p>二、请在安全的地点拍照，按提示拍摄全车、人车合影、损失部位及相关证件。</p>"
            + "<p>三、照片提交后将由查勘员审核，如需补拍，系统会通知您进入补拍。</p>"
            + "<p>四、您可随时取消自助，取消后由查勘员与您联系，提供现场查勘服务。</p>"
            + "</body></html>";
}
