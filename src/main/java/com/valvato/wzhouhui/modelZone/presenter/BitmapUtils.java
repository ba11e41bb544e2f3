/*
 * Static bitmap helpers that write a bitmap to disk as a full-quality JPEG, rotate it with a
 * matrix, and measure the ratio of its long side to its short side. The rotate helper may recycle
 * its input, so callers should keep only the bitmap it returns.
 */
package com.valvato.wzhouhui.modelZone.presenter;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.global.team.library.utils.common.BitmapRecycler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BitmapUtils {

    /**
     * Returns the path of the written file. With isDir true, path is a directory, created if
     * missing, and the file name is the current local time as fourteen digits plus ".jpg", so two
     * saves in the same second use one name and the later write replaces the earlier file. With
     * isDir false, path is the full file path and its parent directory is created if missing.
     */
    public static String saveBitmap(final String path, final boolean isDir, final Bitmap bitmap) throws IOException {
        File newFile;
        if (isDir) {
            File dirs = new File(path);
            Date date = new Date();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
            String fileName = formatter.format(date) + ".jpg";
            if (!dirs.exists()) {
                FileHelper.getInstance().createDir(dirs);
            }
            newFile = new File(dirs, fileName);
        } else {
            newFile = new File(path);
            if (!newFile.getParentFile().exists()) {
                FileHelper.getInstance().createDir(newFile.getParentFile());
            }
        }
        FileOutputStream stream = new FileOutputStream(newFile);
        // Quality 100 is the highest JPEG setting, and the data is JPEG even when an isDir=false
        // path names another extension.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        stream.flush();
        IoUtils.close(stream);
        return newFile.getPath();
    }

    /**
     * Returns null for a null or recycled input and the same object when rotate is 0. Otherwise it
     * makes a rotated copy, so 90 degrees turns a 400x300 bitmap into 300x400, and hands the input
     * to BitmapRecycler when a new object was produced.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int rotate) {
        if (bitmap == null || bitmap.isRecycled()) return null;

        Bitmap returnBitmap = bitmap;
        if (rotate != 0) {
            try {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotate);
                returnBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                if (returnBitmap != bitmap) {
                    BitmapRecycler.recycle(bitmap);
                }
            } catch (OutOfMemoryError e) {
                // On OutOfMemoryError returnBitmap still holds the unrotated input, which is
                // returned without being recycled.
                e.printStackTrace();
            }
        }
        return returnBitmap;
    }

    /**
     * The result is always at least 1, the longer side divided by the shorter, so 300x400 and
     * 400x300 both give about 1.333. It returns 1.0 when BitmapRecycler.isNullOrRecycled reports
     * true.
     */
    public static float getAspectRatio(Bitmap bitmap) {
        float aspectRatio = 1.0f;
        if (!BitmapRecycler.isNullOrRecycled(bitmap)) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            aspectRatio = height > width ? height / (float) width : width / (float) height;
        }
        return aspectRatio;
    }
}
