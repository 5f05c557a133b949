/*
 * buildClientInfo and buildSignedParams read the current user from UserSession, and parseResult
 * turns a reply text into a ReqResult. The version, network, push and preference helpers all reach
 * the system through CamAdvisorApp.getInstance(), so none of them may run before the application's
 * onCreate.
 */
package com.dramerix.camadvisor.net;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.dramerix.camadvisor.CamAdvisorApp;
import com.dramerix.camadvisor.model.ReqResult;
import com.dramerix.camadvisor.user.UserSession;
import com.dramerix.camadvisor.util.Md5Utils;
import com.igexin.sdk.PushManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用工具：请求公共参数、签名、结果解析、版本信息与本地配置
 */
public class AppUtils {

	// 应用本地配置文件名，退出登录时整体清空
	private static final String APP_PREFERENCE = "CamAdvisorApp";

	/**
	 * Common fields every JSON request body starts from.
	 */
	public static JSONObject buildClientInfo() {
		JSONObject object = new JSONObject();
		// A JSONException is only logged, so the caller still gets an object, which may lack the
		// fields after the failing put.
		try {
			object.put("userId", UserSession.getUser().getId());
			object.put("osVersion", Build.VERSION.RELEASE);
			object.put("model", Build.MODEL);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	/**
	 * Headers userId, timestamp and sign = md5(userId + timestamp + password md5).
	 */
	public static Map<String, String> buildSignedParams(int userId) {
		// Only the password comes from the session; the userId argument is signed as given and is
		// not checked against the session user.
		String password = UserSession.getUser().getPassword();
		String timestamp = String.valueOf(System.currentTimeMillis());
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", String.valueOf(userId));
		params.put("timestamp", timestamp);
		// For example, userId 7, timestamp 1000 and password abc sign md5("71000abc"); a null
		// password adds nothing.
		params.put("sign", Md5Utils.md5(userId + timestamp + (password == null ? "" : password)));
		return params;
	}

	/**
	 * data keeps the text of the JSON "data": an object or array as JSON, a string as is.
	 */
	public static ReqResult parseResult(String json) throws JSONException {
		// A null body is reported as a JSONException, so callers handle it like malformed JSON.
		if (json == null) {
			throw new JSONException("empty response");
		}
		JSONObject object = new JSONObject(json);
		ReqResult result = new ReqResult();
		result.code = object.optString("code");
		// isNull is true both for a missing key and for JSON null, so message and data are null in
		// either case. Otherwise getString yields a nested object or array as its JSON text.
		result.message = object.isNull("message") ? null : object.optString("message");
		result.data = object.isNull("data") ? null : object.getString("data");
		return result;
	}

	public static boolean isNetworkConnected() {
		ConnectivityManager manager = (ConnectivityManager) CamAdvisorApp.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives null, and a network that is still connecting counts as offline.
		return info != null && info.isConnected();
	}

	public static String getPushClientId() {
		return PushManager.getInstance().getClientid(CamAdvisorApp.getInstance());
	}

	public static String getVersionName() {
		String versionName = getVersionNameOrNull();
		return versionName == null ? "" : versionName;
	}

	public static String getVersionNameOrNull() {
		PackageInfo info = getPackageInfo();
		return info == null ? null : info.versionName;
	}

	public static int getVersionCode() {
		PackageInfo info = getPackageInfo();
		// Returns 0 when the package info cannot be read, like the "" of getVersionName.
		return info == null ? 0 : info.versionCode;
	}

	private static PackageInfo getPackageInfo() {
		Context context = CamAdvisorApp.getInstance();
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String getAppPreference(String key) {
		return getPreference(APP_PREFERENCE, key);
	}

	public static void putAppPreference(String key, String value) {
		putPreference(APP_PREFERENCE, key, value);
	}

	public static String getPreference(String name, String key) {
		// Missing keys read as "", so callers cannot tell an unset key from an empty value.
		return CamAdvisorApp.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void putPreference(String name, String key, String value) {
		SharedPreferences.Editor editor = CamAdvisorApp.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE).edit();
		// commit writes synchronously on the calling thread, so the value is stored when this
		// returns.
		editor.putString(key, value).commit();
	}

	public static AlertDialog.Builder createAlertDialogBuilder(Context context) {
		return new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
	}

	public static AlertDialog.Builder createDialogBuilder(Context context) {
		return new AlertDialog.Builder(context);
	}

	public static void setViewMargins(View view, int left, int top, int right, int bottom) {
		// The view's layout params must be MarginLayoutParams or the cast throws; setting them
		// again makes the new margins take effect in layout.
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		params.setMargins(left, top, right, bottom);
		view.setLayoutParams(params);
	}
}
