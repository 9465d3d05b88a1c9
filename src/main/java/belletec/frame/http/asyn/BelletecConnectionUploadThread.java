/*
 * Uploads form fields and files on a background thread, mirroring the GenericThread-based GET/POST
 * runner but sending through upload. Callers set fields, files, timeouts and callback first. The
 * upload listener wraps each byte count in a TaskProgress and publishes it. onProgressUpdate
 * relays it to the handler, and onPostExecute hands over the finished TaskResult. cancel stops the
 * thread and closes the connection both share.
 */
package belletec.frame.http.asyn;

import belletec.frame.http.BelletecConnection;
import belletec.frame.http.BelletecResponse;
import belletec.frame.http.BelletecUploadRequest;
import belletec.frame.task.GenericThread;
import belletec.frame.task.TaskProgress;
import belletec.frame.task.TaskResult;

import java.io.File;
import java.util.Map;

public class BelletecConnectionUploadThread extends GenericThread<String> implements
		BelletecConnectionSession {
	/**
	 * All setters, session access and the upload go through this one connection until cancel
	 * clears it.
	 */
	private BelletecConnection connection = null;
	/**
	 * Turns lifecycle steps into callback events; it gets its callback only through setCallback.
	 */
	private BelletecConnectionAsynHandler handler = null;

	public BelletecConnectionUploadThread(String url) {
		super();
		connection = BelletecConnection.create().url(url);
		handler = new BelletecConnectionAsynHandler();
	}

	/**
	 * Sets this thread as the callback's session before registering, so session calls from the
	 * callback reach this connection.
	 */
	public void setCallback(BelletecConnectionAsynCallback callback) {
		callback.setBelletecConnectionSession(this);
		handler.setCallback(callback);
	}

	public BelletecConnection connectTimeout(int connectTimeout) {
		this.connection.connectTimeout(connectTimeout);
		return this.connection;
	}

	public BelletecConnection readTimeout(int readTimeout) {
		this.connection.readTimeout(readTimeout);
		return this.connection;
	}

	public BelletecConnection charsetName(String charsetName) {
		this.connection.charsetName(charsetName);
		return this.connection;
	}

	public BelletecConnection setURLEncode(boolean isURLEncode) {
		this.connection.setURLEncode(isURLEncode);
		return this.connection;
	}

	public BelletecConnection addNameValue(String name, Object value) {
		this.connection.addNameValue(name, value);
		return this.connection;
	}

	/**
	 * Each setter returns the connection itself, so a chain such as addNameFile("img",
	 * f).addNameValue("id", 1) continues on the connection, not this thread.
	 */
	public BelletecConnection addNameFile(String name, File file) {
		this.connection.addNameFile(name, file);
		return this.connection;
	}

	public BelletecConnection setNameValuePairs(Map<String, Object> nameValuePairs) {
		this.connection.setNameValuePairs(nameValuePairs);
		return this.connection;
	}

	public BelletecConnection setNameFilePairs(Map<String, File> nameFilePairs) {
		this.connection.setNameFilePairs(nameFilePairs);
		return this.connection;
	}

	public BelletecConnection clearPairs() {
		this.connection.clearPairs();
		return this.connection;
	}

	@Override
	public void setSession(String session) {
		connection.setSession(session);
	}

	@Override
	public String getSession() {
		return connection.getSession();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		handler.PRE();
	}

	@Override
	protected TaskResult _doInBackground(String... params) {
		TaskResult result = new TaskResult();
		BelletecResponse response = null;
		try {
			// Progress from the upload is packed into a new TaskProgress per report and published,
			// keeping handler calls out of the upload code.
			response = connection.upload(new BelletecUploadRequest.BelletecUploadProgress() {
				@Override
				public void progress(long progress, long max) {
					TaskProgress taskProgress = new TaskProgress();
					taskProgress.progress = progress;
					taskProgress.max = max;
					publishProgress(taskProgress);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The result is marked successful even when the upload failed; code -1 with "server
		// exception" marks a null response, and content is kept only for a successful response.
		result.success = true;
		if (response == null) {
			result.setInteger(-1);
			result.setString("server exception");
		} else {
			result.setInteger(response.code());
			result.setString(response.message());
			if (response.success()) {
				result.setObject(response.content());
			}
		}
		return result;
	}

	@Override
	protected void onProgressUpdate(TaskProgress... values) {
		// Guards against an empty or null first value and a missing handler; later values in the
		// same batch are ignored.
		if (values.length > 0 && values[0] != null && handler != null) {
			handler.PROGRESS(values[0].progress, values[0].max);
		}
	}

	@Override
	protected void onPostExecute(TaskResult result) {// 异步进行后面的事情
		super.onPostExecute(result);
		// The handler's finish event comes before the result callback.
		handler.POST();
		handler.CALLBACK_STRING(result);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		handler.CANCEL();
	}

	@Override
	public void cancel() {
		try {
			super.cancel();
			if (connection != null) {
				connection.close();
			}
			connection = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
