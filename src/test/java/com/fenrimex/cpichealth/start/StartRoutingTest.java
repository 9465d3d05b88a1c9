/*
 * Checks the application class and the launcher's routing. BangerActivity finishes at once,
 * starting the guide on the first run and MainActivity on later runs. The first run is recorded in
 * welcome.txt. It also checks PostInfoToFile, the small-file helper that holds that flag and the
 * key values.
 */
package com.fenrimex.cpichealth.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import belletec.plugins.Plugins;

import com.fenrimex.cpichealth.MainActivity;
import com.fenrimex.cpichealth.MyApplication;
import com.fenrimex.cpichealth.file.PostInfoToFile;
import com.fenrimex.cpichealth.ui.BangerActivity;
import com.fenrimex.cpichealth.ui.WelcomeActivity;
import com.fenrimex.cpichealth.util.L;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** H1: the application's set-up and the launcher's first-run and later-run routing. */
@RunWith(RobolectricTestRunner.class)
public class StartRoutingTest {

	/**
	 * Builds the launcher, requires it to finish, and returns the next activity it started from
	 * the application's queue.
	 */
	private static Intent launch() {
		ActivityController<BangerActivity> c = Robolectric.buildActivity(BangerActivity.class).setup();
		assertTrue("the launcher does not stay", c.get().isFinishing());
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void firstRunShowsTheGuideThenMain_laterRunsGoStraightToMain() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof MyApplication);
		// By the time the test runs, the plugins' paths are set: the image path ends with a
		// separator and the cache directory exists.
		assertTrue(Plugins.getImagePath().endsWith(File.separator));
		assertTrue(new File(Plugins.getCachePath()).isDirectory());

		Intent first = launch();
		assertEquals(WelcomeActivity.class.getName(), first.getComponent().getClassName());
		// The first launch writes ISFIRST to welcome.txt. The launch at the end of this test then
		// goes straight to MainActivity.
		assertEquals("ISFIRST", new PostInfoToFile().getFileValues("welcome.txt", app));

		// The guide, when it finishes, goes on to MainActivity.
		WelcomeActivity guide = Robolectric.buildActivity(WelcomeActivity.class, first).setup().get();
		guide.finish();
		assertEquals(MainActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// Finishing the guide twice starts MainActivity once only.
		guide.finish();
		assertEquals("a second finish starts nothing", null, shadowOf(app).getNextStartedActivity());

		assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
	}

	@Test
	public void smallFiles_missingReadsEmpty_deleteReportsWhetherThereWasOne_logTakesNull() {
		Application app = RuntimeEnvironment.getApplication();
		PostInfoToFile files = new PostInfoToFile();
		// A missing file reads as "". post returns the value written and replaces the old one.
		assertEquals("", files.getFileValues("ACCESS_TOKEN.txt", app));
		assertEquals("t1", files.post(app, "ACCESS_TOKEN.txt", "t1"));
		files.post(app, "ACCESS_TOKEN.txt", "t2");
		assertEquals("t2", files.getFileValues("ACCESS_TOKEN.txt", app));
		// deletefile returns true only when there was a file to remove.
		assertTrue(files.deletefile("ACCESS_TOKEN.txt", app));
		assertFalse(files.deletefile("ACCESS_TOKEN.txt", app));
		assertEquals("", files.getFileValues("ACCESS_TOKEN.txt", app));
		L.e(null); // a null message (an exception without one) is logged, not thrown
	}
}
