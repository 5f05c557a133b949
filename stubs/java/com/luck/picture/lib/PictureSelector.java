// Stand-in for the PictureSelector library's entry point: starts a pick and turns the picker's answer into LocalMedia, cropping when asked.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {

    // The crop settings of the last pick, read when its answer arrives.
    private static Context appContext;
    private static boolean crop;
    private static int aspectX;
    private static int aspectY;

    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(activity, false);
    }

    public PictureSelectionModel openCamera(int mimeType) {
        return new PictureSelectionModel(activity, true);
    }

    static void setPending(Activity activity, boolean cropImage, int ratioX, int ratioY) {
        appContext = activity.getApplicationContext();
        crop = cropImage;
        aspectX = ratioX;
        aspectY = ratioY;
    }

    /**
     * The image of a picker answer: the data Uri (a file Uri, a plain path or a content Uri, which is
     * copied to a cache file) or, from a camera that was given no output, the "data" thumbnail
     * bitmap. Empty when the answer holds neither.
     */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        // This list holds at most one item. The library's result can hold as many images as were
        // selected.
        List<LocalMedia> result = new ArrayList<>();
        if (data == null) {
            return result;
        }
        String path;
        String realPath;
        Uri uri = data.getData();
        if (uri != null) {
            if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
                path = uri.getPath();
                realPath = path;
            } else {
                path = uri.toString();
                realPath = copyToCache(uri);
            }
        } else if (data.getParcelableExtra("data") instanceof Bitmap) {
            realPath = saveToCache((Bitmap) data.getParcelableExtra("data"), "camera");
            path = realPath;
        } else {
            return result;
        }
        // The crop happens in code, centred, with no crop screen. The library opens a crop screen
        // where the user frames the image. When the image could not be copied to a local file,
        // realPath is null and no cut path is made.
        String cutPath = crop && realPath != null ? cropToCache(realPath) : null;
        result.add(new LocalMedia(path, realPath, cutPath));
        return result;
    }

    private static String copyToCache(Uri uri) {
        try (InputStream in = appContext.getContentResolver().openInputStream(uri)) {
            File file = File.createTempFile("picked", ".jpg", appContext.getCacheDir());
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    // The largest centred part of the image with the asked aspect ratio.
    private static String cropToCache(String imagePath) {
        Bitmap source;
        try (InputStream in = new FileInputStream(imagePath)) {
            source = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
        if (source == null) {
            return null;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        if (aspectX > 0 && aspectY > 0) {
            if (width * aspectY > height * aspectX) {
                width = height * aspectX / aspectY;
            } else {
                height = width * aspectY / aspectX;
            }
        }
        Bitmap cut = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2,
                width, height);
        return saveToCache(cut, "crop");
    }

    private static String saveToCache(Bitmap bitmap, String prefix) {
        try {
            File file = File.createTempFile(prefix, ".jpg", appContext.getCacheDir());
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }
}
