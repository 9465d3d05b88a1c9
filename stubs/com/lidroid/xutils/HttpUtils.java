/*
 * Stand-in for xUtils 2's HTTP helper (com.lidroid.xutils, not served by Maven Central), with the
 * members the app calls: send(method, url, callback) does the request on a worker thread over
 * HttpURLConnection and calls the callback on the main thread.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpUtils {
    private static final int TIMEOUT = 15000;
    private final Handler main = new Handler(Looper.getMainLooper());

    /** Sends a request with no body; onSuccess for a 2xx answer (its body as text), onFailure otherwise. */
    public void send(final HttpRequest.HttpMethod method, final String url, final RequestCallBack<String> callBack) {
        // Each request gets a new thread and nothing is returned, whereas xUtils runs requests on
        // a small shared pool and its send returns an HttpHandler that can cancel the request.
        new Thread(new Runnable() {
            public void run() {
                int code = 0;
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                    c.setConnectTimeout(TIMEOUT);
                    c.setReadTimeout(TIMEOUT);
                    c.setRequestMethod(method.name());
                    if (method == HttpRequest.HttpMethod.POST || method == HttpRequest.HttpMethod.PUT) {
                        c.setDoOutput(true);
                        c.getOutputStream().close();
                    }
                    code = c.getResponseCode();
                    if (code / 100 != 2) {
                        c.disconnect();
                        fail(new HttpException(code, c.getResponseMessage()), callBack);
                        return;
                    }
                    InputStream in = c.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                    in.close();
                    c.disconnect();
                    final ResponseInfo<String> info = new ResponseInfo<String>(code, new String(out.toByteArray(), StandardCharsets.UTF_8));
                    main.post(new Runnable() {
                        public void run() {
                            callBack.onSuccess(info);
                        }
                    });
                } catch (Exception e) {
                    fail(new HttpException(code, e.toString()), callBack);
                }
            }
        }, "HttpUtils").start();
    }

    private void fail(final HttpException error, final RequestCallBack<String> callBack) {
        main.post(new Runnable() {
            public void run() {
                callBack.onFailure(error, error.getMessage());
            }
        });
    }
}
