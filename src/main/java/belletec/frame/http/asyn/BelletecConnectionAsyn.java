/*
 * Runs one GET or POST request on a BelletecConnection as a GenericTask and reports each stage to
 * a BelletecConnectionAsynCallback through a BelletecConnectionAsynHandler. The constructor builds
 * the connection and the handler. Callers then configure the connection through the delegating
 * setters and attach a callback before the task runs. onPreExecute posts the pre-connection
 * message, _doInBackground performs the request and packs code, message and content into a
 * TaskResult, and onPostExecute posts the post-connection and string-result messages. cancel
 * closes and drops the shared connection, after which the delegating methods can no longer reach
 * it.
 */
package belletec.frame.http.asyn;

import belletec.frame.http.BelletecConnection;
import belletec.frame.http.BelletecResponse;
import belletec.frame.task.GenericTask;
import belletec.frame.task.TaskResult;

import java.util.Locale;
import java.util.Map;

public class BelletecConnectionAsyn extends GenericTask<Object> implements BelletecConnectionSession {
	private String mode = "GET";
	private BelletecConnection connection = null;
	private BelletecConnectionAsynHandler handler = null;

	public BelletecConnectionAsyn(String mode, String url) {
		// The mode is uppercased once here so _doInBackground can compare exact strings; for
		// example "post" becomes "POST".
		this.mode = mode.toUpperCase(Locale.getDefault());
		this.connection = BelletecConnection.create().url(url);
		// The handler is created on the constructing thread, so with android.os.Handler's
		// no-argument constructor its messages are delivered on that thread's Looper.
		this.handler = new BelletecConnectionAsynHandler();
	}

	public static BelletecConnectionAsyn withGet(String url) {
		return new BelletecConnectionAsyn("GET", url);
	}

	public static BelletecConnectionAsyn withPost(String url) {
		return new BelletecConnectionAsyn("POST", url);
	}

	public void setCallback(BelletecConnectionAsynCallback callback) {
		// Linking the callback to this task lets the callback's getSession read this connection's
		// session.
		callback.setBelletecConnectionSession(this);
		this.handler.setCallback(callback);
	}

	/**
	 * These setters return the connection, not this task, so a chained call continues on
	 * BelletecConnection.
	 */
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
			// Any other mode matches neither branch, leaves response null and is reported as code
			// -1.
			if ("GET".equals(this.mode)) {
				response = this.connection.get();
			} else if ("POST".equals(this.mode)) {
				response = this.connection.post();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// success is set true on every path; failure is signalled only by code -1 and the message
		// text.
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

	public void cancel() {
		try {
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
