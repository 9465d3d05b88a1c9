/*
 * Guesses a MIME type from the extension of a file name, falling back to a generic binary type.
 */
package belletec.frame.http;

import java.net.URLConnection;

/**
 * 文件类型
 */
public class BelletecMimeType
{

    public static final String DEFAULT_MIMETYPE = "application/octet-stream";

    /**
     * 由文件名取得MIME类型，无法判断时为application/octet-stream，不返回null
     */
    public static String getMimeType4URLConnection(String absolutePath)
    {
        String type = null;
        try
        {
            type = URLConnection.guessContentTypeFromName(absolutePath);
        }
        catch (Exception e)
        {
        }
        // An unknown extension (null) and any exception both end in the default, so callers never
        // get null.
        return type == null ? DEFAULT_MIMETYPE : type;
    }
}
