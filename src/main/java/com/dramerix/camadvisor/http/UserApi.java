/*
 * Wraps the user endpoints under ServerConfig.userApiUrl: login, profile and password changes,
 * permission and sales lookups, performance data and avatar upload. Synchronous methods post with
 * HttpUtils.postJson and either return a ReqResult or fill one passed in. On success, login,
 * updateProfile and changePassword write the logged-in User through UserSession. updateProfile and
 * changePassword first read the stored user back, so they rely on an earlier login having saved
 * it. Asynchronous methods post with postJsonAsync or uploadFileAsync and report only through an
 * OnResultHandler.
 */
package com.dramerix.camadvisor.http;

import com.dramerix.camadvisor.user.UserSession;
import com.dramerix.camadvisor.net.AppUtils;
import com.dramerix.camadvisor.net.ServerConfig;
import com.dramerix.camadvisor.model.ReqResult;
import com.dramerix.camadvisor.model.ResultCode;
import com.dramerix.camadvisor.model.Sales;
import com.dramerix.camadvisor.model.User;
import com.dramerix.camadvisor.model.UserPerformance;
import com.dramerix.camadvisor.model.UserPermission;
import com.dramerix.camadvisor.model.UserWeekPerformanceStatic;
import com.dramerix.camadvisor.util.Md5Utils;
import com.dramerix.camadvisor.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户请求类
 */
public class UserApi {

	private static UserApi instance = null;
	/**
	 * An instance field, built from ServerConfig.userApiUrl each time an instance is created.
	 */
	private final String avatarUploadUrl = ServerConfig.userApiUrl + "uploadUserAvatar";

	/**
	 * 懒加载-单例模式
	 * 
	 * @return UserApi 实例
	 */
	public static UserApi getInstance() {
		if (instance == null) {
			instance = new UserApi();
		}
		return instance;
	}

