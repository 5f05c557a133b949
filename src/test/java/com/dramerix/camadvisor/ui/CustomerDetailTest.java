/*
 * Tests the customer detail screen against the shared backend from CustomerTestCase. Covered are
 * the card, the preferences, the companions and the trail of visits, calls and chats, plus the
 * screens it opens for editing, choosing companions, assigning and reading chats. build starts the
 * screen for a customer id and stores it in detail. Every helper (text, list, count, preferences)
 * reads that field, so each one acts on the latest screen built. open also waits for the card and
 * the first trail row, since both arrive from the server asynchronously. Clicking btn_confirm
 * toggles edit mode, and several tests enter it before working on the grid, preferences or assign
 * row.
 */
package com.dramerix.camadvisor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.dramerix.camadvisor.CamAdvisorApp;
import com.dramerix.camadvisor.R;
import com.dramerix.camadvisor.model.CustomerServiceLog;
import com.dramerix.camadvisor.widget.AudioController;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** J20-J28: the customer detail screen (ActivityCustomerDetail) and what it opens. */
public class CustomerDetailTest extends CustomerTestCase {

	/**
	 * Reassigned by every build, so after an open call all helpers refer to the newly opened
	 * screen.
	 */
	private ActivityCustomerDetail detail;

	private ActivityCustomerDetail build(int customerId) {
		Intent intent = new Intent().putExtra("customerId", Integer.valueOf(customerId)); // as start() puts it
		return detail = Robolectric.buildActivity(ActivityCustomerDetail.class, intent).setup().get();
	}

	/** Opens the detail and waits for the card and the trail. */
	private void open(int customerId) {
		build(customerId);
		// The channel label gains its prefix only once the customer has loaded, so startsWith
		// separates loaded from initial text. The trail count adds the wait for the trail.
		waitFor(() -> text(R.id.card_customer_channel_tv).startsWith("客户渠道：") && list(R.id.arrival_list_view).getAdapter().getCount() > 0);
	}

