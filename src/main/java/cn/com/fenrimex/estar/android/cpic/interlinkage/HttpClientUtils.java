/*
 * Sends form POSTs and returns the response body as text. postParams URL-encodes each key and
 * value in UTF-8, joins the pairs with '&' and writes them as the request body. It then reads the
 * whole response into a string, and the connection is disconnected on every path, including
 * failures.
 */
package cn.com.fenrimex.estar.android.cpic.interlinkage;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 表单方式（application/x-www-form-urlencoded，UTF-8）POST，返回应答正文。需在后台线程调用。
 */
public class HttpClientUtils {

	/**
	 * keys[i]=values[i] pairs are sent in order; a null value is sent as "". A status other than
	 * 200 throws.
	 */
	public String postParams(String url, String[] keys, String[] values) throws Exception {
		StringBuilder form = new StringBuilder();
		// The loop runs over keys.length, so values must have at least as many entries. For
		// example, the key "requestBody" with the value {"a":1} becomes
		// requestBody=%7B%22a%22%3A1%7D.
		for (int i = 0; i < keys.length; i++) {
			if (i > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(keys[i], "UTF-8")).append('=')
					.append(URLEncoder.encode(values[i] == null ? "" : values[i], "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Connecting and reading each wait at most 30 seconds before the call throws.
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				body.write(buf, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

}
