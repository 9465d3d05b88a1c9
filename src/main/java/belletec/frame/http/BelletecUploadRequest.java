/*
 * Sends a multipart/form-data POST with text fields and files, and reports byte progress to an
 * optional listener. set builds the whole body in advance as an ordered list of strings and files,
 * sums its length, reports (0, total) and connects. upload then writes that list in order, copying
 * each file on a helper thread that the caller waits on. Because the list is built in set,
 * setNameValuePairs, setNameFilePairs and setUploadProgress must be called before set. salfClose
 * stops a running upload by setting a flag, interrupting the copy thread and closing the stream.
 */
package belletec.frame.http;

import belletec.frame.log.D;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @Description: <强>BelletecUploadRequest</强>
 * </br></br>Http/Https上传文件
 */
public class BelletecUploadRequest extends BelletecRequest {
	private static final String BOUNDARY = "-----------belletec";
	private static final String CONTENTTYPE_FILE = "multipart/form-data; boundary=" + BOUNDARY;
	private static final String LINE_END = "\r\n";
	private static final String LINE_START = "--";

	/**
	 * Shadows the parent field of the same name; the overriding set4Post reads this one, so
	 * uploads send the multipart type with its boundary.
	 */
	private String contentType = CONTENTTYPE_FILE;
	private Map<String, File> NameFilePairs = null;
	/**
	 * String entries are sent as text in charsetName, and File entries as raw file bytes;
	 * initLength and realWrite walk the list in the same order.
	 */
	private List<Object> datas = null;
	private UploadThread uploadThread;
	// 已上传的字节数
	private long totalBytes = 0;
	// 数据总字节数
	private long fixedLength = 0;
	private BelletecUploadProgress uploadProgress = null;

	private boolean isSalfClose = false;

	/**
	 * Hides the parent factories, so BelletecUploadRequest.create returns an upload request.
	 */
	public static BelletecRequest create(URLConnection connection) {
		return createUploadRequest(connection);
	}

	public static BelletecRequest create(URLConnection connection, String charsetName) {
		return createUploadRequest(connection, charsetName);
	}

	public BelletecUploadRequest(URLConnection connection) {
		super(connection);
	}

	public BelletecUploadRequest(URLConnection connection, String charsetName) {
		super(connection, charsetName);
	}

	public static BelletecUploadRequest createUploadRequest(URLConnection connection) {
		return new BelletecUploadRequest(connection);
	}

	public static BelletecUploadRequest createUploadRequest(URLConnection connection, String charsetName) {
		return new BelletecUploadRequest(connection, charsetName);
	}

	@Override
	public BelletecRequest set(String method) throws Exception {
		// The method argument is ignored, so an upload request is always a POST.
		return set();
	}

	public BelletecUploadRequest set() throws Exception {
		set4Post();
		return this;
	}

	@Override
	public BelletecUploadRequest setNameValuePairs(Map<String, Object> NameValuePairs) {
		this.NameValuePairs = NameValuePairs;
		return this;
	}

	public BelletecUploadRequest setNameFilePairs(Map<String, File> NameFilePairs) {
		this.NameFilePairs = NameFilePairs;
		return this;
	}

	@Override
	protected void set4Post() throws Exception {
		connection.setDoInput(true);
		connection.setDoOutput(true);
		if (BelletecConnection.isHttps(connection)) {
			BelletecConnection.getHttpsURLConnection(connection).setRequestMethod("POST");
		} else {
			BelletecConnection.getHttpURLConnection(connection).setRequestMethod("POST");
		}
		connection.setUseCaches(false);
		connection.setRequestProperty("Charset", charsetName);
		connection.setRequestProperty("Accept-Charset", charsetName);
		connection.setRequestProperty("Connection", "Keep-Alive");
		connection.setRequestProperty("Content-Type", contentType);

		// The order of the three calls below is the order of the body: fields, then files, then
		// the closing delimiter.
		datas = new ArrayList<Object>();
		writeNameValuePairs4File();
		writeNameFilePairs();
		writeEnd();
		try {
			initLength();
		} catch (Exception e) {
			// An unsupported charsetName makes the total unknown, and it is reported to the
			// listener as -1.
			fixedLength = -1;
			totalBytes = 0;
		}
		if (null != uploadProgress) {
			uploadProgress.progress(totalBytes, fixedLength);
		}
		connection.connect();
	}

	public void upload() throws Exception {
		out = new DataOutputStream(connection.getOutputStream());
		realWrite(out);
		out.flush();
		salfClose();
	}

	private void writeNameValuePairs4File() throws Exception {
		if (null == NameValuePairs || NameValuePairs.isEmpty()) {
			return;
		}
		Set<String> keySet = NameValuePairs.keySet();
		Iterator<String> iterator = keySet.iterator();
		while (iterator.hasNext()) {
			String name = iterator.next();
			String value = String.valueOf(NameValuePairs.get(name));
			D.d(BelletecConnection.TAG, "request pair :" + name + "=" + value);
			StringBuffer sb = new StringBuffer();
			// For name id and value 7, the part is "--", the boundary, CRLF, Content-Disposition:
			// form-data; name="id", two CRLFs, then 7 and CRLF.
			sb.append(LINE_START).append(BOUNDARY).append(LINE_END);
			sb.append("Content-Disposition: form-data; name=\"").append(name).append('"');
			sb.append(LINE_END).append(LINE_END);
			sb.append(URLEncode(value));
			sb.append(LINE_END);
			datas.add(sb.toString());
		}
	}

