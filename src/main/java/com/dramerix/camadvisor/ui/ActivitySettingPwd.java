/*
 * Lets the user change their password: the confirm button runs validateInput, and only if it
 * passes sends the old and new text to changePassword. That method stops with a toast when
 * AppUtils reports no network. Otherwise it sends the request on the app's thread pool, then
 * either closes the screen on a success code or shows a toast with the server's message.
 */
package com.dramerix.camadvisor.ui;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dramerix.camadvisor.CamAdvisorApp;
import com.dramerix.camadvisor.R;
import com.dramerix.camadvisor.http.UserApi;
import com.dramerix.camadvisor.model.ReqResult;
import com.dramerix.camadvisor.model.ResultCode;
import com.dramerix.camadvisor.net.AppUtils;
import com.dramerix.camadvisor.util.StringUtils;

public class ActivitySettingPwd extends BaseActivity {
	private EditText originalPwdEt, newPwdEt, confirmNewPwdEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_setting_pwd);

		super.onCreate(savedInstanceState);

		originalPwdEt = findViewById(R.id.original_pwd_et);
		newPwdEt = findViewById(R.id.new_pwd_et);
		confirmNewPwdEt = findViewById(R.id.confirm_new_pwd_et);
		findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Nothing is sent unless every check passes; a failed check has already marked its
				// field and shown a toast.
				if (validateInput()) {
					changePassword(originalPwdEt.getText().toString(), newPwdEt
							.getText().toString());
				}
			}
		});
	}

	private void changePassword(final String oldPwd, final String newPwd) {
		if (!AppUtils.isNetworkConnected()) {
			Toast.makeText(ActivitySettingPwd.this, "网络异常", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// The request runs off the main thread. Its code is compared with ResultCode.SUCCESS's
		// code string, so any other code counts as failure.
		CamAdvisorApp.getInstance().threadPool.execute(new Runnable() {
			@Override
			public void run() {
				ReqResult result = UserApi.getInstance().changePassword(
						oldPwd, newPwd);
				if (ResultCode.SUCCESS.getCode().equals(result.code)) {
					finish();
				} else {
					showToast("修改失败：" + result.message);
				}
			}
		});
	}

	/**
	 * Checks fields top to bottom, stops at the first problem and clears errors on fields that
	 * passed. Example: current 'abc' and new '12345' clears the current field's error, puts the
	 * length error on the new field, shows a toast and returns false.
	 */
	private boolean validateInput() {
		String msg;
		if (StringUtils.isBlank(originalPwdEt.getText().toString())) {
			msg = "原密码不能为空";
			originalPwdEt.setError(Html.fromHtml("<font color=#FF0000>" + msg
					+ "</font>"));
		} else {
			originalPwdEt.setError(null);
			String newPwd = newPwdEt.getText().toString();
			if (StringUtils.isBlank(newPwd)) {
				msg = "新密码不能为空";
				newPwdEt.setError(Html.fromHtml("<font color=#FF0000>" + msg
						+ "</font>"));
			} else {
				// Length is counted on the raw text, so spaces count toward the minimum of 6.
				if (newPwd.length() < 6) {
					msg = "新密码长度不小于6";
					newPwdEt.setError(Html.fromHtml("<font color=#FF0000>" + msg
							+ "</font>"));
				} else {
					newPwdEt.setError(null);
					String confirmNewPwd = confirmNewPwdEt.getText().toString();
					if (StringUtils.isBlank(confirmNewPwd)) {
						msg = "确认密码不能为空";
						confirmNewPwdEt.setError(Html.fromHtml("<font color=#FF0000>" + 
								msg + "</font>"));
					} else {
						if (confirmNewPwd.equals(newPwd)) {
							confirmNewPwdEt.setError(null);
							return true;
						} else {
							msg = "确认与新密码不一致";
							confirmNewPwdEt.setError(Html.fromHtml("<font color=#FF0000>" + 
									msg + "</font>"));
						}
					}
				}
			}
		}
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		return false;
	}
}
