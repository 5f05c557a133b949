/*
 * Robolectric tests of the track-recording screen, driven the way an advisor uses it. openTrack
 * logs in, starts the screen from the test-drive list's confirm button, and keeps that list's
 * controller in drives so a test can bring the list back later. Each test taps the start/stop
 * view, feeds GPS fixes through onLocationChanged, answers the screen's dialogs, and checks three
 * things: the figures shown, the notification, and the records read back through CustomerApi. The
 * cases are a full record, upload and stop run; the foreground notification; leaving by back while
 * recording; and the prompt when a record for the day already exists.
 */
package com.dramerix.camadvisor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.track.AMapTrackClient;
import com.dramerix.camadvisor.AppTestCase;
import com.dramerix.camadvisor.R;
import com.dramerix.camadvisor.http.CustomerApi;
import com.dramerix.camadvisor.model.TestDriveRecord;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class TrackTest extends AppTestCase {
	/**
	 * Customer whose test-drive records every test here creates, reads back and checks.
	 */
	private static final int CUSTOMER = 201;

	/**
	 * Fetches the customer's current test-drive record through CustomerApi, passing the handler
	 * that call supplies; the tests use it to see what the screen stored or uploaded.
	 */
	private static TestDriveRecord todayRecord(int customerId) {
		return call(TestDriveRecord.class, h -> CustomerApi.getInstance().getTestDriveRecord(customerId, h));
	}

	/** Today's record as the app creates it before tracking, with the given AMap track id. */
	private static TestDriveRecord addRecord(int customerId, long trackId) {
		TestDriveRecord record = new TestDriveRecord();
		record.setCustomerId(customerId);
		// Same service id that recordsTrackShowsFiguresUploadsAndStops expects the screen itself
		// to store when it starts.
		record.setAmapServiceId(120078);
		record.setAmapTerminalId(1);
		record.setAmapTrackId(trackId);
		return call(TestDriveRecord.class, h -> CustomerApi.getInstance().addTestDriveRecord(record, h));
	}

	/** A GPS fix as the device's location client hands it to the app. */
	private static AMapLocation fix(double lat, double lng, float speed) {
		AMapLocation location = new AMapLocation("gps");
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setSpeed(speed);
		// Stamped with the current time. Speed is in metres per second, as for
		// android.location.Location, which AMapLocation extends.
		location.setTime(System.currentTimeMillis());
		return location;
	}

	/**
	 * Kept after openTrack so a test can restart the list screen once the track screen has closed.
	 */
	private ActivityController<ActivityTestDriveList> drives;

	/** Opens the track screen the way the test-drive screen's start button does; that screen stops behind it. */
	private ActivityController<ActivityTrack> openTrack(int customerId) {
		login(ADVISOR, PASSWORD);
		Intent intent = new Intent().putExtra("customerId", customerId);
		drives = Robolectric.buildActivity(ActivityTestDriveList.class, intent).setup();
		click(drives.get(), R.id.btn_confirm);
		// The intent the confirm button started, so the track screen gets the same extras the app
		// passes.
		Intent track = shadowOf(drives.get()).getNextStartedActivity();
		drives.pause().stop();
		return Robolectric.buildActivity(ActivityTrack.class, track).setup();
	}

	@Test
	public void recordsTrackShowsFiguresUploadsAndStops() {
		ActivityController<ActivityTrack> controller = openTrack(CUSTOMER);
		ActivityTrack screen = controller.get();
		View shown = screen.getWindow().getDecorView();
		// The first tap starts collecting, and the toast confirms that the service started.
		click(screen, R.id.start_track_view);
		waitForToast("定位采集开启成功");
		TestDriveRecord created = todayRecord(CUSTOMER);
		assertEquals(120078, created.getAmapServiceId());
		// Starting already created the record, with the service id and a positive track id, before
		// any fix arrived.
		assertTrue(created.getAmapTrackId() > 0);

		screen.onLocationChanged(fix(29.5600, 106.5500, 10f));
		// The two fixes are 0.0009 degrees of latitude apart, about 100 m, since one degree is
		// about 111 km. The second speed, 15 m/s, times 3.6 gives the 54.0 km/h shown.
		screen.onLocationChanged(fix(29.5609, 106.5500, 15f));
		waitFor(() -> text(shown, R.id.distance_tv).equals("100"));
		assertEquals("m", text(shown, R.id.distance_unit_tv));
		assertEquals("54.0", text(shown, R.id.current_speed_tv));
		// The seconds come from the duration text after its first six characters. Average speed is
		// metres times 3.6 over seconds; for example, 100 m in 20 s gives 18.0 km/h.
		long seconds = Long.parseLong(text(shown, R.id.duration_tv).substring(6));
		assertEquals(String.format("%.1f", 100 * 3.6 / seconds), text(shown, R.id.avg_speed_tv));

		// The periodic upload carries the figures to the server: distance in metres and top speed
		// in km/h.
		waitFor(() -> todayRecord(CUSTOMER).getAmapDistance() == 100);
		assertEquals(54.0f, todayRecord(CUSTOMER).getAmapMaxSpeed(), 0.001f);
		// The upload loop, on its pool thread, finds the network gone and says so.
		ConnectivityManager net = screen.getSystemService(ConnectivityManager.class);
		NetworkInfo online = net.getActiveNetworkInfo();
		// With no active network, the next upload round shows the network-error toast. The old
		// info is then put back for the rest of the test.
		shadowOf(net).setActiveNetworkInfo(null);
		waitForToast("网络异常");
		shadowOf(net).setActiveNetworkInfo(online);

		click(screen, R.id.start_track_view);
		// A second tap while collecting asks before stopping. The negative button is the one that
		// confirms the stop, after which the screen finishes.
		assertEquals("是否确定停止试驾采集？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		waitForToast("停止服务成功");
		assertTrue(screen.isFinishing());
		controller.pause().stop().destroy();
		// J35: back on the test-drive screen, the list shows the new drive.
		ListView rows = drives.restart().resume().get().findViewById(R.id.test_drive_list_view);
		waitFor(() -> rows.getChildCount() == 1);
		// The list row shows the uploaded 100 m.
		assertEquals("100", ((TextView) rows.getChildAt(0).findViewById(R.id.distance_tv)).getText().toString());
	}

	@Test
	public void trackServiceNotificationOpensTrackScreen() throws Exception {
		ActivityController<ActivityTrack> controller = openTrack(CUSTOMER);
		click(controller.get(), R.id.start_track_view);
		waitForToast("定位采集开启成功");
		NotificationManager manager = controller.get().getSystemService(NotificationManager.class);
		// Looked up by the tag and id AMapTrackClient uses for its track-service notification,
		// which must exist once collecting has started.
		Notification notification = shadowOf(manager).getNotification(AMapTrackClient.NOTIFICATION_TAG,
				AMapTrackClient.NOTIFICATION_ID);
		assertEquals("CHANNEL_ID_TRACK_SERVICE", notification.getChannelId());
		assertEquals("轨迹采集服务运行中", shadowOf(notification).getContentTitle());

		// Sending the tap intent must start the track screen with both CLEAR_TOP and SINGLE_TOP
		// set. The flags are masked so that other flags don't affect the check.
		notification.contentIntent.send();
		Intent tapped = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ActivityTrack.class.getName(), tapped.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP,
				tapped.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));

		controller.pause().stop().destroy();
		// Destroying the screen must also clear the notification.
		waitFor(() -> shadowOf(manager).size() == 0);
	}

	@Test
	public void backWhileRecordingAsksAndLeavingStopsTheUploads() {
		ActivityController<ActivityTrack> controller = openTrack(CUSTOMER);
		click(controller.get(), R.id.start_track_view);
		waitForToast("定位采集开启成功");
		// Back while collecting asks whether to keep collecting: positive keeps the screen,
		// negative leaves.
		controller.get().onBackPressed();
		assertEquals("退出当前页面，轨迹采集将会停止，是否继续采集？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertFalse(controller.get().isFinishing());

		controller.get().onBackPressed();
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(controller.get().isFinishing());
		controller.pause().stop().destroy();
		// Without the leave, the 5 s upload would carry about 5 s of recording.
		long end = System.currentTimeMillis() + 6500;
		waitFor(() -> System.currentTimeMillis() > end);
		// At most 2 s of recording reached the server, so the uploads stopped together with the
		// screen.
		assertTrue(todayRecord(CUSTOMER).getAmapTime() <= 2);
	}

	@Test
	public void todaysRecordAsksBeforeOverwriting() {
		login(ADVISOR, PASSWORD);
		// A record made earlier the same day with track id 900, so starting must ask before
		// overwriting it.
		TestDriveRecord earlier = addRecord(CUSTOMER, 900);
		ActivityController<ActivityTrack> first = openTrack(CUSTOMER);
		click(first.get(), R.id.start_track_view);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("当天已经存在试驾记录，如果继续将会覆盖上次的试驾轨迹，是否继续？",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Positive declines the overwrite: the screen closes and the earlier record stays.
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(first.get().isFinishing());
		assertEquals(earlier.getId(), todayRecord(CUSTOMER).getId());

		ActivityTrack second = openTrack(CUSTOMER).get();
		click(second, R.id.start_track_view);
		// A non-null check would already pass on the first screen's dialog, so this waits for a
		// dialog that is showing.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		waitForToast("定位采集开启成功");
		TestDriveRecord now = todayRecord(CUSTOMER);
		// Negative overwrites: a new record with a new track id replaces the old one, and the list
		// then holds only the new one.
		assertTrue(now.getId() != earlier.getId() && now.getAmapTrackId() != 900);
		List<TestDriveRecord> all = call(new TypeToken<List<TestDriveRecord>>() {}.getType(),
				h -> CustomerApi.getInstance().getTestDriveRecords(CUSTOMER, h));
		assertEquals(1, all.size());
		click(second, R.id.start_track_view);
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		waitForToast("停止服务成功");

		// For an unknown customer, starting ends in the toast for failing to fetch the record.
		ActivityTrack unknown = openTrack(999).get();
		click(unknown, R.id.start_track_view);
		waitForToast("获取试驾记录失败");
	}
}
