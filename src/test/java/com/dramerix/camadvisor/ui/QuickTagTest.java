/*
 * Drives the quick-tag screen's grade/status and lost-reason tabs. Its intent carries either a
 * customerId or a mobile number, plus a position that picks the opening tab: 0 for grade and
 * status, 1 for the lost reason, as the tests show. open builds the activity into the shared tag
 * field. The grid helpers wait until a grid's adapter has rows, then find a cell by its value
 * text, and results are checked through the backend with basicInfo and mine.
 */
package com.dramerix.camadvisor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.AdapterView;

import androidx.viewpager.widget.ViewPager;

import com.dramerix.camadvisor.R;
import com.dramerix.camadvisor.model.CustomerItemInfo;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J30-J32: ActivityQuickTagCustomer with its grade/status and lost-reason tabs, and the Me tab's test row. */
public class QuickTagTest extends CustomerTestCase {

	private ActivityQuickTagCustomer tag;

	private void open(Intent intent) {
		tag = Robolectric.buildActivity(ActivityQuickTagCustomer.class, intent).setup().get();
	}

	/**
	 * position selects the tab the screen opens on; for example, 1 shows the lost-reason tab.
	 */
	private static Intent byId(int customerId, int position) {
		return new Intent().putExtra("customerId", customerId).putExtra("position", position);
	}

	private AdapterView<?> grid(int id) {
		AdapterView<?> grid = tag.findViewById(id);
		// Adapters fill only after the server answers, and looking up a cell in an empty grid
		// would fail.
		waitFor(() -> grid.getAdapter().getCount() > 0);
		return grid;
	}

	private boolean selected(int gridId, String value) {
		// Selection shows on the value text view, not on the cell itself.
		return cell(grid(gridId), R.id.value_tv, value).findViewById(R.id.value_tv).isSelected();
	}

	private void pick(int gridId, String value) {
		cell(grid(gridId), R.id.value_tv, value).performClick();
	}

	private void confirmAndWait(String toast) {
		// Every confirm is followed by the toast it must show, either the success text or a
		// validation message.
		click(tag, R.id.btn_confirm);
		waitForToast(toast);
	}

	@Test
	public void j30SetsGradeAndStatus() {
		login(ADVISOR, PASSWORD);
		open(byId(205, 0));
		// Customer 205's current grade B and status 比价中 are preselected once loaded.
		waitFor(() -> selected(R.id.customer_grade_grid_view, "B") && selected(R.id.customer_status_list_view, "比价中"));
		pick(R.id.customer_grade_grid_view, "H");
		pick(R.id.customer_status_list_view, "等待提车");
		// Grade is a single choice: picking H deselects B.
		assertTrue(selected(R.id.customer_grade_grid_view, "H") && !selected(R.id.customer_grade_grid_view, "B"));
		confirmAndWait("修改成功");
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
		// The collapsed brand grid shows 8 of the 10 brands; expand_2 shows all of them in
		// brand_grid_view_2.
		assertEquals(8, grid(R.id.brand_grid_view).getAdapter().getCount()); // 10 brands, 8 until expanded
		click(tag, R.id.expand_2);
		assertEquals(10, grid(R.id.brand_grid_view_2).getAdapter().getCount());
		// Confirming with nothing picked asks for a lost reason.
		confirmAndWait("请选择战败原因");

		// Picking a brand alone is accepted. The recorded reason becomes 考虑在其它品牌买, and the
		// customer leaves mine(1) for mine(4).
		pick(R.id.brand_grid_view_2, "奥迪");
		// The two brand grids keep separate selections.
		assertTrue(selected(R.id.brand_grid_view_2, "奥迪") && !selected(R.id.brand_grid_view, "奥迪"));
		confirmAndWait("修改成功");
		CustomerItemInfo info = basicInfo(201);
		assertEquals("考虑在其它品牌买", info.getFailedReasonType());
		assertEquals("奥迪", info.getFailedReasonBrand());
		assertTrue(mine(4).contains(201) && !mine(1).contains(201));
	}

	@Test
	public void j32MeTabTestRowQuickTagsTheFixedNumber() {
		login(ADVISOR, PASSWORD);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(3);
		click(main, R.id.test_ly);
		Intent started = waitForStarted(main, ActivityQuickTagCustomer.class);
		// The test row passes a fixed mobile number rather than a customer id.
		assertEquals("13000000000", started.getStringExtra("mobile"));
		open(started);
		pick(R.id.fail_reason_grid_view, "价格太高");
		confirmAndWait("修改成功");
		List<Integer> lost = mine(4);
		// 204 was the only lost customer before; the other one is created from the number.
		assertEquals(2, lost.size()); // 周先生 and the customer made from the number
		CustomerItemInfo created = basicInfo(lost.stream().filter(id -> id != 204).findFirst().get());
		assertEquals("13000000000", created.getCustomerName());
		assertEquals("价格太高", created.getFailedReasonType());
	}

	@Test
	public void statusTabChecksGradeThenStatusAndAReasonClearsTheBrand() {
		login(ADVISOR, PASSWORD);
		// The first confirm fails on the missing grade; once a grade is picked, it fails on the
		// missing status.
		open(new Intent().putExtra("mobile", "13000000000").putExtra("position", 0)); // a new customer: no grade, no status
		confirmAndWait("请选择客户等级");
		pick(R.id.customer_grade_grid_view, "A");
		confirmAndWait("请选择客户状态");

		// Customer 204 was lost at 丰田. Picking a plain reason after the brand stores an empty
		// brand.
		open(byId(204, 1)); // lost at 丰田 before: picking a plain reason sends no brand
		pick(R.id.brand_grid_view, "丰田");
		pick(R.id.fail_reason_grid_view, "暂缓购车");
		confirmAndWait("修改成功");
		assertEquals("", basicInfo(204).getFailedReasonBrand());
		assertEquals("暂缓购车", basicInfo(204).getFailedReasonType());
	}
}
