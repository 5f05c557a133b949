/*
 * Encodes text into a QR bit matrix with ZXing and paints it pixel by pixel into a new ARGB_8888
 * bitmap.
 */
package com.dramerix.camadvisor.util;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

public class QrCodeUtils {

    /**
     * Draws content as a QR code of width x height pixels.
     *
     * @param charset         content charset, e.g. "UTF-8"
     * @param errorCorrection error correction level "L", "M", "Q" or "H"
     * @param margin          quiet zone in modules, e.g. "1"
     * @return the bitmap, or null for blank content or when encoding fails
     */
    public static Bitmap createQrCode(String content, int width, int height, String charset,
                                      String errorCorrection, String margin, int colorBlack, int colorWhite) {
        if (StringUtils.isBlank(content)) {
            return null;
        }
        // Charset, error correction and margin go to ZXing as given, with no checks here.
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, charset);
        hints.put(EncodeHintType.ERROR_CORRECTION, errorCorrection);
        hints.put(EncodeHintType.MARGIN, margin);
        try {
            // ZXing scales the matrix to width x height, so each module covers several pixels when
            // the image is larger than the code.
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            // The array is row-major: pixel (x, y) sits at y * width + x, e.g. (3, 2) in a
            // 100-wide image is index 203.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Set bits take colorBlack and clear bits take colorWhite; both are ARGB ints.
                    pixels[y * width + x] = matrix.get(x, y) ? colorBlack : colorWhite;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }
}
