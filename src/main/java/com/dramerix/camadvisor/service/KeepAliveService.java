/*
 * Keeps the app's push service alive. When started as a service, it first goes foreground with a
 * silent notification. A worker thread then waits five seconds, schedules a periodic job for this
 * same class, and posts startPushService to the main thread. As a job it does no work, because
 * onStartJob and onStopJob return false at once. onDestroy leaves the foreground state and removes
 * its notification.
 */
package com.dramerix.camadvisor.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.dramerix.camadvisor.R;
import com.dramerix.camadvisor.util.Logger;
import com.dramerix.camadvisor.util.ServiceUtils;

/**
 * API 21 matches JobScheduler. The annotation only affects lint and adds no runtime version check.
 */
@TargetApi(21)
public class KeepAliveService extends JobService {
    private PendingIntent createLaunchIntent(Context context) {
        Intent launchIntentForPackage = context.getPackageManager().getLaunchIntentForPackage("com.dramerix.camadvisor");
        // With these flags a tap brings back the app's existing task.
        launchIntentForPackage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return PendingIntent.getActivity(context, 0, launchIntentForPackage, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Before O, the null sound and the single zero vibrate delay keep the notice quiet; the later
     * setVibrate replaces the null one. From O, the channel's settings take over.
     */
    private void startForegroundNotice() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(this).setContentTitle("\u53c2\u7738").setContentText("\u53c2\u7738\u6b63\u5728\u8fd0\u884c\u4e2d...").setSmallIcon(R.drawable.push);
        builder.setContentIntent(createLaunchIntent(this));
        builder.setVibrate(null);
        builder.setSound(null);
        builder.setVibrate(new long[]{0});
        builder.setAutoCancel(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // With importance none and lights, vibration and sound all off, this channel makes no
            // noise.
            NotificationChannel notificationChannel = new NotificationChannel("camou_channel_02", "camou_channel_02_name", NotificationManager.IMPORTANCE_NONE);
            notificationChannel.setDescription("camou_channel_02_desc");
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationChannel.setVibrationPattern(new long[]{0});
            notificationChannel.setSound(null, null);
            notificationManager.createNotificationChannel(notificationChannel);
            builder.setChannelId("camou_channel_02");
        }
        // startForeground needs a nonzero id. CamAdvisorPushReceiveService keeps its ids at 2 and
        // above so this one is never replaced.
        startForeground(1, builder.build());
    }

    /**
     * Finds the push service by its class name string, so renaming CamAdvisorPushService means
     * changing this literal too. Registering CamAdvisorPushReceiveService routes the SDK's message
     * callbacks there.
     */
    public void startPushService() {
        boolean isServiceRunning = ServiceUtils.isServiceRunning(this, "com.dramerix.camadvisor.service.CamAdvisorPushService");
        Logger.logDebug("KeepAliveService", "CamAdvisorPushService::" + isServiceRunning);
        if (!isServiceRunning) {
            PushManager.getInstance().initialize(getApplicationContext(), CamAdvisorPushService.class);
            PushManager.getInstance().registerPushIntentService(getApplicationContext(), CamAdvisorPushReceiveService.class);
            Toast.makeText(this, "进程启动", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        // Returning false tells the scheduler that each periodic run finished immediately.
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.logDebug("KeepAliveService", "onStartCommand");
        startForegroundNotice();
        // The five-second sleep runs off the main thread so onStartCommand returns at once. If the
        // thread is interrupted, it cuts the wait short and still schedules the job.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Job id 1 is fixed, so each schedule call replaces the earlier job rather than
                // adding one. The platform may raise the 60000 ms period to its own minimum.
                JobInfo.Builder builder = new JobInfo.Builder(1, new ComponentName(KeepAliveService.this.getPackageName(), KeepAliveService.class.getName()));
                builder.setPeriodic(60000);
                builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                ((JobScheduler) KeepAliveService.this.getSystemService(Context.JOB_SCHEDULER_SERVICE)).schedule(builder.build());
                // startPushService toasts, so it runs on the main thread.
                new Handler(Looper.getMainLooper()).post(KeepAliveService.this::startPushService);
            }
        }.start();
        // Returns Service's default sticky mode, so the system may recreate the service after
        // killing it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }
}
