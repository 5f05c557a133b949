/*
 * Exercises the app's background paths under Robolectric. These cover push messages turned into
 * notifications, notification and call-finished broadcasts routed through the welcome screen, the
 * call-log service watching a fake call-log provider, the keep-alive service, boot handling, and
 * the checks that skip services already running. The nested CallLogProvider is registered under
 * the call-log authority before each test, so call() both adds a row and fires the change
 * notification the app observes. topTask and running set what ActivityManager reports for tasks
 * and services, which steers routing and service starts.
 */
package com.dramerix.camadvisor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.widget.ListView;

import com.dramerix.camadvisor.AppTestCase;
import com.dramerix.camadvisor.CamAdvisorApp;
import com.dramerix.camadvisor.R;
import com.dramerix.camadvisor.http.CustomerApi;
import com.dramerix.camadvisor.model.CustomerItemInfo;
import com.dramerix.camadvisor.ui.ActivityBlank;
import com.dramerix.camadvisor.ui.ActivityQuickTagCustomer;
import com.dramerix.camadvisor.ui.ActivityWelcome;
import com.dramerix.camadvisor.ui.MainActivity;
import com.dramerix.camadvisor.widget.ControlScrollViewPager;
import com.google.gson.reflect.TypeToken;
import com.igexin.sdk.PushManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

public class BackgroundTest extends AppTestCase {
	private static final String PKG = "com.dramerix.camadvisor";

