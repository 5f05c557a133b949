/*
 * Watches the call log while the service exists and, when its observer sends a number, broadcasts
 * a callFinished intent to NotificationReceiver asking for ActivityQuickTagCustomer with that
 * number as arg1. onCreate registers the observer, which is built around the handler below, and
 * onDestroy unregisters the same instance, so the two must stay paired.
 */
package com.dramerix.camadvisor.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.CallLog;

import com.dramerix.camadvisor.CamAdvisorApp;
import com.dramerix.camadvisor.observer.CallLogObserver;
import com.dramerix.camadvisor.util.Logger;

public class CallLogService extends Service {
    private CallLogObserver callLogObserver;
    /**
     * Created when the service object is constructed on the main thread, so observer messages are
     * handled there. Only code 1001 is acted on, and its obj must hold the phone number.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 1001) {
                String number = message.obj.toString();
                Intent intent = new Intent(CamAdvisorApp.getInstance(), NotificationReceiver.class);
                intent.putExtra("toActivity", "ActivityQuickTagCustomer");
                intent.putExtra("arg1", number);
                intent.setAction("com.dramerix.camadvisor.callFinished");
                sendBroadcast(intent);
            }
            super.handleMessage(message);
        }
    };

    /**
     * Returning null means the service can only be started, never bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.callLogObserver = new CallLogObserver(this.handler);
        Logger.logDebug("CallLogService", "创建监听通话记录表");
        getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, this.callLogObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.logDebug("CallLogService", "取消监听通话记录表");
        getContentResolver().unregisterContentObserver(this.callLogObserver);
    }
}
