// Stand-in for the AMap track SDK's AddTrackRequest: creates a track on a terminal of a service.
package com.amap.api.track.query.model;

public class AddTrackRequest {

    private final long serviceId;
    private final long terminalId;

    public AddTrackRequest(long serviceId, long terminalId) {
        this.serviceId = serviceId;
        this.terminalId = terminalId;
    }

    public long getServiceId() {
        return serviceId;
    }

    public long getTerminalId() {
        return terminalId;
    }
}
