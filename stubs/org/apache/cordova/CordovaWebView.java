/*
 * Stand-in for Cordova 3's org.apache.cordova.CordovaWebView (a WebView that hosts the plugins).
 * Pages are not rendered here (the WebView is the host's, e.g. Robolectric's), so loadUrl and
 * reload load the page themselves: onPageStarted at once, then an http(s) page is fetched on a
 * worker thread and the other page events follow on the main thread as a WebView gives them
 * (onProgressChanged, onReceivedError when it cannot be had, onPageFinished). Each event is posted to the plugins.
 */
package org.apache.cordova;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CordovaWebView extends WebView {
    public static final String TAG = "CordovaWebView";
    public PluginManager pluginManager;
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnKeyListener keyListener;

    public CordovaWebView(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                postMessage("onPageStarted", url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                postMessage("onPageFinished", url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                JSONObject data = new JSONObject();
                try {
                    data.put("errorCode", errorCode).put("description", description).put("url", failingUrl);
                } catch (JSONException e) {
                }
                postMessage("onReceivedError", data);
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                postMessage("onProgressChanged", newProgress);
            }
        });
    }

    /** A key goes to the key listener first, as View does (Robolectric's WebView skips it). */
    @Override
    public void setOnKeyListener(OnKeyListener l) {
        keyListener = l;
        super.setOnKeyListener(l);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (keyListener != null && isEnabled() && keyListener.onKey(this, event.getKeyCode(), event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /** Creates the plugins of config.xml for this view and its host. */
    public void init(CordovaInterface cordova) {
        pluginManager = new PluginManager(this, cordova);
        pluginManager.init();
    }

    public Object postMessage(String id, Object data) {
        return pluginManager == null ? null : pluginManager.postMessage(id, data);
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
        if (!url.startsWith("javascript:")) load(url);
    }

    @Override
    public void reload() {
        super.reload();
        if (getUrl() != null) load(getUrl());
    }

    private void load(final String url) {
        final WebViewClient client = getWebViewClient();
        final WebChromeClient chrome = getWebChromeClient();
        client.onPageStarted(this, url, null);
        new Thread(new Runnable() {
            public void run() {
                String error = null;
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    try {
                        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                        c.setConnectTimeout(15000);
                        c.setReadTimeout(15000);
                        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
                        if (in != null) {
                            byte[] buf = new byte[4096];
                            while (in.read(buf) > 0) {
                            }
                            in.close();
                        }
                        c.disconnect();
                    } catch (Exception e) {
                        error = e.toString();
                    }
                }
                final String description = error;
                main.post(new Runnable() {
                    public void run() {
                        if (description != null) {
                            client.onReceivedError(CordovaWebView.this, WebViewClient.ERROR_CONNECT, description, url);
                        } else {
                            chrome.onProgressChanged(CordovaWebView.this, 100);
                        }
                        client.onPageFinished(CordovaWebView.this, url);
                    }
                });
            }
        }, "CordovaWebView-load").start();
    }
}
