/*
 * Watches the call log and, on each change, inspects its newest entry on a background thread.
 * onChange hands off to checkCallLog, which queries the log newest-first. It skips an entry whose
 * id matches the static lastCallId. For a connected call with a non-blank number it posts message
 * 1001 with the normalised number to the handler given at construction. Both queries return early
 * when READ_CALL_LOG has not been granted.
 */
package com.dramerix.camadvisor.observer;

import android.Manifest;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;

import androidx.core.content.ContextCompat;

import com.dramerix.camadvisor.CamAdvisorApp;
import com.dramerix.camadvisor.util.DateUtils;
import com.dramerix.camadvisor.util.Logger;
import com.dramerix.camadvisor.util.PhoneUtils;
import com.dramerix.camadvisor.util.StringUtils;

import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CallLogObserver extends ContentObserver {

    /**
     * Receives the 1001 messages; it is also passed to super, so change callbacks arrive on this
     * handler's thread.
     */
    private Handler   handler;


    /**
     * One worker thread, so bursts of change notifications are checked one at a time in arrival
     * order and lastCallId is never updated by overlapping runs.
     */
    ExecutorService executor;


    // 通话记录的uri
    private static final Uri callLogUri = CallLog.Calls.CONTENT_URI;
    /**
     * Id of the last entry processed, shared by all instances; it starts at 0, so the first change
     * after the process starts always processes the newest entry.
     */
    private static volatile int lastCallId;


    public CallLogObserver(Handler handler) {
        super(handler);
        this.handler = handler;
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Returns -1 when permission is missing or when the query or read throws, for example on an
     * empty log where the first row cannot be read.
     */
    public int getLatestCallId() // 获取最新一条通话记录的Id
    {
        try {
            if (ContextCompat.checkSelfPermission(CamAdvisorApp.getInstance(),
                    Manifest.permission.READ_CALL_LOG)
                    !=
                    PackageManager.PERMISSION_GRANTED) {
                // Permission is not granted
                return -1;
            }
            ContentResolver   cr     =   CamAdvisorApp.getInstance().getContentResolver();
            // Sorting by date descending puts the newest call in the first row.
            Cursor   cursor   =   cr.query(callLogUri,null,null,null,"date DESC");
            try {
                cursor.moveToFirst();
                return cursor.getInt(cursor.getColumnIndex(CallLog.Calls._ID));
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    protected void checkCallLog() {
        Logger.logDebug("CallContentObserver", "通话记录发生变化");

        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (ContextCompat.checkSelfPermission(CamAdvisorApp.getInstance(),
                            Manifest.permission.READ_CALL_LOG)
                            !=
                            PackageManager.PERMISSION_GRANTED) {
                        // Permission is not granted
                        return;
                    }
                    ContentResolver   cr     =   CamAdvisorApp.getInstance().getContentResolver();
                    Cursor cursor =   cr.query(callLogUri,null,null,null,"date DESC");

                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            // Compares against a fresh query rather than this cursor's row; a
                            // repeat notification for an already handled entry finds the same id
                            // and does nothing.
                            if (lastCallId != getLatestCallId()) {
                                int id = cursor.getInt(cursor.getColumnIndex(CallLog.Calls._ID));
                                int type = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));
                                String number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
                                long date = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE));
                                String time = DateUtils.formatDate(new Date(date), "HH:mm:ss");
                                String name = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
                                int duration = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.DURATION));
                                String callLog = "ID：" + id + "\n类型：" + type + "\n号码：" + number + "\n名称：" + name + "\n时间：" + time + "\n时长：" + duration;
                                // A duration of 0 marks a call that never connected; it is only
                                // logged, yet its id is still recorded below so it is not reported
                                // again.
                                if (duration > 0) {
                                    Logger.logDebug("CallContentObserver", "通话记录：" + callLog);
                                    if (!StringUtils.isBlank(number)) {
                                        // The handler gets the bare number, e.g. "+86 12345"
                                        // arrives as "12345".
                                        handler.sendMessage(Message.obtain(handler,1001,PhoneUtils.normalizePhone(number)));
                                    }
                                } else {
                                    Logger.logError("CallContentObserver", "未接通通话" + callLog);
                                }
                                lastCallId = id;
                            }
                        }
                        cursor.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        checkCallLog();
    }

}
