/*
 * Sends a web-page link card to a WeChat chat through the WeChat Open SDK. It creates and
 * registers an API object with the app id read from a system property. It then wraps the URL,
 * title, description and optional thumbnail into a message and sends it as a request for the
 * chat-session scene.
 */
package com.dramerix.camadvisor.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatShareUtils {

    // 微信开放平台AppID，由系统属性 camadvisor.wechatAppId 配置
    private static final String WECHAT_APP_ID = System.getProperty("camadvisor.wechatAppId", "");

    // 缩略图边长（微信限制缩略图数据大小）
    private static final int THUMB_SIZE = 150;

    /**
     * Shares a web page to a WeChat chat. The thumb is scaled down to THUMB_SIZE.
     */
    public static void shareWebpage(Context context, String url, String title, String description, Bitmap thumb) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, WECHAT_APP_ID, true);
        api.registerApp(WECHAT_APP_ID);

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = title;
        message.description = description;
        if (thumb != null) {
            // The thumbnail is stretched to 150 × 150 whatever its aspect ratio, with bilinear
            // filtering on.
            message.setThumbImage(Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true));
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time makes the transaction string differ from one send to the next.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }
}
