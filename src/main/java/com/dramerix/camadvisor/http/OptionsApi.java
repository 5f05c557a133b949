/*
 * Fetches dictionary-style option data from the shop API. Customer info configs are fetched
 * synchronously, and the customer tag and fail-reason options asynchronously through an
 * OnResultHandler. Every request body is the JSON from AppUtils.buildClientInfo, with nothing
 * added. The synchronous method reports status through the ReqResult the caller passes in and
 * returns the parsed list separately.
 */
package com.dramerix.camadvisor.http;

import com.dramerix.camadvisor.net.AppUtils;
import com.dramerix.camadvisor.net.ServerConfig;
import com.dramerix.camadvisor.model.CustomerFailReasonOptions;
import com.dramerix.camadvisor.model.CustomerInfoConfigDto;
import com.dramerix.camadvisor.model.CustomerTagOptions;
import com.dramerix.camadvisor.model.ReqResult;
import com.dramerix.camadvisor.model.ResultCode;
import com.dramerix.camadvisor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 字典表获取类
 */
public class OptionsApi {

	private static OptionsApi instance = null;

	/**
	 * 懒加载-单例模式
	 * @return OptionsApi 实例
	 */
	public static OptionsApi getInstance() {
		if (instance == null) {
			instance = new OptionsApi();
		}
		return instance;
	}

	/**
	 * 获取顾客的（Customer）配置信息
	 * @return Customer 配置信息数组
	 */
	public List<CustomerInfoConfigDto> getCustomerInfoConfigs(ReqResult reqResult) {		
		// The caller's reqResult gets the server's code and message. The returned list stays empty
		// unless the code is SUCCESS and data is non-blank, so an empty list alone does not tell a
		// failure from an empty dictionary.
		JSONObject clientObj = AppUtils.buildClientInfo();
		
		List<CustomerInfoConfigDto> configs = new ArrayList<CustomerInfoConfigDto>();		
		final String postJson = clientObj.toString();
		final String resultJson = HttpUtils.postJson(ServerConfig.shopApiUrl + "preference/configs", postJson);
		try {
			ReqResult result = AppUtils.parseResult(resultJson);
			reqResult.code = result.code;
			reqResult.message = result.message;
			if (ResultCode.SUCCESS.getCode().equals(reqResult.code) && !StringUtils.isBlank(result.data)) {
				JSONArray arr = new JSONArray(result.data);
				int len = arr.length();
				for (int i = 0; i < len; i++) {
					configs.add(new CustomerInfoConfigDto(arr.getJSONObject(i)));
				}
			}
		} catch (Exception e) {
			// Any exception, including a malformed array element, replaces the server code with
			// LOCAL_PROCESS_ERROR. Configs parsed before the failure stay in the returned list.
			reqResult.code = ResultCode.LOCAL_PROCESS_ERROR.getCode();
			reqResult.message = "处理失败";
			e.printStackTrace();
		}
		return configs;
	}
	
	/**
	 * 加载顾客标签字典选项
	 * @param handler 异步处理器
	 */
	public void loadCustomerTagOptions(final OnResultHandler<CustomerTagOptions> handler) {
		JSONObject clientObj = AppUtils.buildClientInfo();
		final String postJson = clientObj.toString();
		HttpUtils.postJsonAsync(ServerConfig.shopApiUrl + "options/customerTag", postJson, handler);
	}
	
	/**
	 * 加载购物失败原因字典选项
	 * @param handler 异步处理器
	 */
	public void loadCustomerFailOptions(final OnResultHandler<CustomerFailReasonOptions> handler) {
		JSONObject clientObj = AppUtils.buildClientInfo();
		final String postJson = clientObj.toString();
		HttpUtils.postJsonAsync(ServerConfig.shopApiUrl + "options/customerFail", postJson, handler);
	}
}