	/** The device's call log: rows of _id, type, number, date, name, duration, newest first. */
	public static class CallLogProvider extends ContentProvider {
		/**
		 * Rows are kept in insertion order. query reverses a copy so the newest comes first,
		 * leaving the list itself unchanged.
		 */
		final List<Object[]> rows = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The column order must match the arrays built in insert: id, type, number, date,
			// cached name, duration.
			MatrixCursor cursor = new MatrixCursor(new String[] {CallLog.Calls._ID, CallLog.Calls.TYPE,
					CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.CACHED_NAME, CallLog.Calls.DURATION});
			List<Object[]> newestFirst = new ArrayList<>(rows);
			Collections.reverse(newestFirst);
			for (Object[] row : newestFirst) {
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override
		public Uri insert(Uri uri, ContentValues v) {
			// Every row has type 2, CallLog.Calls.OUTGOING_TYPE, the current time as its date and
			// no cached name. Only id, number and duration come from the values.
			rows.add(new Object[] {v.getAsInteger(CallLog.Calls._ID), 2, v.getAsString(CallLog.Calls.NUMBER),
					System.currentTimeMillis(), null, v.getAsInteger(CallLog.Calls.DURATION)});
			// This notification wakes any ContentObserver registered on the call-log URI. Without
			// it, the app's observer would never look at the new row.
			getContext().getContentResolver().notifyChange(uri, null);
			return uri;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Registered again for each test, so earlier tests' rows are gone.
		Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
	}

	/**
	 * A duration of 0 is how these tests model a call that wasn't answered.
	 */
	private void call(int id, String number, int duration) {
		ContentValues values = new ContentValues();
		values.put(CallLog.Calls._ID, id);
		values.put(CallLog.Calls.NUMBER, number);
		values.put(CallLog.Calls.DURATION, duration);
		app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
	}

	/** The task list getRunningTasks reports: one task, its top activity in the given package. */
	private void topTask(String packageName) {
		// Only topActivity is set; every other field keeps its default.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(packageName, packageName + ".Top");
		// setTasks replaces the whole task list on each call.
		shadowOf(app.getSystemService(ActivityManager.class)).setTasks(List.of(task));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	// S1: a pushed message shows a notification; its tap reaches NotificationReceiver, which launches the app for tab 2.
	@Test
	public void pushMessageShowsNotificationWhoseTapReachesReceiver() throws Exception {
		PushManager.getInstance().registerPushIntentService(app, CamAdvisorPushReceiveService.class);
		// The payload is JSON with title, descript, type and extra. descript becomes the
		// notification text.
		PushManager.getInstance().deliverTransmitMessage(app,
				"{\"title\":\"新客户到店\",\"descript\":\"请及时接待\",\"type\":\"1\",\"extra\":\"\"}".getBytes());
		List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("新客户到店", shadowOf(shown.get(0)).getContentTitle());
		assertEquals("请及时接待", shadowOf(shown.get(0)).getContentText());

		// Even with the app's own package on top, the tap is expected to open ActivityWelcome with
		// index 2.
		topTask(PKG);
		// send() fires the PendingIntent as a tap would, and idling lets the receiver run.
		shown.get(0).contentIntent.send();
		idle();
		Intent launch = shadowOf(app).getNextStartedActivity();
		assertEquals(ActivityWelcome.class.getName(), launch.getComponent().getClassName());
		// The default 0 makes a missing extra fail the check against 2.
		assertEquals(2, launch.getIntExtra("index", 0));
	}

	// S2: the push tap goes through the launcher, ActivityWelcome, to MainActivity on the message tab.
	@Test
	public void pushTapOpensMainOnMessageTabThroughWelcome() {
		login(ADVISOR, PASSWORD);
		// Sends directly the broadcast a notification tap would send, with home 1 and index 2 as
		// extras.
		Intent tap = new Intent(app, NotificationReceiver.class).setAction(PKG + ".receivedMsg")
				.putExtra("home", 1).putExtra("index", 2);
		app.sendBroadcast(tap);
		idle();
		Intent launch = shadowOf(app).getNextStartedActivity();
		ActivityWelcome welcome = Robolectric.buildActivity(ActivityWelcome.class, launch).setup().get();
		// Advances the main looper's clock by 2.5 s, so anything the welcome screen posted with a
		// delay up to that long runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		Intent main = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		// The index 2 carried from the tap decides the pager page shown.
		assertEquals(2, ((ControlScrollViewPager) mainActivity.findViewById(R.id.view_pager)).getCurrentItem());
		ListView messages = mainActivity.findViewById(R.id.message_list_view);
		// The list fills asynchronously from the backend. Four rows is what the seeded data is
		// expected to give this advisor.
		waitFor(() -> messages.getAdapter().getCount() == 4);
	}

	// S3: the call-log service, started by the app, turns a new answered call into the call-finished broadcast.
	@Test
	public void newAnsweredCallSendsCallFinishedBroadcast() {
		shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG);
		// Forgets services started during app startup, so the next started service is the one
		// requested here.
		shadowOf(app).clearStartedServices();
		CamAdvisorApp.getInstance().startCallLogServiceIfNeeded();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(CallLogService.class.getName(), started.getComponent().getClassName());
		// Robolectric only records startService calls, so the service is created by hand from the
		// recorded intent.
		Robolectric.buildService(CallLogService.class, started).create();
		// The number with country code and spaces must come back in arg1 as the bare 11-digit
		// number.
		call(31, "+86 139 0000 0205", 65);
		// The observer reads the call log on a worker, so the broadcast is polled for.
		waitFor(() -> callFinished() != null);
		assertEquals("13900000205", callFinished().getStringExtra("arg1"));
		assertEquals("ActivityQuickTagCustomer", callFinished().getStringExtra("toActivity"));
	}

	private Intent callFinished() {
		// Robolectric keeps every broadcast sent in this test. The first one with the
		// call-finished action is returned, or null if there is none.
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			if ((PKG + ".callFinished").equals(sent.getAction())) {
				return sent;
			}
		}
		return null;
	}

