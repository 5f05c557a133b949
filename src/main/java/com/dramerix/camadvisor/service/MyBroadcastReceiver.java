/*
 * Acts on the boot-completed broadcast: it starts the call log service if needed, then opens
 * ActivityBlank in a new task. Every other action is only logged.
 */
package com.dramerix.camadvisor.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dramerix.camadvisor.CamAdvisorApp;
import com.dramerix.camadvisor.ui.ActivityBlank;
import com.dramerix.camadvisor.util.Logger;
import com.dramerix.camadvisor.util.ServiceUtils;

public class MyBroadcastReceiver extends BroadcastReceiver {
    private final String bootAction = "android.intent.action.BOOT_COMPLETED";

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.logDebug("MyBroadcastReceiver", "MyBroadcastReceiver:: " + intent.getAction());
        Logger.logDebug("KeepAliveService", "KeepAliveService::" + ServiceUtils.isServiceRunning(context, "com.dramerix.camadvisor.service.CamAdvisorPushService"));
        // Both log lines above run for every action; only the boot action continues past this
        // point.
        if (!bootAction.equals(intent.getAction())) {
            return;
        }
        try {
            // Blocks onReceive for two seconds before starting anything. Any exception in this
            // block is printed and swallowed.
            Thread.sleep(2000);
            CamAdvisorApp.getInstance().startCallLogServiceIfNeeded();
            Intent blankIntent = new Intent(context, ActivityBlank.class);
            // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a receiver context.
            blankIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(blankIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
