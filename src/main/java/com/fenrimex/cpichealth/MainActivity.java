/*
 * Hosts a Cordova web app whose library callbacks are answered by this activity. onCreate
 * registers the activity with LibCordovaHandler, exposes a JavaScript bridge, loads the start URL
 * from EnviromentUtils and then asks the server for the latest version. Page start, finish, error
 * and timeout events all go through visibleLoadingView. It switches between the web view, the
 * progress view and the reload view. A successful load shows the web view after a 300 ms delay
 * through one shared Runnable, which a later start or error cancels. visibleLoadingView uses
 * progressView and reloadView, so createProgressView and createReloadView must run before the
 * first page event.
 */
package com.fenrimex.cpichealth;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import belletec.libraries.LibCordovaHandler;
import belletec.libraries.LibCordovaInterface;

import com.fenrimex.cpichealth.file.PostInfoToFile;
import com.fenrimex.cpichealth.util.ApkUpdate;
import com.fenrimex.cpichealth.util.EnviromentUtils;
import com.fenrimex.cpichealth.util.L;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;

public class MainActivity extends CordovaActivity implements LibCordovaInterface {
	/**
	 * Set when the user taps the reload view, and cleared by the next successful page event.
	 */
	private boolean isReload = false;
	private HttpUtils utils;
	/**
	 * Created with the activity, so it posts to the main thread. It runs the delayed web view
	 * reveal and is also handed to ApkUpdate.
	 */
	private Handler pageHandler = new Handler();

	public CordovaInterface cordova;
	/** 显示页面进度的View */
	private RelativeLayout progressView;
	/** 显示页面错误的View */
	private RelativeLayout reloadView;

	/**
	 * Returns appView, the Cordova web view that exists only after init has run.
	 */
	public CordovaWebView getWebView() {
		return this.appView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registered before super.onCreate and init, so any library callbacks made while the web
		// view is being set up reach this activity.
		LibCordovaHandler.setLibCordovaInterface(this);
		super.onCreate(savedInstanceState);
		super.init();

		// 设置JavaScript接口对象，提供给前端JS调用，使用时统一使用javaBridgeInterface
		// 例如：window.javaBridgeInterface.getClientOS('aaaa')
		appView.addJavascriptInterface(new javaBridgeInterface(), "javaBridgeInterface");
		// Loaded after the bridge is added, so the first page's scripts can already reach
		// window.javaBridgeInterface.
		super.loadUrl(EnviromentUtils.getLoadUrl(this));

		checkUpadate(); // 检查版本更新
	}

