package belletec.libraries;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

/**
 * What the host activity of the Cordova web view gives LibCordovaHandler: the views shown over
 * the page (splash, progress, reload) and what to do on each page event.
 */
public interface LibCordovaInterface {
	/** Whether a splash view covers the page until it first finishes. */
	boolean isSplash();

	/** Sets the picture of the splash. */
	void setSplash(ImageView splashView);

	/** Whether back goes back in the page history while there is one. */
	boolean isBackHistory();

	void setWebSettings(WebSettings webSettings);

	View createProgressView(ViewGroup container);

	View createReloadView(ViewGroup container);

	View createSplashView(ViewGroup container);

	/** Called once the views are in place, before the first page event. */
	void onPageCreate();

	void onPageStarted(WebView view, String url);

	void onPageFinished(WebView view, String url);

	void onPageError(WebView view, int errorCode, String description, String failingUrl);

	void onPageProgress(WebView view, int progress);

	/** The page did not finish within LibCordovaHandler.TIMEOUT ms of its start. */
	void onPageTimeout(WebView view, String url);
}
