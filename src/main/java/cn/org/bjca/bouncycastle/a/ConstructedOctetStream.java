/*
 * Joins the segments from ASN1StreamParser into one stream, moving to the next segment whenever
 * the current one returns -1. Once the parser has no more segments, end stays true and every later
 * read returns -1.
 */
package cn.org.bjca.bouncycastle.a;

import java.io.IOException;
import java.io.InputStream;

/**
 * 构造型八位字节串的内容流：依次接续解析器读出的各段
 */
final class ConstructedOctetStream extends InputStream
{

    private final ASN1StreamParser parser;
    private InputStream current = null;
    private boolean end = false;

    ConstructedOctetStream(ASN1StreamParser parser)
    {
        this.parser = parser;
    }

    @Override
    public int read() throws IOException
    {
        while (!end)
        {
            if (current == null)
            {
                current = parser.nextOctetStream();
                if (current == null)
                {
                    end = true;
                    break;
                }
            }
            int b = current.read();
            if (b >= 0)
                return b;
            current = null;
        }
        return -1;
    }

    /** 按字节读取，使各段之间的解析错误照样抛出 */
    @Override
    public int read(byte[] b, int off, int len) throws IOException
    {
        int n = 0;
        for (int c; n < len && (c = read()) >= 0; n++)
            b[off + n] = (byte) c;
        // At the end, a request for bytes returns -1, while a zero-length request returns 0.
        return n == 0 && len > 0 ? -1 : n;
    }
}
