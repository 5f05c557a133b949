/*
 * Receives callbacks from the push SDK through GTIntentService and acts only on pass-through data
 * and the client id. onReceiveMessageData turns the payload bytes into a string for
 * showNotification, which parses title, descript, type and extra from JSON, builds a notification
 * and posts it under a rolling id. The static notificationId counter is shared across calls, so
 * each message gets its own notification slot. Tapping any of them broadcasts to
 * NotificationReceiver.
 */
package com.dramerix.camadvisor.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.dramerix.camadvisor.CamAdvisorApp;
import com.dramerix.camadvisor.R;
import com.dramerix.camadvisor.util.Logger;
import com.dramerix.camadvisor.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CamAdvisorPushReceiveService extends GTIntentService {
    /**
     * Starts at 2 and stays above 1, the id KeepAliveService uses for its foreground notice, so a
     * push never replaces that notice.
     */
    public static int notificationId = 2;

    private PendingIntent createContentIntent(Context context, String type, String extra, int notificationFlags) {
        Intent intent = new Intent(context, NotificationReceiver.class);
        intent.putExtra("home", 1);
        intent.putExtra("index", 2);
        intent.setAction("com.dramerix.camadvisor.receivedMsg");
        // Request code 0 and a fixed action make every notification share one PendingIntent.
        // FLAG_UPDATE_CURRENT overwrites its extras, which ask for the home screen at index 2.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * On a JSON failure, fields read before the failing key keep their values and extra becomes
     * empty. For example, a payload without type keeps its title and descript, so it is still
     * shown.
     */
    private void showNotification(Context context, String payload) {
        String title = "";
        String description = "";
        String type = "";
        String extra;
        try {
            JSONObject jsonObject = new JSONObject(payload);
            title = jsonObject.getString("title");
            description = jsonObject.getString("descript");
            type = jsonObject.getString("type");
            extra = jsonObject.getString("extra");
        } catch (JSONException e) {
            e.printStackTrace();
            extra = "";
        }
        // Input that is not JSON at all leaves title and description empty, so it stops here.
        if (StringUtils.isBlank(title) || StringUtils.isBlank(description)) {
            Logger.logError("GTIntentService", "invalid notification");
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(CamAdvisorApp.getInstance());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id is the package name. Recreating an existing channel on each message
            // does not reset its vibration settings.
            NotificationChannel notificationChannel = new NotificationChannel(CamAdvisorApp.getInstance().getPackageName(), "GTIntentService", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{0, 100, 200, 300, 400});
            notificationManager.createNotificationChannel(notificationChannel);
            builder.setChannelId(CamAdvisorApp.getInstance().getPackageName());
        }
        // Priority and default vibrate govern only before O. From O, the channel's importance and
        // vibration settings apply instead.
        builder.setContentTitle(title).setContentText(description).setContentIntent(createContentIntent(context, type, extra, Notification.FLAG_AUTO_CANCEL)).setTicker(title).setWhen(System.currentTimeMillis()).setPriority(Notification.PRIORITY_DEFAULT).setAutoCancel(true).setOngoing(false).setDefaults(Notification.DEFAULT_VIBRATE).setSmallIcon(R.drawable.push);
        Notification notification = builder.build();
        // Checked before notify, so 1000000 is the highest id used and the next message gets 2.
        if (notificationId > 1000000) {
            notificationId = 2;
        }
        notificationManager.notify(notificationId, notification);
        notificationId++;
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage message) {
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage message) {
    }

    @Override
    public void onReceiveClientId(Context context, String clientId) {
        Log.e("GTIntentService", "onReceiveClientId -> " + "clientid = " + clientId);
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage message) {
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage message) {
        byte[] payload = message.getPayload();
        if (payload != null) {
            // Uses the platform default charset, which is UTF-8 on Android.
            String data = new String(payload);
            Log.d("GTIntentService", "receiver payload：" + data);
            showNotification(context, data);
            return;
        }
        Log.e("GTIntentService", "receiver payload = null");
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {
    }
}
