package cn.org.bjca.bouncycastle.a;

import java.io.IOException;
import java.io.InputStream;

/**
 * 构造型八位字节串的内容流：依次接续解析器读出的各段
 */
final class M extends InputStream
{

    private final r parser;
    private InputStream current = null;
    private boolean end = false;

    M(r parser)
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
                current = parser.a();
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
}
