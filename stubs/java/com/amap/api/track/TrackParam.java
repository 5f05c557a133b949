// Stand-in for the AMap track SDK's TrackParam: the service and terminal a track service runs for, and its foreground notification.
package com.amap.api.track;

import android.app.Notification;

public class TrackParam {

    private final long serviceId;
    private final long terminalId;
    private Notification notification;

    public TrackParam(long serviceId, long terminalId) {
        this.serviceId = serviceId;
        this.terminalId = terminalId;
    }

    public long getServiceId() {
        return serviceId;
    }

    public long getTerminalId() {
        return terminalId;
    }

    public Notification getNotification() {
        return notification;
    }

    /**
     * The notification the track service shows while it runs; startTrack posts it.
     */
    public void setNotification(Notification notification) {
        this.notification = notification;
    }
}
