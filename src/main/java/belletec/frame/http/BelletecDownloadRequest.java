/*
 * Prepares a connection for a file download as a GET request that accepts gzip, then connects it.
 * set(String) ignores its argument, so the download is a GET whatever method a caller passes.
 */
package belletec.frame.http;

import java.net.URLConnection;

/**
 * 请求类，用于文件下载
 * 
 * 建议使用CayteConnection.create().download(...)
 */

public class BelletecDownloadRequest extends BelletecRequest
{

    public BelletecDownloadRequest(URLConnection connection)
    {
        super(connection);
    }

    public static BelletecRequest create(URLConnection connection)
    {
        return createDownloadRequest(connection);
    }

    public static BelletecDownloadRequest createDownloadRequest(URLConnection connection)
    {
        return new BelletecDownloadRequest(connection);
    }

    /**
     * 请求设置，GET
     * 
     * @throws Exception
     */
    @Override
    public BelletecRequest set(String method) throws Exception
    {
        return set();
    }

    public BelletecDownloadRequest set() throws Exception
    {
        set4Get();

        return this;
    }

    @Override
    protected void set4Get() throws Exception
    {
        // No body is written, so output is off. These settings must come before the connect() call
        // at the end, because an open connection rejects them.
        this.connection.setDoInput(true);
        this.connection.setDoOutput(false);
        this.connection.setUseCaches(false);

        if (BelletecConnection.isHttps(connection))
        {
            BelletecConnection.getHttpsURLConnection(connection).setRequestMethod("GET");
        }
        else
        {
            BelletecConnection.getHttpURLConnection(connection).setRequestMethod("GET");
        }

        // 支持gzip压缩
        this.connection.setRequestProperty("Accept-Encoding", "gzip");

        // BelletecDownloadResponse unwraps the body with GZIPInputStream when the reply's
        // Content-Encoding is gzip.
        this.connection.connect();
    }

}
