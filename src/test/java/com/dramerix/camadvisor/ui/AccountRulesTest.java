/*
 * Drives the login, password-change and main screens under Robolectric against the backend that
 * AppTestCase provides. The tests check that bad input is refused field by field before any
 * request, and that server refusals leave the user logged out. savedSession writes preferences and
 * reloads UserSession, so the next screen starts with credentials the server rejects. text reads
 * an EditText's error as a String, or null when none is set. The login and password tests click
 * confirm several times on one screen, so each step's assertions depend on the field values the
 * step before left.
 */
package com.dramerix.camadvisor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.dramerix.camadvisor.AppTestCase;
import com.dramerix.camadvisor.R;
import com.dramerix.camadvisor.http.UserApi;
import com.dramerix.camadvisor.net.AppUtils;
import com.dramerix.camadvisor.user.UserSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Forced logout on session errors (J10), the server's identity checks, and the input checks of login and password change. */
public class AccountRulesTest extends AppTestCase {

	/** A saved session as another device, or an older password, would have left it. */
	private static void savedSession(String id, String passwordMd5) {
		// All three preferences must be written before loadUser runs, because loadUser reads them
		// back into the session.
		AppUtils.putAppPreference("id", id);
		AppUtils.putAppPreference("password", passwordMd5);
		AppUtils.putAppPreference("loginFlag", "1");
		UserSession.loadUser();
	}

	/**
	 * getError is null when no error is set, so assertNull can be used on fields that passed their
	 * check.
	 */
	private static String text(EditText edit) {
		return edit.getError() == null ? null : edit.getError().toString();
	}

	@Test
	public void asyncCallWithStaleSessionForcesLogin() {
		login(ADVISOR, PASSWORD);
		// This id and hash overwrite the ones login saved, so MainActivity's first request goes
		// out with credentials the server refuses.
		savedSession("2", "00000000000000000000000000000000"); // password since changed elsewhere
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The refusal must open ActivityLogin and finish MainActivity; only after that is the
		// session checked as cleared.
		waitForStarted(main, ActivityLogin.class);
		waitFor(main::isFinishing);
		assertFalse(UserSession.isLoggedIn());
	}

	@Test
	public void loginChecksPhoneThenPasswordThenAgreementThenNetworkThenCredentials() {
		ActivityLogin screen = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		EditText phone = screen.findViewById(R.id.phone_register_edit);
		EditText password = screen.findViewById(R.id.fill_password_edit);
		// With the agreement unticked here, the third click reaches the agreement check only once
		// phone and password have passed.
		click(screen, R.id.privacy_ly); // unticks the agreement
		phone.setText("2380000000");
		// The phone check runs first: this ten-digit number fails it, and the empty password field
		// gets no error.
		click(screen, R.id.confirm_login);
		assertEquals("手机号输入错误!", ShadowToast.getTextOfLatestToast());
		assertEquals("手机号错误", text(phone));
		assertNull(text(password));

		phone.setText(ADVISOR);
		// Whitespace alone counts as empty, so the password check looks past the spaces.
		password.setText("  ");
		click(screen, R.id.confirm_login);
		assertEquals("请输入密码!", ShadowToast.getTextOfLatestToast());
		assertNull(text(phone));
		assertEquals("密码不能为空", text(password));

		password.setText("wrong");
		click(screen, R.id.confirm_login);
		assertEquals("请同意用户协议!", ShadowToast.getTextOfLatestToast());
		assertNull(text(password));

		click(screen, R.id.privacy_ly);
		// The active network is saved before it is cleared, so the last step can restore it.
		ConnectivityManager net = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = net.getActiveNetworkInfo();
		shadowOf(net).setActiveNetworkInfo(null);
		click(screen, R.id.confirm_login);
		assertEquals(screen.getString(R.string.net_not_work), ShadowToast.getTextOfLatestToast());

		shadowOf(net).setActiveNetworkInfo(online);
		// Only with the network back does the request reach the server, whose refusal keeps the
		// screen open and the user logged out.
		click(screen, R.id.confirm_login);
		waitForToast("账号密码错误"); // server code 602
		assertFalse(screen.isFinishing());
		assertFalse(UserSession.isLoggedIn());
	}

	@Test
	public void passwordChangeChecksFieldsInOrderAndRefusesWrongOldPassword() {
		login(ADVISOR, PASSWORD);
		ActivitySettingPwd screen = Robolectric.buildActivity(ActivitySettingPwd.class).setup().get();
		EditText old = screen.findViewById(R.id.original_pwd_et);
		EditText fresh = screen.findViewById(R.id.new_pwd_et);
		EditText confirm = screen.findViewById(R.id.confirm_new_pwd_et);
		// Each row holds the old, new and confirm texts and the expected toast. Each row fills in
		// what the row before left short, so the rows follow the order of the checks: empty old,
		// empty new, "abc12" at five characters under the six-character minimum, empty confirm,
		// then a mismatch.
		String[][] steps = {{"", "", "", "原密码不能为空"}, {"wrong1", "", "", "新密码不能为空"},
				{"wrong1", "abc12", "", "新密码长度不小于6"}, {"wrong1", "abc123", "", "确认密码不能为空"},
				{"wrong1", "abc123", "abc124", "确认与新密码不一致"}};
		for (String[] s : steps) {
			old.setText(s[0]);
			fresh.setText(s[1]);
			confirm.setText(s[2]);
			click(screen, R.id.btn_confirm);
			assertEquals(s[3], ShadowToast.getTextOfLatestToast());
		}
		// With every local check passed, the wrong old password goes to the server.
		confirm.setText("abc123");
		click(screen, R.id.btn_confirm);
		waitForToast("修改失败：原密码错误");
		assertFalse(screen.isFinishing());
		// The unchanged password still logs in with 200, so the refused change altered nothing.
		assertEquals("200", UserApi.getInstance().login(ADVISOR, PASSWORD).code);
	}
}
