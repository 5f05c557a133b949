// Stand-in for PictureSelector's MediaUtils: tells long images (shown in a scrolling view) from ordinary ones.
package com.luck.picture.lib.tools;

public final class MediaUtils {

    private MediaUtils() {
    }

    /**
     * An image more than three times as tall as it is wide.
     */
    public static boolean isLongImg(int width, int height) {
        return width > 0 && height > width * 3;
    }
}
