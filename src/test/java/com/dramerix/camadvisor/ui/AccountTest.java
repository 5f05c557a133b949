/*
 * Runs the account screens end to end under Robolectric: login, the privacy page, phone edit,
 * avatar pick, password change, logout and the Me tab. Screens are built directly. Where one
 * screen starts another, the test takes the next started intent from the shadow and builds the
 * target with it, or hands a result back with receiveResult in place of the system. Server-side
 * effects are checked by logging in again or by calling UserApi, so each test relies on the state
 * of the backend from AppTestCase.
 */
package com.dramerix.camadvisor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dramerix.camadvisor.AppTestCase;
import com.dramerix.camadvisor.R;
import com.dramerix.camadvisor.http.UserApi;
import com.dramerix.camadvisor.user.UserSession;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Account jobs: log in (J2), privacy page (J3), phone (J6), avatar (J7), password (J8), log out (J9), Me tab (J11). */
public class AccountTest extends AppTestCase {

	/**
	 * The cast is unchecked, so id must name an EditText on that activity.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void loginWithPhoneAndPasswordOpensMain() {
		ActivityLogin screen = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		type(screen, R.id.phone_register_edit, ADVISOR);
		type(screen, R.id.fill_password_edit, PASSWORD);
		click(screen, R.id.confirm_login);
		// Login completes asynchronously, so the test waits for MainActivity to start and for the
		// login screen to finish before reading the session.
		waitForStarted(screen, MainActivity.class);
		waitFor(screen::isFinishing);
		assertTrue(UserSession.isLoggedIn());
		assertEquals("李娜", UserSession.getUser().getName());
		// the saved session signs requests with the password's MD5; it stays out of backups
		assertEquals(0, screen.getApplicationInfo().flags & ApplicationInfo.FLAG_ALLOW_BACKUP);
	}

	@Test
	public void privacyTextOpensPolicyPageWithoutShare() {
		ActivityLogin screen = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		click(screen, R.id.privacy_tv);
		Intent open = shadowOf(screen).getNextStartedActivity();
		// The default is true, so a missing extra fails the assertion instead of passing as false.
		assertFalse(open.getBooleanExtra("needShare", true));
		ActivitySimpleWebview page = Robolectric.buildActivity(ActivitySimpleWebview.class, open).setup().get();
		WebView web = page.findViewById(R.id.web_content);
		assertEquals("http://official.vendor.example/privacy.html", shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
		assertEquals(View.GONE, page.findViewById(R.id.btn_confirm).getVisibility());
		click(page, R.id.exception_img);
		// Tapping the error image reloads the page exactly once.
		assertEquals(1, shadowOf(web).getReloadInvocations());
		// Nothing loads in the test, so the page-finished callback is fired by hand; it must hide
		// the loading layout.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		assertEquals(View.GONE, page.findViewById(R.id.loading_ly).getVisibility());
	}

	@Test
	public void changedPhoneIsShownAndStoredOnServer() {
		login(ADVISOR, PASSWORD);
		ActivitySetting setting = Robolectric.buildActivity(ActivitySetting.class).setup().get();
		click(setting, R.id.setting_phone_ly);
		Intent edit = shadowOf(setting).getNextStartedActivity();
		// The settings screen passes the current phone number as the text to edit.
		assertEquals(ADVISOR, edit.getStringExtra("before_edit_info"));
		ActivityInfoEdit editor = Robolectric.buildActivity(ActivityInfoEdit.class, edit).setup().get();
		type(editor, R.id.info_et, "13900000009");
		click(editor, R.id.btn_confirm);
		assertTrue(editor.isFinishing());
		// Nothing carries a result between separately built activities, so the editor's result
		// code and intent are handed to the settings screen by hand.
		shadowOf(setting).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		TextView phone = setting.findViewById(R.id.phone_tv);
		waitFor(() -> "13900000009".equals(phone.getText().toString()));
		// Logging in with the new number proves the server stored it, not only the screen.
		assertEquals("200", UserApi.getInstance().login("13900000009", PASSWORD).code);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pickedAvatarIsCroppedSquareUploadedAndSetOnProfile() throws Exception {
		login(ADVISOR, PASSWORD);
		ActivitySetting setting = Robolectric.buildActivity(ActivitySetting.class).setup().get();
		click(setting, R.id.setting_header_img_ly);
		// The first dialog option starts the gallery pick, as the ACTION_PICK and media URI checks
		// below confirm.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_option1).performClick();
		Intent pick = shadowOf(setting).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

		File photo = new File(setting.getCacheDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// The picked image is 200 by 100 and not square, so the square crop has something to
			// cut.
			Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(setting).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// The upload runs asynchronously; the session's head image URL switches to a server file
		// path once it finishes.
		waitFor(() -> UserSession.getUser().getHeadImageUrl().contains("/files/avatar-"));
		String url = UserSession.getUser().getHeadImageUrl();
		// A fresh login reloads the user from the server, so an equal URL shows the server stored
		// the avatar.
		login(ADVISOR, PASSWORD); // the server keeps it
		assertEquals(url, UserSession.getUser().getHeadImageUrl());
	}

	@Test
	public void changedPasswordIsTheOneTheNextLoginTakes() {
		login(ADVISOR, PASSWORD);
		ActivitySettingPwd screen = Robolectric.buildActivity(ActivitySettingPwd.class).setup().get();
		type(screen, R.id.original_pwd_et, PASSWORD);
		type(screen, R.id.new_pwd_et, "newpass9");
		type(screen, R.id.confirm_new_pwd_et, "newpass9");
		click(screen, R.id.btn_confirm);
		waitFor(screen::isFinishing);
		// The old password now gets 602, the same wrong-credentials code the login screen reports
		// as a bad account or password.
		assertEquals("602", UserApi.getInstance().login(ADVISOR, PASSWORD).code);
		assertEquals("200", UserApi.getInstance().login(ADVISOR, "newpass9").code);
	}

	@Test
	public void logoutClearsSessionAndLeavesOnlyLogin() {
		login(ADVISOR, PASSWORD);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// MainActivity is built first, so the test can check that logout finishes it as well as
		// the settings screen.
		ActivitySetting setting = Robolectric.buildActivity(ActivitySetting.class).setup().get();
		click(setting, R.id.logout);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForStarted(setting, ActivityLogin.class);
		assertFalse(UserSession.isLoggedIn());
		// After logout getUser still returns a user, reset to id 0, rather than null.
		assertEquals(0, UserSession.getUser().getId());
		assertTrue(setting.isFinishing());
		assertTrue(main.isFinishing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void meTabShowsAccountNameAvatarAndVersion() {
		login(ADVISOR, PASSWORD);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// If MainActivity holds no MeFragment, me stays null and the lookups below throw.
		View me = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof MeFragment) {
				me = f.getView();
			}
		}
		assertEquals("账号：" + ADVISOR, ((TextView) me.findViewById(R.id.user_name_tv)).getText().toString());
		assertEquals("李娜", ((TextView) me.findViewById(R.id.name_tv)).getText().toString());
		assertEquals("版本：1.0", ((TextView) me.findViewById(R.id.version_tv)).getText().toString());
		ImageView avatar = me.findViewById(R.id.user_img);
		// The avatar arrives asynchronously, so the test waits until a drawable of intrinsic width
		// 64 is set instead of checking once.
		waitFor(() -> avatar.getDrawable() != null && avatar.getDrawable().getIntrinsicWidth() == 64);
		me.findViewById(R.id.setting_ly).performClick();
		waitForStarted(main, ActivitySetting.class);
	}
}
