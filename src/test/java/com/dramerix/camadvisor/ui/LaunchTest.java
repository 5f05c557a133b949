/*
 * Drives app start-up through Robolectric against the test backend that AppTestCase provides. A
 * saved advisor passes from the splash to the main screen, which offers and installs the server's
 * update, uploads the push client id and reacts to the permission results it asked for. Each test
 * logs in first and builds its activity with setup(). It then advances the main looper's fake
 * clock or polls with waitFor, because the screens post delayed work and server replies arrive
 * later.
 */
package com.dramerix.camadvisor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.dramerix.camadvisor.AppTestCase;
import com.dramerix.camadvisor.service.CallLogService;
import com.igexin.sdk.PushManager;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Start-up jobs: splash routing and the version check (J1), push id upload (J4), permissions (J5). */
public class LaunchTest extends AppTestCase {

	/**
	 * The order matches the result arrays passed to onRequestPermissionsResult below. Index 0 is
	 * storage and index 3 is location, so {G, G, G, D} denies only location and {D, G, G, G}
	 * denies only storage.
	 */
	private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG, Manifest.permission.ACCESS_FINE_LOCATION};
	/**
	 * These short aliases keep the result arrays readable, for example {G, G, G, D}.
	 */
	private static final int G = PackageManager.PERMISSION_GRANTED;
	private static final int D = PackageManager.PERMISSION_DENIED;

	@Test
	public void splashRoutesSavedUserToMainWhichOffersTheServersUpdateAndDownloadsIt() throws Exception {
		login(ADVISOR, PASSWORD);
		// The index extra has to survive the splash; it is checked on the intent that the welcome
		// screen starts.
		Intent deepLink = new Intent(RuntimeEnvironment.getApplication(), ActivityWelcome.class).putExtra("index", 2);
		ActivityWelcome welcome = Robolectric.buildActivity(ActivityWelcome.class, deepLink).setup().get();
		// Waits until the version reply has been stored in BaseActivity.appVersion before moving
		// the fake clock past the splash delay.
		waitFor(() -> BaseActivity.appVersion != null);
		// 2500 ms of looper time cover the splash delay, after which getNextStartedActivity
		// returns the route the welcome screen chose.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("index", 0));

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// The main screen shows the update dialog after a delay, so 2000 ms of looper time are run
		// before reading the latest dialog.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ShadowAlertDialog shown = shadowOf(dialog);
		assertEquals("发现新版本 1.1.0", shown.getTitle().toString());
		assertTrue(shown.getMessage().toString().contains("新增试驾轨迹分享"));
		assertFalse(shown.isCancelable()); // upgradeWay 1: forced

		// Accepting starts the download. The started-activity queue is then polled, skipping any
		// intent that is not ACTION_VIEW, until the installer intent appears.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("正在下载新版本...");
		// A one-element array lets the lambda keep the intent it found, since a local captured by
		// a lambda must be effectively final.
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null
				&& Intent.ACTION_VIEW.equals(started[0].getAction()));
		Intent install = started[0];
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer gets a content URI with a read grant rather than a file path, which is why
		// the package is opened through the content resolver below.
		assertEquals("content", install.getData().getScheme());
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// The downloaded package is a zip whose first entry, version.txt, carries the server's
		// version name and code.
		try (ZipInputStream zip = new ZipInputStream(main.getContentResolver().openInputStream(install.getData()))) {
			assertEquals("version.txt", zip.getNextEntry().getName());
			assertEquals("1.1.0 (2)\n", new String(zip.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	@Test
	public void mainUploadsPushClientIdToServer() {
		login(ADVISOR, PASSWORD);
		Robolectric.buildActivity(MainActivity.class).setup();
		String clientId = PushManager.getInstance().getClientid(RuntimeEnvironment.getApplication());
		// The upload is asynchronous, so this polls until the backend's clientIdOf(2) equals the
		// id the push SDK reports.
		waitFor(() -> clientId.equals(backend.clientIdOf(2)));
	}

	@Test
	public void permissionResultsShowDialogForDenialAndRunGrantedParts() {
		login(ADVISOR, PASSWORD);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		// 321 is the request code the main screen uses for its start-up permission request; every
		// result below is fed back with the same code.
		assertEquals(321, shadowOf(main).getLastRequestedPermission().requestCode);

		// Granting READ_CALL_LOG on the shadow application lets the granted part, the call log
		// watcher, actually start.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALL_LOG);
		// Only location is denied and no rationale is set, so the screen shows a dialog naming 定位
		// and points the user to settings.
		main.onRequestPermissionsResult(321, PERMISSIONS, new int[] {G, G, G, D});
		assertEquals("未授予必要权限: 定位，请前往设置页面开启权限",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Other services may be started first, so the queue is drained until CallLogService
		// appears or the queue runs out.
		while (service != null && !CallLogService.class.getName().equals(service.getComponent().getClassName())) {
			service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		}
		assertNotNull("call log watcher started", service);
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		// Once a rationale is available, the same denial raises no new dialog: the latest dialog
		// stays the same object.
		shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSIONS[3], true);
		main.onRequestPermissionsResult(321, PERMISSIONS, new int[] {G, G, G, D});
		assertSame(shown, ShadowAlertDialog.getLatestAlertDialog()); // a denial with a rationale is left alone

		// Storage is denied without a rationale, which gives a settings dialog while the activity
		// keeps running.
		main.onRequestPermissionsResult(321, PERMISSIONS, new int[] {D, G, G, G});
		assertEquals("未授予必要权限: 存储权限不可用，请前往设置页面开启权限",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(main.isFinishing());

		// Storage denied with a rationale finishes the activity, unlike the location denial above.
		shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSIONS[0], true);
		main.onRequestPermissionsResult(321, PERMISSIONS, new int[] {D, G, G, G});
		assertTrue(main.isFinishing());
	}
}
