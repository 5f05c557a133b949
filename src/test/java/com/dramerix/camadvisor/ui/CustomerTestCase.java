/*
 * Helpers for the customer screens' tests, added on top of AppTestCase. They render every adapter
 * position as a fresh view, find a cell by the text one of its views shows, tap a popup-menu entry
 * by its label, and read a customer's basic info from the server through CustomerApi.
 */
package com.dramerix.camadvisor.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dramerix.camadvisor.AppTestCase;
import com.dramerix.camadvisor.R;
import com.dramerix.camadvisor.http.CustomerApi;
import com.dramerix.camadvisor.model.CustomerItemInfo;

import java.util.ArrayList;
import java.util.List;


/** What the customer screens' tests share: list cells, menus, and the server's state through the app's API. */
public abstract class CustomerTestCase extends AppTestCase {

	/** Fresh views of each position of the list (their click listeners bound as the adapter binds them). */
	protected static List<View> cells(AdapterView<?> list) {
		// A null convertView makes the adapter inflate and bind a new view for each position,
		// whether or not it is on screen.
		List<View> cells = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			cells.add(list.getAdapter().getView(i, null, (ViewGroup) list));
		}
		return cells;
	}

	protected static List<String> texts(AdapterView<?> list, int id) {
		List<String> texts = new ArrayList<>();
		cells(list).forEach(cell -> texts.add(text(cell, id)));
		return texts;
	}

	/** The cell whose view `id` shows `value`. */
	protected static View cell(AdapterView<?> list, int id, String value) {
		// Returns the first matching cell, or throws an AssertionError naming the missing value.
		return cells(list).stream().filter(cell -> value.equals(text(cell, id))).findFirst()
				.orElseThrow(() -> new AssertionError("no " + value));
	}

	/** Taps the item of the latest popup menu (BottomPopupMenu) with that text. */
	protected static void tapMenu(Activity activity, String item) {
		// Every child of view_group is cast to TextView, and each child whose text matches is
		// clicked, not only the first.
		ViewGroup items = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.view_group);
		for (int i = 0; i < items.getChildCount(); i++) {
			if (item.equals(((TextView) items.getChildAt(i)).getText().toString())) {
				items.getChildAt(i).performClick();
			}
		}
		waitFor(() -> true);
	}

	protected static CustomerItemInfo basicInfo(int customerId) {
		// The server's reply is deserialized as CustomerItemInfo.
		return call(CustomerItemInfo.class, h -> CustomerApi.getInstance().getBasicInfo(customerId, h));
	}
}
