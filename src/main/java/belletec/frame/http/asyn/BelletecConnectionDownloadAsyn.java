/*
 * Downloads a URL to a local path as a GenericTask and reports start, progress, end and the
 * resulting file through a BelletecConnectionAsynHandler to the attached callback. _doInBackground
 * passes BelletecConnection.download a listener that wraps each progress/max pair in a
 * TaskProgress and publishes it; onProgressUpdate forwards it to the handler. onPostExecute sends
 * the post-connection message and then the file result, so the callback sees onPostConnection
 * before onCallback with the File.
 */
package belletec.frame.http.asyn;

import belletec.frame.http.BelletecConnection;
import belletec.frame.http.BelletecDownloadResponse;
import belletec.frame.task.GenericTask;
import belletec.frame.task.TaskProgress;
import belletec.frame.task.TaskResult;

public class BelletecConnectionDownloadAsyn extends GenericTask<Object> implements BelletecConnectionSession {
	private BelletecConnection connection = null;
	private BelletecConnectionAsynHandler handler = null;
	private String path = null;

	public BelletecConnectionDownloadAsyn(String url, String path) {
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
	protected TaskResult _doInBackground(Object... params) {
		TaskResult result = new TaskResult();
		BelletecDownloadResponse response = null;

		try {
			// Any exception from the download is printed and leaves response null, which is then
			// reported as code -1.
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

		// success is true on every path; when the response is missing or unsuccessful no object is
		// set, so the callback receives a null File.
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
		// Only the first published value is forwarded; an empty array, a null entry or a missing
		// handler is ignored.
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

	public void cancel() {
		try {
			// cancel(true) comes from GenericTask; the connection is then closed and cleared, so
			// the setters and session methods must not be called afterwards.
			this.cancel(true);
			if (this.connection != null) {
				this.connection.close();
			}
			this.connection = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
