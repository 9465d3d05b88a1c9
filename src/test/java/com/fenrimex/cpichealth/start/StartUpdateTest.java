/*
 * Checks the update prompt MainActivity shows at start, setting the version and file that
 * UpdateService offers from the local test server. A version equal to the installed versionName
 * asks nothing. A newer one shows the install-confirm dialog, whose positive button downloads the
 * file and starts the package installer on the downloaded copy. A failed download shows a toast,
 * starts nothing and leaves no update.apk in the external cache.
 */
package com.fenrimex.cpichealth.start;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.AppStart.waitFor;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import com.fenrimex.cpichealth.MainActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import standin.UpdateService;

/** H4: the update check of MainActivity, the download and the installer. */
@RunWith(RobolectricTestRunner.class)
public class StartUpdateTest {
	/**
	 * The offered version and file are static, so they are kept here and put back after each test.
	 */
	private final String offered = UpdateService.lastestVersionNo;
	private final File served = UpdateService.apk;

	@BeforeClass
	public static void server() throws Exception {
		StandInServer.start();
	}

	@After
	public void restore() {
		UpdateService.lastestVersionNo = offered;
		UpdateService.apk = served;
	}

	@Test
	public void sameVersionAsksNothing_aNewerOneIsAskedDownloadedAndInstalled() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String mine = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		// The offered versionName equals the installed one, so no dialog may show within 2 s.
		UpdateService.lastestVersionNo = mine;
		Robolectric.buildActivity(MainActivity.class).setup();
		assertFalse("no prompt for the same version", waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 2000));

		File apk = File.createTempFile("new", ".apk");
		Files.write(apk.toPath(), "PK-new-version".getBytes());
		UpdateService.apk = apk;
		// Appending ".1" makes the offered version newer, e.g. 1.0 becomes 1.0.1.
		UpdateService.lastestVersionNo = mine + ".1";
		Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(com.fenrimex.cpicjkglapp.R.string.confirm_install_hint), shadowOf(ask).getMessage());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		Intent[] install = new Intent[1];
		// The installer intent arrives only after the download, so it is polled. The one-element
		// array carries it out of the lambda.
		assertTrue(waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null, 10000));
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The file handed to the installer has the same bytes as the one served.
		assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
	}

	@Test
	public void aFailedDownloadSaysSoAndInstallsNothing() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// A file that does not exist makes the download fail, while "9.9" still counts as newer
		// and brings up the prompt.
		UpdateService.apk = new File("no-such.apk");
		UpdateService.lastestVersionNo = "9.9";
		Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> "下载失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertEquals(null, shadowOf(app).getNextStartedActivity());
		assertFalse(new File(app.getExternalCacheDir(), "update.apk").exists());
	}
}
