/*
 * Routes notification taps and call-finished broadcasts into the app. onReceive reads home, index,
 * toActivity and arg1. With home 1 it starts the launch activity carrying those extras. Otherwise,
 * if the app has a task, it opens ActivityQuickTagCustomer directly for that target and ignores
 * any other target. If the app has no task, it starts the launch activity with the extras.
 */
package com.dramerix.camadvisor.service;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dramerix.camadvisor.ui.ActivityQuickTagCustomer;

import java.util.Iterator;
import java.util.List;

public class NotificationReceiver extends BroadcastReceiver {
    // 1: the package is on top, 2: it has a running task, 0: not running (also when the list, which
    // holds only the app's own tasks, is empty)
    public static int getAppRunState(Context context, String packageName) {
        // Asks for at most 20 tasks. A task counts only when its top activity belongs to the
        // package.
        List<ActivityManager.RunningTaskInfo> runningTasks = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(20);
        if (!runningTasks.isEmpty() && runningTasks.get(0).topActivity.getPackageName().equals(packageName)) {
            return 1;
        }
        Iterator<ActivityManager.RunningTaskInfo> it = runningTasks.iterator();
        while (it.hasNext()) {
            if (it.next().topActivity.getPackageName().equals(packageName)) {
                return 2;
            }
        }
        return 0;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent launchIntentForPackage;
        int appRunState = getAppRunState(context, "com.dramerix.camadvisor");
        int home = intent.getIntExtra("home", 0);
        int index = intent.getIntExtra("index", 0);
        String toActivity = intent.getStringExtra("toActivity");
        String arg1 = intent.getStringExtra("arg1");
        // Push notifications set home 1 and index 2. CallLogService broadcasts set neither, so
        // home defaults to 0 and the run state decides the route.
        if (home == 1) {
            launchIntentForPackage = context.getPackageManager().getLaunchIntentForPackage("com.dramerix.camadvisor");
            launchIntentForPackage.putExtra("index", index);
            launchIntentForPackage.putExtra("toActivity", toActivity);
            launchIntentForPackage.putExtra("arg1", arg1);
            launchIntentForPackage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        } else if (appRunState != 0) {
            Log.i("NotificationReceiver", "the app process is alive");
            if ("ActivityQuickTagCustomer".equals(toActivity)) {
                // Hands arg1, the phone number from CallLogService, straight to
                // ActivityQuickTagCustomer without going through the launch activity.
                ActivityQuickTagCustomer.startWithMobile(context, arg1, 1);
                return;
            }
            return;
        } else {
            launchIntentForPackage = context.getPackageManager().getLaunchIntentForPackage("com.dramerix.camadvisor");
            launchIntentForPackage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            launchIntentForPackage.putExtra("index", index);
            launchIntentForPackage.putExtra("toActivity", toActivity);
            launchIntentForPackage.putExtra("arg1", arg1);
        }
        context.startActivity(launchIntentForPackage);
    }
}
