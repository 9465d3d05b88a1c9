package belletec.frame.encrypt;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MD5Test {

    @Test
    public void lowercaseHexOfUtf8Bytes() {
        assertEquals("67d19558fa633eacbfcb2424ea555bb1", MD5.encrypt("com.fenrimex.cpichealth"));
        // leading zero digits kept, text taken as UTF-8
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5.encrypt(""));
        assertEquals("a7bac2239fcdcb3a067903d8077c4a07", MD5.encrypt("中文"));
    }
}
