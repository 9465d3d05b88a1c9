/*
 * Stand-in for Cordova 3's org.apache.cordova.CordovaActivity: an activity whose content is a
 * CordovaWebView (appView, in a FrameLayout) hosting the plugins of res/xml/config.xml. It routes
 * an activity result to the plugin that asked for it and runs plugin work on its thread pool.
 */
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CordovaActivity extends Activity implements CordovaInterface {
    public static String TAG = "CordovaActivity";
    /**
     * Cordova's activity keeps its own non-daemon cached pool per instance; here one daemon pool
     * is shared by every activity.
     */
    private static final ExecutorService threadPool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "cordova-pool");
        t.setDaemon(true);
        return t;
    });

    protected CordovaWebView appView;
    protected FrameLayout root;
    protected CordovaPlugin activityResultCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /** Builds appView and its plugins and shows them. */
    public void init() {
        appView = new CordovaWebView(this);
        root = new FrameLayout(this);
        root.addView(appView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);
        appView.init(this);
    }

    public void loadUrl(String url) {
        if (appView == null) {
            init();
        }
        appView.loadUrl(url);
    }

    public Activity getActivity() {
        return this;
    }

    public ExecutorService getThreadPool() {
        return threadPool;
    }

    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
        activityResultCallback = command;
        super.startActivityForResult(intent, requestCode);
    }

    public void setActivityResultCallback(CordovaPlugin plugin) {
        activityResultCallback = plugin;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        CordovaPlugin callback = activityResultCallback;
        if (callback != null) {
            activityResultCallback = null;
            callback.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Always null here, whereas Cordova's activity acts on some ids, such as finishing itself on
     * "exit".
     */
    public Object onMessage(String id, Object data) {
        return null;
    }

    @Override
    public void onDestroy() {
        if (appView != null && appView.pluginManager != null) {
            appView.pluginManager.onDestroy();
        }
        super.onDestroy();
    }
}
