/*
 * Checks the performance screen built from the test backend's figures: the rank text, the record
 * banner, eight totals and the daily rows. It also checks the tip that the main screen starts when
 * a record was broken. bannerPage searches the banner pager's children by their first title
 * instead of taking a fixed index, so the test does not depend on which pages the pager holds.
 */
package com.dramerix.camadvisor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dramerix.camadvisor.AppTestCase;
import com.dramerix.camadvisor.R;
import com.dramerix.camadvisor.widget.HorizontalListView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J41 my performance and J42 the break-through tip. */
public class PerformanceTest extends AppTestCase {

	/** The shown banner page whose first stat has the given title. */
	private static View bannerPage(ActivityUserPerformance screen, String firstTitle) {
		// Child 0 of the roll page view is the pager whose children are its built pages.
		ViewGroup pager = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.roll_page_view)).getChildAt(0);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (firstTitle.equals(text(pager.getChildAt(i), R.id.p1_name))) {
				return pager.getChildAt(i);
			}
		}
		// null when no held page has that first title.
		return null;
	}

	@Test
	public void performanceShowsWeeklyRecordsTotalsAndDailyRows() {
		login(ADVISOR, PASSWORD);
		ActivityUserPerformance screen = Robolectric.buildActivity(ActivityUserPerformance.class).setup().get();
		ListView days = screen.findViewById(R.id.performance_list_view);
		// Waits for both the eight daily rows and the header's work time before reading anything.
		waitFor(() -> days.getAdapter().getCount() == 8 && text(screen.getWindow().getDecorView(), R.id.work_time_tv).equals("工龄：420天"));
		assertEquals("上周排名第1名（共2人）", text(screen.getWindow().getDecorView(), R.id.rank_desc));

		View first = bannerPage(screen, "最多接待量");
		assertEquals("12", text(first, R.id.p1_value));
		assertEquals("最长接待时长", text(first, R.id.p2_name));
		assertEquals("03:00:00", text(first, R.id.p2_value));

		ListAdapter totals = ((HorizontalListView) screen.findViewById(R.id.total_performance_list)).getAdapter();
		assertEquals(8, totals.getCount());
		// Total 0 is the total number of customers received, 48.
		View received = totals.getView(0, null, null);
		assertEquals("接待总人数", text(received, R.id.name_tv));
		assertEquals("48", text(received, R.id.value_tv));

		View yesterday = days.getAdapter().getView(0, null, days);
		// Row 0 is yesterday, formatted as month and day.
		assertEquals(LocalDate.now().minusDays(1).format(DateTimeFormatter.ofPattern("MM月dd日")), text(yesterday, R.id.date_tv));
		assertEquals("试驾数：2", text(yesterday, R.id.test_drive_tv));
		assertEquals("留档量：4", text(yesterday, R.id.record_tv));
		assertEquals("6", text(yesterday, R.id.receive_tv));

		// pulling up asks for the rows after the 8 held; there are none, and nothing is doubled
		screen.startLoadingMore();
		long answered = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > answered);
		assertEquals(8, days.getAdapter().getCount());
	}

	@Test
	public void brokenRecordTipOpensPerformance() {
		login(ADVISOR, PASSWORD);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The main screen starts the tip on its own at start-up; the tip extra names the broken
		// record.
		Intent next = waitForStarted(main, ActivityBreakThroughTip.class);
		String tip = next.getStringExtra("tip");
		assertTrue(tip.contains("最多接待量"));

		ActivityBreakThroughTip screen = Robolectric.buildActivity(ActivityBreakThroughTip.class, next).setup().get();
		assertEquals("上周您打破了" + tip + "，干得不错，加油哈！", text(screen.getWindow().getDecorView(), R.id.content_tv));
		// Tapping the content opens the performance screen and closes the tip.
		click(screen, R.id.content_ly);
		waitForStarted(screen, ActivityUserPerformance.class);
		assertTrue(screen.isFinishing());
	}
}
