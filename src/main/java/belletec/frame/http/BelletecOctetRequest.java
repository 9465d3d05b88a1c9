/*
 * Sends an application/octet-stream body over a prepared connection. set() applies the headers and
 * connects; send() then writes the body and closes the request. The body is a file if one is set,
 * otherwise the given string, otherwise the name-value pairs turned into a JSON object string. A
 * file is copied by an upload thread that send joins. That thread reports progress and hands any
 * read or write error back to be thrown on the caller's thread.
 */
package belletec.frame.http;

import belletec.frame.log.D;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 请求类，用于文件上传等方式
 * 
 * 建议使用CayteConnection.create().octet(...)
 */
public class BelletecOctetRequest extends BelletecRequest
{
    /** 请求头相关 */
    private static final String CONTENTTYPE_OCTET = "application/octet-stream";

    private String contentType = CONTENTTYPE_OCTET;

    private String sendString = null;
    private File sendFile = null;

    public BelletecOctetRequest(URLConnection connection)
    {
        super(connection);
    }

    public BelletecOctetRequest(URLConnection connection, String charsetName)
    {
        super(connection, charsetName);
    }

    public static BelletecRequest create(URLConnection connection)
    {
        return createOctetRequest(connection);
    }

    public static BelletecRequest create(URLConnection connection, String charsetName)
    {
        return createOctetRequest(connection, charsetName);
    }

    public static BelletecOctetRequest createOctetRequest(URLConnection connection)
    {
        return new BelletecOctetRequest(connection);
    }

    public static BelletecOctetRequest createOctetRequest(URLConnection connection, String charsetName)
    {
        return new BelletecOctetRequest(connection, charsetName);
    }

    /**
     * 请求设置，八位字节流
     * 
     * @throws Exception
     */
    @Override
    public BelletecRequest set(String method) throws Exception
    {
        return set();
    }

    public BelletecOctetRequest set() throws Exception
    {
        set4Octet();

        return this;
    }

    protected void set4Octet() throws Exception
    {
        this.connection.setDoInput(true);
        this.connection.setDoOutput(true);
        this.connection.setUseCaches(false);

        // Headers must be set before the connect() below. The same charset later encodes a string
        // body in send().
        this.connection.setRequestProperty("Charset", this.charsetName);
        this.connection.setRequestProperty("Accept-Charset", this.charsetName);
        this.connection.setRequestProperty("Connection", "Keep-Alive");
        this.connection.setRequestProperty("Content-Type", this.contentType);

        this.connection.connect();
    }

    @Override
    public BelletecOctetRequest setNameValuePairs(Map<String, Object> nameValuePairs)
    {
        // The pairs are stored in the inherited field that getSendString reads when no send string
        // is given.
        NameValuePairs = nameValuePairs;
        return this;
    }

    public BelletecOctetRequest setSendString(String sendString)
    {
        this.sendString = sendString;

        return this;
    }

    public BelletecOctetRequest setSendFile(File sendFile)
    {
        this.sendFile = sendFile;

        return this;
    }

    private String getSendString()
    {
        
        // A given string takes precedence over the pairs even when both are set.
        if (this.sendString != null)
        {
            D.d(BelletecConnection.TAG, "request send :" + this.sendString);
            return this.sendString;
        }
        else
        {
            JSONObject json = new JSONObject();
            try
            {
                if (NameValuePairs != null && !NameValuePairs.isEmpty())
                {
                    Set<String> keys = NameValuePairs.keySet();
                    for (Iterator<String> it = keys.iterator(); it.hasNext();)
                    {
                        String name = it.next();
                        // Every value is sent as a JSON string: age=3 becomes "age":"3", and a
                        // null value becomes the text null.
                        String value = String.valueOf(NameValuePairs.get(name));
                        
                        D.d(BelletecConnection.TAG, "request pair :" + name + "=" + value);
                        
                        json.put(name, value);
                    }
                }
            }
            catch (Exception e)
            {
                // A failing put leaves the object holding the pairs added so far, and those are
                // still sent.
                e.printStackTrace();
            }

            // With no pairs the body is {}; key order is not fixed.
            return json.toString();
        }
        
    }

    /**
     * 发送请求
     * 
     * @throws Exception
     */
    public void send() throws Exception
    {
        out = new DataOutputStream(this.connection.getOutputStream());

        // A file takes precedence over both the string and the pairs.
        if (sendFile != null)
        {
            D.d(BelletecConnection.TAG, "request send :" + this.sendFile.getAbsolutePath());
            sendFile(sendFile);
        }
        else
        {
            // The string is encoded with charsetName, matching the Charset header sent in
            // set4Octet.
            out.write(getSendString().getBytes(this.charsetName));
        }

        out.flush();

        // The upload thread has already terminated after join, so interruptThread skips it and
        // only the inherited close runs.
        salfClose();
    }

    /**
     * These fields are shared with the upload thread, which updates totalBytes while sendFile
     * waits in join.
     */
    private long totalBytes = 0;
    private long fixedLength = 0;

    private void sendFile(File sendFile) throws Exception
    {
        totalBytes = 0;
        // The file length is the total for every progress call; for example, a 20000-byte file
        // first gives progress(0, 20000).
        fixedLength = sendFile.length();
        if (octetProgress != null)
        {
            octetProgress.progress(totalBytes, fixedLength);
        }

        uploadThread = new UploadThread(sendFile);
        uploadThread.start();
        uploadThread.join();
        if (uploadThread.error != null)
        {
            // The error is rethrown here so that a failed upload reaches the catch in
            // BelletecConnection.octet, which then returns a null response.
            throw uploadThread.error;
        }
    }

    /** 上传进度接口 */
    public interface BelletecOctetProgress {
        public void progress(long done, long total);
    }

    private BelletecOctetProgress octetProgress = null;

    /** 上传进度 */
    public BelletecOctetRequest setOctetProgress(BelletecOctetProgress octetProgress)
    {
        this.octetProgress = octetProgress;

        return this;
    }

    private UploadThread uploadThread;

    private class UploadThread extends Thread
    {
        private File file = null;
        /**
         * error is set on the upload thread and read after join, which makes it visible to
         * sendFile.
         */
        private Exception error = null;

        public UploadThread(File file)
        {
            this.file = file;
        }

        @Override
        public void run()
        {
            FileInputStream in = null;
            try
            {
                in = new FileInputStream(file);

                int n;
                byte[] buffer = new byte[8 * 1024];
                // Stops on interrupt or at end of file. An error ends the copy and is thrown on by
                // sendFile().
                while (!this.isInterrupted() && (n = in.read(buffer)) != -1)
                {
                    // Chunks go to the out stream that send() opened on the connection. Each chunk
                    // is flushed before progress is reported.
                    out.write(buffer, 0, n);
                    out.flush();

                    totalBytes += n;
                    if (octetProgress != null)
                    {
                        octetProgress.progress(totalBytes, fixedLength);
                    }
                }
            }
            catch (Exception e)
            {
                error = e;
            }
            finally
            {
                // Only the file stream is closed here; out stays open for send() to flush.
                if(in != null )
                {
                    try {
                        in.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    private void interruptThread()
    {
        if (uploadThread != null && uploadThread.getState() != Thread.State.TERMINATED)
        {
            uploadThread.interrupt();
        }
    }

    @Override
    public void salfClose()
    {
        interruptThread();
        super.salfClose();
    }

}
