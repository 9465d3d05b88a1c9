/*
 * Uploads form fields and files to one URL as a background task and relays start, progress, finish
 * and cancel events to a callback through a handler. The setters fill the shared connection before
 * execution. _doInBackground calls upload with a listener that turns each progress report into a
 * TaskProgress and publishes it. onProgressUpdate forwards it to the handler, and onPostExecute
 * passes the final TaskResult. cancel stops the task and closes the connection.
 */
package belletec.frame.http.asyn;

import belletec.frame.http.BelletecConnection;
import belletec.frame.http.BelletecResponse;
import belletec.frame.http.BelletecUploadRequest;
import belletec.frame.task.GenericTask;
import belletec.frame.task.TaskProgress;
import belletec.frame.task.TaskResult;

import java.io.File;
import java.util.Map;

public class BelletecConnectionUploadAsyn extends GenericTask<Object>
		implements BelletecConnectionSession {
	/**
	 * Holds every field, file and session setting for the request; set to null by cancel, after
	 * which the setters and session methods cannot be used.
	 */
	private BelletecConnection connection = null;
	private BelletecConnectionAsynHandler handler = null;

	public BelletecConnectionUploadAsyn(String url) {
		connection = BelletecConnection.create().url(url);
		handler = new BelletecConnectionAsynHandler();
	}

	/**
	 * Binding the session first lets the callback reach the session through this task before any
	 * event arrives.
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
	 * Files added here are sent alongside the name-value pairs in the single upload call.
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
	protected TaskResult _doInBackground(Object... params) {
		TaskResult result = new TaskResult();
		BelletecResponse response = null;
		try {
			// The listener runs inside the upload, so each report becomes a fresh TaskProgress
			// passed through publishProgress instead of calling the handler directly.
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
		// success stays true even on failure; a null response from an exception yields code -1 and
		// "server exception", and content is stored only when the response reports success.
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
		// Only the first queued progress value is forwarded; an empty array, a null entry or a
		// missing handler sends nothing.
		if (values.length > 0 && values[0] != null && handler != null) {
			handler.PROGRESS(values[0].progress, values[0].max);
		}
	}

	@Override
	protected void onPostExecute(TaskResult result) {// 异步进行后面的事情
		super.onPostExecute(result);
		handler.POST();
		handler.CALLBACK_STRING(result);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		handler.CANCEL();
	}

	/**
	 * cancel(true) is issued before closing, and the connection is then nulled so a second call
	 * skips close; exceptions are printed, not thrown.
	 */
	public void cancel() {
		try {
			cancel(true);
			if (connection != null) {
				connection.close();
			}
			connection = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
