// Stand-in for the AMap track SDK's AMapTrackClient: terminals, tracks and the track service state live in this process, answers arrive on the main Looper.
package com.amap.api.track;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.track.query.model.AddTerminalRequest;
import com.amap.api.track.query.model.AddTerminalResponse;
import com.amap.api.track.query.model.AddTrackRequest;
import com.amap.api.track.query.model.AddTrackResponse;
import com.amap.api.track.query.model.BaseResponse;
import com.amap.api.track.query.model.OnTrackListener;
import com.amap.api.track.query.model.QueryTerminalRequest;
import com.amap.api.track.query.model.QueryTerminalResponse;

import java.util.HashMap;
import java.util.Map;

public class AMapTrackClient {

    // Status codes handed to OnTrackLifecycleListener.
    public static final int START_TRACK_SUCCESS = 2005;
    public static final int START_TRACK_ALREADY_STARTED = 2006;
    public static final int START_GATHER_TRACK_NOT_STARTED = 2008;
    public static final int START_GATHER_ALREADY_STARTED = 2009;
    public static final int START_GATHER_SUCCESS = 2010;
    public static final int STOP_TRACK_SUCCESS = 2014;
    public static final int STOP_TRACK_NOT_STARTED = 2015;

    /**
     * startTrack posts the notification of its TrackParam under this tag and id; stopTrack cancels it.
     */
    public static final String NOTIFICATION_TAG = "AMapTrackService";
    public static final int NOTIFICATION_ID = 1;

    // "serviceId/terminal name" -> terminal id
    private static final Map<String, Long> terminals = new HashMap<>();
    // terminal id -> service id
    private static final Map<Long, Long> terminalServices = new HashMap<>();
    private static long lastTerminalId;
    private static long lastTrackId;

    // The track service is one per process, whichever client started it.
    private static TrackParam runningTrack;
    private static boolean gathering;
    private static long gatherTrackId;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AMapTrackClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Gathering and packing intervals in seconds. This stand-in gathers no fixes itself, so they
     * change nothing.
     */
    public void setInterval(int gatherInterval, int packInterval) {
    }

    /**
     * The track that gathered points are filed under.
     */
    public void setTrackId(long trackId) {
        gatherTrackId = trackId;
    }

    public void queryTerminal(QueryTerminalRequest request, final OnTrackListener listener) {
        Long tid = terminals.get(request.getServiceId() + "/" + request.getTerminal());
        // The terminal is looked up in this process's map, while the AMap SDK asks its track
        // server, so here the answer never fails and an unknown name just gives 0.
        final QueryTerminalResponse response = new QueryTerminalResponse(BaseResponse.SUCCESS, "success",
                tid == null ? 0 : tid);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryTerminalCallback(response);
            }
        });
    }

    public void addTerminal(AddTerminalRequest request, final OnTrackListener listener) {
        String key = request.getServiceId() + "/" + request.getTerminal();
        final AddTerminalResponse response;
        if (terminals.containsKey(key)) {
            response = new AddTerminalResponse(BaseResponse.FAILURE, "terminal already exists", 0);
        } else {
            long tid = ++lastTerminalId;
            terminals.put(key, tid);
            terminalServices.put(tid, request.getServiceId());
            response = new AddTerminalResponse(BaseResponse.SUCCESS, "success", tid);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onCreateTerminalCallback(response);
            }
        });
    }

    public void addTrack(AddTrackRequest request, final OnTrackListener listener) {
        Long serviceId = terminalServices.get(request.getTerminalId());
        final AddTrackResponse response;
        if (serviceId != null && serviceId == request.getServiceId()) {
            response = new AddTrackResponse(BaseResponse.SUCCESS, "success", ++lastTrackId);
        } else {
            response = new AddTrackResponse(BaseResponse.FAILURE, "terminal does not exist", 0);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAddTrackCallback(response);
            }
        });
    }

    /**
     * Starts the track service for the param's terminal and posts its notification, so that tapping
     * it runs the content intent the app set.
     */
    public void startTrack(TrackParam param, final OnTrackLifecycleListener listener) {
        final int status;
        if (runningTrack != null) {
            status = START_TRACK_ALREADY_STARTED;
        } else {
            runningTrack = param;
            if (param.getNotification() != null) {
                // Here the notification is only posted, while in the AMap SDK the track service
                // runs in the foreground with it.
                notificationManager().notify(NOTIFICATION_TAG, NOTIFICATION_ID, param.getNotification());
            }
            status = START_TRACK_SUCCESS;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStartTrackCallback(status, status == START_TRACK_SUCCESS
                        ? "track service started" : "track service already started");
            }
        });
    }

    public void startGather(final OnTrackLifecycleListener listener) {
        final int status;
        final String msg;
        if (runningTrack == null) {
            status = START_GATHER_TRACK_NOT_STARTED;
            msg = "track service not started";
        } else if (gathering) {
            status = START_GATHER_ALREADY_STARTED;
            msg = "gathering already started";
        } else {
            gathering = true;
            status = START_GATHER_SUCCESS;
            msg = "gathering started on track " + gatherTrackId;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStartGatherCallback(status, msg);
            }
        });
    }

    /**
     * Stops gathering and the track service, and removes its notification.
     */
    public void stopTrack(TrackParam param, final OnTrackLifecycleListener listener) {
        final int status;
        if (runningTrack == null) {
            status = STOP_TRACK_NOT_STARTED;
        } else {
            runningTrack = null;
            gathering = false;
            notificationManager().cancel(NOTIFICATION_TAG, NOTIFICATION_ID);
            status = STOP_TRACK_SUCCESS;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStopTrackCallback(status, status == STOP_TRACK_SUCCESS
                        ? "track service stopped" : "track service not started");
            }
        });
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
