/*
 * Reads the segments of a constructed octet string from a single input, one tag at a time. A
 * nested constructed segment comes back as a ConstructedOctetStream over its own segments, so
 * readers see one flat byte sequence. Every returned stream shares the underlying input, so each
 * one must be read to its end before the next call.
 */
package cn.org.bjca.bouncycastle.a;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * BER 流解析器，逐个读出构造型八位字节串内容中的各段：
 * 基本型八位字节串（0x04，定长）或嵌套的构造型八位字节串（0x24，定长或不定长），
 * 以内容结束标记 00 00 或输入结束为止。
 */
public class ASN1StreamParser
{

    private final InputStream in;

    public ASN1StreamParser(InputStream in)
    {
        this.in = in;
    }

    /**
     * 下一段的内容流，到内容结束标记或输入结束时为null。上一段须先读完。
     */
    InputStream nextOctetStream() throws IOException
    {
        int tag = in.read();
        if (tag < 0)
        {
            return null;
        }
        // The length is read before the tag is checked, so an end marker consumes both of its
        // bytes.
        int length = readLength();
        switch (tag)
        {
        case 0x00:
            if (length != 0)
                throw new IOException("malformed end-of-contents marker");
            return null;
        case 0x04:
            if (length < 0)
                throw new IOException("indefinite length primitive encoding encountered");
            return limit(in, length);
        case 0x24:
            // An indefinite length reuses this parser, so the nested stream stops at its own 00 00
            // marker. A definite length gets a parser limited to exactly that many bytes, which
            // stops when they run out.
            return new BEROctetStringParser(length < 0 ? this : new ASN1StreamParser(limit(in, length))).getOctetStream();
        default:
            throw new IOException("unknown object encountered: 0x" + Integer.toHexString(tag));
        }
    }

    /** 长度，不定长为-1 */
    private int readLength() throws IOException
    {
        int length = in.read();
        if (length < 0)
            throw new EOFException("EOF found when length expected");
        if (length == 0x80)
            return -1;
        if (length > 0x80)
        {
            // Long form: 0x82 0x01 0x00 gives size 2 and length 0x0100, which is 256. A short form
            // byte such as 0x05 is itself the length.
            int size = length & 0x7f;
            if (size > 4)
                throw new IOException("DER length more than 4 bytes: " + size);
            length = 0;
            for (int i = 0; i < size; i++)
            {
                int next = in.read();
                if (next < 0)
                    throw new EOFException("EOF found reading length");
                length = (length << 8) + next;
            }
            // Four length bytes whose first byte has its top bit set wrap to a negative int, which
            // this check rejects.
            if (length < 0)
                throw new IOException("corrupted stream - negative length found");
        }
        return length;
    }

    private static InputStream limit(final InputStream in, final int length)
    {
        return new InputStream()
        {
            private int left = length;

            @Override
            public int read() throws IOException
            {
                // At the limit this returns -1 without touching the input, leaving the remaining
                // bytes for the next tag. Input that ends early throws instead.
                if (left == 0)
                    return -1;
                int b = in.read();
                if (b < 0)
                    throw new EOFException("DEF length " + length + " object truncated by " + left);
                left--;
                return b;
            }
        };
    }
}
