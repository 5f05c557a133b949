// Stand-in for PictureSelector's PictureSelectionModel: the option chain of one pick; forResult asks the system gallery or camera for one image.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import com.luck.picture.lib.engine.ImageEngine;

/**
 * Options that only shape the library's own picker screens (span count, zoom animation, engine,
 * ...) change nothing here, as the system picker is used. This stand-in returns one image, never
 * compresses and never rotates.
 */
public class PictureSelectionModel {

    private final Activity activity;
    private final boolean camera;
    private boolean crop;
    private int aspectX;
    private int aspectY;

    PictureSelectionModel(Activity activity, boolean camera) {
        this.activity = activity;
        this.camera = camera;
    }

    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        return this;
    }

    public PictureSelectionModel minSelectNum(int minSelectNum) {
        return this;
    }

    public PictureSelectionModel selectionMode(int selectionMode) {
        return this;
    }

    public PictureSelectionModel isCamera(boolean isCamera) {
        return this;
    }

    public PictureSelectionModel imageSpanCount(int imageSpanCount) {
        return this;
    }

    public PictureSelectionModel compress(boolean compress) {
        return this;
    }

    public PictureSelectionModel loadImageEngine(ImageEngine imageEngine) {
        return this;
    }

    public PictureSelectionModel isZoomAnim(boolean zoomAnim) {
        return this;
    }

    public PictureSelectionModel synOrAsy(boolean synOrAsy) {
        return this;
    }

    public PictureSelectionModel glideOverride(int width, int height) {
        return this;
    }

    public PictureSelectionModel rotateEnabled(boolean rotateEnabled) {
        return this;
    }

    public PictureSelectionModel minimumCompressSize(int sizeKb) {
        return this;
    }

    public PictureSelectionModel isSingleDirectReturn(boolean singleDirectReturn) {
        return this;
    }

    /**
     * The picked image is cropped, centred, to the aspect ratio of withAspectRatio (the whole image
     * when no ratio is given).
     */
    public PictureSelectionModel enableCrop(boolean enableCrop) {
        crop = enableCrop;
        return this;
    }

    public PictureSelectionModel withAspectRatio(int aspectRatioX, int aspectRatioY) {
        aspectX = aspectRatioX;
        aspectY = aspectRatioY;
        return this;
    }

    /**
     * Starts the gallery (ACTION_PICK of image/* on the media store) or the camera
     * (ACTION_IMAGE_CAPTURE); the answer reaches the activity's onActivityResult under requestCode,
     * where PictureSelector.obtainMultipleResult reads it.
     */
    public void forResult(int requestCode) {
        PictureSelector.setPending(activity, crop, aspectX, aspectY);
        Intent intent;
        if (camera) {
            // No EXTRA_OUTPUT is given, so the system camera hands back only a small thumbnail
            // bitmap in the "data" extra. The library instead opens its own camera flow and
            // returns the full-size photo file.
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        } else {
            intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
