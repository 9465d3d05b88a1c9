package start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * Starts the app as Android would, in Robolectric: the stand-in server, the application of the
 * manifest, then the launcher activity (BangerActivity; Demo when -Dlauncher=demo), following the
 * app from screen to screen and printing each screen's activity and the texts it shows. The health
 * app is started twice: the first run shows the welcome guide, the next goes straight to MainActivity.
 * Run: mvn -q test -Dtest=AppStart -Dlauncher=health|demo
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	/** How long a screen may stay without starting another before it counts as the one reached. */
	private static final long SETTLE_MS = 7000;

	@BeforeClass
	public static void server() throws Exception {
		StandInServer.start();
	}

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		say("application " + app.getClass().getName());
		boolean demo = "demo".equals(System.getProperty("launcher"));
		Intent launcher = launcher(app, demo ? ".Demo" : ".BangerActivity");
		if (demo) {
			assertEquals(List.of(launcher.getComponent().getClassName()), run(app, launcher));
			return;
		}
		say("-- first run");
		assertEquals(List.of("com.fenrimex.cpichealth.ui.BangerActivity", "com.fenrimex.cpichealth.ui.WelcomeActivity",
				"com.fenrimex.cpichealth.MainActivity"), run(app, launcher));
		say("-- next run");
		assertEquals(List.of("com.fenrimex.cpichealth.ui.BangerActivity", "com.fenrimex.cpichealth.MainActivity"),
				run(app, launcher));
	}

	/** The MAIN/LAUNCHER activity of the manifest whose name ends with suffix. */
	private static Intent launcher(Application app, String suffix) {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		for (ResolveInfo r : app.getPackageManager().queryIntentActivities(main, 0)) {
			if (r.activityInfo.name.endsWith(suffix)) {
				return main.setClassName(r.activityInfo.packageName, r.activityInfo.name)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
		}
		throw new AssertionError("no launcher activity " + suffix + " in the manifest");
	}

	/** Follows the app from intent; returns the activities shown, in order. */
	@SuppressWarnings("unchecked")
	private static List<String> run(Application app, Intent intent) throws Exception {
		List<String> screens = new ArrayList<>();
		while (intent != null && screens.size() < 10) {
			String name = intent.getComponent().getClassName();
			screens.add(name);
			Activity a = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), intent).setup().get();
			Intent[] next = new Intent[1];
			waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, SETTLE_MS);
			say("screen " + name + (a.isFinishing() ? " (finished)" : "") + ": " + texts(a.getWindow().getDecorView()));
			Dialog d = ShadowDialog.getLatestDialog();
			if (d != null && d.isShowing()) {
				say("  dialog: " + texts(d.getWindow().getDecorView()));
			}
			intent = next[0];
		}
		return screens;
	}

	private static String texts(View v) {
		if (v.getVisibility() != View.VISIBLE) return "";
		if (v instanceof WebView) return "[web page " + ((WebView) v).getUrl() + "] ";
		if (v instanceof TextView) return ((TextView) v).length() == 0 ? "" : "\"" + ((TextView) v).getText() + "\" ";
		StringBuilder s = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return s.toString();
	}

	/** Runs the main looper, its clock keeping pace with real time, until done holds or ms pass; whether it holds. */
	public static boolean waitFor(BooleanSupplier done, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return true;
			if (System.currentTimeMillis() > end) return false;
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	private static void say(String s) {
		System.out.println("[AppStart] " + s);
	}
}
