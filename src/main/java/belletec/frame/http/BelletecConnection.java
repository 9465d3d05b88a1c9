/*
 * Runs one HTTP or HTTPS exchange per call against a URL set through chained setters. get, post,
 * both octet variants, download and upload each take the same steps: open a fresh URLConnection,
 * copy the stored cookie into it, apply the timeouts, hand it to a request object that writes and
 * connects, then to a response object that reads. Every such call ends with close() in a finally
 * block and returns null when anything throws. The first set-cookie value of each reply is stored
 * and sent on the next call through the same instance, so one instance keeps a server session
 * across calls.
 */
package belletec.frame.http;

import belletec.frame.log.D;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * HTTP链接类
 */
public class BelletecConnection implements BelletecSalfClose {
	public static final String TAG = BelletecConnection.class.getSimpleName();
	
	/**
	 * These defaults are static and not final, and the instance fields below copy them at
	 * construction. A changed default therefore applies only to instances created afterwards.
	 */
	public static int DEFAULT_CONNECTTIMEOUT = 5000;
	public static int DEFAULT_READTIMEOUT = 15000;
	public static String DEFAULT_CHARSETNAME = "UTF-8";
	public static boolean DEFAULT_URLENCODE = true;
	
	private URLConnection connection;
	
	private String url = null;
	private int connectTimeout = DEFAULT_CONNECTTIMEOUT;
	private int readTimeout = DEFAULT_READTIMEOUT;
	private String charsetName = DEFAULT_CHARSETNAME;
	private boolean isURLEncode = DEFAULT_URLENCODE;
	
	private BelletecRequest belletecRequest = null;
	private BelletecResponse belletecResponse = null;
	
	private String session = null;

	/**
	 * nameValuePairs is sent by post, octet(String) and upload, and nameFilePairs only by upload.
	 * get, download and octet(File) ignore both maps.
	 */
	private Map<String, Object> nameValuePairs = new HashMap<String, Object>();
	private Map<String, File> nameFilePairs = new HashMap<String, File>();
	
	public BelletecConnection()
	{
		D.i(TAG, "connect create");
	}
	
	public static BelletecConnection create()
	{
		return new BelletecConnection();
	}
	
