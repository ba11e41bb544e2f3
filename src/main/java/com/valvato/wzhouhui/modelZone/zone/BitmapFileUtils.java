/*
 * Reads pictures on a background thread and writes them to files. The background load decodes
 * twice: once to read the size and pick a power-of-two sample that brings both sides within
 * MAX_SIZE, then for real at that sample. Saving writes PNG or JPEG and returns the absolute path.
 */
package com.valvato.wzhouhui.modelZone.zone;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 晒图的图片读写：在后台读出图片（最长边不超过 1680）交给回调；把图片存为文件并返回路径
 */
public class BitmapFileUtils {
    /**
     * The largest width or height, in pixels, allowed after sampling.
     */
    private static final int MAX_SIZE = 1680;

    public interface BitmapLoadCallback {
        void onBitmapLoaded(Bitmap bitmap);
    }

    /**
     * decode runs on the AsyncTask's worker thread and the callback runs on the main thread; a
     * failed load reaches the callback as null.
     */
    public static void loadBitmap(final Context context, final Uri uri, final BitmapLoadCallback callback) {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return decode(context, uri);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                callback.onBitmapLoaded(bitmap);
            }
        }.execute();
    }

    static Bitmap decode(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the picture's size, without allocating its pixels.
            options.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int sample = 1;
            // Example: a 4000×3000 picture. Sample 1 leaves 4000 over the limit; sample 2 gives
            // 2000, still over; sample 4 gives 1000×750, so 4 is used.
            while (options.outWidth / sample > MAX_SIZE || options.outHeight / sample > MAX_SIZE) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes the bitmap to path (PNG when png is true, else JPEG at quality 90) and returns the path.
     */
    public static String saveBitmap(String path, boolean png, Bitmap bitmap) throws Exception {
        File file = new File(path);
        // Missing parent folders are created before the file is opened.
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            // The quality 90 matters only for JPEG; PNG is lossless and ignores it.
            bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            // The stream is closed even when compress throws.
            out.close();
        }
        return file.getAbsolutePath();
    }
}
