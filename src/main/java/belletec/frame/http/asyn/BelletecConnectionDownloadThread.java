/*
 * Downloads a URL to a local path on a GenericThread and reports start, progress, end and the
 * resulting file through a BelletecConnectionAsynHandler to the attached callback. Its flow
 * matches the task-based download: a download listener publishes TaskProgress values,
 * onProgressUpdate forwards the first one, and onPostExecute sends the post-connection message
 * before the file result. Unlike the task version, cancel also deletes the file at the target
 * path.
 */
package belletec.frame.http.asyn;

import belletec.frame.http.BelletecConnection;
import belletec.frame.http.BelletecDownloadResponse;
import belletec.frame.task.GenericThread;
import belletec.frame.task.TaskProgress;
import belletec.frame.task.TaskResult;

import java.io.File;

public class BelletecConnectionDownloadThread extends GenericThread<String> implements BelletecConnectionSession {
	private BelletecConnection connection = null;
	private BelletecConnectionAsynHandler handler = null;
	private String path = null;

	public BelletecConnectionDownloadThread(String url, String path) {
		// The thread is given an empty parameter array, so _doInBackground receives no params and
		// works only from the fields.
		super(new String[0]);
		this.connection = BelletecConnection.create().url(url);
		this.path = path;
		this.handler = new BelletecConnectionAsynHandler();
	}

	public void setCallback(BelletecConnectionAsynCallback callback) {
		callback.setBelletecConnectionSession(this);
		this.handler.setCallback(callback);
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

	@Override
	public void setSession(String session) {
		this.connection.setSession(session);
	}
	
	@Override
	public String getSession() {
		return this.connection.getSession();
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		this.handler.PRE();
	}

	@Override
	protected TaskResult _doInBackground(String... params) {
		TaskResult result = new TaskResult();
		BelletecDownloadResponse response = null;

		try {
			response = this.connection.download(new BelletecDownloadResponse.BelletecDownloadProgress() {
				@Override
				public void progress(long progress, long max) {
					TaskProgress taskProgress = new TaskProgress();
					taskProgress.progress = progress;
					taskProgress.max = max;
					publishProgress(taskProgress);
				}
			}, this.path);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// success is true on every path; a missing or unsuccessful response leaves the object
		// null, so the callback gets a null File.
		result.success = true;
		if (response == null) {
			result.setInteger(-1);
			result.setString("server exception");
		} else {
			result.setInteger(response.code());
			result.setString(response.message());
			if (response.success()) {
				result.setObject(response.file());
			}
		}

		return result;
	}
	
	@Override
	protected void onProgressUpdate(TaskProgress... values) {
		if (values.length > 0 && values[0] != null && this.handler != null) {
			this.handler.PROGRESS(values[0].progress, values[0].max);
		}
	}

	@Override
	protected void onPostExecute(TaskResult result) {
		super.onPostExecute(result);
		this.handler.POST();
		this.handler.CALLBACK_FILE(result);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		this.handler.CANCEL();
	}

	@Override	
	public void cancel() {
		try {
			// super.cancel() is GenericThread's own cancel; this override adds closing the
			// connection and removing whatever was written at path.
			super.cancel();
			if (this.connection != null) {
				this.connection.close();
			}
			this.connection = null;
			// If path is null, new File throws NullPointerException, which the catch below prints;
			// the connection has already been closed by then.
			new File(this.path).delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
