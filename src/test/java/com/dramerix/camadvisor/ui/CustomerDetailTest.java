package com.dramerix.camadvisor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.dramerix.camadvisor.AppTestCase;
import com.dramerix.camadvisor.R;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** J20-J28: the customer detail screen (ActivityCustomerDetail) and what it opens. */
public class CustomerDetailTest extends AppTestCase {

	private ActivityCustomerDetail detail;

	/** Opens the detail as ActivityCustomerDetail.start does and waits for the card and trail. */
	private ActivityCustomerDetail open(int customerId) {
		Intent intent = new Intent();
		intent.putExtra("customerId", Integer.valueOf(customerId));
		detail = Robolectric.buildActivity(ActivityCustomerDetail.class, intent).setup().get();
		waitFor(() -> !text(R.id.salesman_name_value_tv).isEmpty()
				&& ((AdapterView<?>) detail.findViewById(R.id.arrival_list_view)).getAdapter().getCount() > 0);
		return detail;
	}

	private String text(int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	private View row(int listId, int position) {
		AdapterView<?> list = detail.findViewById(listId);
		return list.getAdapter().getView(position, null, (android.view.ViewGroup) list);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** "label=value" of each preference row. */
	private List<String> preferences() {
		List<String> rows = new ArrayList<>();
		AdapterView<?> list = detail.findViewById(R.id.preference_list_view);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = row(R.id.preference_list_view, i);
			rows.add(text(row, R.id.label_name) + "=" + text(row, R.id.value_tv));
		}
		return rows;
	}

	/** Taps the preference row with that label (in edit mode rows are tappable). */
	private void tapPreference(String label) {
		AdapterView<?> list = detail.findViewById(R.id.preference_list_view);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = row(R.id.preference_list_view, i);
			if (label.equals(text(row, R.id.label_name))) {
				row.performClick();
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no row " + label);
	}

	@Test
	public void j20ShowsCardPreferencesCompanionsAndTrailByDay() {
		login(ADVISOR, PASSWORD);
		open(201);
		assertEquals("客户渠道：自然到店", text(R.id.card_customer_channel_tv));
		assertEquals("陈先生", text(R.id.card_customer_name_tv));
		assertEquals("A级  男  30-40岁", text(R.id.card_customer_desc_tv));
		assertEquals("13900000201", text(R.id.card_customer_phone_tv));
		assertEquals("chen201", text(R.id.card_customer_wechat_tv));
		assertEquals("李娜", text(R.id.salesman_name_value_tv));
		assertEquals(View.GONE, detail.findViewById(R.id.receive_btn).getVisibility());
		waitFor(() -> ((AdapterView<?>) detail.findViewById(R.id.card_accompany_customer_list_view)).getAdapter().getCount() == 1);
		assertTrue(preferences().containsAll(List.of("意向车型=锐行S5", "配置=1.5T 旗舰版", "客户状态=意向明确", "饮品偏好=茶")));

		click(detail, R.id.travel_tv);
		List<String> trail = new ArrayList<>();
		AdapterView<?> list = detail.findViewById(R.id.arrival_list_view);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = row(R.id.arrival_list_view, i);
			trail.add((row.findViewById(R.id.date_tv).getVisibility() == View.VISIBLE ? text(row, R.id.date_tv) + " " : "")
					+ text(row, R.id.action_name_tv) + " " + text(row, R.id.action_desc_tv));
		}
		LocalDate today = LocalDate.now();
		assertEquals(List.of(today.minusDays(1) + " 微信 ", "拨打电话 通话时长：3分5秒",
				today.minusDays(2) + " 进店 停留时长：50分+", today.minusDays(6) + " 进店 停留时长：40分+"), trail);
	}

	@Test
	public void j21EditsFreeTextAndOptionFieldsAndTheServerKeepsTheWholeRecord() {
		login(ADVISOR, PASSWORD);
		open(201);
		click(detail, R.id.btn_confirm);
		assertEquals("确定", text(R.id.btn_confirm));
		tapPreference("名称");
		Intent edit = shadowOf(detail).getNextStartedActivity();
		assertEquals("陈先生", edit.getStringExtra("before_edit_info"));
		assertEquals(255, edit.getIntExtra("input_limit", 0));
		ActivityInfoEdit editor = Robolectric.buildActivity(ActivityInfoEdit.class, edit).setup().get();
		((EditText) editor.findViewById(R.id.info_et)).setText("陈建国");
		click(editor, R.id.btn_confirm);
		shadowOf(detail).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
		waitFor(() -> preferences().contains("名称=陈建国"));

		tapPreference("颜色");
		AlertDialog colors = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("颜色", shadowOf(colors).getTitle().toString());
		shadowOf(colors).clickOnItem(0);
		colors.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> preferences().contains("颜色=珍珠白"));

		tapPreference("配置"); // its options are the config named after the chosen model
		AlertDialog configs = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("锐行S5", shadowOf(configs).getTitle().toString());
		assertEquals(2, configs.getListView().getAdapter().getCount());

		open(201);
		assertEquals("陈建国", text(R.id.card_customer_name_tv));
		assertTrue(preferences().containsAll(List.of("颜色=珍珠白", "意向车型=锐行S5", "饮品偏好=茶")));
	}
}
