/*
 * Sends staff target requests to the weekTargetApiUrl endpoints: daily target detail, the daily
 * message list, per-salesman daily metrics and rectification confirmation. Each method adds its
 * parameters to the client info JSON and posts it asynchronously. Results arrive only through the
 * given OnResultHandler, which is typed for what each endpoint returns.
 */
package com.dramerix.camadvisor.http;

import com.dramerix.camadvisor.net.AppUtils;
import com.dramerix.camadvisor.net.ServerConfig;
import com.dramerix.camadvisor.model.StaffTargetDailyMetrics;
import com.dramerix.camadvisor.model.StaffTargetMessage;

import java.util.List;

import org.json.JSONObject;

/**
 * 导购周目标请求接口
 */
public class StaffTargetApi {

	private static StaffTargetApi instance = null;

	/**
	 * 懒加载-单例模式
	 * 
	 * @return StaffTargetApi 实例
	 */
	public static StaffTargetApi getInstance() {
		if (null == instance) {
			instance = new StaffTargetApi();
		}
		return instance;
	}

	/**
	 * 加载单个日目标详情
	 * 
	 * @param staffId
	 *            导购id
	 * @param msgDate
	 *            消息日期
	 * @param handler
	 *            异步数据回调接口
	 */
	public void loadDailyDetail(int staffId, String msgDate,
			final OnResultHandler<StaffTargetDailyMetrics> handler) {
		JSONObject clientObj = AppUtils.buildClientInfo();
		// If a put fails, the stack trace is printed and the request is still posted, carrying
		// only the fields added before the failure.
		try {
			clientObj.put("staffId", staffId);
			clientObj.put("msgDate", msgDate);
		} catch (Exception e) {
			e.printStackTrace();
		}
		final String postJson = clientObj.toString();
		HttpUtils.postJsonAsync(ServerConfig.weekTargetApiUrl + "daily/detail",
				postJson, handler);
	}

	/**
	 * Loads the daily target message list. The body carries only the client info, with no date or
	 * staff filter.
	 */
	public void loadDailyList(
			final OnResultHandler<List<StaffTargetMessage>> handler) {
		JSONObject clientObj = AppUtils.buildClientInfo();
		final String postJson = clientObj.toString();
		HttpUtils.postJsonAsync(ServerConfig.weekTargetApiUrl + "daily/list",
				postJson, handler);
	}

	/**
	 * 加载导购日目标达成情况列表
	 * 
	 * @param msgDate
	 *            消息日期
	 * @param handler
	 *            异步数据回调接口
	 */
	public void loadSalesmanList(String msgDate,
			final OnResultHandler<List<StaffTargetDailyMetrics>> handler) {
		JSONObject clientObj = AppUtils.buildClientInfo();
		try {
			// A null msgDate leaves the key out, since org.json's put removes a key whose value is
			// null.
			clientObj.put("msgDate", msgDate);
		} catch (Exception e) {
			e.printStackTrace();
		}
		final String postJson = clientObj.toString();
		HttpUtils.postJsonAsync(ServerConfig.weekTargetApiUrl
				+ "salesman/list", postJson, handler);
	}

	/**
	 * 确认整改
	 * 
	 * @param targetDailyId
	 *            对应日目标的id
	 * @param rectifyPlan
	 *            整改情况描述
	 * @param handler
	 *            异步数据回调接口
	 */
	public void confirmRectify(int targetDailyId, String rectifyPlan,
			final OnResultHandler<String> handler) {
		JSONObject clientObj = AppUtils.buildClientInfo();
		try {
			// targetDailyId ties the confirmation to one daily target. The handler receives the
			// result as a String.
			clientObj.put("targetDailyId", targetDailyId);
			clientObj.put("rectifyPlan", rectifyPlan);
		} catch (Exception e) {
			e.printStackTrace();
		}
		final String postJson = clientObj.toString();
		HttpUtils.postJsonAsync(ServerConfig.weekTargetApiUrl
				+ "rectify/confirm", postJson, handler);
	}

}
