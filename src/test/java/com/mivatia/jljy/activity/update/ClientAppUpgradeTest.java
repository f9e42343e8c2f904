/*
 * Tests the app-update flow under Robolectric against a backend started in setUp. When the
 * server's version is newer, the check from settings offers a dialog. Its confirm starts
 * AppUpdateService, which downloads the package and asks to install it. When the versions are
 * equal, the check shows a toast, deletes any earlier download, and offers no dialog.
 */
package com.mivatia.jljy.activity.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.Screens;
import com.mivatia.jljy.activity.me.MeSettingActivity;
import com.mivatia.jljy.activity.sysservice.AppUpdateService;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClientAppUpgradeTest {

	private Activity activity;
	/**
	 * The path the service downloads to and the install intent points at; both tests check this
	 * file.
	 */
	private final File apk = new File(Environment.getExternalStorageDirectory(), "app/download/Jljypro.apk");

	@Before
	public void setUp() {
		Screens.startBackend();
		// Only the second test uses this plain activity, as the context for ClientAppUpgrade. The
		// first test replaces it with the settings screen.
		activity = Robolectric.setupActivity(Activity.class);
	}

	@After
	public void tearDown() {
		Screens.closeAll();
	}

	/** From the settings' 检查更新: the stand-in's version 2 is newer than the app's 1. */
	@Test
	public void aNewerVersionOffersTheUpdateWhichDownloadsAndOffersToInstallIt() throws Exception {
		activity = Robolectric.setupActivity(MeSettingActivity.class);
		activity.findViewById(R.id.me_update).performClick();
		// The dialog appears only after the backend replies, so the test polls for it.
		Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("软件升级", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the click's start of the service be recorded.
		ShadowLooper.idleMainLooper();

		Intent start = shadowOf(activity).getNextStartedService();
		assertEquals(AppUpdateService.class.getName(), start.getComponent().getClassName());
		// Robolectric only records started services. The test builds the service from the same
		// intent and drives its start command by hand.
		Robolectric.buildService(AppUpdateService.class, start).create().startCommand(0, 1);
		Application app = RuntimeEnvironment.getApplication();
		Intent[] install = new Intent[1];
		// The install intent is started from the application once the download ends. The one-slot
		// array carries it out of the lambda, because a lambda can only capture effectively final
		// variables.
		Screens.waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals(Uri.fromFile(apk), install[0].getData());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The downloaded file must match, byte for byte, what the server serves at the verUrl
		// extra.
		try (InputStream served = new URL(start.getStringExtra("verUrl")).openStream()) {
			assertArrayEquals(served.readAllBytes(), Files.readAllBytes(apk.toPath()));
		}
	}

	/** Up to date (the app's version as the stand-in's): says so and drops an old download. */
	@Test
	public void anEqualVersionSaysItIsUpToDateAndDeletesTheOldDownload() throws Exception {
		// Setting the local version to 2 makes it equal to the server's, so there is no update.
		Global.localVersion = 2;
		apk.getParentFile().mkdirs();
		// A one-byte file is put in place so that its deletion can be seen.
		Files.write(apk.toPath(), new byte[] { 1 });
		new ClientAppUpgrade(activity).updateDialog();
		Screens.waitFor(() -> "当前已经是最新版本。".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(apk.exists());
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}
}
