package com.fenrimex.cpichealth.http;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 异步 HTTP 请求：onStart，然后 onHttpCallback(状态码, 正文)，最后 onEnd，都在主线程回调。
 * 连接失败时状态码为 -1，正文为异常信息。
 */
public class HttpAsyncTask extends AsyncTask<Void, Void, String> {

	public interface HttpAsyncTaskCallback {
		void onStart(String taskInfo);

		void onHttpCallback(int httpStatusCode, String content);

		void onEnd(String taskInfo);
	}

	private String taskInfo;
	private String url;
	private String method;
	private HttpAsyncTaskCallback callback;
	private int httpStatusCode = -1;

	public HttpAsyncTask(String taskInfo, String url, String method,
			HttpAsyncTaskCallback callback) {
		this.taskInfo = taskInfo;
		this.url = url;
		this.method = method;
		this.callback = callback;
	}

	@Override
	protected void onPreExecute() {
		callback.onStart(taskInfo);
	}

	@Override
	protected String doInBackground(Void... params) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(method);
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(15000);
			int code = conn.getResponseCode();
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while (in != null && (n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			httpStatusCode = code;
			return out.toString("UTF-8");
		} catch (Exception e) {
			return String.valueOf(e.getMessage());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(String content) {
		callback.onHttpCallback(httpStatusCode, content);
		callback.onEnd(taskInfo);
	}
}
