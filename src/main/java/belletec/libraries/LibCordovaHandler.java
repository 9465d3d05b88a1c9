package belletec.libraries;

import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;

/**
 * Joins the Cordova web view to its host's LibCordovaInterface. It is a plugin of res/xml/config.xml,
 * so it is created with the web view, before the first page loads: it then puts the host's
 * progress and reload views (hidden) and the splash beside the web view, and from then on relays
 * the page events to the host. The splash goes at the first page's end or error. A page that has
 * not finished TIMEOUT ms after its start is reported as timed out. Back goes back in the page
 * history when the host asks for it and there is history.
 */
public class LibCordovaHandler extends CordovaPlugin {
	public static final long TIMEOUT = 20000;
	private static LibCordovaInterface libCordovaInterface;

	private LibCordovaInterface face;
	private View splashView;
	private boolean failed;
	private String loadingUrl;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable timeout = new Runnable() {
		public void run() {
			removeSplash();
			face.onPageTimeout(webView, loadingUrl);
		}
	};

	/** The host of the next web view; set before the web view is made. */
	public static void setLibCordovaInterface(LibCordovaInterface face) {
		libCordovaInterface = face;
	}

	@Override
	public void initialize(CordovaInterface cordova, final CordovaWebView webView) {
		super.initialize(cordova, webView);
		face = libCordovaInterface;
		if (face == null) {
			return;
		}
		ViewGroup container = (ViewGroup) webView.getParent();
		add(container, face.createProgressView(container));
		add(container, face.createReloadView(container));
		if (face.isSplash()) {
			splashView = face.createSplashView(container);
			ImageView image = new ImageView(cordova.getActivity());
			face.setSplash(image);
			if (splashView instanceof ViewGroup) {
				((ViewGroup) splashView).addView(image, new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
			} else if (splashView == null) {
				splashView = image;
			}
			add(container, splashView);
			splashView.setVisibility(View.VISIBLE);
		}
		face.setWebSettings(webView.getSettings());
		webView.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode != KeyEvent.KEYCODE_BACK || !face.isBackHistory() || !webView.canGoBack()) {
					return false;
				}
				if (event.getAction() == KeyEvent.ACTION_UP) {
					webView.goBack();
				}
				return true;
			}
		});
		face.onPageCreate();
	}

	private static void add(ViewGroup container, View view) {
		if (view != null) {
			view.setVisibility(View.GONE);
			container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	private void removeSplash() {
		if (splashView != null) {
			((ViewGroup) splashView.getParent()).removeView(splashView);
			splashView = null;
		}
	}

	@Override
	public Object onMessage(String id, Object data) {
		if (face == null) {
			return null;
		}
		if ("onPageStarted".equals(id)) {
			failed = false;
			loadingUrl = (String) data;
			handler.removeCallbacks(timeout);
			handler.postDelayed(timeout, TIMEOUT);
			face.onPageStarted(webView, loadingUrl);
		} else if ("onProgressChanged".equals(id)) {
			face.onPageProgress(webView, (Integer) data);
		} else if ("onReceivedError".equals(id)) {
			JSONObject error = (JSONObject) data;
			failed = true;
			handler.removeCallbacks(timeout);
			removeSplash();
			face.onPageError(webView, error.optInt("errorCode"), error.optString("description"), error.optString("url"));
		} else if ("onPageFinished".equals(id)) {
			handler.removeCallbacks(timeout);
			// A WebView finishes a page that failed too: the error stays shown.
			if (!failed) {
				removeSplash();
				face.onPageFinished(webView, (String) data);
			}
		}
		return null;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(timeout);
	}
}
