/*
 * Reads the status code, status message and body text from a connection after the request has been
 * sent, and stores them for the accessors. read picks the HTTPS or HTTP path. Both paths fill
 * code, message and content the same way through readContent, which closes its streams with
 * salfClose. Any exception while reading sets code 0, message READ_EXCEPTION and null content, so
 * success stays false.
 */
package belletec.frame.http;

import belletec.frame.log.D;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

/**
 * @Description: <强>BelletecResponse</强>
 * </br></br>Http/Https请求响应信息
 */
public class BelletecResponse implements BelletecSalfClose {
	private String charsetName = BelletecConnection.DEFAULT_CHARSETNAME;
	
	protected URLConnection connection = null;

	/**
	 * 0 is the value before read and after a failed read.
	 */
	protected int code = 0;
	protected String message = null;
	protected String content = null;

	protected InputStream in = null;
	protected BufferedReader br = null;

	public BelletecResponse(URLConnection connection) {
		this.connection = connection;
	}

	public BelletecResponse(URLConnection connection, String charsetName) {
		this.connection = connection;
		this.charsetName = charsetName;
	}

	public static BelletecResponse create(URLConnection connection) {
		return new BelletecResponse(connection);
	}

	public static BelletecResponse create(URLConnection connection, String charsetName) {
		return new BelletecResponse(connection, charsetName);
	}

	public BelletecResponse read() {
		if (BelletecConnection.isHttps(connection)) {
			readHttps(BelletecConnection.getHttpsURLConnection(connection));
		} else {
			readHttp(BelletecConnection.getHttpURLConnection(connection));
		}
		return this;
	}

	public BelletecResponse readHttps(HttpsURLConnection connection) {
		try {
			code = connection.getResponseCode();
			message = connection.getResponseMessage();
			content = readContent();
		} catch (Exception e) {
			D.e(BelletecConnection.TAG, "response read Exception : ", e);
			code = 0;
			message = "READ_EXCEPTION";
			content = null;
		}
		return this;
	}

	public BelletecResponse readHttp(HttpURLConnection connection) {
		try {
			code = connection.getResponseCode();
			message = connection.getResponseMessage();
			content = readContent();
		} catch (Exception e) {
			D.e(BelletecConnection.TAG, "response read Exception : ", e);
			code = 0;
			message = "READ_EXCEPTION";
			content = null;
		}
		return this;
	}

	private String readContent() throws Exception {
		in = connection.getInputStream();
		String encoding = connection.getContentEncoding();
		// A gzip body is unpacked before decoding, and the text is always decoded with
		// charsetName, whatever charset the server declares.
		if ((null != encoding) && encoding.equalsIgnoreCase("gzip")) {
			in = new GZIPInputStream(in);
		}
		br = new BufferedReader(new InputStreamReader(in, charsetName));
		StringBuffer response = new StringBuffer();
		String readLine = "";
		while ((readLine = br.readLine()) != null) {
			// readLine drops line terminators, so a body of "a\nb" is stored as "ab".
			response.append(readLine);
		}
		salfClose();
		return response.toString();
	}

	public boolean success() {
		// Only status 200 with a body that was read counts; a 201 or 204 returns false.
		return (code == HttpURLConnection.HTTP_OK) && (null != content);
	}

	public int code() {
		D.d(BelletecConnection.TAG, "response code : " + code);
		return code;
	}

	public String message() {
		D.d(BelletecConnection.TAG, "response message : " + message);
		return message;
	}

	public String content() {
		D.d(BelletecConnection.TAG, "response content : " + content);
		return content;
	}

	@Override
	public void salfClose() {
		if (null != in) {
			try {
				in.close();
			} catch (Exception e) {
			}
		}
		if (null != br) {
			try {
				br.close();
			} catch (Exception e) {
			}
		}
	}

}
