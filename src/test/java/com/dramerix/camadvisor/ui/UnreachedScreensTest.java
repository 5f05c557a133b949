/*
 * Robolectric tests for two screens the app never opens itself, so each test builds its activity
 * directly. The first test logs in and waits for the other-customers list to load. It then
 * long-presses a row and uses the popup menu to return that customer to the pool, and checks the
 * adapter before and after the answer applies. Finally it looks for the customer in the pool
 * fetched straight from CustomerApi. The second test taps the guide's only page, then checks the
 * stored flag, the started MainActivity, and that the guide finishes.
 */
package com.dramerix.camadvisor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.viewpager.widget.ViewPager;

import com.dramerix.camadvisor.AppTestCase;
import com.dramerix.camadvisor.R;
import com.dramerix.camadvisor.http.CustomerApi;
import com.dramerix.camadvisor.model.BatchCustomerInfo;
import com.dramerix.camadvisor.model.ReqResult;
import com.dramerix.camadvisor.net.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J43 other customers (return to the pool) and J45 the guide: screens the app never starts. */
public class UnreachedScreensTest extends AppTestCase {

	@Test
	public void otherCustomersReturnOneToThePool() throws InterruptedException {
		login(ADVISOR, PASSWORD);
		ActivityOtherCustomers screen = Robolectric.buildActivity(ActivityOtherCustomers.class).setup().get();
		ListView list = screen.findViewById(R.id.customer_list_view);
		waitFor(() -> list.getChildCount() == 3);
		View row = list.getChildAt(0);
		String name = text(row, R.id.msg_desc_tv);
		// Row names take the form A（B） with full-width parentheses; the part inside is the
		// customer name looked up in the pool below.
		assertTrue(name, name.matches(".+（.+）"));
		// The second line counts visits, for example 到店3次.
		assertTrue(text(row, R.id.msg_desc_2).matches("到店\\d+次"));

		row.performLongClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ViewGroup) menu.getContentView().findViewById(R.id.view_group)).getChildAt(0).performClick();
		synchronized (backend) { // the server answers once the click has run on the main thread
			assertEquals(screen.getString(R.string.back_to_pool_tip), confirm());
		}
		drainWorkers(); // the answer is in: the list that the adapter draws changes only on the main thread
		assertEquals(3, list.getAdapter().getCount());
		// Afterwards the returned row drops out, so the count goes from 3 to 2.
		waitFor(() -> list.getAdapter().getCount() == 2);

		// Takes the text between the full-width parentheses; for example, A（B） gives B.
		String customer = name.substring(name.indexOf('（') + 1, name.length() - 1);
		boolean inPool = false;
		for (BatchCustomerInfo c : CustomerApi.getInstance().getCustomerPool(8, 0, 0, 30, new ReqResult())) {
			// The |= keeps the flag set once any pool entry matches.
			inPool |= customer.equals(c.getCustomerName());
		}
		assertTrue(customer + " back in the pool", inPool);
	}

	@Test
	public void guideTapStoresFlagAndOpensMain() {
		ActivityGuide guide = Robolectric.buildActivity(ActivityGuide.class).setup().get();
		ViewPager pager = guide.findViewById(R.id.viewpager);
		// The guide has a single page, so tapping it is the last step.
		assertEquals(1, pager.getAdapter().getCount());
		pager.getChildAt(0).performClick();
		assertEquals("1", AppUtils.getPreference("AppConfig", "guide_showed"));
		assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}
}
