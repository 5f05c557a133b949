/*
 * getPathline returns the live list, so callers that add to it or clear it change this record.
 * addPoint appends every fix with no filtering or duplicate check.
 */
package com.dramerix.camadvisor.model;

import com.amap.api.location.AMapLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * The location fixes recorded during one test drive, in order.
 */
public class PathRecord {
    private List<AMapLocation> pathline = new ArrayList<AMapLocation>();

    public void addPoint(AMapLocation point) {
        pathline.add(point);
    }

    public List<AMapLocation> getPathline() {
        return pathline;
    }
}