	private String text(int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	private AdapterView<?> list(int id) {
		return detail.findViewById(id);
	}

	private int count(int id) {
		return list(id).getAdapter().getCount();
	}

	/** "label=value" of each preference row. */
	private List<String> preferences() {
		List<String> rows = new ArrayList<>();
		// Rows come in adapter order, so callers check with contains or containsAll rather than
		// comparing whole lists.
		cells(list(R.id.preference_list_view)).forEach(row -> rows.add(text(row, R.id.label_name) + "=" + text(row, R.id.value_tv)));
		return rows;
	}

	private void tapPreference(String label) {
		cell(list(R.id.preference_list_view), R.id.label_name, label).performClick();
		waitFor(() -> true);
	}

	/** In edit mode: opens the menu of the grid cell (0 = main customer) and taps the item. */
	private void companionMenu(int position, String item) {
		// Each grid cell has its own edit button; tapMenu then picks the menu item by its text.
		cells(list(R.id.customer_grid_view)).get(position).findViewById(R.id.edit).performClick();
		tapMenu(detail, item);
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
		waitFor(() -> count(R.id.card_accompany_customer_list_view) == 1);
		// containsAll leaves the other rows and their order free.
		assertTrue(preferences().containsAll(List.of("意向车型=锐行S5", "配置=1.5T 旗舰版", "客户状态=意向明确", "饮品偏好=茶")));

		// The trail sits on the travel tab, so that tab is opened before its rows are read.
		click(detail, R.id.travel_tv);
		List<String> trail = new ArrayList<>();
		for (View row : cells(list(R.id.arrival_list_view))) {
			// A row shows its date only when it starts a new day. So the call, which shares
			// yesterday with the chat, gets no date prefix, while the visits two and six days back
			// each carry their own.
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
		// The same button that entered edit mode now shows the confirm label.
		assertEquals("确定", text(R.id.btn_confirm));
		tapPreference("名称");
		Intent edit = shadowOf(detail).getNextStartedActivity();
		assertEquals("陈先生", edit.getStringExtra("before_edit_info"));
		// The editor for the name is opened with a 255-character limit.
		assertEquals(255, edit.getIntExtra("input_limit", 0));
		ActivityInfoEdit editor = Robolectric.buildActivity(ActivityInfoEdit.class, edit).setup().get();
		((EditText) editor.findViewById(R.id.info_et)).setText("陈建国");
		click(editor, R.id.btn_confirm);
		// The result is handed back by hand, as in the other tests that chain screens.
		shadowOf(detail).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
		waitFor(() -> preferences().contains("名称=陈建国"));

		tapPreference("颜色");
		AlertDialog colors = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("颜色", shadowOf(colors).getTitle().toString());
		// Item 0 is checked and then confirmed with the positive button before the row is expected
		// to change.
		shadowOf(colors).clickOnItem(0);
		colors.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> preferences().contains("颜色=珍珠白"));

		tapPreference("配置"); // its options are the config named after the chosen model
		AlertDialog configs = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog is titled with the chosen model and offers the two configurations for it.
		assertEquals("锐行S5", shadowOf(configs).getTitle().toString());
		assertEquals(2, configs.getListView().getAdapter().getCount());

		// Reopening reloads from the server. The edited name and color, together with the
		// untouched model and drink, show the server kept the whole record and not only the
		// changed fields.
		open(201);
		assertEquals("陈建国", text(R.id.card_customer_name_tv));
		assertTrue(preferences().containsAll(List.of("颜色=珍珠白", "意向车型=锐行S5", "饮品偏好=茶")));
	}

	@Test
	public void j22ReceivesAnUnassignedCustomer() {
		login(ADVISOR, PASSWORD);
		open(103);
		// This customer has no advisor, so the receive button is shown. After receiving, it is
		// hidden and the logged-in advisor is named.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.receive_btn).getVisibility());
		click(detail, R.id.receive_btn);
		waitForToast("成功接待");
		assertTrue(detail.isFinishing());
		// Receiving closes the screen and adds 103 to the ids mine(1) returns.
		assertTrue(mine(1).contains(103));
		open(103);
		assertEquals(View.GONE, detail.findViewById(R.id.receive_btn).getVisibility());
		assertEquals("李娜", text(R.id.salesman_name_value_tv));
	}

	@Test
	public void j23ManagerAssignsTheCustomerToAnotherAdvisor() {
		login("13800000001", "admin123");
		open(201);
		click(detail, R.id.btn_confirm);
		// The assign row's visibility depends on loaded data, so it is awaited rather than checked
		// at once.
		waitFor(() -> detail.findViewById(R.id.assign_ly).getVisibility() == View.VISIBLE);
		click(detail, R.id.assign_btn);
		Intent pick = shadowOf(detail).getNextStartedActivity();
		assertEquals(ActivitySalesList.class.getName(), pick.getComponent().getClassName());
		// Advisor 3 is the one the reopened card then names.
		shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("sales_id", 3));
		waitForToast("成功分配");
		assertTrue(detail.isFinishing());
		open(201);
		assertEquals("张伟", text(R.id.salesman_name_value_tv));
	}

	@Test
	public void j24MarkingTheMainCustomerAlsoMarksItsCompanions() {
		login(ADVISOR, PASSWORD);
		open(201);
		click(detail, R.id.set_invalid);
		// The warning appears because 201 is a main customer. Once it is accepted, the screen
		// closes and only 205 is left among the ids mine(1) returns.
		assertEquals("您操作的是主客户，如果执行此操作将会把其陪同客户也变成无效客户，是否继续执行？", confirm());
		waitFor(detail::isFinishing);
		assertEquals(List.of(205), mine(1));
	}

