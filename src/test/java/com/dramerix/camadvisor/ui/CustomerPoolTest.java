/*
 * Drives the customer pool screens under Robolectric against the backend. Each test logs in,
 * builds MainActivity, finds its CustomerPoolFragment and waits for the recent tab's list before
 * it acts. Helpers read the tabs' GridView adapters for customer ids and header texts, long-press
 * photos to reach the popup menu, and start PopActivityForReceive from a photo's receive strip.
 * Robolectric only records activities started for a result, so each test builds the child screen
 * from the recorded intent and passes its result back by hand with receiveResult. The server's
 * state is then checked through the app's own API calls in pool(), mine() and titles().
 */
package com.dramerix.camadvisor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dramerix.camadvisor.R;
import com.dramerix.camadvisor.http.CustomerApi;
import com.dramerix.camadvisor.http.CustomerServiceApi;
import com.dramerix.camadvisor.http.HomeApi;
import com.dramerix.camadvisor.http.MessageApi;
import com.dramerix.camadvisor.http.OnResultHandler;
import com.dramerix.camadvisor.model.BatchCustomerInfo;
import com.dramerix.camadvisor.model.CanmouMessage;
import com.dramerix.camadvisor.model.CustomerServiceLog;
import com.dramerix.camadvisor.model.ReqResult;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The customer pool (J12-J16, J44, J46) as the advisor and the manager use it, against the backend. */
public class CustomerPoolTest extends CustomerTestCase {

	/**
	 * Set by openPool, and read by menu(), openReceive() and the result hand-offs, so openPool
	 * must run before any of them.
	 */
	private MainActivity main;

