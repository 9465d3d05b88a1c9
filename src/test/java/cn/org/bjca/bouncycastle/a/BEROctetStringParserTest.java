package cn.org.bjca.bouncycastle.a;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Test;

public class BEROctetStringParserTest {

    /** The contents of a BER constructed octet string, after its 24 80 header. */
    private static BEROctetStringParser parser(int... bytes) {
        byte[] b = new byte[bytes.length];
        for (int i = 0; i < b.length; i++) b[i] = (byte) bytes[i];
        return new BEROctetStringParser(new ASN1StreamParser(new ByteArrayInputStream(b)));
    }

    @Test
    public void constructedOctetStringReadAsOneStreamOrObject() throws Exception {
        // "ab", a nested indefinite string holding "c", a definite constructed one holding "d",
        // a long-form length "ef", then end-of-contents and bytes after it
        int[] ber = {0x04, 0x02, 'a', 'b', 0x24, 0x80, 0x04, 0x01, 'c', 0x00, 0x00,
                0x24, 0x03, 0x04, 0x01, 'd', 0x04, 0x81, 0x02, 'e', 'f', 0x00, 0x00, 0x04};
        InputStream in = parser(ber).getOctetStream();
        assertEquals("abcdef", new String(cn.org.bjca.bouncycastle.c.b.StreamUtil.readAll(in), "US-ASCII"));
        assertEquals(-1, in.read());

        assertArrayEquals("abcdef".getBytes("US-ASCII"), ((BEROctetString) parser(ber).getLoadedObject()).getOctets());
    }

    @Test
    public void brokenInputBecomesIllegalState() {
        try {
            parser(0x04, 0x05, 'a').getLoadedObject();
            fail();
        } catch (IllegalStateException e) {
            assertEquals("IOException converting stream to byte array: DEF length 5 object truncated by 4", e.getMessage());
        }
        try {
            parser(0x30, 0x00).getLoadedObject();
            fail();
        } catch (IllegalStateException e) {
            assertEquals("IOException converting stream to byte array: unknown object encountered: 0x30", e.getMessage());
        }
        // a NULL between two chunks: the block read reports it as a byte-by-byte read does
        try {
            parser(0x04, 0x03, 'a', 'b', 'c', 0x05, 0x00, 0x04, 0x02, 'd', 'e', 0x00, 0x00).getLoadedObject();
            fail();
        } catch (IllegalStateException e) {
            assertEquals("IOException converting stream to byte array: unknown object encountered: 0x5", e.getMessage());
        }
    }
}
