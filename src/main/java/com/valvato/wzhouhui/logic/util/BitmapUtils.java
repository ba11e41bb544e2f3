/*
 * Decodes picture files at a power-of-two sample so that neither side exceeds a limit, then
 * rotates, scales, saves or frees them. Every helper first checks for a null or recycled bitmap
 * and either hands it back unchanged or answers false. compress chains the pieces: it decodes,
 * writes to the target file, then recycles the decoded copy, so the caller never holds it.
 */
package com.valvato.wzhouhui.logic.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Decoding pictures to a bounded size, and freeing them.
 */
public class BitmapUtils {

    /** Decodes the file (a path or a file:// address), halving its size until neither side is above maxSize. Null if it can't be read. */
    public static Bitmap decodeBitmap(String path, int maxSize) {
        if (path == null) {
            return null;
        }
        if (path.startsWith("file://")) {
            path = path.substring("file://".length());
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image header, which fills outWidth and outHeight without
        // allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample until both reduced sides fit; for 4000x3000 and maxSize 1024 it goes
        // 1, 2, 4 and stops at 4, giving about 1000x750.
        while (options.outWidth / sample > maxSize || options.outHeight / sample > maxSize) {
            sample *= 2;
        }
        // The second pass decodes the pixels at that sample; a file that can't be decoded gives
        // null here.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /** The same for a path that may be missing. */
    public static Bitmap decodeScaled(String path, int maxSize) {
        return decodeBitmap(path, maxSize);
    }

    public static boolean isRecycled(Bitmap bitmap) {
        return bitmap != null && bitmap.isRecycled();
    }

    /** True for no bitmap or a freed one. */
    public static boolean isInvalid(Bitmap bitmap) {
        return bitmap == null || bitmap.isRecycled();
    }

    public static boolean isEmptyBitmap(Bitmap bitmap) {
        return bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0;
    }

    public static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public static void recycleBitmap(Bitmap bitmap) {
        recycle(bitmap);
    }

    /** Zoom that makes the picture's shorter side fill the screen's width (1 for no picture). */
    public static float calculateScale(Bitmap bitmap) {
        if (isEmptyBitmap(bitmap)) {
            return 1f;
        }
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        // Divides the screen width by the shorter side: a 540x960 picture on a screen 1080 pixels
        // wide gives 2.0.
        return (float) width / Math.min(bitmap.getWidth(), bitmap.getHeight());
    }

    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        if (isInvalid(bitmap)) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Rotates with filtering; the input is not recycled here, so the caller decides when to
        // free it.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height, boolean filter) {
        return isInvalid(bitmap) ? bitmap : Bitmap.createScaledBitmap(bitmap, width, height, filter);
    }

    /** Writes the picture to the file; false if it can't be written. */
    public static boolean saveBitmap(Bitmap bitmap, Bitmap.CompressFormat format, String path) {
        if (isInvalid(bitmap) || path == null) {
            return false;
        }
        FileOutputStream out = null;
        try {
            File file = new File(path);
            if (file.getParentFile() != null) {
                // Creates any missing folders so that a path in a new subfolder can be written.
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file);
            // Quality 90 is passed for every format; the stream is closed in finally whether
            // compress succeeds or throws.
            return bitmap.compress(format, 90, out);
        } catch (Exception e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /** Writes the picture to the path as PNG or (with jpeg) as JPEG. */
    public static boolean saveBitmap(String path, boolean jpeg, Bitmap bitmap) {
        return saveBitmap(bitmap, jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, path);
    }

    /** Decodes the picture at srcPath to at most maxSize a side and writes it to dstPath. */
    public static boolean compress(String srcPath, String dstPath, int maxSize, Bitmap.CompressFormat format) {
        Bitmap bitmap = decodeBitmap(srcPath, maxSize);
        // saveBitmap refuses a null decode, so a source that can't be read gives false.
        boolean saved = saveBitmap(bitmap, format, dstPath);
        // The decoded copy is only a staging bitmap, so it is freed whatever the save returned.
        recycle(bitmap);
        return saved;
    }
}