	/**
	 * 更新软件
	 */
	private void checkUpadate() {
		// Created on first use and kept for later calls.
		if (utils == null) {
			utils = new HttpUtils();
		}
		// The request sends no parameters. On failure it does nothing, so no update prompt
		// appears.
		utils.send(HttpRequest.HttpMethod.POST, EnviromentUtils.getCheackUpdateUrl(this), new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					String result = responseInfo.result;
					JSONObject js = new JSONObject(result);
					String lastestVersionNo = js.optString("lastestVersionNo");
					String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
					// The check is string inequality, not ordering, so any mismatch prompts:
					// server "1.2.0" against installed "1.1.0" prompts, and so does installed
					// "1.3.0". A missing field gives "" from optString, which skips the prompt.
					if (lastestVersionNo.length() > 0 && !versionName.equals(lastestVersionNo)) {
						ApkUpdate apkUpdate = new ApkUpdate(MainActivity.this, pageHandler,
								js.optString("downloadUrl"));
						apkUpdate.checkUpdateInfo(null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** 在应用退出前提示一次 */
	private long oldTime = 0;

	/** 捕获"手机返回键”反馈事件 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		// A repeat count of 0 ignores the auto-repeat events of a held key.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (keyEvent.getRepeatCount() == 0)) {
			long newTime = System.currentTimeMillis();
			// For presses at t and t+1500 ms the activity finishes. A second press at t+2500 shows
			// the toast again and becomes the new reference time.
			if ((newTime - this.oldTime) < 2000L) {
				finish();
				System.gc();
			} else {
				this.oldTime = newTime;
				Toast.makeText(this, "再按一次退出本应用", Toast.LENGTH_SHORT).show();
			}
			// Consuming the key keeps the superclass from handling back, including its default
			// finish.
			return true;
		}
		return super.onKeyDown(keyCode, keyEvent);
	}

	/***************************************
	 * LibCordovaInterface接口实现方法
	 *************************************************************************************************/
	/** 加载启动View */
	public boolean isSplash() {
		return true;
	}

	/** 初始化设置启动View */
	public void setSplash(ImageView splashView) {
		splashView.setImageResource(com.fenrimex.cpicjkglapp.R.drawable.loading);
	}

	/** 是否后退历史 */
	public boolean isBackHistory() {
		return true;
	}

	/** 设置Web相关信息 */
	@Override
	public void setWebSettings(WebSettings webSettings) {

	}

	/** 加载进度View */
	public View createProgressView(ViewGroup container) {
		// Inflated without a parent, since the container argument is unused. The view is kept so
		// visibleLoadingView can toggle it.
		progressView = (RelativeLayout) getLayoutInflater().inflate(com.fenrimex.cpicjkglapp.R.layout.mprogress_dialog, null);
		return progressView;
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px
	 */
	public int dip2px(float dipValue) {
		final float scale = this.getResources().getDisplayMetrics().density;
		// Rounds half up for positive values: 15 dp at density 1.5 gives 22.5 + 0.5 = 23 px.
		return (int) (dipValue * scale + 0.5f);
	}

	/** 加载错误时重新加载View */
	public View createReloadView(ViewGroup container) {
		reloadView = (RelativeLayout) getLayoutInflater().inflate(com.fenrimex.cpicjkglapp.R.layout.reload_view, null);
		// The null check covers taps before init has created appView. isReload marks that the next
		// success follows a manual retry.
		reloadView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View clickedView) {
						if (appView != null) {
							isReload = true;
							appView.reload();
						}
					}
				});
		return reloadView;
	}

	/**
	 * * 加载启动View
	 */
	public View createSplashView(ViewGroup container) {
		return getLayoutInflater().inflate(com.fenrimex.cpicjkglapp.R.layout.splash_view, null);
	}

	public void onPageCreate() {

	}

	public void onPageStarted(WebView view, String url) {
		this.visibleLoadingView(VIEW_LOADING, url); // 显示进度View
	}

	public void onPageFinished(WebView view, String url) {
		this.visibleLoadingView(VIEW_SUCCESS, url); // 隐藏一切View
	}

	/**
	 * 加载页面表失败时显示重新加载View
	 * @param view
	 */
	public void onPageError(WebView view, int errorCode, String description,
			String failingUrl) {
		this.visibleLoadingView(VIEW_RELOAD, failingUrl); // 页面加载失败时显示重新加载View
	}

	public void onPageProgress(WebView view, int progress) {
	}

	public void onPageTimeout(WebView view, String url) {
		// A timeout is shown the same way as a load error.
		this.visibleLoadingView(VIEW_RELOAD, url);
	}

	/** 加载页面时隐藏其他View */
	private static final int VIEW_SUCCESS = 0;
	private static final int VIEW_LOADING = 1;
	private static final int VIEW_RELOAD = 2;

	private void visibleLoadingView(int type, String url) {
		// about: URLs, such as blank pages, count as success whatever event reported them.
		if (url.startsWith("about:")) {
			type = VIEW_SUCCESS;
		}
		if (type == VIEW_LOADING) {
			// Cancelling a pending reveal stops an earlier page's success from showing the web
			// view over the new progress view.
			pageHandler.removeCallbacks(visibleView2Runnable);	//加载页面时停止对其他View进行显示
			appView.setVisibility(View.GONE);
			progressView.setVisibility(View.VISIBLE);
			reloadView.setVisibility(View.GONE);
		} else if (type == VIEW_RELOAD) {
			pageHandler.removeCallbacks(visibleView2Runnable);	//加载页面时停止对其他View进行显示
			appView.setVisibility(View.GONE);
			progressView.setVisibility(View.GONE);
			reloadView.setVisibility(View.VISIBLE);
		} else {
			//对重新加载页面时进行处理
			if (isReload) {
				isReload = false;
				
			}
			// If another page starts or fails within 300 ms, the pending reveal is removed before
			// it runs.
			pageHandler.postDelayed(visibleView2Runnable, 300);	//延迟显示webview
		}
	}

	/**
	 * 加载页面时显示webview覆盖在进度View上
	 */
	Runnable visibleView2Runnable = new Runnable() {
		public void run() {
			appView.setVisibility(View.VISIBLE);
			progressView.setVisibility(View.GONE);
			reloadView.setVisibility(View.GONE);
		}
	};

	/***************************************************************************************************/

	/**
	 * This class exposes methods in Java that can be called from JavaScript.
	 */
	public class javaBridgeInterface {
		@JavascriptInterface
		public String getClientOS(String info) {
			// The argument is ignored.
			return "android";
		}

		@JavascriptInterface
		public String getTokenOS() {
			String value = "";
			try {
				String cookiekey = "ACCESS_TOKEN";
				PostInfoToFile util = new PostInfoToFile();
				// Reads the stored value from the file ACCESS_TOKEN.txt. Any exception is logged
				// and "" is returned instead.
				value = util.getFileValues(cookiekey + ".txt", MainActivity.this); // 用于将JS生存的ACCESS_TOKEN的值传递给Android端使用
			} catch (Exception e) {
				L.e(TAG, ">>>>>>>>>", e);
			}
			return value;
		}
	}
}