	// S4: the app starts KeepAliveService; it shows its notice, schedules its job and starts push.
	@Test
	public void keepAliveServiceShowsNoticeSchedulesJobAndStartsPush() {
		// No setup is needed: the service was started when the application was created for this
		// test.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(KeepAliveService.class.getName(), started.getComponent().getClassName());
		// startCommand(0, 1) calls onStartCommand with flags 0 and start id 1.
		KeepAliveService service = Robolectric.buildService(KeepAliveService.class, started).create().startCommand(0, 1).get();
		Notification notice = shadowOf(service).getLastForegroundNotification();
		assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
		assertEquals("camou_channel_02", notice.getChannelId());
		assertEquals(ActivityWelcome.class.getName(),
				shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
		JobScheduler scheduler = app.getSystemService(JobScheduler.class);
		// The job appears asynchronously, so job id 1 is polled for before its periodic flag is
		// checked.
		waitFor(() -> scheduler.getPendingJob(1) != null);
		assertTrue(scheduler.getPendingJob(1).isPeriodic());
		// The push service is expected to be started only after this toast, so it is waited for
		// before the next started service is read.
		waitForToast("进程启动");
		assertEquals(CamAdvisorPushService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	// S5: boot starts the call-log service and the blank screen.
	@Test
	public void bootStartsCallLogServiceAndBlankScreen() {
		shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG);
		shadowOf(app).clearStartedServices();
		// Idling delivers the boot broadcast to the receivers declared for it.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertEquals(CallLogService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		Intent blank = shadowOf(app).getNextStartedActivity();
		assertEquals(ActivityBlank.class.getName(), blank.getComponent().getClassName());
		// NEW_TASK is required when a receiver, not an activity, starts an activity.
		assertTrue((blank.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	// J29: a call in the call log opens quick tagging for that number, which creates the customer.
	@Test
	public void callInCallLogOpensQuickTagThatCreatesCustomer() {
		login(ADVISOR, PASSWORD);
		shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG);
		// With the app's package on top, the finished call is expected to lead straight to quick
		// tagging rather than through the welcome screen.
		topTask(PKG);
		// Created without a start intent; onCreate alone is expected to start watching the call
		// log.
		Robolectric.buildService(CallLogService.class).create();
		call(291, "+8613912345678", 42);
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(ActivityQuickTagCustomer.class.getName(), next[0].getComponent().getClassName());
		assertEquals("13912345678", next[0].getStringExtra("mobile"));
		ActivityQuickTagCustomer screen = Robolectric.buildActivity(ActivityQuickTagCustomer.class, next[0]).setup().get();
		// The new customer shows in the advisor's own list under its number once the screen has asked for it.
		CustomerItemInfo[] created = new CustomerItemInfo[1];
		// Each poll makes a full API call. The list asked for is type 1, first 100.
		waitFor(() -> {
			List<CustomerItemInfo> list = call(new TypeToken<List<CustomerItemInfo>>() {}.getType(),
					h -> CustomerApi.getInstance().getMyCustomers(1, 0, 100, h));
			// The new customer is found by a name equal to its number. If several match, the last
			// one wins.
			list.stream().filter(c -> "13912345678".equals(c.getCustomerName())).forEach(c -> created[0] = c);
			return created[0] != null;
		});
		// The advisor's name from the seeded data must be recorded as the customer's salesperson.
		assertEquals("李娜", created[0].getSalesName());
		assertTrue(!screen.isFinishing());
	}

	// Rules of S1: no notification without title or text; ids wrap from 1,000,000 back to 2.
	@Test
	public void pushWithoutTitleOrTextShowsNothingAndIdsWrap() {
		PushManager push = PushManager.getInstance();
		push.registerPushIntentService(app, CamAdvisorPushReceiveService.class);
		// A title of one space, a missing descript, and a payload that isn't JSON each show
		// nothing.
		push.deliverTransmitMessage(app, "{\"title\":\" \",\"descript\":\"请及时接待\",\"type\":\"1\",\"extra\":\"\"}".getBytes());
		push.deliverTransmitMessage(app, "{\"title\":\"新客户到店\",\"type\":\"1\",\"extra\":\"\"}".getBytes());
		push.deliverTransmitMessage(app, "新客户到店".getBytes());
		ShadowNotificationManager notices = shadowOf(app.getSystemService(NotificationManager.class));
		assertEquals(0, notices.size());

		// Starting the counter at the top of its range shows the wrap: the next two notifications
		// get ids 1,000,000 and then 2.
		CamAdvisorPushReceiveService.notificationId = 1000000;
		push.deliverTransmitMessage(app, "{\"title\":\"a\",\"descript\":\"1\",\"type\":\"1\",\"extra\":\"\"}".getBytes());
		push.deliverTransmitMessage(app, "{\"title\":\"b\",\"descript\":\"2\",\"type\":\"1\",\"extra\":\"\"}".getBytes());
		assertEquals("a", shadowOf(notices.getNotification(1000000)).getContentTitle());
		assertEquals("b", shadowOf(notices.getNotification(2)).getContentTitle());
	}

	// Rules of S2/J29: a finished call while the app is not running goes launcher -> welcome -> main (to quick tag);
	// while it runs in the background it opens quick tag at once; another target opens nothing.
	@Test
	public void callFinishedRoutesByWhetherTheAppRuns() {
		login(ADVISOR, PASSWORD);
		Intent finished = new Intent(app, NotificationReceiver.class).setAction(PKG + ".callFinished")
				.putExtra("toActivity", "ActivityQuickTagCustomer").putExtra("arg1", "13900000201");
		app.sendBroadcast(finished);
		idle();
		// With no tasks set, the app counts as not running, so the receiver launches the welcome
		// screen.
		Intent launch = shadowOf(app).getNextStartedActivity();
		assertEquals(ActivityWelcome.class.getName(), launch.getComponent().getClassName());
		ActivityWelcome welcome = Robolectric.buildActivity(ActivityWelcome.class, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		Intent main = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("ActivityQuickTagCustomer", main.getStringExtra("toActivity"));
		assertEquals("13900000201", main.getStringExtra("arg1"));

		ActivityManager.RunningTaskInfo launcher = new ActivityManager.RunningTaskInfo();
		launcher.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Home");
		ActivityManager.RunningTaskInfo ours = new ActivityManager.RunningTaskInfo();
		ours.topActivity = new ComponentName(PKG, MainActivity.class.getName());
		// The launcher on top with the app's task behind it models the app running in the
		// background.
		shadowOf(app.getSystemService(ActivityManager.class)).setTasks(List.of(launcher, ours));
		app.sendBroadcast(finished);
		idle();
		assertEquals(ActivityQuickTagCustomer.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// A copy with another target screen must start nothing.
		app.sendBroadcast(new Intent(finished).putExtra("toActivity", "ActivityCustomerDetail"));
		idle();
		// Earlier started intents were already taken off the queue, so null here means nothing new
		// started.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** Lets the observer's worker look at the call log. */
	private static void settle() {
		idle();
		try {
			// A fixed wait, because these cases expect nothing to happen and there is no condition
			// to poll. The idles around it run callbacks posted before and after.
			Thread.sleep(300);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		idle();
	}

	// Rules of S3: missed calls, unchanged or blank entries and a missing READ_CALL_LOG send nothing.
	@Test
	public void callLogChangesThatSendNoBroadcast() {
		shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG);
		Robolectric.buildService(CallLogService.class).create();
		// Duration 0 models an unanswered call.
		call(42, "13900000202", 0);
		settle();
		// A change notice with no new row must not resend the newest call.
		app.getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
		settle();
		// A blank number is skipped.
		call(43, "", 20);
		settle();
		// A real answered call after the skipped ones shows the observer kept working, and only
		// its number is sent.
		call(44, "13900000204", 15);
		waitFor(() -> callFinished() != null);
		assertEquals("13900000204", callFinished().getStringExtra("arg1"));

		// Once the permission is revoked, a new call sends nothing, so the count of call-finished
		// broadcasts stays at one.
		shadowOf(app).denyPermissions(Manifest.permission.READ_CALL_LOG);
		call(45, "13900000205", 30);
		settle();
		assertEquals(1, shadowOf(app).getBroadcastIntents().stream().filter(b -> (PKG + ".callFinished").equals(b.getAction())).count());
	}

	// Rules of S3-S5: services start only with the permission and when not already running.
	@Test
	public void servicesStartOnlyWhenAllowedAndNotRunning() {
		shadowOf(app).clearStartedServices();
		// Without READ_CALL_LOG, boot still opens the blank screen but starts no service.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertEquals(ActivityBlank.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(app).getNextStartedService());

		shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG);
		// Reported as already running, so startCallLogServiceIfNeeded starts nothing.
		running(CallLogService.class);
		CamAdvisorApp.getInstance().startCallLogServiceIfNeeded();
		assertNull(shadowOf(app).getNextStartedService());

		running(CamAdvisorPushService.class);
		// With the push service reported running, startPushService neither starts it nor shows a
		// toast.
		Robolectric.buildService(KeepAliveService.class).create().get().startPushService();
		idle();
		assertNull(shadowOf(app).getNextStartedService());
		assertNull(ShadowToast.getLatestToast());
	}

	private void running(Class<?> service) {
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(PKG, service.getName());
		// setServices replaces the list with one entry. Its class name is what
		// ServiceUtils.isServiceRunning compares against.
		shadowOf(app.getSystemService(ActivityManager.class)).setServices(List.of(info));
	}
}