	@Test
	public void j25AddsRemovesAndSwitchesToCompanions() {
		login(ADVISOR, PASSWORD);
		open(101);
		click(detail, R.id.btn_confirm);
		// Customer 101 has no companions yet, so the grid holds only the main customer and the add
		// cell.
		assertEquals(2, count(R.id.customer_grid_view)); // the main customer and the "add" cell
		cells(list(R.id.customer_grid_view)).get(1).findViewById(R.id.add_customers).performClick();
		Intent choose = shadowOf(detail).getNextStartedActivity();
		assertEquals("B-101", choose.getStringExtra("batchId"));
		// The chooser is told to leave out the customers already in the grid, here only 101.
		assertEquals(List.of(101), choose.getIntegerArrayListExtra("exceptCustomerIds"));
		Intent everyone = new Intent(choose);
		everyone.removeExtra("exceptCustomerIds"); // a start with no ids to leave out offers the whole batch
		AdapterView<?> all = Robolectric.buildActivity(ActivityChooseCustomer.class, everyone).setup().get().findViewById(R.id.customer_grid_view);
		// Without the exclusion, the batch offers three customers, so the filtered chooser below
		// shows fewer.
		waitFor(() -> all.getAdapter().getCount() == 3);
		ActivityChooseCustomer chooser = Robolectric.buildActivity(ActivityChooseCustomer.class, choose).setup().get();
		AdapterView<?> candidates = chooser.findViewById(R.id.customer_grid_view);
		waitFor(() -> candidates.getAdapter().getCount() > 0);
		for (int i = 0; i < candidates.getAdapter().getCount(); i++) {
			// Customer 102 is found by id, so the test does not depend on its position in the
			// adapter.
			if (((CustomerServiceLog) candidates.getAdapter().getItem(i)).getCustomerId() == 102) {
				cells(candidates).get(i).performClick();
			}
		}
		click(chooser, R.id.btn_confirm);
		// The chooser's result carries no data. The detail screen reloads the grid itself, which
		// grows to the main customer, the new companion and the add cell.
		shadowOf(detail).receiveResult(choose, Activity.RESULT_OK, null);
		waitFor(() -> count(R.id.customer_grid_view) == 3);

		open(101);
		waitFor(() -> count(R.id.card_accompany_customer_list_view) == 1);
		click(detail, R.id.btn_confirm);
		// Position 1 is the companion just added.
		companionMenu(1, "移出本批次");
		assertEquals("确定解除该客户的陪同关系吗？", confirm());
		waitFor(() -> count(R.id.customer_grid_view) == 2);
		open(101);
		assertEquals(0, count(R.id.card_accompany_customer_list_view));

		open(201); // set the companion 陈太太 as main: the screen switches to her
		click(detail, R.id.btn_confirm);
		// Customer 201 has one companion, so the grid shows three cells in edit mode.
		waitFor(() -> count(R.id.customer_grid_view) == 3);
		companionMenu(1, "设为主客户");
		confirm();
		waitFor(() -> text(R.id.card_customer_name_tv).equals("陈太太"));
	}

