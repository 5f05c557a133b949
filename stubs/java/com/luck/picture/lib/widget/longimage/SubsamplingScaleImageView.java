// Stand-in for PictureSelector's SubsamplingScaleImageView: shows the whole bitmap at its minimum scale; no tiling, zoom or pan gestures.
package com.luck.picture.lib.widget.longimage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SubsamplingScaleImageView extends ImageView {

    public static final int SCALE_TYPE_CENTER_INSIDE = 1;
    public static final int SCALE_TYPE_CENTER_CROP = 2;

    public SubsamplingScaleImageView(Context context) {
        this(context, null);
    }

    public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_INSIDE);
    }

    public void setMinimumScaleType(int scaleType) {
        setScaleType(scaleType == SCALE_TYPE_CENTER_CROP ? ScaleType.CENTER_CROP : ScaleType.CENTER_INSIDE);
    }

    /**
     * Shows the source bitmap at the minimum scale; the saved state is not restored.
     */
    public void setImage(ImageSource source, ImageViewState state) {
        setImageBitmap(source.getBitmap());
    }

    // Gesture settings: this stand-in has no gestures, so they change nothing.

    public void setQuickScaleEnabled(boolean enabled) {
    }

    public void setZoomEnabled(boolean enabled) {
    }

    public void setPanEnabled(boolean enabled) {
    }

    public void setDoubleTapZoomDuration(int durationMillis) {
    }

    public void setDoubleTapZoomDpi(int dpi) {
    }
}
