/*
 * Prepares a URLConnection for a GET or a form-encoded POST, and writes the POST body from a
 * name/value map. A caller creates the request on a connection, optionally turns on URL encoding,
 * sets the pairs, calls set with the method and then calls post. set("POST") already connects, so
 * every header this class sets is fixed before post opens the output stream. The body is encoded
 * in charsetName, and salfClose closes the stream once the body is written.
 */
package belletec.frame.http;

import belletec.frame.log.D;

import java.io.DataOutputStream;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * @Description: <强>BelletecRequest</强>
 * </br></br>Http/Https请求
 */
public class BelletecRequest implements BelletecSalfClose {
	protected static final String CONTENTTYPE_FORM = "application/x-www-form-urlencoded;";
	
	protected String contentType = CONTENTTYPE_FORM;
	protected String charsetName = BelletecConnection.DEFAULT_CHARSETNAME;
	protected boolean isURLEncode = false;
	protected URLConnection connection = null;
	/**
	 * Only read when post runs, so the pairs may be set before or after set.
	 */
	protected Map<String, Object> NameValuePairs = null;
	
	protected DataOutputStream out = null;

	public BelletecRequest(URLConnection connection) {
		this.connection = connection;
	}

	public BelletecRequest(URLConnection connection, String charsetName) {
		this.connection = connection;
		this.charsetName = charsetName;
	}

	public static BelletecRequest create(URLConnection connection) {
		return new BelletecRequest(connection);
	}

	public static BelletecRequest create(URLConnection connection, String charsetName) {
		return new BelletecRequest(connection, charsetName);
	}

	public BelletecRequest setURLEncode(boolean isURLEncode) {
		this.isURLEncode = isURLEncode;
		return this;
	}

	/**
	 * Only the exact string "POST" selects a POST; null, "post" or any other value falls through
	 * to GET.
	 */
	public BelletecRequest set(String method) throws Exception {
		if ("POST".equals(method)) {
			set4Post();
		} else {
			set4Get();
		}
		return this;
	}

	protected void set4Get() throws Exception {
		connection.setDoInput(true);
		connection.setDoOutput(false);
		connection.setUseCaches(false);
		if (BelletecConnection.isHttps(connection)) {
			BelletecConnection.getHttpsURLConnection(connection).setRequestMethod("GET");
		} else {
			BelletecConnection.getHttpURLConnection(connection).setRequestMethod("GET");
		}
		connection.setRequestProperty("Charset", charsetName);
		connection.setRequestProperty("Accept-Charset", charsetName);
	}

	public void get() {}

	public BelletecRequest setNameValuePairs(Map<String, Object> nameValuePairs) {
		this.NameValuePairs = nameValuePairs;
		return this;
	}

	protected void set4Post() throws Exception {
		connection.setDoInput(true);
		connection.setDoOutput(true);
		connection.setUseCaches(false);
		if (BelletecConnection.isHttps(connection)) {
			BelletecConnection.getHttpsURLConnection(connection).setRequestMethod("POST");
		} else {
			BelletecConnection.getHttpURLConnection(connection).setRequestMethod("POST");
		}
		connection.setRequestProperty("Charset", charsetName);
		connection.setRequestProperty("Accept-Charset", charsetName);
		connection.setRequestProperty("Content-Type", contentType);
		// Once connected, request properties can no longer be changed, so every header must be set
		// above this line; the body is written later by post.
		connection.connect();
	}

	public void post() throws Exception {
		out = new DataOutputStream(connection.getOutputStream());
		writeNameValuePairs(out);
		out.flush();
		salfClose();
	}

	protected void writeNameValuePairs(DataOutputStream out) throws Exception {
		// A null or empty map leaves the POST body empty.
		if (NameValuePairs == null || NameValuePairs.isEmpty()) {
			return;
		}
		Set<String> keySet = NameValuePairs.keySet();
		Iterator<String> iterator = keySet.iterator();
		StringBuffer sb = new StringBuffer();
		while (iterator.hasNext()) {
			String name = iterator.next();
			// String.valueOf turns a null value into the text "null" rather than skipping the
			// pair.
			String value = String.valueOf(NameValuePairs.get(name));
			D.d(BelletecConnection.TAG, "request pair :" + name + "=" + value);
			// Only the value passes through URLEncode; names are written as given, and pairs
			// follow the map's iteration order. Example: {q="a b"} gives q=a+b with URL encoding
			// on and UTF-8, and q=a b with it off.
			sb.append(name).append("=").append(URLEncode(value));
			if (iterator.hasNext()) {
				sb.append("&");
			}
		}
		out.write(sb.toString().getBytes(charsetName));
	}

	protected String URLEncode(String string) {
		try {
			if (isURLEncode) {
				// If charsetName is unsupported, the empty catch swallows the error and the raw
				// value is returned.
				string = URLEncoder.encode(string, charsetName);
			}
		} catch (Exception e) {
		}
		return string;
	}

	@Override
	public void salfClose() {
		if (null != out) {
			try {
				out.close();
			} catch (Exception e) {
			}
		}
	}

}
