/*
 * Tests the daily target screens: the message list, the manager's per-staff pager, and one day's
 * detail with its metrics and rectify plan. Each test builds an activity with Robolectric and
 * waits for its adapter to reach a known count. After a click, it checks the intent that was
 * started, in particular the staffId and msgDate extras. msgDate is today's or yesterday's ISO
 * date followed by " 23:59:59".
 */
package com.dramerix.camadvisor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dramerix.camadvisor.AppTestCase;
import com.dramerix.camadvisor.R;
import com.dramerix.camadvisor.ui.target.ActivityDailyDetail;
import com.dramerix.camadvisor.ui.target.ActivityDailyList;
import com.dramerix.camadvisor.ui.target.ActivityDailySales;
import com.dramerix.camadvisor.widget.CustomHorizontalProgressWithNum;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J37-J39: daily target messages, the manager's staff list, one day's detail and the rectify plan. */
public class DailyTargetTest extends AppTestCase {

	private static final String MANAGER = "13800000001";
	/**
	 * LocalDate.toString gives yyyy-MM-dd, and a space plus the end-of-day time is appended,
	 * matching the msgDate the screens pass along.
	 */
	private static final String TODAY = LocalDate.now().toString() + " 23:59:59";
	private static final String YESTERDAY = LocalDate.now().minusDays(1).toString() + " 23:59:59";

	/**
	 * Renders a fresh view for that position, with listeners bound, without needing it on screen.
	 */
	private static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	private ActivityDailyDetail openDetail(int staffId, String msgDate) {
		Intent intent = new Intent().putExtra("staffId", staffId).putExtra("msgDate", msgDate);
		ActivityDailyDetail detail = Robolectric.buildActivity(ActivityDailyDetail.class, intent).setup().get();
		ListView metrics = detail.findViewById(R.id.daily_target_list);
		// The detail has loaded once its list shows five metrics.
		waitFor(() -> metrics.getAdapter().getCount() == 5);
		return detail;
	}