	/**
	 * 业绩详情页完整数据
	 * 
	 * @param page
	 * @param size
	 * @param handler
	 */
	public void loadPerformancePage(int page, int size,
			final OnResultHandler<List<UserPerformance>> handler) {
		JSONObject clientObj = AppUtils.buildClientInfo();

		try {
			// page is sent under "offset" and size under "limit", both unchanged. For example,
			// page 2 and size 20 send offset 2 and limit 20, and the server decides what the
			// offset counts.
			clientObj.put("offset", page);
			clientObj.put("limit", size);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String postJson = clientObj.toString();
		HttpUtils
				.postJsonAsync(ServerConfig.userApiUrl
						+ "performance/page/list", postJson, handler);
	}

	/**
	 * 更新用户其他个人信息
	 * 
	 * @param user
	 *            用户对象，含电话号码
	 * @return 请求处理结果
	 */
	public ReqResult updateProfile(User user) {
		JSONObject clientObj = AppUtils.buildClientInfo();
		try {
			clientObj.put("phone", user.getPhone());
			clientObj.put("headImageUrl", user.getHeadImageUrl());
		} catch (Exception e) {
			e.printStackTrace();
		}
		final String postJson = clientObj.toString();
		final String resultJson = HttpUtils.postJson(ServerConfig.userApiUrl
				+ "attrs/modify", postJson);
		ReqResult reqResult = new ReqResult();
		try {
			reqResult = AppUtils.parseResult(resultJson);
			// The local session is updated only when the server answers SUCCESS. Phone and
			// headImageUrl are copied from the argument into the stored user, so the cached
			// profile matches what was sent.
			if (ResultCode.SUCCESS.getCode().equals(reqResult.code)) {
				// Any exception while updating the stored user, such as a null from loadUser, is
				// caught below. A change the server accepted then comes back as
				// LOCAL_PROCESS_ERROR.
				User loginUser = UserSession.loadUser();
				loginUser.setPhone(user.getPhone());
				loginUser.setHeadImageUrl(user.getHeadImageUrl());
				UserSession.saveUser(loginUser);
			}
		} catch (Exception e) {
			reqResult.code = ResultCode.LOCAL_PROCESS_ERROR.getCode();
			reqResult.message = "修改失败";
			e.printStackTrace();
		}
		return reqResult;
	}

	/**
	 * 上传用户头像
	 * 
	 * @param avatarFile
	 *            图像文件
	 * @param handler
	 *            异步请求处理接口
	 */
	public void uploadAvatar(File avatarFile, final OnResultHandler<String> handler) {
		// The file is sent as the form part "avatar". Nothing here updates the stored user;
		// updateProfile is the method that records a new headImageUrl locally.
		HttpUtils.uploadFileAsync(avatarUploadUrl, "avatar", avatarFile, handler);
	}

	/**
	 * 用户登录
	 * 
	 * @param userName
	 * @param password
	 * @return 请求处理结果
	 */
	public ReqResult login(String userName, String password) {
		JSONObject clientObj = AppUtils.buildClientInfo();
		ReqResult reqResult = new ReqResult();
		try {
			clientObj.put("userName", userName);
			// The password is sent as its Md5Utils.md5 digest, the same form that changePassword
			// sends and stores.
			clientObj.put("password", Md5Utils.md5(password));
		} catch (Exception e) {
			e.printStackTrace();
		}
		final String postJson = clientObj.toString();
		final String resultJson = HttpUtils.postJson(ServerConfig.userApiUrl
				+ "login", postJson);

		try {
			reqResult = AppUtils.parseResult(resultJson);
			String userInfo = reqResult.data;
			// SUCCESS with non-blank data builds the User from the data JSON and marks loginFlag
			// "1" before saving it as the session user. SUCCESS with blank data returns without
			// saving anything.
			if (ResultCode.SUCCESS.getCode().equals(reqResult.code)
					&& !StringUtils.isBlank(userInfo)) {
				/** 提取详细用户信息 **/
				User loginUser = new User(new JSONObject(userInfo));
				loginUser.loginFlag = "1";

				/** 本地缓存登陆用户 **/
				UserSession.saveUser(loginUser);
			}
		} catch (Exception e) {
			reqResult.code = ResultCode.LOCAL_PROCESS_ERROR.getCode();
			reqResult.message = "登录失败";
			e.printStackTrace();
		}
		return reqResult;
	}

	/**
	 * 获取用户权限信息
	 * 
	 * @param reqResult
	 *            请求处理结果 用于接收权限结果包装类
	 * @return 用户权限包装类
	 */
	public UserPermission getPermission(ReqResult reqResult) {
		UserPermission permission = null;
		try {
			JSONObject clientObj = AppUtils.buildClientInfo();
			final String postJson = clientObj.toString();
			final String resultJson = HttpUtils.postJson(
					ServerConfig.userApiUrl + "permission", postJson);
			// The caller's reqResult gets the code, message and raw data. The return value is null
			// unless the code is SUCCESS with non-blank data, and it is also null after any
			// exception.
			ReqResult result = AppUtils.parseResult(resultJson);
			reqResult.code = result.code;
			reqResult.message = result.message;
			reqResult.data = result.data;
			if (ResultCode.SUCCESS.getCode().equals(reqResult.code)
					&& !StringUtils.isBlank(reqResult.data)) {
				permission = new UserPermission(new JSONObject(reqResult.data));
			}
		} catch (Exception e) {
			reqResult.code = ResultCode.LOCAL_PROCESS_ERROR.getCode();
			reqResult.message = "请求处理失败";
			permission = null;
			e.printStackTrace();
		}
		return permission;
	}

	/**
	 * 加载用户周绩效情况
	 * 
	 * @param handler
	 *            异步处理器
	 */
	public void loadPerformance(final OnResultHandler<UserWeekPerformanceStatic> handler) {
		JSONObject clientObj = AppUtils.buildClientInfo();
		final String postJson = clientObj.toString();
		// Asks for the weekly performance statistics with only the client info, with no offset or
		// limit, unlike loadPerformancePage.
		HttpUtils.postJsonAsync(ServerConfig.userApiUrl + "performance",
				postJson, handler);
	}
	
	/**
	 * 修改密码
	 * @param oldPassword 原始密码
	 * @param newPassword 新密码
	 * @return 请求响应结果
	 */
	public ReqResult changePassword(String oldPassword, String newPassword) {
		JSONObject clientObj = AppUtils.buildClientInfo();
		// The new digest is computed once and reused. It is sent as newPassword and, on success,
		// stored on the session user, so the cached password matches what the server accepted.
		String newMd5Password = Md5Utils.md5(newPassword);
		try {
			clientObj.put("password", Md5Utils.md5(oldPassword));
			clientObj.put("newPassword", newMd5Password);
		} catch (Exception e) {
			e.printStackTrace();
		}
		final String postJson = clientObj.toString();
		final String resultJson = HttpUtils.postJson(ServerConfig.userApiUrl
				+ "pwd/modify", postJson);
		ReqResult reqResult = new ReqResult();
		try {
			reqResult = AppUtils.parseResult(resultJson);
			if (ResultCode.SUCCESS.getCode().equals(reqResult.code)) {
				User loginUser = UserSession.loadUser();
				loginUser.setPassword(newMd5Password);
				UserSession.saveUser(loginUser);
			}
		} catch (Exception e) {
			reqResult.code = ResultCode.LOCAL_PROCESS_ERROR.getCode();
			reqResult.message = "修改失败";
			e.printStackTrace();
		}
		return reqResult;
	}
	
	/**
	 * 获取当前店铺所有导购信息
	 * @param reqResult 请求结果包装类
	 * @return 处理请求结果后的导购列表
	 */
	public List<Sales> getSales(ReqResult reqResult) {
		List<Sales> salesList = new ArrayList<Sales>();
		try {
			JSONObject clientObj = AppUtils.buildClientInfo();
			final String postJson = clientObj.toString();
			final String resultJson = HttpUtils.postJson(
					ServerConfig.userApiUrl + "sales/list", postJson);
			// As in getPermission, status goes into the caller's reqResult, and the list is built
			// only on SUCCESS with non-blank data. An exception partway through the array leaves
			// the Sales already added in the returned list.
			ReqResult result = AppUtils.parseResult(resultJson);
			reqResult.code = result.code;
			reqResult.message = result.message;
			reqResult.data = result.data;
			if (ResultCode.SUCCESS.getCode().equals(reqResult.code)
					&& !StringUtils.isBlank(reqResult.data)) {
				JSONArray salesArr = new JSONArray(reqResult.data);
				for(int i = 0, len = salesArr.length(); i < len; i++) {
					salesList.add(new Sales(salesArr.getJSONObject(i)));
				}
			}
		} catch (Exception e) {
			reqResult.code = ResultCode.LOCAL_PROCESS_ERROR.getCode();
			reqResult.message = "请求处理失败";
			e.printStackTrace();
		}
		return salesList;
	}

	/**
	 * 获取业绩突破提示
	 * @param handler
	 * 			  异步数据回调接口
	 */
	public void loadBreakThroughTip(final OnResultHandler<String> handler) {
		JSONObject clientObj = AppUtils.buildClientInfo();
		final String postJson = clientObj.toString();
		// The body is only the client info, and the handler receives the tip as a String.
		HttpUtils.postJsonAsync(ServerConfig.userApiUrl + "performance/break_through/tip",
				postJson, handler);
	}
}
