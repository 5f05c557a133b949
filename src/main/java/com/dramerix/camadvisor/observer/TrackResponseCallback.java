/*
 * Each method discards its response, so a request whose matching callback is not overridden gets
 * neither a result nor an error.
 */
package com.dramerix.camadvisor.observer;

import com.amap.api.track.query.model.AddTerminalResponse;
import com.amap.api.track.query.model.AddTrackResponse;
import com.amap.api.track.query.model.OnTrackListener;
import com.amap.api.track.query.model.QueryTerminalResponse;

/**
 * Terminal and track request listener with empty callbacks; each request overrides the one that
 * answers it.
 */
public class TrackResponseCallback implements OnTrackListener {

    @Override
    public void onQueryTerminalCallback(QueryTerminalResponse response) {
    }

    @Override
    public void onCreateTerminalCallback(AddTerminalResponse response) {
    }

    @Override
    public void onAddTrackCallback(AddTrackResponse response) {
    }
}