	private void writeNameFilePairs() throws Exception {
		if (null == NameFilePairs || NameFilePairs.isEmpty()) {
			return;
		}
		Set<String> keySet = NameFilePairs.keySet();
		Iterator<String> iterator = keySet.iterator();
		while (iterator.hasNext()) {
			String name = iterator.next();
			File file = NameFilePairs.get(name);
			D.d(BelletecConnection.TAG, "request pair :" + name + "=" + file.getAbsolutePath());
			StringBuffer sb = new StringBuffer();
			sb.append(LINE_START).append(BOUNDARY).append(LINE_END);
			sb.append("Content-Disposition: form-data; name=\"").append(name).append("\"; filename=\"")
					.append(file.getName()).append('"').append(LINE_END);
			sb.append("Content-Type: ").append(
					BelletecMimeType.getMimeType4URLConnection(file.getAbsolutePath()));
			sb.append(LINE_END).append(LINE_END);
			datas.add(sb.toString());

			// The File itself is stored, not its bytes, so the file is only read when realWrite
			// reaches it.
			datas.add(file);
			datas.add(LINE_END);
		}
	}

	/**
	 * The closing delimiter is "--", the boundary, "--" and CRLF; the CRLF before it is the last
	 * part's own. It must stay the last entry in datas.
	 */
	private void writeEnd() throws Exception {
		datas.add(LINE_START + BOUNDARY + LINE_START + LINE_END);
	}

	private void realWrite(DataOutputStream out) throws Exception {
		for (Object data : datas) {
			if (isSalfClose) {
				break;
			}
			if (!(data instanceof File)) {
				// Counts encoded bytes, the same way initLength measured this string.
				byte[] bytes = data.toString().getBytes(charsetName);
				totalBytes += bytes.length;
				out.write(bytes);
				if (null != uploadProgress) {
					uploadProgress.progress(totalBytes, fixedLength);
				}
				continue;
			}
			File file = (File) data;
			uploadThread = new UploadThread(file);
			uploadThread.start();
			// join makes each file copy finish before the next entry is written, so the calling
			// thread blocks until the file is sent.
			uploadThread.join();
			// A failed copy fails the upload instead of sending the rest after a cut part.
			if (null != uploadThread.error) {
				throw uploadThread.error;
			}
			if (uploadThread.isInterrupted()) {
				break;
			}
		}
	}

	public BelletecUploadRequest setUploadProgress(BelletecUploadProgress uploadProgress) {
		this.uploadProgress = uploadProgress;
		return this;
	}

	/**
	 * 计算数据总字节，并重置已上传字节
	 * */
	private void initLength() throws Exception {
		fixedLength = 0;
		totalBytes = 0;
		for (Object data : datas) {
			if (data instanceof File) {
				File file = (File) data;
				// File.length gives 0 for a missing file, so such a file adds nothing here and
				// then fails when UploadThread opens it. Example: strings of 60 and 4 bytes around
				// a 1000-byte file give 1064.
				fixedLength += file.length();
			} else {
				String string = data.toString();
				fixedLength += string.getBytes(charsetName).length;
			}
		}
	}

	private class UploadThread extends Thread {
		private File file = null;
		private Exception error = null;

		public UploadThread(File file) {
			this.file = file;
		}

		@Override
		public void run() {
			FileInputStream in = null;
			try {
				in = new FileInputStream(file);
				byte[] buffer = new byte[8192];
				int length = 0;
				// Interruption is checked before each 8192-byte read, so after salfClose the loop
				// ends once the chunk in progress has been written.
				while (!isInterrupted() && (length = in.read(buffer)) != -1) {
					out.write(buffer, 0, length);
					out.flush();
					// Shared with realWrite, which is waiting in join, so only one thread updates
					// it at a time.
					totalBytes += length;
					if (null != uploadProgress) {
						uploadProgress.progress(totalBytes, fixedLength);
					}
				}
			} catch (Exception e) {
				// Kept so that realWrite can rethrow it after join.
				error = e;
			} finally {
				try {
					if (null != in) {
						in.close();
					}
				} catch (Exception e) {
				}
			}
		}

	}

	private void interruptThread() {
		// A thread that has not started or has already finished is left alone.
		if (null != uploadThread && uploadThread.getState() != Thread.State.TERMINATED) {
			uploadThread.interrupt();
		}
	}

	@Override
	public void salfClose() {
		// Set first, so that realWrite stops at its next entry once join returns.
		isSalfClose = true;
		interruptThread();
		super.salfClose();
	}

	/**
	 * @Description: <强>BelletecUploadRequest</强>
	 * </br></br>Http/Https上传文件的进度监测
	 */
	public static interface BelletecUploadProgress {
		/**
		 * uploadBytes counts the bytes written so far; allBytes is the total from initLength, or
		 * -1 if it could not be computed.
		 */
		public void progress(long uploadBytes, long allBytes);
	}

}
