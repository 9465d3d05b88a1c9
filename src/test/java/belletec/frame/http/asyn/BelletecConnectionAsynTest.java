package belletec.frame.http.asyn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import belletec.frame.http.Loopback;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BelletecConnectionAsynTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private Loopback server;

    @Before public void start() throws Exception { server = new Loopback(); }
    @After public void stop() { server.stop(); }

    /** Records every callback with the thread it ran on ("main" marks the test's looper thread). */
    static class Events extends BelletecConnectionAsynCallback {
        final List<String> list = new CopyOnWriteArrayList<String>();
        File file;
        private void add(String e) {
            list.add(e + (Looper.myLooper() == Looper.getMainLooper() ? "" : "@worker"));
        }
        @Override public void onPreConnection() { add("pre"); }
        @Override public void onProgress(long progress, long max) { if (!list.contains("progress")) add("progress"); }
        @Override public void onPostConnection() { add("post"); }
        @Override public void onCancelConnection() { add("cancel"); }
        @Override public void onCallback(int code, String message, String content) { add(code + " " + message + " " + content); }
        @Override public void onCallback(int code, String message, File file) { this.file = file; add(code + " file"); }

        void await(String last) throws InterruptedException {
            for (int i = 0; i < 1000 && !list.contains(last); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void taskPostAndUploadCallbacksArriveInOrderOnTheCallersThread() throws Exception {
        Events events = new Events();
        BelletecConnectionAsyn task = BelletecConnectionAsyn.withPost(server.base + "/login");
        task.setCallback(events);
        task.addNameValue("u", "1");
        task.execute();
        events.await("200 OK ok");
        assertEquals(List.of("pre", "post", "200 OK ok"), events.list);
        assertEquals("u=1", server.body());
        assertEquals("SID=ab", events.getSession());

        File file = tmp.newFile("p.jpg");
        Files.write(file.toPath(), Loopback.DATA);
        Events upload = new Events();
        BelletecConnectionUploadAsyn up = new BelletecConnectionUploadAsyn(server.base + "/up");
        up.setCallback(upload);
        up.addNameFile("f", file);
        up.execute();
        upload.await("200 OK ok");
        assertEquals(List.of("pre", "progress", "post", "200 OK ok"), upload.list);
        assertTrue(server.body().contains("Content-Type: image/jpeg"));
    }

    @Test
    public void threadDownloadAndOctetDeliverResults() throws Exception {
        Events events = new Events();
        String path = new File(tmp.getRoot(), "x.bin").getPath();
        BelletecConnectionDownloadThread download = new BelletecConnectionDownloadThread(server.base + "/file", path);
        download.setCallback(events);
        download.start();
        events.await("200 file");
        assertEquals(List.of("pre", "progress", "post", "200 file"), events.list);
        assertArrayEquals(Loopback.DATA, Files.readAllBytes(events.file.toPath()));

        Events octet = new Events();
        BelletecConnectionOctetThread thread = BelletecConnectionOctetThread.with(server.base + "/o").send("hi");
        thread.setCallback(octet);
        thread.start();
        octet.await("200 OK ok");
        assertEquals(List.of("pre", "post", "200 OK ok"), octet.list);
        assertEquals("hi", server.body());
    }

    @Test
    public void failureGivesMinusOneAndCancelStopsTheCall() throws Exception {
        Events events = new Events();
        BelletecConnectionThread get = new BelletecConnectionThread("delete", server.base + "/x");
        get.setCallback(events);
        get.start();
        events.await("-1 server exception ");
        assertEquals(List.of("pre", "post", "-1 server exception "), events.list);

        Events cancelled = new Events();
        String path = new File(tmp.getRoot(), "slow.bin").getPath();
        BelletecConnectionDownloadThread slow = new BelletecConnectionDownloadThread(server.base + "/slow", path);
        slow.setCallback(cancelled);
        slow.start();
        cancelled.await("progress");
        slow.cancel();
        cancelled.await("cancel");
        slow.join(5000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("pre", "progress", "cancel"), cancelled.list);
        assertFalse(new File(path).exists() || new File(path + ".temp").exists());

        Events task = new Events();
        BelletecConnectionDownloadAsyn asyn = new BelletecConnectionDownloadAsyn(server.base + "/slow", path + "2");
        asyn.setCallback(task);
        asyn.execute();
        task.await("progress");
        asyn.cancel();
        task.await("cancel");
        assertEquals(List.of("pre", "progress", "cancel"), task.list);
    }
}
