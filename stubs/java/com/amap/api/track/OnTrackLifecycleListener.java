// Stand-in for the AMap track SDK's OnTrackLifecycleListener: the track service and gathering callbacks, with the status codes of AMapTrackClient.
package com.amap.api.track;

public interface OnTrackLifecycleListener {

    void onBindServiceCallback(int status, String msg);

    void onStartTrackCallback(int status, String msg);

    void onStopTrackCallback(int status, String msg);

    void onStartGatherCallback(int status, String msg);

    void onStopGatherCallback(int status, String msg);
}
