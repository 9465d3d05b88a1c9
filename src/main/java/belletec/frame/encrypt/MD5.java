/*
 * Computes the MD5 digest of a string's UTF-8 bytes and renders it as lowercase hex, two
 * characters per byte.
 */
package belletec.frame.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要
 */
public class MD5
{

    /**
     * 字符串的MD5摘要
     * 
     * @param str
     *            原文，按UTF-8取字节
     * @return 32位小写十六进制摘要
     */
    public static String encrypt(String str)
    {
        try
        {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest)
            {
                // The high nibble is written before the low one, and the 0xF mask drops the sign
                // bits of negative bytes: byte 0xAB (-85) gives 'a' then 'b'.
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            // MD5 must exist on every Java platform, so the checked exception is rethrown as
            // unchecked.
            throw new IllegalStateException(e);
        }
    }
}
