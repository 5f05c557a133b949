package com.dramerix.camadvisor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dramerix.camadvisor.AppTestCase;
import com.dramerix.camadvisor.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J17-J19: the "my customers" tab (CustomerListFragment with its three CustomerStatusPageFragments). */
public class MyCustomersTest extends AppTestCase {

	private MainActivity main;

	private void openCustomersTab() {
		login(ADVISOR, PASSWORD);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(1);
	}

	private ListView list(int tab) {
		View page = main.getSupportFragmentManager().getFragments().get(1).getChildFragmentManager()
				.getFragments().get(tab).getView();
		return page.findViewById(R.id.customer_list_view);
	}

	private View row(int tab, int position) {
		ListView list = list(tab);
		return list.getAdapter().getView(position, null, list);
	}

	private List<String> names(int tab) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list(tab).getAdapter().getCount(); i++) {
			names.add(((TextView) row(tab, i).findViewById(R.id.msg_desc_tv)).getText().toString());
		}
		return names;
	}

	/** Opens the row's "more" menu and taps the item with that text. */
	private void menu(int tab, int position, String item) {
		row(tab, position).findViewById(R.id.more_img_view).performClick();
		ViewGroup items = shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.view_group);
		for (int i = 0; i < items.getChildCount(); i++) {
			if (item.equals(((TextView) items.getChildAt(i)).getText().toString())) {
				items.getChildAt(i).performClick();
			}
		}
		waitFor(() -> true);
	}

	/** Waits for the main screen to start that activity (skipping others, e.g. the break-through tip). */
	private Intent started(Class<?> cls) {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null
				&& cls.getName().equals(next[0].getComponent().getClassName()));
		return next[0];
	}

	private void confirmLatestDialog() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void j17ListsMyCustomersByStatusAndOpensDetail() {
		openCustomersTab();
		waitFor(() -> names(0).size() == 3);
		assertEquals(List.of("陈先生", "孙先生", "陈太太"), names(0));
		assertEquals(View.GONE, row(0, 0).findViewById(R.id.msg_desc_2).getVisibility()); // advisor: no sales name

		click(main, R.id.deal_view);
		waitFor(() -> names(1).equals(List.of("刘女士")));
		click(main, R.id.lose_view);
		waitFor(() -> names(2).equals(List.of("周先生")));

		row(2, 0).performClick();
		Intent detail = started(ActivityCustomerDetail.class);
		assertEquals(204, detail.getIntExtra("customerId", 0));
	}

	@Test
	public void j18MarksDealBackToFollowUpAndStartsLost() {
		openCustomersTab();
		waitFor(() -> names(0).size() == 3);

		menu(0, 1, "设为成交");
		assertEquals("确定将该客户设为已成交吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		confirmLatestDialog();
		waitFor(() -> names(0).equals(List.of("陈先生", "陈太太")));
		click(main, R.id.deal_view);
		waitFor(() -> names(1).equals(List.of("孙先生", "刘女士")));

		menu(1, 1, "重新跟进");
		waitFor(() -> names(1).equals(List.of("孙先生")));
		click(main, R.id.follow_up_view);
		waitFor(() -> names(0).equals(List.of("陈先生", "陈太太", "刘女士")));

		menu(0, 0, "设为战败");
		confirmLatestDialog();
		Intent tag = started(ActivityQuickTagCustomer.class);
		assertEquals(201, tag.getIntExtra("customerId", 0));
		assertEquals(1, tag.getIntExtra("position", 0));
	}

	@Test
	public void j19QuickAddNeedsPhoneOrWechatAndOpensTheNewCustomer() {
		openCustomersTab();
		click(main, R.id.add_img);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.phone_edit)).setText("   ");
		((EditText) dialog.findViewById(R.id.wechat_edit)).setText(" ");
		dialog.findViewById(R.id.confirm).performClick();
		assertEquals("手机号和微信号需至少正确填写一项", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());

		((EditText) dialog.findViewById(R.id.phone_edit)).setText("+86 139 0000 0999");
		dialog.findViewById(R.id.confirm).performClick();
		assertTrue(!dialog.isShowing());
		Intent detail = started(ActivityCustomerDetail.class);
		assertTrue(detail.getIntExtra("customerId", 0) > 1000);

		click(main, R.id.deal_view);
		click(main, R.id.follow_up_view);
		waitFor(() -> names(0).contains("13900000999"));
	}
}
