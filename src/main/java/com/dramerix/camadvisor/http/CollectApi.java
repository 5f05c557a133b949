/*
 * Reports this device's client information and its push client id to the collect endpoint, then
 * turns the reply into a ReqResult. Callers reach the one shared instance through getInstance
 * before calling collectClient.
 */
package com.dramerix.camadvisor.http;

import com.dramerix.camadvisor.net.AppUtils;
import com.dramerix.camadvisor.net.ServerConfig;
import com.dramerix.camadvisor.model.ReqResult;
import com.dramerix.camadvisor.model.ResultCode;
import com.dramerix.camadvisor.util.Logger;
import com.dramerix.camadvisor.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 采集接口
 */
public class CollectApi {

	private static CollectApi instance = null;
	/**
	 * Built once when the class is loaded, from ServerConfig.notifyUrl.
	 */
	private static final String collectUrl = ServerConfig.notifyUrl + "collect";

	/**
	 * 懒加载单例模式
	 * @return CollectApi 实例
	 */
	public static CollectApi getInstance() {
		if (instance == null) {
			instance = new CollectApi();
		}
		return instance;
	}

	/**
	 * 采集设备信息
	 * @return 请求处理结果
	 */
	public ReqResult collectClient() {
		ReqResult reqResult = new ReqResult();

		final String clientId = AppUtils.getPushClientId();
		// A blank id ends the call before any network request and returns an ERROR code.
		if (StringUtils.isBlank(clientId)) {
			Logger.logError("PushHttp", "客户端获取CLIENT_ID失败！");
			reqResult.code = ResultCode.ERROR.getCode();
			reqResult.message = "客户端获取CLIENT_ID失败";
			return reqResult;
		}

		JSONObject clientObj = AppUtils.buildClientInfo();
		try {
			clientObj.put("clientId", AppUtils.getPushClientId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String postJson = clientObj.toString();
		final String resultJson = HttpUtils.postJson(collectUrl, postJson);

		try {
			// If parseResult throws JSONException, the code becomes LOCAL_PROCESS_ERROR. The other
			// fields stay as in the ReqResult created at the top, because this assignment never
			// completed.
			reqResult = AppUtils.parseResult(resultJson);
		} catch (JSONException e) {
			e.printStackTrace();
			reqResult.code = ResultCode.LOCAL_PROCESS_ERROR.getCode();
			reqResult.message = "wrongly process json";
		}

		return reqResult;
	}

}
