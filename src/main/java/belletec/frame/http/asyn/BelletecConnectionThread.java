/*
 * Runs one HTTP GET or POST in the background and reports its stages to a callback through a
 * handler. Configure the request and call setCallback before the task runs. onPreExecute signals
 * the start, _doInBackground packs code, message and body into a TaskResult, and onPostExecute
 * passes that result on. cancel closes and drops the shared connection, which the other methods
 * use.
 */
package belletec.frame.http.asyn;

import belletec.frame.http.BelletecConnection;
import belletec.frame.http.BelletecResponse;
import belletec.frame.task.GenericThread;
import belletec.frame.task.TaskResult;

import java.util.Locale;
import java.util.Map;

public class BelletecConnectionThread extends GenericThread<String> implements BelletecConnectionSession {
	/**
	 * Only "GET" and "POST" send a request; any other value returns the failure result.
	 */
	private String mode = "GET";
	private BelletecConnection connection = null;
	private BelletecConnectionAsynHandler handler = null;

	public BelletecConnectionThread(String mode, String url) {
		super();
		this.mode = mode.toUpperCase(Locale.getDefault());
		connection = BelletecConnection.create().url(url);
		handler = new BelletecConnectionAsynHandler();
	}

	public static BelletecConnectionThread withGet(String url) {
		return new BelletecConnectionThread("GET", url);
	}

	public static BelletecConnectionThread withPost(String url) {
		return new BelletecConnectionThread("POST", url);
	}

	/**
	 * The callback is bound to this session before it is registered, so it can read or set the
	 * session through this object.
	 */
	public void setCallback(BelletecConnectionAsynCallback callback) {
		callback.setBelletecConnectionSession(this);
		handler.setCallback(callback);
	}

	/**
	 * Each setter forwards to the connection and returns the connection, not this object, so
	 * chained calls continue on the connection; call them before cancel, which nulls it.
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
			if ("GET".equals(mode)) {
				response = connection.get();
			} else if ("POST".equals(mode)) {
				response = connection.post();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// success is true on every path, so callers must inspect the stored code to spot a
		// failure.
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
