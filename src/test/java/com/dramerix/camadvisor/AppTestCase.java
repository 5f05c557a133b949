/*
 * Base class for the app's Robolectric tests. Before each test it starts the backend server once
 * per class loader, points the app at it through the camadvisor.server system property and resets
 * its data. After each test it shuts down the app's thread pool and waits for it. The helpers are
 * built on waitFor, which polls a condition while idling the main looper: they call asynchronous
 * APIs, wait for toasts and started screens, and drive dialogs and clicks.
 */
package com.dramerix.camadvisor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import backend.BackendServer;

import com.dramerix.camadvisor.http.CustomerApi;
import com.dramerix.camadvisor.http.OnResultHandler;
import com.dramerix.camadvisor.http.UserApi;
import com.dramerix.camadvisor.model.CustomerItemInfo;
import com.dramerix.camadvisor.ui.BaseActivity;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the app's tests: one backend stand-in per Robolectric sandbox, reset to its seed before
 * each test, and ways to wait for the app's worker threads and main-thread callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	public static final String ADVISOR = "13800000002";
	public static final String PASSWORD = "sales123";
	/**
	 * Static, so every test run in the same class loader shares one server. It is null only before
	 * the first test there.
	 */
	private static BackendServer server;
	private static String address;

	protected BackendServer backend;

	@Before
	public void startBackend() throws Exception {
		if (server == null) {
			server = new BackendServer(new File("stubs/backend-seed.json"));
			// Port 0 lets the server pick a free port. The returned address is kept for every
			// later test.
			address = server.start(0);
		}
		// A test of a sandbox of its own starts another server: each sandbox's app calls its own.
		System.setProperty("camadvisor.server", address);
		// Restores the seeded data, so one test's changes don't carry into the next.
		server.reset();
		backend = server;
		// The version a splash screen fetched stays for the process; no test inherits it.
		BaseActivity.appVersion = null;
	}

	/**
	 * Lets the app's worker threads finish, so that no answer of this test reaches the next one
	 * (a late 601-604 would log the next test's user out).
	 */
	@After
	public void drainWorkers() throws InterruptedException {
		ExecutorService pool = CamAdvisorApp.getInstance().threadPool;
		// shutdown lets queued and running tasks finish but takes no new ones. The wait ends after
		// ten seconds at most, and its result isn't checked.
		pool.shutdown();
		pool.awaitTermination(10, TimeUnit.SECONDS);
	}

	/** Logs in through the app's own login call, which saves the session as the login screen does. */
	protected void login(String phone, String password) {
		// login returns its result directly, unlike the callback APIs used through call. Any code
		// other than "200" fails the test.
		if (!"200".equals(UserApi.getInstance().login(phone, password).code)) {
			throw new AssertionError("login failed for " + phone);
		}
	}

	/** Runs the main looper and lets worker threads go on until the condition holds (10 s at most). */
	public static void waitFor(BooleanSupplier done) {
		waitFor(done, true);
	}

	/** The same; with idleMain false the main looper is held, so only worker threads go on. */
	public static void waitFor(BooleanSupplier done, boolean idleMain) {
		// A wall-clock deadline checked on each pass. A condition that already holds skips the
		// loop and only gets the final idle.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			if (idleMain) {
				// Idling runs every message queued on the main thread, including callbacks that
				// worker threads posted since the last pass.
				shadowOf(Looper.getMainLooper()).idle();
			}
			try {
				// The 10 ms pause gives worker threads time to progress between checks.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// A last idle runs any callback posted just as the condition became true.
		if (idleMain) {
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	public static void waitForToast(String text) {
		// Only the newest toast counts, so a matching toast followed by another one doesn't
		// satisfy the wait.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Waits until the activity starts that screen, passing over any other it starts first (such as
	 * the break-through tip that MainActivity may open), and returns its intent.
	 */
	public static Intent waitForStarted(Activity activity, Class<?> screen) {
		// A one-element array lets the lambda keep the intent it examined. Each poll takes one
		// started intent off the queue, so intents for other screens are dropped.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null && next[0].getComponent() != null
				&& screen.getName().equals(next[0].getComponent().getClassName()));
		return next[0];
	}

	/**
	 * Calls one of the app's asynchronous APIs and waits for its answer: the data (null where the
	 * server sent none); a failure fails the test.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T call(Type type, Consumer<OnResultHandler<T>> request) {
		// Slot 0 holds the data and slot 1 the outcome: "done" on success or an AssertionError on
		// failure. Waiting on slot 1 lets a null result still count as an answer.
		Object[] answer = new Object[2];
		request.accept(new OnResultHandler<T>(type) {
			@Override
			protected void onSuccess(T data) {
				answer[0] = data;
				answer[1] = "done";
			}

			@Override
			protected void onFail(String code, String msg) {
				answer[1] = new AssertionError(code + " " + msg);
			}
		});
		waitFor(() -> answer[1] != null);
		// The failure is rethrown on the test thread. Throwing inside onFail would only reach the
		// app's callback code.
		if (answer[1] instanceof AssertionError) {
			throw (AssertionError) answer[1];
		}
		return (T) answer[0];
	}

	/** Ids of the caller's customers of that type (1 follow-up, 3 deal, 4 lost), as mine/list answers. */
	public static List<Integer> mine(int type) {
		// A failed call fails the test. A null list from the server would throw a
		// NullPointerException at forEach.
		List<CustomerItemInfo> list = call(new TypeToken<List<CustomerItemInfo>>() {
		}.getType(), h -> CustomerApi.getInstance().getMyCustomers(type, 0, 30, h));
		List<Integer> ids = new ArrayList<>();
		list.forEach(c -> ids.add(c.getCustomerId()));
		return ids;
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Taps that button of the latest alert dialog, lets its handler run, and returns the dialog's message. */
	public static String clickDialog(int which) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// performClick runs the button's handler, and idling runs anything it posted before the
		// message is read.
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(dialog).getMessage().toString();
	}

	public static String confirm() {
		return clickDialog(AlertDialog.BUTTON_POSITIVE);
	}

	public static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
