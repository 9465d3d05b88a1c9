/*
 * Runs MainActivity against the local test server and checks which of three views in the page
 * container is visible: the web view, the progress view or the reload view. Exactly one is shown
 * at a time. start() launches the activity and waits for the start page to load. The tests then
 * drive page loads, a failed load, a timeout, back presses and the JavaScript bridge object. The
 * timeout test moves the main looper's clock by hand instead of waiting in real time.
 */
package com.fenrimex.cpichealth.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.AppStart.waitFor;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import belletec.libraries.LibCordovaHandler;

import com.fenrimex.cpichealth.MainActivity;
import com.fenrimex.cpichealth.util.EnviromentUtils;

import java.time.Duration;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** H3: the main web screen: its views on the page events, reload, back, the JS bridge. */
@RunWith(RobolectricTestRunner.class)
public class StartMainTest {
	/**
	 * Set by start(), which each test calls first. The progress and reload views come from the
	 * container that holds the web view.
	 */
	private MainActivity activity;
	private CordovaWebView web;
	private View progress, reload;

	@BeforeClass
	public static void server() throws Exception {
		StandInServer.start();
	}

	/** Starts MainActivity: its container holds the page, then progress and reload; the splash goes when the page is in. */
	private void start() throws Exception {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		web = (CordovaWebView) activity.getWebView();
		ViewGroup root = (ViewGroup) web.getParent();
		// Children of the container by index: 0 is the web view, 1 progress and 2 reload. The wait
		// below requires all three to be present.
		progress = root.getChildAt(1);
		reload = root.getChildAt(2);
		assertEquals(EnviromentUtils.getLoadUrl(activity), web.getUrl());
		assertTrue("the start page loads", waitFor(() -> root.getChildCount() == 3 && web.getVisibility() == View.VISIBLE, 10000));
		assertShown(web);
	}

	/**
	 * One view must be VISIBLE and the other two GONE. INVISIBLE counts as a failure.
	 */
	private void assertShown(View shown) {
		for (View v : new View[] {web, progress, reload}) {
			assertEquals(v == shown ? View.VISIBLE : View.GONE, v.getVisibility());
		}
	}

	@Test
	public void progressWhileLoading_pageWhenFinished_reloadOnErrorAndItsTapReloads() throws Exception {
		start();
		web.loadUrl(EnviromentUtils.getLoadUrl(activity));
		// Idling once runs the page-started step but not the finish, so progress alone is shown.
		shadowOf(Looper.getMainLooper()).idle();
		assertShown(progress);
		assertTrue(waitFor(() -> web.getVisibility() == View.VISIBLE, 10000));
		assertShown(web);

		// Nothing listens on port 1 of localhost, so the load fails and the error path shows
		// reload.
		web.loadUrl("http://127.0.0.1:1/index.html");
		assertTrue(waitFor(() -> reload.getVisibility() == View.VISIBLE, 10000));
		// A further 300 ms lets any delayed view change run before checking that reload alone
		// stays shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertShown(reload);
		reload.performClick();
		// Tapping reload calls the web view's reload once and shows progress again.
		assertEquals(1, shadowOf(web).getReloadInvocations());
		assertShown(progress);
	}

	@Test
	public void aPageUnfinishedAfterTheTimeoutShowsReload() throws Exception {
		start();
		// Only the page-started callback fires, so the page never finishes. At TIMEOUT - 100
		// progress still shows; 200 ms later, 100 ms past TIMEOUT, reload does.
		shadowOf(web).getWebViewClient().onPageStarted(web, EnviromentUtils.getLoadUrl(activity) + "?slow", null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LibCordovaHandler.TIMEOUT - 100));
		assertShown(progress);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertShown(reload);
	}

	/**
	 * Sends a full back press to the activity, key down then key up.
	 */
	private void back() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void backGoesBackInThePagesThenExitsOnTheSecondPressOnly() throws Exception {
		start();
		// Two pages visited (Robolectric's WebView keeps no history of its own).
		shadowOf(web).pushEntryToHistory(EnviromentUtils.getLoadUrl(activity));
		shadowOf(web).pushEntryToHistory(EnviromentUtils.getLoadUrl(activity) + "#2");
		// The page view, which has the key focus, takes back while there is history.
		assertTrue(web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertNull(ShadowToast.getTextOfLatestToast());

		back();
		// With no page history left, the first back only shows the exit hint toast. A second back
		// finishes the activity.
		assertEquals("再按一次退出本应用", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		back();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void bridgeAnswersTheOsAndTheTokenThePageSaved() throws Exception {
		start();
		MainActivity.javaBridgeInterface bridge =
				(MainActivity.javaBridgeInterface) shadowOf(web).getJavascriptInterface("javaBridgeInterface");
		// The bridge answers "android" whatever it is passed, and its token is "" until the page
		// saves one.
		assertEquals("android", bridge.getClientOS("any"));
		assertEquals("", bridge.getTokenOS());
		CallbackContext saved = new CallbackContext("1", web);
		// Saving ACCESS_TOKEN through the CPICUser plugin makes it the token the bridge returns.
		web.pluginManager.exec("CPICUser", "saveCookies", new JSONArray("[\"ACCESS_TOKEN\",\"tk-9\"]"), saved);
		assertTrue(saved.getResult().toString(), saved.getResult().getStatus() == org.apache.cordova.PluginResult.Status.OK);
		assertEquals("tk-9", bridge.getTokenOS());
	}
}