	/**
	 * Any failure, such as a null connection, reads as not HTTPS.
	 */
	public static boolean isHttps(URLConnection connection)
	{
		boolean result = false;
		try {
			result = connection.getURL().getProtocol().equals("https");
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * This is a plain cast, so a connection for a non-HTTP scheme throws ClassCastException.
	 * salfClose catches that around its use.
	 */
	public static HttpURLConnection getHttpURLConnection(URLConnection connection)
	{
		return connection == null ? null : (HttpURLConnection) connection;
	}
	
	public static HttpsURLConnection getHttpsURLConnection(URLConnection connection)
	{
		return connection == null ? null : (HttpsURLConnection) connection;
	}
	
	public BelletecConnection url(String url)
	{
		this.url = url;
		D.i(TAG, "connect url : " + url.toString());
		return this;
	}

	public BelletecConnection connectTimeout(int connectTimeout)
	{
		// Zero or negative values keep the current timeout; for example, connectTimeout(0) leaves
		// 5000 ms.
		if (connectTimeout > 0)
			this.connectTimeout = connectTimeout;
		D.i(TAG, "connect connectTimeout : " + connectTimeout);
		return this;
	}

	public BelletecConnection readTimeout(int readTimeout)
	{
		if (readTimeout > 0)
			this.readTimeout = readTimeout;
		D.i(TAG, "connect readTimeout : " + readTimeout);
		return this;
	}
	
	public BelletecConnection charsetName(String charsetName)
	{
		this.charsetName = charsetName;
		D.i(TAG, "connect charsetName : " + charsetName);
		return this;
	}
	
	public BelletecConnection setURLEncode(boolean isURLEncode)
	{
		this.isURLEncode = isURLEncode;
		D.i(TAG, "connect isURLEncode : " + isURLEncode);
		return this;
	}
	
	public BelletecResponse getBelletecResponse()
	{
		return belletecResponse;
	}
	
	@Override
	public void salfClose()
	{
		// The request and response are closed before the connection is disconnected. Each step is
		// null-checked, so closing after a failed or unused call skips the parts that were never
		// created.
		if (belletecRequest != null)
			belletecRequest.salfClose();
		if (belletecResponse != null)
			belletecResponse.salfClose();
		
		try {
			if (connection != null)
			{
				if (isHttps(this.connection))
				{
					getHttpsURLConnection(this.connection).disconnect();
				}
				else 
				{
					getHttpURLConnection(this.connection).disconnect();
				}
			}
		} catch (Exception e) {
		}
	}
	
	public void close()
	{
		salfClose();
	}
	
	public BelletecResponse get()
	{
		D.i(TAG, "connect get");
		try {
			// A new connection is opened on every call, so one instance can issue several requests
			// in sequence. Only the URL, settings, pairs and session carry over between calls.
			this.connection = new URL(url).openConnection();
			// The cookie must be set before the request object connects, because request
			// properties cannot be set on an open connection.
			setSession2Connection();
			
			this.connection.setConnectTimeout(connectTimeout);
			this.connection.setReadTimeout(readTimeout);
			
			this.belletecRequest = BelletecRequest.create(this.connection, charsetName).setURLEncode(isURLEncode);
			this.belletecRequest.set("GET").get();
			
			// read() must capture everything the caller needs now. close() in the finally block
			// closes this response before it is returned.
			this.belletecResponse = BelletecResponse.create(this.connection, charsetName).read();
			this.session = getSession4Connection();
			
			D.i(TAG, "connect get finish");
		} catch (Exception e) {
			D.e(TAG, "connect get Exception : ", e);
			// Failures in URL parsing, connecting, writing or reading all end here, so callers see
			// null instead of an exception.
			this.belletecResponse = null;
		} finally {
			close();
		}
		
		return this.belletecResponse;
	}
	
	public BelletecConnection addNameValue(String name, Object value)
	{
		this.nameValuePairs.put(name, value);
		return this;
	}
	
	public BelletecConnection addNameFile(String name, File file)
	{
		this.nameFilePairs.put(name, file);
		return this;
	}
	
	/**
	 * The caller's map itself is kept, so clearPairs later empties that map. A null map makes
	 * addNameValue and clearPairs throw.
	 */
	public BelletecConnection setNameValuePairs(Map<String, Object> nameValuePairs)
	{
		this.nameValuePairs = nameValuePairs;
		return this;
	}
	
	public BelletecConnection setNameFilePairs(Map<String, File> nameFilePairs)
	{
		this.nameFilePairs = nameFilePairs;
		return this;
	}
	
	public BelletecConnection clearPairs()
	{
		this.nameValuePairs.clear();
		this.nameFilePairs.clear();
		return this;
	}
	
	public BelletecResponse post()
	{
		D.i(TAG, "connect post");
		try {
			this.connection = new URL(url).openConnection();
			setSession2Connection();
			
			this.connection.setConnectTimeout(connectTimeout);
			this.connection.setReadTimeout(readTimeout);
			
			this.belletecRequest = BelletecRequest.create(this.connection,
					charsetName).setURLEncode(isURLEncode).setNameValuePairs(nameValuePairs);
			this.belletecRequest.set("POST").post();
			
			this.belletecResponse = BelletecResponse.create(this.connection, charsetName).read();
			this.session = getSession4Connection();
			
			D.i(TAG, "connect post finish");
		} catch (Exception e) {
			D.e(TAG, "connect post Exception : ", e);
			this.belletecResponse = null;
		} finally {
			close();
		}
		
		return this.belletecResponse;
	}
	
	public BelletecResponse octet(String send)
	{
		D.i(TAG, "connect octet");
		try {
			this.connection = new URL(url).openConnection();
			setSession2Connection();
			
			this.connection.setConnectTimeout(connectTimeout);
			this.connection.setReadTimeout(readTimeout);
			
			// When send is null, the octet request builds a JSON object from nameValuePairs
			// instead.
			BelletecOctetRequest belletecOctetRequest = BelletecOctetRequest.createOctetRequest(this.connection,
					charsetName).setSendString(send).setNameValuePairs(nameValuePairs);
			this.belletecRequest = belletecOctetRequest.setURLEncode(isURLEncode);
			belletecOctetRequest.set().send();
			
			this.belletecResponse = BelletecResponse.create(this.connection, charsetName).read();
			this.session = getSession4Connection();
			
			D.i(TAG, "connect octet finish");
		} catch (Exception e) {
			D.e(TAG, "connect octet Exception : ", e);
			this.belletecResponse = null;
		} finally {
			close();
		}
		
		return this.belletecResponse;
	}
	
	public BelletecResponse octet(File send, belletec.frame.http.BelletecOctetRequest.BelletecOctetProgress octetProgress)
	{
		D.i(TAG, "connect octet");
		try {
			this.connection = new URL(url).openConnection();
			setSession2Connection();
			
			this.connection.setConnectTimeout(connectTimeout);
			this.connection.setReadTimeout(readTimeout);
			
			// No pairs are passed here; the body is the file alone. octetProgress is called from
			// the request's upload thread.
			BelletecOctetRequest belletecOctetRequest = BelletecOctetRequest.createOctetRequest(this.connection,
					charsetName).setSendFile(send).setOctetProgress(octetProgress);
			this.belletecRequest = belletecOctetRequest.setURLEncode(isURLEncode);
			belletecOctetRequest.set().send();
			
			this.belletecResponse = BelletecResponse.create(this.connection, charsetName).read();
			this.session = getSession4Connection();
			
			D.i(TAG, "connect octet finish");
		} catch (Exception e) {
			D.e(TAG, "connect octet Exception : ", e);
			this.belletecResponse = null;
		} finally {
			close();
		}
		
		return this.belletecResponse;
	}
	
	public BelletecDownloadResponse download(BelletecDownloadResponse.BelletecDownloadProgress downloadProgress, String path)
	{
		D.i(TAG, "connect download");
		try {
			this.connection = new URL(url).openConnection();
			setSession2Connection();
			
			this.connection.setConnectTimeout(connectTimeout);
			this.connection.setReadTimeout(readTimeout);
			
			// No charset is passed. The download response writes raw bytes to a temporary file
			// next to path and renames it to path on completion.
			BelletecDownloadRequest belletecDownloadRequest = BelletecDownloadRequest.createDownloadRequest(this.connection);
			this.belletecRequest = belletecDownloadRequest.setURLEncode(isURLEncode);
			belletecDownloadRequest.set().get();
			
			this.belletecResponse = BelletecDownloadResponse.createDownloadResponse(this.connection)
					.target(path).setDownloadProgress(downloadProgress).read();
			this.session = getSession4Connection();
			
			D.i(TAG, "connect download finish");
		} catch (Exception e) {
			D.e(TAG, "connect download Exception : ", e);
			this.belletecResponse = null;
		} finally {
			close();
		}
		
		// Only download() stores a BelletecDownloadResponse in this field, so the cast holds, and
		// a null response stays null.
		return (BelletecDownloadResponse) this.belletecResponse;
	}
	
	public BelletecResponse upload(BelletecUploadRequest.BelletecUploadProgress uploadProgress)
	{
		D.i(TAG, "connect upload");
		try {
			this.connection = new URL(url).openConnection();
			setSession2Connection();
			
			this.connection.setConnectTimeout(connectTimeout);
			this.connection.setReadTimeout(readTimeout);
			
			BelletecUploadRequest belletecUploadRequest = BelletecUploadRequest.createUploadRequest(this.connection,
					charsetName).setNameValuePairs(nameValuePairs).
					setNameFilePairs(nameFilePairs).setUploadProgress(uploadProgress);
			this.belletecRequest = belletecUploadRequest.setURLEncode(isURLEncode);
			belletecUploadRequest.set().upload();
			
			this.belletecResponse = BelletecResponse.create(this.connection, charsetName).read();
			this.session = getSession4Connection();
			
			D.i(TAG, "connect upload finish");
		} catch (Exception e) {
			D.e(TAG, "connect upload Exception : ", e);
			this.belletecResponse = null;
		} finally {
			close();
		}
		
		return this.belletecResponse;
	}
	
	/**
     * 转码
     */
    public static String decoding(String encode,String fromCharsetName, String toCharsetName){
		try {
			// Re-reads the string's bytes in another charset. For example, text wrongly decoded as
			// ISO-8859-1 is restored by decoding(s, "ISO-8859-1", "UTF-8"). An unknown charset or
			// a null input falls into the catch, and the input comes back unchanged.
			encode = new String(encode.getBytes(fromCharsetName), toCharsetName);
		} catch (Exception e) {
		}
		return encode;
    }
    
    private String getSession4Connection()
    {
    	String session = this.session;
    	try {
    		// Only the first set-cookie header is used, cut at its first semicolon: SID=ab; Path=/
    		// gives SID=ab. A reply without set-cookie keeps the stored session.
    		String cookie = connection.getHeaderField("set-cookie");
    		if (cookie != null)
    			session = cookie.split(";", 2)[0];
    	} catch (Exception e) {
    	}
    	
    	return session;
    }
    
    private void setSession2Connection()
    {
    	// No cookie header is sent until a reply has set one or setSession has supplied it.
    	if (session != null)
    		connection.setRequestProperty("cookie", session);
    }
    
    public String getSession()
    {
		return session;
	}

    /**
     * Lets a cookie value such as SID=ab, taken from another instance, be sent as-is on the next
     * call.
     */
    public void setSession(String session)
    {
		this.session = session;
	}

}
