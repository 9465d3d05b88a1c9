/*
 * Reads a download reply: first the status code and message, then the body. readFile starts a copy
 * thread that streams the body into target plus .temp, and joins it, so the call still blocks
 * until the copy ends. A completed copy is renamed to target; an interrupt or error deletes both
 * files and leaves file null. salfClose interrupts the copy thread and closes both streams, and
 * the thread calls it itself when it finishes. Progress callbacks run on the copy thread, not on
 * the caller's.
 */
package belletec.frame.http;

import belletec.frame.log.D;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

/**
 * 下载响应类，用于文件下载的读取及下载进度获取
 * 
 * 建议使用CayteConnection.create().download(...)
 */
public class BelletecDownloadResponse extends BelletecResponse
{

    /**
     * target must be set through target() before the read, since the temp file name is derived
     * from it.
     */
    private String target = null;

    private File file = null;

    private OutputStream out = null;

    private long totalBytes = 0;
    /** Set by the copy thread when it reached the end of the stream. */
    private boolean copied = false;
    /**
     * fixedLength comes from getContentLength, which is -1 when the server sends no length. With
     * gzip it counts compressed bytes while totalBytes counts unpacked ones, so done can exceed
     * total.
     */
    private long fixedLength = 0;

    private BelletecDownloadProgress downloadProgress = null;

    public static BelletecResponse create(URLConnection connection)
    {
        return createDownloadResponse(connection);
    }

    public BelletecDownloadResponse(URLConnection connection)
    {
        super(connection);
    }

    public static BelletecDownloadResponse createDownloadResponse(URLConnection connection)
    {
        return new BelletecDownloadResponse(connection);
    }

    /** 设置下载地址 */
    public BelletecDownloadResponse target(String target)
    {
        this.target = target;

        return this;
    }

    /**
     * 读取返回状态码及文件
     */
    @Override
    public BelletecDownloadResponse readHttps(HttpsURLConnection connection)
    {
        try
        {
            // For a 4xx or 5xx status, getInputStream in readFile throws. The catch then reports
            // the reply as code 0 with READ_EXCEPTION rather than the real status.
            code = connection.getResponseCode();
            message = connection.getResponseMessage();

            file = readFile();

        }
        catch (Exception e)
        {
            D.e(BelletecConnection.TAG, "response read Exception : ", e);
            code = 0;
            message = "READ_EXCEPTION";
            file = null;

            // Removes the partial temp file and any earlier file at target.
            clearFile();
        }

        return this;
    }

    /**
     * 读取返回状态码及文件
     */
    @Override
    public BelletecDownloadResponse readHttp(HttpURLConnection connection)
    {
        try
        {
            code = connection.getResponseCode();
            message = connection.getResponseMessage();

            file = readFile();
        }
        catch (Exception e)
        {
            D.e(BelletecConnection.TAG, "response read Exception : ", e);
            code = 0;
            message = "READ_EXCEPTION";
            file = null;

            clearFile();
        }

        return this;
    }

    private void clearFile()
    {
        // 删除文件
        new File(new StringBuilder(String.valueOf(target)).append(".temp").toString()).delete();
        new File(target).delete();
    }

    private File readFile() throws Exception
    {
        File resultFile = null;

        in = connection.getInputStream();

        // 解释压缩流
        String encoding = connection.getContentEncoding();
        if (encoding != null && encoding.equalsIgnoreCase("gzip"))
        {
            in = new GZIPInputStream(in);
        }

        totalBytes = 0;
        fixedLength = connection.getContentLength();
        if (downloadProgress != null)
        {
            downloadProgress.progress(totalBytes, fixedLength);
        }

        // String.valueOf keeps a null target from throwing here. The temp file is recreated empty
        // so that no old bytes remain.
        File tempFile = new File(new StringBuilder(String.valueOf(target)).append(".temp").toString());
        if (tempFile.exists())
        {
            tempFile.delete();
        }
        tempFile.createNewFile();

        out = new FileOutputStream(tempFile);

        downloadThread = new DownloadThread();
        downloadThread.start();
        // join blocks until the copy ends, which also makes totalBytes and copied, written by the
        // thread, visible here.
        downloadThread.join();

        // An interrupt or a read or write error leaves the copy unfinished, so the temp file is cleared.
        if (!copied)
        {
            clearFile();
        }
        else
        {
            resultFile = new File(target);

            // 重命名，提交文件
            tempFile.renameTo(resultFile);
        }

        return resultFile;
    }

    @Override
    public boolean success()
    {
        // success() needs both status 200 and a completed file; a copy cut short leaves file null
        // even when the status is 200.
        return (code == HttpURLConnection.HTTP_OK && this.file != null);
    }

    /**
     * 获得返回文件
     */
    public File file()
    {
        // file is null after a failed read, so call this only when success() is true.
        D.d(BelletecConnection.TAG, "response file : " + this.file.getAbsolutePath());
        return this.file;
    }

    /** 下载进度接口 */
    public interface BelletecDownloadProgress {
        public void progress(long done, long total);
    }

    /** 下载进度 */
    public BelletecDownloadResponse setDownloadProgress(BelletecDownloadProgress downloadProgress)
    {
        this.downloadProgress = downloadProgress;

        return this;
    }

    private DownloadThread downloadThread;
    private class DownloadThread extends Thread
    {
        @Override
        public void run()
        {
            try
            {
                int n;
                // For example, a 20000-byte body whose reads fill the buffer reports progress
                // 8192, 16384, then 20000, after the initial 0 from readFile.
                byte buffer[] = new byte[8 * 1024];
                // Stops on interrupt or at end of stream. Read or write errors end the copy
                // without setting copied.
                while (!this.isInterrupted() && (n = in.read(buffer)) != -1)
                {
                    out.write(buffer, 0, n);
                    out.flush();

                    totalBytes += n;
                    if (downloadProgress != null)
                    {
                        downloadProgress.progress(totalBytes, fixedLength);
                    }
                }
                // An interrupt that lands after the last read still marks the copy as failed.
                copied = !this.isInterrupted();
            }
            catch (Exception e)
            {
            }
            finally
            {
                // Closes in and out as soon as the copy ends, before readFile renames the temp
                // file.
                salfClose();
            }
        }
    }

    private void interruptThread()
    {
        // Only a thread that has not terminated is interrupted, and never by its own finally.
        if (downloadThread != null && downloadThread.getState() != Thread.State.TERMINATED
                && downloadThread != Thread.currentThread())
        {
            downloadThread.interrupt();
        }
    }

    @Override
    public void salfClose()
    {
        // Called from another thread during the copy, the interrupt and the closing of in stop the
        // loop, and readFile then deletes the partial file.
        interruptThread();
        if (in != null)
        {
            try
            {
                in.close();
            }
            catch (Exception e)
            {
            }
        }
        if (out != null)
        {
            try
            {
                out.close();
            }
            catch (Exception e)
            {
            }
        }
    }

}
