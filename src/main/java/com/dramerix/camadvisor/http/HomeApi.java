/*
 * Posts the bare client info object, with no fields of its own, to four paths under
 * ServerConfig.mockApiUrl through HttpUtils.postJsonAsync, each with a String handler; one lazily
 * created instance serves all callers.
 */
package com.dramerix.camadvisor.http;

import com.dramerix.camadvisor.net.AppUtils;
import com.dramerix.camadvisor.net.ServerConfig;

import org.json.JSONObject;

public class HomeApi {
    private static HomeApi instance;

    public static HomeApi getInstance() {
        if (instance == null) {
            instance = new HomeApi();
        }
        return instance;
    }

    /*
    获取新客户
*/
    public void getNewCustomers(final OnResultHandler<String> handler) {
        // No request fields beyond the client info are added, so the signed headers and client
        // info alone select what the server returns.
        JSONObject requestObj = AppUtils.buildClientInfo();

        HttpUtils.postJsonAsync(ServerConfig.mockApiUrl + "newCustomer/in",
                requestObj.toString(), handler);
    }

    public void getMyCustomerList(final OnResultHandler<String> handler) {
        JSONObject requestObj = AppUtils.buildClientInfo();

        HttpUtils.postJsonAsync(ServerConfig.mockApiUrl + "myCustomer/in",
                requestObj.toString(), handler);
    }

    public void getReturnVisitReminders(final OnResultHandler<String> handler) {
        JSONObject requestObj = AppUtils.buildClientInfo();

        HttpUtils.postJsonAsync(ServerConfig.mockApiUrl + "returnVisit/remind",
                requestObj.toString(), handler);
    }

    public void getDelayedReturnVisitReminders(final OnResultHandler<String> handler) {
        JSONObject requestObj = AppUtils.buildClientInfo();

        HttpUtils.postJsonAsync(ServerConfig.mockApiUrl + "returnVisitDelay/remind",
                requestObj.toString(), handler);
    }
}
