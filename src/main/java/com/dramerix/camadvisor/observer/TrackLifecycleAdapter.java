/*
 * Every callback ignores its status and msg, so a subclass that does not override a callback never
 * learns whether that step failed.
 */
package com.dramerix.camadvisor.observer;

import com.amap.api.track.OnTrackLifecycleListener;

/**
 * Track service lifecycle listener with empty callbacks, so users override only the ones they need.
 */
public class TrackLifecycleAdapter implements OnTrackLifecycleListener {

    @Override
    public void onBindServiceCallback(int status, String msg) {
    }

    @Override
    public void onStartTrackCallback(int status, String msg) {
    }

    @Override
    public void onStopTrackCallback(int status, String msg) {
    }

    @Override
    public void onStartGatherCallback(int status, String msg) {
    }

    @Override
    public void onStopGatherCallback(int status, String msg) {
    }
}
