package com.dramerix.camadvisor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dramerix.camadvisor.AppTestCase;
import com.dramerix.camadvisor.R;
import com.dramerix.camadvisor.http.CustomerApi;
import com.dramerix.camadvisor.http.OnResultHandler;
import com.dramerix.camadvisor.model.CustomerItemInfo;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J30-J32: ActivityQuickTagCustomer with its grade/status and lost-reason tabs, and the Me tab's test row. */
public class QuickTagTest extends AppTestCase {

	private ActivityQuickTagCustomer tag;

	/**
	 * Builds the screen while holding the backend (which answers under its own lock), so the
	 * customer arrives after the pager has made both tabs, as over a real network: the in-JVM
	 * server can otherwise answer before the first layout, when the status tab has no adapters yet.
	 */
	private ActivityQuickTagCustomer open(Intent intent) {
		synchronized (backend) {
			tag = Robolectric.buildActivity(ActivityQuickTagCustomer.class, intent).setup().get();
		}
		return tag;
	}

	private static Intent byId(int customerId, int position) {
		return new Intent().putExtra("customerId", customerId).putExtra("position", position);
	}

	private AdapterView<?> grid(int id) {
		AdapterView<?> grid = tag.findViewById(id);
		waitFor(() -> grid.getAdapter().getCount() > 0);
		return grid;
	}

	private static CustomerItemInfo basicInfo(int customerId) {
		CustomerItemInfo[] info = new CustomerItemInfo[1];
		CustomerApi.getInstance().getBasicInfo(customerId, new OnResultHandler<CustomerItemInfo>(CustomerItemInfo.class) {
			@Override
			protected void onSuccess(CustomerItemInfo data) {
				info[0] = data;
			}

			@Override
			protected void onFail(String code, String msg) {
				throw new AssertionError(msg);
			}
		});
		waitFor(() -> info[0] != null);
		return info[0];
	}

	private static List<Integer> mine(int type) {
		List<Integer> ids = new ArrayList<>();
		boolean[] done = new boolean[1];
		CustomerApi.getInstance().getMyCustomers(type, 0, 30, new OnResultHandler<List<CustomerItemInfo>>(
				new TypeToken<List<CustomerItemInfo>>() {
				}.getType()) {
			@Override
			protected void onSuccess(List<CustomerItemInfo> list) {
				list.forEach(c -> ids.add(c.getCustomerId()));
				done[0] = true;
			}

			@Override
			protected void onFail(String code, String msg) {
				throw new AssertionError(msg);
			}
		});
		waitFor(() -> done[0]);
		return ids;
	}

	private boolean selected(int gridId, String value) {
		AdapterView<?> grid = grid(gridId);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			TextView text = grid.getAdapter().getView(i, null, (ViewGroup) grid).findViewById(R.id.value_tv);
			if (value.equals(text.getText().toString())) {
				return text.isSelected();
			}
		}
		return false;
	}

	private void pick(int gridId, String value) {
		AdapterView<?> grid = grid(gridId);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View cell = grid.getAdapter().getView(i, null, (ViewGroup) grid);
			if (value.equals(((TextView) cell.findViewById(R.id.value_tv)).getText().toString())) {
				cell.performClick();
				return;
			}
		}
		throw new AssertionError("no option " + value);
	}

	@Test
	public void j30SetsGradeAndStatus() {
		login(ADVISOR, PASSWORD);
		open(byId(205, 0));
		waitFor(() -> selected(R.id.customer_grade_grid_view, "B") && selected(R.id.customer_status_list_view, "比价中"));
		pick(R.id.customer_grade_grid_view, "H");
		pick(R.id.customer_status_list_view, "等待提车");
		assertTrue(selected(R.id.customer_grade_grid_view, "H") && !selected(R.id.customer_grade_grid_view, "B"));
		click(tag, R.id.btn_confirm);
		waitForToast("修改成功");
		assertTrue(tag.isFinishing());
		CustomerItemInfo info = basicInfo(205);
		assertEquals("H", info.getGrade());
		assertEquals("等待提车", info.getCustomerStatus());
	}

	@Test
	public void j31RecordsTheLostReasonAndBrand() {
		login(ADVISOR, PASSWORD);
		open(byId(201, 1));
		assertEquals(1, ((ViewPager) tag.findViewById(R.id.view_pager)).getCurrentItem());
		assertEquals(5, grid(R.id.fail_reason_grid_view).getAdapter().getCount());
		assertEquals(8, grid(R.id.brand_grid_view).getAdapter().getCount()); // 10 brands, 8 until expanded
		click(tag, R.id.expand_2);
		assertEquals(10, grid(R.id.brand_grid_view_2).getAdapter().getCount());
		click(tag, R.id.btn_confirm);
		waitForToast("请选择战败原因");

		pick(R.id.brand_grid_view_2, "奔驰");
		assertTrue(selected(R.id.brand_grid_view_2, "奔驰") && !selected(R.id.brand_grid_view, "奔驰"));
		click(tag, R.id.btn_confirm);
		waitForToast("修改成功");
		CustomerItemInfo info = basicInfo(201);
		assertEquals("考虑在其它品牌买", info.getFailedReasonType());
		assertEquals("奔驰", info.getFailedReasonBrand());
		assertTrue(mine(4).contains(201) && !mine(1).contains(201));
	}

	@Test
	public void j32MeTabTestRowQuickTagsTheFixedNumber() {
		login(ADVISOR, PASSWORD);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(3);
		click(main, R.id.test_ly);
		Intent started;
		do {
			started = waitForStarted(main);
		} while (!ActivityQuickTagCustomer.class.getName().equals(started.getComponent().getClassName()));
		assertEquals("13000000000", started.getStringExtra("mobile"));
		open(started);
		pick(R.id.fail_reason_grid_view, "价格太高");
		click(tag, R.id.btn_confirm);
		waitForToast("修改成功");
		List<Integer> lost = mine(4);
		assertEquals(2, lost.size()); // 周先生 and the customer made from the number
		CustomerItemInfo created = basicInfo(lost.stream().filter(id -> id > 1000).findFirst().get());
		assertEquals("13000000000", created.getCustomerName());
		assertEquals("价格太高", created.getFailedReasonType());
	}
}
