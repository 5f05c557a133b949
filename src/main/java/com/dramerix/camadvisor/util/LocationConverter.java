/*
 * Copies the bearing, latitude, longitude, speed and time of an AMap location fix into a new
 * TraceLocation; other fields are not carried over, and a null input throws.
 */
package com.dramerix.camadvisor.util;

import com.amap.api.location.AMapLocation;
import com.amap.api.trace.TraceLocation;

public class LocationConverter {


    public static TraceLocation toTraceLocation(AMapLocation aMapLocation) {
        TraceLocation traceLocation = new TraceLocation();
        traceLocation.setBearing(aMapLocation.getBearing());
        traceLocation.setLatitude(aMapLocation.getLatitude());
        traceLocation.setLongitude(aMapLocation.getLongitude());
        traceLocation.setSpeed(aMapLocation.getSpeed());
        traceLocation.setTime(aMapLocation.getTime());
        return traceLocation;
    }
}
