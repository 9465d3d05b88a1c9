/*
 * Sends either a file or a string as an octet request on a GenericThread and reports start, upload
 * progress, end and a text result to the attached callback through a
 * BelletecConnectionAsynHandler. Configuration happens before start through send and the setters
 * that delegate to the shared connection. _doInBackground takes the file branch with a progress
 * listener when a file is set and the plain string otherwise, then packs code, message and content
 * into a TaskResult. onPostExecute posts the post-connection message and then the string result,
 * which the handler turns into onCallback with an empty string when no content came back.
 */
package belletec.frame.http.asyn;

import belletec.frame.http.BelletecConnection;
import belletec.frame.http.BelletecOctetRequest;
import belletec.frame.http.BelletecResponse;
import belletec.frame.task.GenericThread;
import belletec.frame.task.TaskProgress;
import belletec.frame.task.TaskResult;

import java.io.File;
import java.util.Map;

public class BelletecConnectionOctetThread extends GenericThread<Object> implements BelletecConnectionSession {
	private BelletecConnection connection = null;
	private String send = null;
	private File file = null;
	private BelletecConnectionAsynHandler handler = null;
	
	public BelletecConnectionOctetThread(String url) {
		// GenericThread is built here with no parameters; _doInBackground relies only on the
		// fields set through send and the setters.
		super();
		this.connection = BelletecConnection.create().url(url);
		this.handler = new BelletecConnectionAsynHandler();
	}

	public static BelletecConnectionOctetThread with(String url) {
		return new BelletecConnectionOctetThread(url);
	}
	
	public BelletecConnectionOctetThread send(String send) {
		this.send = send;
		return this;
	}
	
	public BelletecConnectionOctetThread send(File file) {
		this.file = file;
		return this;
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
	
	public BelletecConnection addNameValue(String name, Object value) {
		this.connection.addNameValue(name, value);
		return this.connection;
	}
	
	public BelletecConnection setNameValuePairs(Map<String, Object> nameValuePairs) {
		this.connection.setNameValuePairs(nameValuePairs);
		return this.connection;
	}
	
	public BelletecConnection clearPairs() {
		this.connection.clearPairs();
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
		BelletecResponse response = null;

		try {
			// The file is checked first, so calling both send overloads uploads the file and
			// ignores the string.
			if(this.file != null) {
				response = this.connection.octet(this.file, new BelletecOctetRequest.BelletecOctetProgress() {
					@Override
					public void progress(long progress, long max) {
						TaskProgress taskProgress = new TaskProgress();
						taskProgress.progress = progress;
						taskProgress.max = max;
						// Each listener call builds its own TaskProgress carrying progress and
						// max, which onProgressUpdate hands to the handler.
						publishProgress(taskProgress);
					}
				});
			} else {
				response = this.connection.octet(this.send);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// success is true on every path; an exception or a null response ends as code -1, and
		// content is set only when response.success() holds.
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
		if (values.length > 0 && values[0] != null && this.handler != null) {
			this.handler.PROGRESS(values[0].progress, values[0].max);
		}
	}

	@Override
	protected void onPostExecute(TaskResult result) {
		super.onPostExecute(result);
		this.handler.POST();
		this.handler.CALLBACK_STRING(result);
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		this.handler.CANCEL();
	}

	@Override	
	public void cancel() {
		try {
			// After GenericThread's cancel, the connection is closed and set to null, so setters
			// and session methods must not follow.
			super.cancel();
			if (this.connection != null) {
				this.connection.close();
			}
			this.connection = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