	/**
	 * Logs in first so the activity loads that account's pool. It then scans the attached
	 * fragments for the pool fragment and waits until the recent tab's customers list is non-null,
	 * which means its first load has returned. If no such fragment is attached, it throws an
	 * AssertionError.
	 */
	private CustomerPoolFragment openPool(String phone, String password) {
		login(phone, password);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof CustomerPoolFragment) {
				CustomerPoolFragment pool = (CustomerPoolFragment) f;
				waitFor(() -> pool.recentlyFragment.customers != null);
				return pool;
			}
		}
		throw new AssertionError("no pool tab");
	}

	/**
	 * Reads from the tab's own view, so that view must already exist; for a tab that has only just
	 * been selected, the caller first waits for getView() to be non-null.
	 */
	private static GridView grid(CustomerListFragment2 tab) {
		return tab.getView().findViewById(R.id.customer_list_view);
	}

	/** Customer ids of the photo cells the grid holds, in order. */
	private static List<Integer> shown(CustomerListFragment2 tab) {
		// Adapter items that are not BatchCustomerInfo are skipped, so the result holds only
		// customer cells, in adapter order.
		List<Integer> ids = new ArrayList<>();
		GridView grid = grid(tab);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (grid.getAdapter().getItem(i) instanceof BatchCustomerInfo) {
				ids.add(((BatchCustomerInfo) grid.getAdapter().getItem(i)).getCustomerId());
			}
		}
		return ids;
	}

	/** The texts of the sticky headers the grid draws. */
	private static List<String> headers(CustomerListFragment2 tab) {
		List<String> texts = new ArrayList<>();
		GridView grid = grid(tab);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Each position is rendered fresh with a null convertView. A position carries a header
			// only when its first child's tag is a View, and that header's header_tv text is
			// collected; a null tag or a tag of any other type is skipped.
			View inner = ((ViewGroup) grid.getAdapter().getView(i, null, grid)).getChildAt(0);
			if (inner.getTag() instanceof View) {
				texts.add(((TextView) ((View) inner.getTag()).findViewById(R.id.header_tv)).getText().toString());
			}
		}
		return texts;
	}

	/**
	 * Photo views are tagged with the boxed customer id, and findViewWithTag matches with equals.
	 * It returns null when no laid-out cell has that tag.
	 */
	private static View photoOf(CustomerListFragment2 tab, int customerId) {
		return grid(tab).findViewWithTag(customerId);
	}

	/** Long-presses a photo and taps the menu entry with that text. */
	private void menu(CustomerListFragment2 tab, int customerId, String entry) {
		// performLongClick returns true only if a long-click listener handled the press, so a
		// photo without the menu fails here rather than in tapMenu.
		assertTrue(photoOf(tab, customerId).performLongClick());
		tapMenu(main, entry);
	}

	/** Ids in the server's pool/list, through the app's own blocking call. */
	private static List<Integer> pool(int filterType, int group) {
		// The call fills result as it runs, and code "200" is asserted afterwards, so a failed
		// request fails the test instead of showing up as a shorter list. Only the first page of
		// up to 30 is read.
		ReqResult result = new ReqResult();
		List<Integer> ids = new ArrayList<>();
		for (BatchCustomerInfo c : CustomerApi.getInstance().getCustomerPool(filterType, group, 0, 30, result)) {
			ids.add(c.getCustomerId());
		}
		assertEquals("200", result.code);
		return ids;
	}

	/** Taps the receive strip of a pool photo and builds the popup it starts. */
	private PopActivityForReceive openReceive(CustomerListFragment2 tab, int customerId) {
		((View) photoOf(tab, customerId).getParent()).findViewById(R.id.receive_ly).performClick();
		// The click is only recorded. The intent is taken from the shadow, checked for request
		// code 20001 and the popup class, and the popup is then built from that same intent so it
		// gets the pool's extras.
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(20001, started.requestCode);
		Intent intent = started.intent;
		assertEquals(PopActivityForReceive.class.getName(), intent.getComponent().getClassName());
		PopActivityForReceive pop = Robolectric.buildActivity(PopActivityForReceive.class, intent).setup().get();
		TextView tip = pop.findViewById(R.id.accompany_customer_tip);
		// A non-empty tip text is the signal that the popup has finished loading its companions.
		waitFor(() -> tip.getText().length() > 0);
		return pop;
	}

	/** Customer ids in the popup's companion grid, and which of them are marked chosen. */
	private static List<Integer> companions(Activity pop, boolean chosenOnly) {
		List<Integer> ids = new ArrayList<>();
		GridView grid = pop.findViewById(R.id.customer_grid_view);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			// With chosenOnly false, every position is listed. With true, only positions whose
			// fresh cell shows the choosed mark are listed, so the mark follows the adapter's
			// state rather than any recycled view.
			if (!chosenOnly || cell.findViewById(R.id.choosed).getVisibility() == View.VISIBLE) {
				ids.add(((com.dramerix.camadvisor.model.CustomerServiceLog) grid.getAdapter().getItem(i)).getCustomerId());
			}
		}
		return ids;
	}

	/**
	 * The recent tab shows four customers in two columns, and the today tab groups them under hour
	 * headers like "09:00". The all tab adds an older customer in three columns under two date
	 * headers, newest first. The filter popup's invalid entry reloads the tab to one customer and
	 * closes the popup.
	 */
	@Test
	public void poolTabsShowRecentTodayAllAndFilterGroups() {
		CustomerPoolFragment pool = openPool(ADVISOR, PASSWORD);
		CustomerListFragment2 recent = pool.recentlyFragment;
		assertEquals(4, shown(recent).size());
		assertTrue(shown(recent).containsAll(List.of(101, 102, 103, 108)));
		assertEquals(2, grid(recent).getNumColumns());

		pool.getView().findViewById(R.id.today_view).performClick();
		CustomerListFragment2 today = pool.todayFragment;
		waitFor(() -> shown(today).size() == 4);
		List<String> hours = headers(today);
		// Requires at least one header, and each header must be exactly two digits, a colon and
		// "00".
		assertTrue(!hours.isEmpty() && hours.stream().allMatch(h -> h.matches("\\d\\d:00")));

		pool.getView().findViewById(R.id.all_view).performClick();
		CustomerListFragment2 all = pool.allFragment;
		// The all tab's view is created only after its tab is clicked, so the wait checks
		// getView() before the grid is read.
		waitFor(() -> all.getView() != null && shown(all).size() == 5);
		assertEquals(3, grid(all).getNumColumns());
		// The four same-day ids may come back in any order, so only they are sorted; 104, from the
		// earlier day, must come after them.
		assertEquals(List.of(101, 102, 103, 108, 104), sortedWithin(shown(all), 4));
		List<String> days = headers(all);
		assertEquals(2, days.size());
		// ISO dates compare as strings in date order, so compareTo > 0 means the first header is
		// the later day.
		assertTrue(days.get(0).matches("\\d{4}-\\d\\d-\\d\\d") && days.get(0).compareTo(days.get(1)) > 0);

		pool.getView().findViewById(R.id.down_img).performClick();
		PopupWindow filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		TextView invalid = filter.getContentView().findViewById(R.id.item_2);
		assertEquals("无效", invalid.getText().toString());
		invalid.performClick();
		waitFor(() -> shown(all).equals(List.of(105)));
		assertFalse(filter.isShowing());

		// pull to refresh and load more of the shown tab (the refresh layout's two callbacks)
		all.startRefresh();
		// A refresh keeps the chosen filter, so the tab still shows only 105.
		waitFor(() -> shown(all).equals(List.of(105)));
		all.startLoadingMore();
		// With a single matching customer there is no further page, so loading more leaves the
		// list at one entry.
		waitFor(() -> all.customers.size() == 1);
	}

	/**
	 * The popup lists the main customer first, preselects 102 and offers 108 unselected. Receiving
	 * the batch returns receive_result 1; after that, only 103 is left in recent, and all three
	 * customers belong to the advisor.
	 */
	@Test
	public void receiveCustomerWithPickedCompanions() {
		CustomerPoolFragment pool = openPool(ADVISOR, PASSWORD);
		PopActivityForReceive pop = openReceive(pool.recentlyFragment, 101);
		TextView tip = pop.findViewById(R.id.accompany_customer_tip);
		assertTrue(tip.getText().toString().startsWith("选择陪同客户：(发现疑似陪同客户"));
		assertEquals(101, (int) companions(pop, false).get(0));
		assertTrue(companions(pop, false).contains(108));
		assertEquals(List.of(102), companions(pop, true));

		GridView grid = pop.findViewById(R.id.customer_grid_view);
		// Renders position 0 into the view that position 1 produced and clicks it. The main
		// customer's cell must not toggle a mark even in a recycled view, so the chosen set stays
		// [102].
		grid.getAdapter().getView(0, grid.getAdapter().getView(1, null, grid), grid).performClick(); // the main customer in a companion's cell
		assertEquals(List.of(102), companions(pop, true));
		// Taking the child at the adapter index of 108 assumes the grid's children start at
		// position 0.
		grid.getChildAt(companions(pop, false).indexOf(108)).performClick();
		assertEquals(List.of(102, 108), companions(pop, true));
		click(pop, R.id.receive_btn);
		waitFor(pop::isFinishing);
		assertEquals(1, shadowOf(pop).getResultIntent().getIntExtra("receive_result", 0));
		assertEquals(Activity.RESULT_OK, shadowOf(pop).getResultCode());

		// The intent passed here only names the component; the data the pool reacts to is the
		// popup's result intent.
		shadowOf(main).receiveResult(new Intent(main, PopActivityForReceive.class), Activity.RESULT_OK,
				shadowOf(pop).getResultIntent());
		waitFor(() -> shown(pool.recentlyFragment).equals(List.of(103)));
		assertTrue(mine(1).containsAll(List.of(101, 102, 108)));
	}

	/**
	 * The manager account sees the assign button once its permissions have loaded. It picks a
	 * salesperson from ActivitySalesList (request code 20003), confirms the dialog, and gets back
	 * sales_id 3. Both customers of the batch then leave the pool together and appear under that
	 * advisor.
	 */
	@Test
	public void managerAssignsBatchToAnotherAdvisor() {
		CustomerPoolFragment pool = openPool("13800000001", "admin123");
		PopActivityForReceive pop = openReceive(pool.recentlyFragment, 101);
		waitFor(() -> pop.findViewById(R.id.assign_btn).getVisibility() == View.VISIBLE);
		click(pop, R.id.assign_btn);
		ShadowActivity.IntentForResult picker = shadowOf(pop).getNextStartedActivityForResult();
		assertEquals(20003, picker.requestCode);

		ActivitySalesList sales = Robolectric.buildActivity(ActivitySalesList.class, picker.intent).setup().get();
		android.widget.ListView list = sales.findViewById(R.id.sales_list_view);
		waitFor(() -> list.getChildCount() == 2);
		TextView second = list.getChildAt(1).findViewById(R.id.sales_name);
		assertEquals("张伟", second.getText().toString());
		// Clicking a row opens a confirmation dialog rather than returning at once; the picker
		// finishes only after confirm().
		list.getChildAt(1).performClick();
		assertEquals("分配销售人员", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		confirm();
		assertTrue(sales.isFinishing());
		assertEquals(3, shadowOf(sales).getResultIntent().getIntExtra("sales_id", 0));

		shadowOf(pop).receiveResult(picker.intent, Activity.RESULT_OK, shadowOf(sales).getResultIntent());
		waitForToast("成功分配");
		waitFor(pop::isFinishing);
		// Neither the main customer nor its companion stays in the default pool, so the assignment
		// moved the whole batch.
		assertFalse(pool(0, 0).contains(101) || pool(0, 0).contains(102));
		// The test switches to the assignee's account because mine(1) reads the logged-in user's
		// own customers.
		login("13800000003", "sales456");
		assertTrue(mine(1).containsAll(List.of(101, 102)));
	}

	/**
	 * Marking 108 as staff from the long-press menu asks with the single-customer tip, then
	 * removes it from the recent grid (four to three). On the server it moves from pool group 0 to
	 * group 2.
	 */
	@Test
	public void markPoolCustomerAsStaffFromLongPressMenu() {
		CustomerPoolFragment pool = openPool(ADVISOR, PASSWORD);
		CustomerListFragment2 recent = pool.recentlyFragment;
		menu(recent, 108, main.getString(R.string.set_staff));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.set_one_staff_tip), shadowOf(dialog).getMessage().toString());
		confirm();
		waitFor(() -> !shown(recent).contains(108));
		assertEquals(3, shown(recent).size());
		assertFalse(pool(0, 0).contains(108));
		assertTrue(pool(0, 2).contains(108));
	}

	/**
	 * The merge menu entry starts ActivityMyCustomers with request code 30001 and the pool
	 * customer as src_customer_id. Picking one of the advisor's customers and confirming returns
	 * merge_result 1, and the pool customer disappears. The advisor still owns exactly three
	 * customers, so the merge joined an existing customer instead of adding one.
	 */
	@Test
	public void mergePoolCustomerIntoOneOfMine() {
		CustomerPoolFragment pool = openPool(ADVISOR, PASSWORD);
		menu(pool.recentlyFragment, 108, main.getString(R.string.merge_customer));
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(30001, started.requestCode);
		assertEquals(108, started.intent.getIntExtra("src_customer_id", 0));

		ActivityMyCustomers picker = Robolectric.buildActivity(ActivityMyCustomers.class, started.intent).setup().get();
		android.widget.ListView list = picker.findViewById(R.id.customer_list_view);
		waitFor(() -> list.getChildCount() == 3);
		picker.startLoadingMore(); // load more past my three customers
		// The bottom_tip toast shows that loading more reached the end of the list.
		waitForToast(picker.getString(R.string.bottom_tip));
		View row = null;
		// Every row is checked and the last match wins; if no row matches, row stays null and the
		// click below throws.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = list.getChildAt(i).findViewById(R.id.msg_desc_tv);
			row = "孙先生".equals(name.getText().toString()) ? list.getChildAt(i) : row;
		}
		row.performClick();
		assertEquals("加入已有客户", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		confirm();
		waitFor(picker::isFinishing);
		assertEquals(1, shadowOf(picker).getResultIntent().getIntExtra("merge_result", 0));

		shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		waitFor(() -> !shown(pool.recentlyFragment).contains(108));
		assertFalse(pool(8, 0).contains(108));
		assertEquals(List.of(201, 202, 205), sortedWithin(mine(1), 3));
	}

	/**
	 * Each of the four options in the simulation dialog adds exactly one message, and that
	 * message's title comes first in the list. The first option also brings a batch of two new
	 * customers into the pool.
	 */
	@Test
	public void simulationMenuCreatesArrivalsAndReminders() {
		CustomerPoolFragment pool = openPool(ADVISOR, PASSWORD);
		View mock = main.findViewById(R.id.mock);
		assertEquals(View.VISIBLE, mock.getVisibility());
		int before = titles().size();
		String[] expected = {"新客户进店", "客户进店", "回访提醒", "回访延迟提醒"};
		int[] options = {R.id.btn_option1, R.id.btn_option2, R.id.btn_option3, R.id.btn_option4};
		for (int k = 0; k < 4; k++) {
			mock.performClick();
			Dialog menu = ShadowDialog.getLatestDialog();
			assertEquals("测试-模拟流程", ((TextView) menu.findViewById(R.id.title)).getText().toString());
			menu.findViewById(options[k]).performClick();
			assertFalse(menu.isShowing());
			// Copied into a local so the lambda can capture it; for example, with five messages
			// before, k = 0 waits for six.
			int count = before + k + 1;
			waitFor(() -> titles().size() == count);
			assertEquals(expected[k], titles().get(0));
			if (k == 0) {
				// the new batch of two arrives in the pool, which the menu refreshes
				waitFor(() -> shown(pool.recentlyFragment).size() == 6);
			}
		}
	}

	/** Titles of the logged-in user's messages, newest first, through the app's own call. */
	private static List<String> titles() {
		// The anonymous TypeToken keeps the generic List<CanmouMessage> type for deserializing; h
		// is the handler that the call passes to getMessageList.
		List<CanmouMessage> messages = call(new TypeToken<List<CanmouMessage>>() {}.getType(),
				h -> MessageApi.getInstance().getMessageList(h));
		List<String> titles = new ArrayList<>();
		messages.forEach(m -> titles.add(m.getTitle()));
		return titles;
	}

	@Test
	public void customerPoolScreenOpensWithItsLayout() {
		login(ADVISOR, PASSWORD);
		ActivityCustomerPool screen = Robolectric.buildActivity(ActivityCustomerPool.class).setup().get();
		// The title is found as the back button's sibling at index 1 in their shared parent, so
		// this depends on the layout's child order.
		TextView title = (TextView) ((ViewGroup) screen.findViewById(R.id.back).getParent()).getChildAt(1);
		assertEquals(screen.getString(R.string.customer_pool_title), title.getText().toString());
		click(screen, R.id.back);
		assertTrue(screen.isFinishing());
	}

	/**
	 * Empty results show the blank tip. Marking a customer invalid moves it to the invalid filter,
	 * and marking it unconcerned moves it to group 2. Paging then loads ten customers on refresh
	 * and the eleventh on load more, matching the server's order.
	 */
	@Test
	public void poolGroupsFollowMarksAndPagesLoadMore() {
		CustomerPoolFragment pool = openPool(ADVISOR, PASSWORD);
		CustomerListFragment2 recent = pool.recentlyFragment;
		View blank = recent.getView().findViewById(R.id.blank_tip);
		assertEquals(View.GONE, blank.getVisibility());
		pool.getView().findViewById(R.id.down_img).performClick();
		View filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		filter.findViewById(R.id.item_2).performClick(); // 无效: today none (105 came two days ago)
		// The invalid filter leaves the tab empty, and the blank tip must become visible.
		waitFor(() -> blank.getVisibility() == View.VISIBLE && shown(recent).isEmpty());
		assertEquals(List.of(105), pool(8, 1));
		assertEquals(List.of(106), pool(0, 2));

		filter.findViewById(R.id.item_1).performClick();
		waitFor(() -> shown(recent).contains(108));
		menu(recent, 108, main.getString(R.string.set_invalid));
		confirm();
		waitFor(() -> !shown(recent).contains(108));
		filter.findViewById(R.id.item_2).performClick();
		// After being marked invalid, 108 is the only customer under the invalid filter.
		waitFor(() -> shown(recent).equals(List.of(108)));
		menu(recent, 108, main.getString(R.string.set_unconcerned));
		confirm();
		waitFor(() -> shown(recent).isEmpty());
		assertEquals(List.of(106, 108), sortedWithin(pool(0, 2), 2));

		// four simulated arrivals of two: 11 today in the default group, 10 to a page
		filter.findViewById(R.id.item_1).performClick();
		for (int k = 0; k < 4; k++) {
			// The simulated arrivals run asynchronously; any failure fails the test, and success
			// data is ignored.
			HomeApi.getInstance().getNewCustomers(new OnResultHandler<String>(String.class) {
				@Override
				protected void onSuccess(String data) {
				}

				@Override
				protected void onFail(String code, String msg) {
					throw new AssertionError(msg);
				}
			});
		}
		// Three customers remain after 108 moved out, plus four arrivals of two: 3 + 8 = 11 on the
		// server before the grid refreshes.
		waitFor(() -> pool(0, 0).size() == 11);
		recent.startRefresh();
		waitFor(() -> shown(recent).size() == 10);
		recent.startLoadingMore();
		waitFor(() -> recent.handler.hasMessages(2), false);
		assertEquals(10, recent.customers.size()); // the page is merged on the main thread, where the grid reads the list
		waitFor(() -> shown(recent).size() == 11);
		// The grid's final order must equal the server's first page exactly, with no sorting.
		assertEquals(pool(0, 0), shown(recent));
	}

	/**
	 * The salesperson opens the receive popup for 101, which shows no assign button. Meanwhile the
	 * advisor's account receives 101 and merges 108 through the API. The salesperson's receive and
	 * staff mark then fail with toasts, the popup stays open, and the grid keeps 108 because
	 * nothing reloads it.
	 */
	@Test
	public void receiveAndMarkFailWhenAnotherAdvisorGotThereFirst() {
		CustomerPoolFragment pool = openPool("13800000003", "sales456");
		PopActivityForReceive pop = openReceive(pool.recentlyFragment, 101);
		assertEquals(View.GONE, pop.findViewById(R.id.assign_btn).getVisibility()); // no assign permission
		login(ADVISOR, PASSWORD);
		ReqResult result = new ReqResult();
		// These two calls change the server while the salesperson's screens still show the old
		// state, which sets up both failures below.
		CustomerServiceApi.getInstance().receiveWithAccompanyCustomers(101, "B-101", new ArrayList<>(), result);
		CustomerApi.getInstance().mergeCustomers(108, 205, result);
		login("13800000003", "sales456");

		click(pop, R.id.receive_btn);
		waitForToast("该客户已被李娜接待");
		assertFalse(pop.isFinishing());
		menu(pool.recentlyFragment, 108, main.getString(R.string.set_staff));
		confirm();
		waitForToast("客户不存在");
		assertTrue(shown(pool.recentlyFragment).contains(108));

		// the manager, who may also assign, is asked before receiving the batch himself
		login("13800000001", "admin123");
		// The same MainActivity and grid are reused after the login switch; only the session
		// changes.
		PopActivityForReceive own = openReceive(pool.recentlyFragment, 103);
		waitFor(() -> own.findViewById(R.id.assign_btn).getVisibility() == View.VISIBLE);
		click(own, R.id.receive_btn);
		assertEquals("接待提醒", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		confirm();
		waitFor(own::isFinishing);
		assertFalse(pool(8, 0).contains(103));
	}

	/** The first n ids sorted (same-day order may follow the squeezed seed times), then the rest. */
	private static List<Integer> sortedWithin(List<Integer> ids, int n) {
		// Copies the first n ids, sorts them in natural order (the null comparator), then appends
		// the rest unchanged. For [103, 101, 108, 102, 104] with n = 4 it returns [101, 102, 103,
		// 108, 104]; an n larger than the list throws.
		List<Integer> head = new ArrayList<>(ids.subList(0, n));
		head.sort(null);
		head.addAll(ids.subList(n, ids.size()));
		return head;
	}
}
