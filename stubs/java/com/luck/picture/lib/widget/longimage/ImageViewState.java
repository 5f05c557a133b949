// Stand-in for PictureSelector's long-image ImageViewState: scale, centre and orientation to restore (the stand-in view does not restore them).
package com.luck.picture.lib.widget.longimage;

import android.graphics.PointF;

public class ImageViewState {

    private final float scale;
    private final PointF center;
    private final int orientation;

    public ImageViewState(float scale, PointF center, int orientation) {
        this.scale = scale;
        this.center = center;
        this.orientation = orientation;
    }
}