	@Test
	public void dailyListShowsTargetMessagesAndOpensMyDetail() {
		login(ADVISOR, PASSWORD);
		ActivityDailyList screen = Robolectric.buildActivity(ActivityDailyList.class).setup().get();
		ListView list = screen.findViewById(R.id.daily_list_view);
		waitFor(() -> list.getAdapter().getCount() == 2);
		View first = row(list, 0);
		// The date column is zero-padded (MM月dd日), while the title uses M月d日 without padding.
		assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("MM月dd日")), text(first, R.id.daily_date_tv));
		assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("M月d日")) + "目标完成情况", text(first, R.id.daily_title));
		assertEquals("未达标：接待量、留档量、成交量，请确认整改", text(first, R.id.daily_content));
		assertEquals(screen.getResources().getColor(R.color.rectify_daily_title_color),
				((TextView) first.findViewById(R.id.daily_title)).getCurrentTextColor());

		first.findViewById(R.id.show_daily_detail).performClick();
		// The first row opens the advisor's own detail for today, staff id 2.
		Intent next = waitForStarted(screen, ActivityDailyDetail.class);
		assertEquals(2, next.getIntExtra("staffId", 0));
		assertEquals(TODAY, next.getStringExtra("msgDate"));
	}

	@Test
	public void managerSeesStaffWhoMissedTheirTargets() {
		login(MANAGER, "admin123");
		ActivityDailyList list = Robolectric.buildActivity(ActivityDailyList.class).setup().get();
		ListView rows = list.findViewById(R.id.daily_list_view);
		// The first row opens the sales breakdown screen rather than a single detail.
		waitFor(() -> rows.getAdapter().getCount() == 2);
		row(rows, 0).findViewById(R.id.show_daily_detail).performClick();
		Intent intent = waitForStarted(list, ActivityDailySales.class);

		ActivityDailySales sales = Robolectric.buildActivity(ActivityDailySales.class, intent).setup().get();
		ViewPager pager = sales.findViewById(R.id.view_pager);
		// The pager's children exist only after its adapter is set and both pages are
		// instantiated, so both conditions are awaited.
		waitFor(() -> pager.getAdapter() != null && pager.getChildCount() == 2);
		ListView notReached = pager.getChildAt(0).findViewById(R.id.sales_list_view);
		ListView all = pager.getChildAt(1).findViewById(R.id.sales_list_view);
		// Page 0 lists the one salesperson who missed the target, and page 1 lists all two.
		assertEquals(1, notReached.getAdapter().getCount());
		assertEquals(2, all.getAdapter().getCount());
		View lina = row(notReached, 0);
		assertEquals("李娜", text(lina, R.id.customer_name_tv));
		assertTrue(text(lina, R.id.daily_general_desc).startsWith("接待量：3、留档量：1、回访量：12、"));

		lina.performClick();
		Intent detail = waitForStarted(sales, ActivityDailyDetail.class);
		assertEquals(2, detail.getIntExtra("staffId", 0));
		assertEquals(TODAY, detail.getStringExtra("msgDate"));
	}

	@Test
	public void detailShowsMetricsAndConfirmsRectifyPlan() {
		login(ADVISOR, PASSWORD);
		ActivityDailyDetail detail = openDetail(2, TODAY);
		ListView metrics = detail.findViewById(R.id.daily_target_list);
		assertEquals(LocalDate.now().getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.CHINA),
				((TextView) detail.findViewById(R.id.current_week_tv)).getText().toString());
		// Row 0 is at 60 percent and row 2 is at 100.
		assertEquals(60, ((CustomHorizontalProgressWithNum) row(metrics, 0).findViewById(R.id.target_progress)).getProgress());
		assertEquals(100, ((CustomHorizontalProgressWithNum) row(metrics, 2).findViewById(R.id.target_progress)).getProgress());
		assertEquals("试驾量表现优秀\n回访量表现良好\n接待量、留档量、成交量要加油",
				((TextView) detail.findViewById(R.id.current_work_desc)).getText().toString());
		View confirm = detail.findViewById(R.id.confirm_rectify);
		EditText plan = detail.findViewById(R.id.rectify_plan);
		assertEquals(View.VISIBLE, confirm.getVisibility());
		// The confirm button is visible but disabled until a long enough plan is typed.
		assertFalse(confirm.isEnabled());

		String written = "明天上午回访三位意向客户，下午邀约两位客户到店试驾并争取留档。";
		plan.setText(written);
		assertTrue(confirm.isEnabled());
		// The counter shows the current length against the 20 to 1000 range; the written plan is
		// over 20 characters, so confirm becomes enabled.
		assertEquals(written.length() + "/20~1000", ((TextView) detail.findViewById(R.id.limit_tip)).getText().toString());
		confirm.performClick();
		waitFor(detail::isFinishing);

		ActivityDailyDetail again = openDetail(2, TODAY);
		// Reopening the same day shows the saved plan, and the confirm button is hidden.
		assertEquals(written, ((EditText) again.findViewById(R.id.rectify_plan)).getText().toString());
		assertEquals(View.GONE, again.findViewById(R.id.confirm_rectify).getVisibility());
	}

	@Test
	public void rectifyPlanMustHoldTwentyToThousandCharacters() {
		login(ADVISOR, PASSWORD);
		ActivityDailyDetail detail = openDetail(2, TODAY);
		EditText plan = detail.findViewById(R.id.rectify_plan);
		View confirm = detail.findViewById(R.id.confirm_rectify);
		TextView counter = detail.findViewById(R.id.limit_tip);
		// Nineteen characters, one short of the minimum, so confirm stays disabled.
		plan.setText("一二三四五六七八九十一二三四五六七八九");
		assertFalse(confirm.isEnabled());
		assertEquals("19/20~1000", counter.getText().toString());
		plan.setText("x".repeat(1001));
		// 1001 characters are cut to 1000, so the field never holds more than the upper limit.
		assertEquals("1000/20~1000", counter.getText().toString());
	}

	/**
	 * A manager viewing another salesperson's day sees no confirm button and cannot edit the plan.
	 * For a day that needs no plan, the owner gets an enabled confirm button with the plan field
	 * hidden, and after confirming, the button disappears on reopening.
	 */
	@Test
	public void confirmButtonOnlyForTheOwnerAndPlanOnlyWhenRequired() {
		login(MANAGER, "admin123");
		ActivityDailyDetail others = openDetail(2, TODAY);
		assertEquals(View.GONE, others.findViewById(R.id.confirm_rectify).getVisibility());
		assertFalse(others.findViewById(R.id.rectify_plan).isEnabled());

		login("13800000003", "sales456");
		ActivityDailyDetail own = openDetail(3, YESTERDAY);
		View confirm = own.findViewById(R.id.confirm_rectify);
		assertEquals(View.GONE, own.findViewById(R.id.rectify_plan).getVisibility());
		assertEquals(View.VISIBLE, confirm.getVisibility());
		assertTrue(confirm.isEnabled());
		confirm.performClick();
		waitFor(own::isFinishing);
		assertEquals(View.GONE, openDetail(3, YESTERDAY).findViewById(R.id.confirm_rectify).getVisibility());
	}
}
