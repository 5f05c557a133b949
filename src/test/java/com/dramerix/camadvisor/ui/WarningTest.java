/*
 * Robolectric test of the customer warning screen, opened with the intent that MainActivity's
 * information entry starts. It reads each tab's rows through the tab's adapter as name|labels
 * strings. It then widens the all tab's filter, checks the multi-access tab and the end of its
 * paging, and ignores that customer's warning through a row's long-press menu and the confirm
 * dialog. Once reloaded, the all tab must no longer contain that customer.
 */
package com.dramerix.camadvisor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dramerix.camadvisor.AppTestCase;
import com.dramerix.camadvisor.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** J40: customer warning lists and "ignore warning". */
public class WarningTest extends AppTestCase {

	private static ListView list(CustomerInfoFragment tab) {
		return tab.getView().findViewById(R.id.customer_list_view);
	}

	/** Name and label texts of the tab's rows, as its adapter shows them. */
	private static List<String> rows(CustomerInfoFragment tab) {
		ListView list = list(tab);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// getView with no recycled view builds every row, not only those laid out as children,
			// so rows off screen count too.
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.customer_name_tv)).getText() + "|"
					+ ((TextView) row.findViewById(R.id.customer_label_tv)).getText());
		}
		return rows;
	}

	private static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void warningTabsFilterAndIgnoreWarning() {
		login(ADVISOR, PASSWORD);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.information_ly).performClick();
		Intent entry = waitForStarted(main, ActivityInformation.class);
		ActivityInformation screen = Robolectric.buildActivity(ActivityInformation.class, entry).setup().get();
		waitFor(() -> list(screen.allFragment).getAdapter().getCount() > 0);
		// Before the filter changes, the all tab holds one customer with one label.
		assertEquals(List.of("陈太太|未留档  "), rows(screen.allFragment));

		// filter "全部" takes in the customers nobody has received yet
		click(screen, R.id.down_img);
		// The filter popup's item_2 takes in customers nobody has received yet, so more rows
		// appear.
		latestPopup().getContentView().findViewById(R.id.item_2).performClick();
		waitFor(() -> rows(screen.allFragment).size() > 1);
		click(screen, R.id.multi_access_view);
		waitFor(() -> list(screen.multiAccessFragment).getAdapter().getCount() > 0);
		assertEquals(List.of("访客103|未留档  高频到店  N次到店"), rows(screen.multiAccessFragment));
		// Loading more ends in the bottom_tip toast rather than new rows, so one row is the whole
		// list.
		screen.multiAccessFragment.startLoadingMore();
		waitForToast(screen.getString(R.string.bottom_tip));

		ListView list = list(screen.multiAccessFragment);
		// Only rows laid out as children can be long-pressed, so the test waits for one.
		waitFor(() -> list.getChildCount() > 0);
		list.getChildAt(0).performLongClick();
		((ViewGroup) latestPopup().getContentView().findViewById(R.id.view_group)).getChildAt(0).performClick();
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(screen.getString(R.string.ignore_warning_tip), shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> rows(screen.multiAccessFragment).isEmpty());

		// the server dropped it: the all tab reloads without it
		List<String> before = rows(screen.allFragment);
		click(screen, R.id.all_view);
		waitFor(() -> rows(screen.allFragment).size() == before.size() - 1);
		assertFalse(rows(screen.allFragment).toString().contains("访客103"));
	}
}
