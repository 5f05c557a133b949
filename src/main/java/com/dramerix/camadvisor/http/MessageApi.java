/*
 * Posts message requests to ServerConfig.messageApiUrl through HttpUtils.postJsonAsync: one marks
 * a message read by its id, the other fetches the list with only client info in the body.
 */
package com.dramerix.camadvisor.http;

import com.dramerix.camadvisor.model.CanmouMessage;
import com.dramerix.camadvisor.net.AppUtils;
import com.dramerix.camadvisor.net.ServerConfig;

import java.util.List;

import org.json.JSONObject;

public class MessageApi {
    private static MessageApi instance;

    public static MessageApi getInstance() {
        if (instance == null) {
            instance = new MessageApi();
        }
        return instance;
    }

    /*
       @summary    标记短消息为已读
      */
    public void markMessageRead(int messageId, final OnResultHandler<String> handler) {
        JSONObject requestObj = AppUtils.buildClientInfo();

        try {
            // The message id goes under the plain key id; a failed put is only printed, and the
            // request is still sent.
            requestObj.put("id", messageId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        HttpUtils.postJsonAsync(ServerConfig.messageApiUrl + "read", requestObj.toString(), handler);
    }

    /*
        @summary    获取消息列表
    */
    public void getMessageList(final OnResultHandler<List<CanmouMessage>> handler) {
        JSONObject requestObj = AppUtils.buildClientInfo();

        HttpUtils.postJsonAsync(ServerConfig.messageApiUrl + "list", requestObj.toString(), handler);
    }
}
