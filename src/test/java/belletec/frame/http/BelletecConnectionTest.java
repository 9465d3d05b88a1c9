package belletec.frame.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.fileupload.MultipartStream;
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
public class BelletecConnectionTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private Loopback server;

    @Before public void start() throws Exception { server = new Loopback(); }
    @After public void stop() { server.stop(); }

    @Test
    public void getPostAndOctetCarryTheSessionCookie() {
        BelletecConnection c = BelletecConnection.create().url(server.base + "/login");
        BelletecResponse r = c.get();
        assertTrue(r.success());
        assertEquals("ok", r.content());
        assertEquals("SID=ab", c.getSession());

        r = c.url(BelletecUrl.with(server.base + "/echo").add("q", "a b").url()).addNameValue("name", "张 三").post();
        assertEquals(200, r.code());
        assertEquals("POST /echo?q=a+b", server.line);
        assertEquals("SID=ab", server.cookie);
        assertEquals("application/x-www-form-urlencoded;", server.type);
        // URL encoding is on by default (DEFAULT_URLENCODE)
        assertEquals("name=%E5%BC%A0+%E4%B8%89", server.body());
        // a reply without set-cookie keeps the session
        assertEquals("SID=ab", c.getSession());

        assertTrue(c.octet(null).success());
        assertEquals("{\"name\":\"张 三\"}", server.body());
        assertEquals("application/octet-stream", server.type);
        c.octet("raw");
        assertEquals("raw", server.body());
        assertEquals("SID=ab", server.cookie);
    }

    @Test
    public void uploadOctetFileAndDownloadReportProgress() throws Exception {
        File file = tmp.newFile("a.txt");
        Files.write(file.toPath(), Loopback.DATA);
        List<long[]> seen = new ArrayList<long[]>();

        BelletecResponse r = BelletecConnection.create().url(server.base + "/up").addNameValue("k", "v")
                .addNameFile("f", file).upload((done, all) -> seen.add(new long[] {done, all}));
        assertTrue(r.success());
        assertTrue(server.type, server.type.startsWith("multipart/form-data; boundary=-----------belletec"));
        // a strict multipart reader gets each part's exact bytes, the last one too
        MultipartStream parts = new MultipartStream(new ByteArrayInputStream(server.body),
                "-----------belletec".getBytes(StandardCharsets.ISO_8859_1), 4096, null);
        assertTrue(parts.skipPreamble());
        assertEquals("Content-Disposition: form-data; name=\"k\"\r\n\r\n", parts.readHeaders());
        ByteArrayOutputStream part = new ByteArrayOutputStream();
        parts.readBodyData(part);
        assertEquals("v", part.toString("UTF-8"));
        assertTrue(parts.readBoundary());
        assertEquals("Content-Disposition: form-data; name=\"f\"; filename=\"a.txt\"\r\nContent-Type: text/plain\r\n\r\n", parts.readHeaders());
        part.reset();
        parts.readBodyData(part);
        assertArrayEquals(Loopback.DATA, part.toByteArray());
        assertFalse(parts.readBoundary());
        long total = server.body.length;
        assertArrayEquals(new long[] {0, total}, seen.get(0));
        assertArrayEquals(new long[] {total, total}, seen.get(seen.size() - 1));

        seen.clear();
        assertTrue(BelletecConnection.create().url(server.base + "/octet")
                .octet(file, (done, all) -> seen.add(new long[] {done, all})).success());
        assertArrayEquals(Loopback.DATA, server.body);
        assertArrayEquals(new long[] {10000, 10000}, seen.get(seen.size() - 1));

        seen.clear();
        String path = new File(tmp.getRoot(), "d.bin").getPath();
        BelletecDownloadResponse d = BelletecConnection.create().url(server.base + "/file")
                .download((done, all) -> seen.add(new long[] {done, all}), path);
        // the finished copy is kept (gzip body unwrapped) and the temp file renamed
        assertTrue(d.success());
        assertArrayEquals(Loopback.DATA, Files.readAllBytes(d.file().toPath()));
        assertFalse(new File(path + ".temp").exists());
        assertEquals(0, seen.get(0)[0]);
        assertEquals(10000, seen.get(seen.size() - 1)[0]);
    }

    @Test
    public void failuresAndCookieWithoutAttributes() throws Exception {
        BelletecResponse r = BelletecConnection.create().url(server.base + "/missing").get();
        assertEquals(0, r.code());
        assertEquals("READ_EXCEPTION", r.message());
        assertFalse(r.success());

        String path = new File(tmp.getRoot(), "m.bin").getPath();
        assertFalse(BelletecConnection.create().url(server.base + "/missing").download(null, path).success());
        assertFalse(new File(path).exists() || new File(path + ".temp").exists());
        // a body that breaks off midway is no download: the partial copy is cleared
        path = new File(tmp.getRoot(), "c.bin").getPath();
        assertFalse(BelletecConnection.create().url(server.base + "/cut").download(null, path).success());
        assertFalse(new File(path).exists() || new File(path + ".temp").exists());

        // a file that cannot be read fails the upload and the octet send instead of sending a cut body
        File gone = new File(tmp.getRoot(), "gone.txt");
        assertNull(BelletecConnection.create().url(server.base + "/up").addNameFile("f", gone).upload(null));
        assertNull(BelletecConnection.create().url(server.base + "/octet").octet(gone, null));

        BelletecConnection c = BelletecConnection.create().url(server.base + "/token");
        c.get();
        assertEquals("TOKEN=xy", c.getSession());

        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // a refused connect throws before any reply is read, so post() gives null
        assertNull(BelletecConnection.create().url("http://127.0.0.1:" + port + "/").post());
    }
}
