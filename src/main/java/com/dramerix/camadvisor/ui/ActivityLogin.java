/*
 * Login screen that checks the phone number, password and agreement box, then logs in on the app
 * thread pool and opens MainActivity on success. onClick sends the login button through
 * validateInput and then doLogin, so no request goes out until all three checks pass. Tapping the
 * agreement row toggles the box, and tapping the privacy text opens a web page.
 */
package com.dramerix.camadvisor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dramerix.camadvisor.CamAdvisorApp;
import com.dramerix.camadvisor.R;
import com.dramerix.camadvisor.http.UserApi;
import com.dramerix.camadvisor.model.ReqResult;
import com.dramerix.camadvisor.model.ResultCode;
import com.dramerix.camadvisor.net.AppUtils;
import com.dramerix.camadvisor.util.StringUtils;

public class ActivityLogin extends BaseActivity implements View.OnClickListener {

	private EditText phoneEdit;
	private EditText passwordEdit;
	private Button loginButton;
	private CheckBox agreeCheckBox;
	private View privacyLayout;
	private TextView privacyText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_login);
		super.onCreate(savedInstanceState);

		phoneEdit = findViewById(R.id.phone_register_edit);
		passwordEdit = findViewById(R.id.fill_password_edit);
		loginButton = findViewById(R.id.confirm_login);
		agreeCheckBox = findViewById(R.id.check_box);
		privacyLayout = findViewById(R.id.privacy_ly);
		privacyText = findViewById(R.id.privacy_tv);

		loginButton.setOnClickListener(this);
		privacyLayout.setOnClickListener(this);
		privacyText.setOnClickListener(this);

		// The agreement box starts checked, so validateInput's last check passes unless the user
		// unticks it.
		agreeCheckBox.setChecked(true);
	}

	private void doLogin() {
		if (!AppUtils.isNetworkConnected()) {
			Toast.makeText(ActivityLogin.this, getResources().getString(R.string.net_not_work), Toast.LENGTH_SHORT)
					.show();
		} else {
			// The loading dialog is shown before the task is queued and is hidden at the end of
			// run, after whichever result branch ran.
			showLoadingDialog(true, "登录中...", true);
			CamAdvisorApp.getInstance().threadPool.execute(new Runnable() {

				@Override
				public void run() {
					// The field text is read inside the worker, so it is the text at the moment
					// the task runs, not when the button was pressed.
					String mobile = phoneEdit.getText().toString();
					String password = passwordEdit.getText().toString();
					ReqResult result = UserApi.getInstance().login(mobile, password);
					if (ResultCode.SUCCESS.getCode().equals(result.code)) {
						Intent intent = new Intent(ActivityLogin.this, MainActivity.class);
						startActivity(intent);
						finish();
					} else if (ResultCode.ERROR_TOKEN.getCode().equals(result.code)) {
						showToast("账号密码错误");
					} else {
						showToast(result.message);
					}
					showLoadingDialog(false, "登录中...", true);
				}

			});

		}
	}

	private boolean validateInput() {

		// Checks run in the order phone, password, agreement and stop at the first failure. A
		// field that passes has its error marker cleared with setError(null), so a marker left by
		// an earlier attempt does not linger.
		if (!StringUtils.isMobileNumber(phoneEdit.getText().toString())) {
			Toast.makeText(this, "手机号输入错误!", Toast.LENGTH_SHORT).show();
			phoneEdit.setError(Html.fromHtml("<font color='#F19000'>手机号错误</font>"));
			return false;
		} else {
			phoneEdit.setError(null);
		}

		if (StringUtils.isBlank(passwordEdit.getText().toString())) {
			Toast.makeText(this, "请输入密码!", Toast.LENGTH_SHORT).show();
			passwordEdit.setError(Html.fromHtml("<font color='#F19000'>密码不能为空</font>"));
			return false;
		} else {
			passwordEdit.setError(null);
		}

		if (!agreeCheckBox.isChecked()) {
			Toast.makeText(this, "请同意用户协议!", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.privacy_ly:
			// Tapping the agreement row flips the box in either direction.
			agreeCheckBox.setChecked(!agreeCheckBox.isChecked());
			break;
		case R.id.privacy_tv:
			ActivitySimpleWebview.open(this, "http://official.vendor.example/privacy.html");
			break;
		case R.id.confirm_login:
			if (validateInput()) {
				doLogin();
			}
			break;
		}
	}

}
