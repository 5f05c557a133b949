// Stand-in for PictureSelector's LocalMedia: one picked image, as the picker returned it, as a local file, and cropped.
package com.luck.picture.lib.entity;

public class LocalMedia {

    private final String path;
    private final String realPath;
    private final String cutPath;

    public LocalMedia(String path, String realPath, String cutPath) {
        this.path = path;
        this.realPath = realPath;
        this.cutPath = cutPath;
    }

    /**
     * What the picker returned: a file path, or the content Uri as a string.
     */
    public String getPath() {
        return path;
    }

    /**
     * A readable local file of the image, or null when it could not be read.
     */
    public String getRealPath() {
        return realPath;
    }

    /**
     * The cropped file when cropping was asked for, otherwise null.
     */
    public String getCutPath() {
        return cutPath;
    }
}