	@Test
	public void j26CallsTheCustomerOnlyWithThePermission() {
		login(ADVISOR, PASSWORD);
		open(201);
		click(detail, R.id.card_customer_phone_tv);
		Dialog calls = ShadowDialog.getLatestDialog();
		assertEquals("联系客户", ((TextView) calls.findViewById(R.id.title)).getText().toString());
		calls.findViewById(R.id.btn_option1).performClick();
		assertEquals("未开启打电话权限", ShadowToast.getTextOfLatestToast());
		// Without CALL_PHONE the option only shows a toast and starts nothing.
		assertNull(shadowOf(detail).getNextStartedActivity());

		shadowOf(detail.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		click(detail, R.id.card_customer_phone_tv);
		calls.findViewById(R.id.btn_option1).performClick();
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The dialed number is the one on the card.
		assertEquals("tel:13900000201", call.getDataString());
	}

	@Test
	public void j27PlaysTheCallRecording() {
		login(ADVISOR, PASSWORD);
		open(201);
		String url = System.getProperty("camadvisor.server") + "files/call-201-1.amr";
		// ShadowMediaPlayer needs the source registered before it will prepare. 185000 ms is the 3
		// min 5 s duration the trail shows for this call.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(185000, 0));
		click(detail, R.id.travel_tv);
		// Row 1 is yesterday's call; row 0 is the chat.
		View call = cells(list(R.id.arrival_list_view)).get(1);
		assertEquals(View.VISIBLE, call.findViewById(R.id.play_call_record_img).getVisibility());
		call.findViewById(R.id.click_area).performClick();
		AudioController controller = detail.findViewById(R.id.audio_controller);
		assertEquals(View.VISIBLE, controller.getVisibility());
		// The controller's first child shows the pause label once playback has started.
		waitFor(() -> ((TextView) controller.getChildAt(0)).getText().toString().equals("暂停"));
	}

	@Test
	public void j28ShowsOneDayOfWechat() {
		login(ADVISOR, PASSWORD);
		open(201);
		cells(list(R.id.arrival_list_view)).get(0).findViewById(R.id.click_area).performClick();
		Intent chat = shadowOf(detail).getNextStartedActivity();
		LocalDate day = LocalDate.now().minusDays(1);
		// The chat screen is started with the day of the chat and the WeChat id from the card.
		assertEquals(day.toString(), chat.getStringExtra("wechatDate"));
		assertEquals("chen201", chat.getStringExtra("wechatAccountId"));
		AdapterView<?> messages = Robolectric.buildActivity(ActivityWechatDetail.class, chat).setup().get().findViewById(R.id.wechat_list);
		waitFor(() -> messages.getAdapter().getCount() == 3);
		View first = cells(messages).get(0);
		View reply = cells(messages).get(1);
		// The header is built from the day: two-digit month and day, then the weekday character at
		// getDayOfWeek minus one. Monday gives 1 and index 0, and a Wednesday gives 3 and index 2.
		assertEquals(String.format("%02d月%02d日 星期", day.getMonthValue(), day.getDayOfMonth())
				+ "一二三四五六日".charAt(day.getDayOfWeek().getValue() - 1), text(first, R.id.wechat_date));
		assertEquals("你好，S5旗舰版现在有什么优惠吗？", text(first, R.id.customer_msg));
		assertEquals("20:01", text(first, R.id.customer_msg_time));
		// A reply row hides the customer bubble and shows the advisor's time instead.
		assertEquals(View.GONE, reply.findViewById(R.id.customer_msg).getVisibility());
		assertEquals("20:05", text(reply, R.id.user_msg_time));
	}

	@Test
	public void detailErrorPaths() {
		login(ADVISOR, PASSWORD);
		build(9999);
		// An unknown id shows a failure toast and closes the screen.
		waitForToast("获取客户失败");
		assertTrue(detail.isFinishing());

		synchronized (backend) { // the options and the customer wait for the server
			// Building inside the lock starts the screen's requests while the backend cannot
			// answer them.
			build(201);
		}
		// both answered; the customer's answer waits for the main thread
		waitFor(() -> ((ThreadPoolExecutor) CamAdvisorApp.getInstance().threadPool).getActiveCount() == 0, false);
		synchronized (backend) { // edit mode before the companions and the preferences come
			click(detail, R.id.btn_confirm);
			tapPreference("颜色");
			// While the options have not loaded, the color row opens no dialog.
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
			cells(list(R.id.customer_grid_view)).get(0).findViewById(R.id.add_customers).performClick();
			// At this point the grid holds only the add cell, and with companions not yet loaded
			// the exclusion list is empty rather than missing.
			assertEquals(List.of(), shadowOf(detail).getNextStartedActivity().getIntegerArrayListExtra("exceptCustomerIds"));
		}
		// Once the lock is released, the preferences arrive and the color row opens its dialog.
		waitFor(() -> preferences().contains("意向车型=锐行S5"));
		tapPreference("颜色");
		assertEquals("颜色", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		open(101); // no model chosen yet: the configuration row asks for it first
		click(detail, R.id.btn_confirm);
		tapPreference("配置");
		// The configuration depends on the model, so with none chosen the row only shows this
		// toast.
		assertEquals("请先选择意向车型配置项", ShadowToast.getTextOfLatestToast());

		login("13800000001", "admin123"); // assigning to a disabled advisor fails and the screen stays
		open(201);
		click(detail, R.id.btn_confirm);
		click(detail, R.id.salesman_ly);
		// The salesman row starts the advisor picker. Advisor 4 is refused by the server, whose
		// message is shown as a toast while the screen stays open.
		shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("sales_id", 4));
		waitForToast("销售顾问不存在");
		assertFalse(detail.isFinishing());
	}

	@Test
	public void markingACompanionLeavesTheMainAndAssignNeedsOwnerOrPermission() {
		login(ADVISOR, PASSWORD);
		open(201);
		click(detail, R.id.btn_confirm);
		waitFor(() -> count(R.id.customer_grid_view) == 3);
		// The assign row depends on owning the customer or having the permission, as the second
		// half of the test checks with another advisor.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.assign_ly).getVisibility()); // my own customer
		companionMenu(1, "设为内部员工");
		assertEquals("确定将该客户设为内部员工吗？", confirm());
		waitFor(() -> count(R.id.customer_grid_view) == 2);
		// The companion leaves the grid while the main customer stays among the advisor's, unlike
		// marking the main customer invalid.
		assertEquals(List.of(201, 205), mine(1));

		login("13800000003", "sales456"); // 张伟: neither owner nor allowed to assign
		open(201);
		click(detail, R.id.btn_confirm);
		// For an advisor who does not own the customer, edit mode keeps the assign row hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.assign_ly).getVisibility());
	}
}
