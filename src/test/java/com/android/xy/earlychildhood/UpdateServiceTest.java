/*
 * Tests UpdateService: it downloads an APK from a local StandInServer into external storage,
 * compares its signer with the installed app's, and posts a notification. serveTheApk mounts
 * external storage, gives the installed package APP_SIGNER, and serves app.apk under /apk/.
 * signArchive tells the shadow package manager which signer the file at a given path reports, so
 * each test picks the outcome without real signing. The service works off the main thread, so
 * waitForNotification polls notification 0 while idling the main looper until its text matches.
 */
package com.android.xy.earlychildhood;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;

import com.android.xy.earlychildhood.service.UpdateService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPendingIntent;

import java.io.File;
import java.nio.file.Files;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

	private static final String PACKAGE = "com.android.xy.earlychildhood";
	/**
	 * An arbitrary signature value; the tests rely only on whether the archive's signer equals
	 * this one.
	 */
	private static final Signature APP_SIGNER = new Signature("0a0b0c0d");
	/**
	 * The bytes need not form an APK, because the archive's package info comes from the shadow
	 * rather than from parsing the file.
	 */
	private static final byte[] APK = "not really an apk, but its bytes".getBytes();

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private StandInServer server;
	private String base;
	private Context app;

	@Before
	public void serveTheApk() throws Exception {
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Sets the signer of the installed package, which the downloaded archive's signer is
		// compared with.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(PACKAGE).signatures = new Signature[] {APP_SIGNER};
		File served = tmp.newFolder("served");
		Files.write(new File(tmp.newFolder("served", "apk"), "app.apk").toPath(), APK);
		server = new StandInServer(served.toPath(), tmp.newFile().toPath());
		// Requests go straight to the loopback port with no proxy; every URL below is this base
		// plus a file name.
		base = "http://127.0.0.1:" + server.start(0) + "/apk/";
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** J12: an APK from the app's own signer is saved, and the success notification's tap installs it. */
	@Test
	public void sameSignerDownloadNotifiesSuccessAndItsTapInstalls() throws Exception {
		// The archive info is registered for the exact path the service saves to, before that file
		// exists.
		File saved = savedApk("app.apk");
		signArchive(saved, APP_SIGNER);
		UpdateService service = start(base + "app.apk");

		Notification done = waitForNotification(R.string.label_download_succ);
		// Stopping itself may come after the notification, so this waits up to 100 rounds of 20
		// ms.
		for (int i = 0; i < 100 && !shadowOf(service).isStoppedBySelf(); i++) {
			Thread.sleep(20);
		}
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertArrayEquals(APK, Files.readAllBytes(saved.toPath()));
		ShadowPendingIntent tap = shadowOf(done.contentIntent);
		assertTrue(tap.isActivity());
		Intent install = tap.getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent's data must be a content URI from the app's file provider.
		assertEquals(PACKAGE + ".fileprovider", install.getData().getAuthority());
	}

	/** J12: another signer and a missing file both end in the failure notification. */
	@Test
	public void otherSignerOrMissingFileNotifiesFailure() throws Exception {
		signArchive(savedApk("app.apk"), new Signature("01020304"));
		start(base + "app.apk");
		waitForNotification(R.string.label_download_fail);

		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		// Nothing is served at gone.apk, so this download fails.
		start(base + "gone.apk");
		waitForNotification(R.string.label_download_fail);
	}

	private File savedApk(String name) {
		return new File(Environment.getExternalStorageDirectory(), "Android/data/" + PACKAGE + "/apk/" + name);
	}

	private void signArchive(File apk, Signature signer) {
		PackageInfo archive = new PackageInfo();
		archive.packageName = PACKAGE;
		archive.signatures = new Signature[] {signer};
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), archive);
	}

	private UpdateService start(String url) {
		Intent intent = new Intent(app, UpdateService.class).putExtra("url", url);
		// Creates the service and delivers one start command with flags 0 and start id 1; the
		// download continues after this returns.
		return Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1).get();
	}

	private Notification notification() {
		// Reads the notification posted under id 0.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
	}

	private static String text(Notification notification) {
		// String.valueOf turns a missing text into "null", so the failure message at the end can
		// still be built.
		return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	private Notification waitForNotification(int textId) throws InterruptedException {
		String expected = app.getString(textId);
		// Up to 200 rounds of 50 ms, about ten seconds, before the AssertionError names the text
		// last seen.
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper();
			Notification notification = notification();
			if (notification != null && expected.equals(text(notification))) {
				return notification;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no notification " + expected + ", last " + text(notification()));
	}
}
