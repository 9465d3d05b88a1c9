/*
 * Stand-in for the card recognition service (ID card: /icr/recognize_id_card, bank card:
 * /icr/recognize_bank_card), which takes a multipart upload with the photo in part "file1". This is
 * NOT character recognition: it only reads the text of the JPEG's comment segment (COM, 0xFFFE),
 * where a test picture carries its card number, and answers {"id_number":...} or
 * {"card_number":...} with the digits (and X) found there. A photo without such a number is
 * answered with the body null, as the real service does when it recognises nothing.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OcrService implements HttpHandler {

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String field = path.endsWith("recognize_id_card") ? "id_number"
                : path.endsWith("recognize_bank_card") ? "card_number" : null;
        if (field == null) {
            StandInServer.reply(ex, 404, "text/plain", "no such service".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String number = number(jpegComment(StandInServer.body(ex)), field.equals("id_number"));
        StandInServer.reply(ex, number == null ? "null" : "{\"" + field + "\":\"" + number + "\"}");
    }

    /** The text of the first JPEG comment segment in the upload, or null. */
    static String jpegComment(byte[] b) {
        for (int i = 0; i + 1 < b.length; i++) {
            if ((b[i] & 0xff) == 0xff && (b[i + 1] & 0xff) == 0xd8) { // start of the JPEG
                int p = i + 2;
                while (p + 3 < b.length && (b[p] & 0xff) == 0xff) {
                    int marker = b[p + 1] & 0xff;
                    int len = ((b[p + 2] & 0xff) << 8) | (b[p + 3] & 0xff);
                    if (marker == 0xfe) {
                        return new String(b, p + 4, Math.min(len - 2, b.length - p - 4), StandardCharsets.UTF_8);
                    }
                    if (marker == 0xda) {
                        break; // image data follows: no comment before it
                    }
                    p += 2 + len;
                }
                return null;
            }
        }
        return null;
    }

    /** An ID number (17 digits and a digit or X) or a bank card number (15 to 22 digits) in the text. */
    static String number(String text, boolean idCard) {
        if (text == null) {
            return null;
        }
        Matcher m = Pattern.compile(idCard ? "[0-9]{17}[0-9X]" : "[0-9]{15,22}").matcher(text);
        return m.find() ? m.group() : null;
    }
}
