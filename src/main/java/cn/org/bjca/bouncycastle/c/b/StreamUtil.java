package cn.org.bjca.bouncycastle.c.b;

import java.io.IOException;
import java.io.InputStream;

import org.bouncycastle.util.io.Streams;

/**
 * 流工具
 */
public final class StreamUtil
{

    /** 读完整个流 */
    public static byte[] readAll(InputStream in) throws IOException
    {
        // Delegates to Bouncy Castle's Streams.readAll, which reads until the stream reports its
        // end.
        return Streams.readAll(in);
    }
}
