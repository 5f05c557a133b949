/*
 * Exercises the main screen's message tab: the four messages from the test backend, their unread
 * flags, the screen each message type opens, and the pull-to-refresh header closing again while
 * offline. openMessages fills the shared main controller and list fields that the row helpers
 * read, so each test must call it first. Rows are rebuilt from the adapter on every call, so they
 * reflect the adapter's latest data rather than what is on screen.
 */
package com.dramerix.camadvisor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrenex.views.refresh.BounceLayout;
import com.dramerix.camadvisor.AppTestCase;
import com.dramerix.camadvisor.R;
import com.dramerix.camadvisor.ui.target.ActivityDailyList;
import com.dramerix.camadvisor.widget.IconTabPageIndicator;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** J36: the message tab. */
public class MessageTest extends AppTestCase {

	private ActivityController<MainActivity> main;
	private ListView list;

	/** Opens the message tab of the advisor's main screen and waits for her four messages. */
	private void openMessages() {
		login(ADVISOR, PASSWORD);
		main = Robolectric.buildActivity(MainActivity.class).setup();
		((IconTabPageIndicator) main.get().findViewById(R.id.indicator)).getChildAt(2).performClick();
		list = main.get().findViewById(R.id.message_list_view);
		waitFor(() -> list.getAdapter().getCount() == 4);
	}

	private View row(int i) {
		// Each call inflates a fresh row with no convert view, so it shows the adapter's current
		// state.
		return list.getAdapter().getView(i, null, list);
	}

	private boolean unread(int i) {
		return row(i).findViewById(R.id.flag_unread).getVisibility() == View.VISIBLE;
	}

	/** Comes back to the main screen (its onResume reloads the tab) until the row shows as read. */
	private void waitUntilRead(int i) {
		waitFor(() -> {
			// A pause/resume cycle makes the tab reload. It is repeated on every poll because the
			// read mark reaches the server asynchronously.
			main.pause().resume();
			return !unread(i);
		});
	}

	@Test
	public void messageTabListsRoutesByTypeAndMarksRead() {
		openMessages();
		assertEquals("新客户进店", ((TextView) row(0).findViewById(R.id.msg_title_tv)).getText().toString());
		assertTrue(((TextView) row(0).findViewById(R.id.msg_desc_tv)).getText().toString().endsWith("进店，尚未接待"));
		assertTrue(unread(0));
		assertTrue(!unread(3));

		row(0).performClick();
		// Row 0 is a new-customer message and opens that customer's detail, customer 101.
		Intent detail = waitForStarted(main.get(), ActivityCustomerDetail.class);
		assertEquals(101, detail.getIntExtra("customerId", 0));
		waitUntilRead(0);

		row(2).performClick();
		// Row 2 is routed to the daily list instead of a customer.
		waitForStarted(main.get(), ActivityDailyList.class);

		// Pulled to refresh while offline, the list closes again.
		shadowOf(main.get().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		View content = list;
		// Walks up from the list to the BounceLayout's direct child, which is the view it
		// translates while being pulled.
		while (!(content.getParent() instanceof BounceLayout)) {
			content = (View) content.getParent();
		}
		long t = SystemClock.uptimeMillis();
		// Down at y 100, then move and up at y 900, is an 800 px downward drag sent to the
		// BounceLayout.
		for (int[] event : new int[][] {{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 900}, {MotionEvent.ACTION_UP, 900}}) {
			((View) content.getParent()).dispatchTouchEvent(MotionEvent.obtain(t, t, event[0], 100, event[1], 0));
		}
		// Right after the release the content is still pulled down; 500 ms of looper time let it
		// spring back to 0.
		assertTrue(content.getTranslationY() > 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(0f, content.getTranslationY(), 0f);
	}

	@Test
	public void readStateIsPerMessageAndReturnVisitOpensItsCustomer() {
		openMessages();
		row(1).performClick();
		Intent detail = waitForStarted(main.get(), ActivityCustomerDetail.class);
		// Row 1 is a return visit and opens its own customer, 205.
		assertEquals(205, detail.getIntExtra("customerId", 0));
		waitUntilRead(1);
		// only the tapped message changed
		assertTrue(unread(0));
		assertTrue(unread(2));
		assertTrue(!unread(3));
		assertEquals(4, list.getAdapter().getCount());
	}
}
