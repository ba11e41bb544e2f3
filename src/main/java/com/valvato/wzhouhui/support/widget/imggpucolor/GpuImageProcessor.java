/*
 * Wraps one GPUImage instance. Set the filter and the source bitmap first; saveToFile then renders
 * the filtered bitmap and writes it to the given path as a JPEG at quality 90. The callback is
 * always called exactly once, on the calling thread, after the work ends.
 */
package com.valvato.wzhouhui.support.widget.imggpucolor;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Applies a GPUImage filter to a picture off screen and writes the result as a JPEG file.
 */
public class GpuImageProcessor {
    public interface ProcessCallback {
        void onSaved(Uri uri);
    }

    private final GPUImage gpuImage;

    public GpuImageProcessor(Context context) {
        gpuImage = new GPUImage(context);
    }

    public void setFilter(GPUImageFilter filter) {
        gpuImage.setFilter(filter);
    }

    public void setImage(Bitmap bitmap) {
        gpuImage.setImage(bitmap);
    }

    /**
     * Saves the filtered picture to path and reports its file URI, or null when it could not be
     * written.
     */
    public void saveToFile(String path, ProcessCallback callback) {
        Uri uri = null;
        try {
            // The filter is rendered here, synchronously, on the calling thread.
            Bitmap result = gpuImage.getBitmapWithFilterApplied();
            File file = new File(path);
            FileOutputStream out = new FileOutputStream(file);
            try {
                result.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                // The stream is closed even when compression throws. A failure while closing is
                // caught below and also leaves uri null.
                out.close();
            }
            uri = Uri.fromFile(file);
        } catch (Exception e) {
            // Any failure, from rendering through opening or writing the file, is printed and
            // reported as a null URI instead of being thrown.
            e.printStackTrace();
        }
        callback.onSaved(uri);
    }
}
