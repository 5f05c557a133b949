/*
 * Covers the my-customers tab: the three status lists, the per-row menu that moves customers
 * between them, and the quick-add dialog that creates or finds a customer. openCustomersTab logs
 * in, builds the main screen and turns the pager to page 1. The list helpers then reach into
 * fragment 1's child fragments, so they only work after that call and once the child pages have
 * created their views. Results are checked both in the lists and through the basicInfo and mine
 * helpers from CustomerTestCase.
 */
package com.dramerix.camadvisor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.dramerix.camadvisor.R;
import com.dramerix.camadvisor.model.CustomerItemInfo;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J17-J19: the "my customers" tab (CustomerListFragment with its three CustomerStatusPageFragments). */
public class MyCustomersTest extends CustomerTestCase {

	private MainActivity main;

	private void openCustomersTab() {
		login(ADVISOR, PASSWORD);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(1);
	}

	/** The list of status tab 0 (follow-up), 1 (deal) or 2 (lost). */
	private ListView list(int tab) {
		// Fragment 1 of the main screen is the customer tab, and its child fragments are the
		// status pages in tab order. getView() stays null until a page's view exists.
		return main.getSupportFragmentManager().getFragments().get(1).getChildFragmentManager()
				.getFragments().get(tab).getView().findViewById(R.id.customer_list_view);
	}

	private List<String> names(int tab) {
		// Reads the name column of every row, in list order.
		return texts(list(tab), R.id.msg_desc_tv);
	}

	private void menu(int tab, String name, String item) {
		// Finds the row whose name text matches, opens its more menu and taps the named item.
		cell(list(tab), R.id.msg_desc_tv, name).findViewById(R.id.more_img_view).performClick();
		tapMenu(main, item);
	}

	/** Waits for the main screen to start that activity (skipping others, e.g. the break-through tip). */
	/** Types into the quick-add dialog and confirms; returns the dialog. */
	private Dialog quickAdd(String phone, String wechat) {
		click(main, R.id.add_img);
		// The dialog is read before typing and returned, so callers can check whether confirming
		// closed it.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.phone_edit)).setText(phone);
		((EditText) dialog.findViewById(R.id.wechat_edit)).setText(wechat);
		dialog.findViewById(R.id.confirm).performClick();
		return dialog;
	}

	@Test
	public void j17ListsMyCustomersByStatusAndOpensDetail() {
		openCustomersTab();
		// The follow-up list in the order the backend returns it.
		waitFor(() -> names(0).equals(List.of("陈先生", "孙先生", "陈太太")));
		// For an advisor login, the second description line (the sales name) is hidden.
		assertEquals(View.GONE, cells(list(0)).get(0).findViewById(R.id.msg_desc_2).getVisibility()); // advisor: no sales name
		click(main, R.id.deal_view);
		waitFor(() -> names(1).equals(List.of("刘女士")));
		click(main, R.id.lose_view);
		waitFor(() -> names(2).equals(List.of("周先生")));

		cells(list(2)).get(0).performClick();
		assertEquals(204, waitForStarted(main, ActivityCustomerDetail.class).getIntExtra("customerId", 0));
	}

	@Test
	public void j18MarksDealBackToFollowUpAndStartsLost() {
		openCustomersTab();
		// Waits for the first load before opening a menu, because menu needs the row to exist.
		waitFor(() -> names(0).size() == 3);
		menu(0, "孙先生", "设为成交");
		// Marking a deal asks for confirmation first; the customer then moves from the follow-up
		// list to the front of the deal list.
		assertEquals("确定将该客户设为已成交吗？", confirm());
		waitFor(() -> names(0).equals(List.of("陈先生", "陈太太")));
		click(main, R.id.deal_view);
		waitFor(() -> names(1).equals(List.of("孙先生", "刘女士")));

		// Moving back to follow-up needs no confirmation, and the customer is appended to the end
		// of the follow-up list.
		menu(1, "刘女士", "重新跟进");
		waitFor(() -> names(1).equals(List.of("孙先生")));
		click(main, R.id.follow_up_view);
		waitFor(() -> names(0).equals(List.of("陈先生", "陈太太", "刘女士")));

		// Marking a customer lost opens the quick-tag screen on position 1 for customer 201.
		menu(0, "陈先生", "设为战败");
		confirm();
		Intent tag = waitForStarted(main, ActivityQuickTagCustomer.class);
		assertEquals(201, tag.getIntExtra("customerId", 0));
		assertEquals(1, tag.getIntExtra("position", 0));
	}

	@Test
	public void j19QuickAddNeedsPhoneOrWechatAndOpensTheNewCustomer() {
		openCustomersTab();
		// Input made only of blanks counts as empty: a toast is shown and the dialog stays open.
		Dialog dialog = quickAdd("   ", " ");
		assertEquals("手机号和微信号需至少正确填写一项", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());

		// Spaces and the +86 prefix are stripped, so the new customer's name is stored as
		// 13900000999.
		dialog = quickAdd("+86 139 0000 0999", "");
		assertTrue(!dialog.isShowing());
		int id = waitForStarted(main, ActivityCustomerDetail.class).getIntExtra("customerId", 0);
		assertEquals("13900000999", basicInfo(id).getCustomerName());
		assertTrue(mine(1).contains(id));
		// Opens the my-customers activity from the intent the main screen starts; the new customer
		// is listed first of four.
		ActivityMyCustomers.startForResult(main, 0);
		ListView rows = Robolectric.buildActivity(ActivityMyCustomers.class, shadowOf(main).getNextStartedActivity()).setup().get()
				.findViewById(R.id.customer_list_view);
		waitFor(() -> rows.getAdapter().getCount() == 4);
		assertEquals(id, ((CustomerItemInfo) rows.getAdapter().getItem(0)).getCustomerId());
		View row = rows.getAdapter().getView(1, null, rows);
		ImageView avatar = row.findViewById(R.id.customer_img);
		waitFor(() -> shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.default_icon); // 201's photo
		// Reusing the row drawn for customer 201 as the convert view checks that the avatar goes
		// back to the default icon instead of keeping 201's photo.
		rows.getAdapter().getView(0, row, rows); // the same row drawn again for the new customer, who has no photo
		assertEquals(R.drawable.default_icon, shadowOf(avatar.getDrawable()).getCreatedFromResId());

		// The spaces around and inside " chen 201 " are removed, and the existing customer 201
		// opens rather than a new one.
		quickAdd("", " chen 201 "); // the WeChat id is sent without its spaces
		assertEquals(201, waitForStarted(main, ActivityCustomerDetail.class).getIntExtra("customerId", 0));
	}
}
