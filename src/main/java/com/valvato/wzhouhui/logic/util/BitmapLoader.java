/*
 * Static helpers that turn image files, bitmaps and server URLs into downsampled, scaled, rotated
 * or Base64-encoded images, and that write results to disk. A local load runs a bounds-only
 * decode, then a sampled decode, then a width scale; the save helpers add a file write on top of
 * that and free the intermediate bitmap. Where a method takes a recycle flag, true hands ownership
 * of the source bitmap to the method, and the caller must not use that bitmap afterwards. The
 * synchronized static methods all lock on the class, so they run one at a time, including when the
 * background download thread calls the width scaler.
 */
package com.valvato.wzhouhui.logic.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Base64;

import com.valvato.wzhouhui.logic.config.AppConfig;
import com.maa.android.agent.instrumentation.Instrumented;
import com.albetor.sdk.instrumentation.HttpInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@Instrumented
public class BitmapLoader {

    //图片下载回调接口
    public interface DownloadCallback {
        void onSuccess(String savePath);
        void onFailure();
    }

    //转成base64
    public static String encodeFileToBase64(File file) {
        // Returns "" when the file is null or missing, or when decoding or encoding fails. The
        // full-size decoded bitmap is recycled in the finally block either way.
        String result = "";
        Bitmap bitMap = null;
        try {
            if (file != null && file.exists()) {
                bitMap = NBSBitmapFactoryInstrumentation.decodeFile(file.getAbsolutePath());
                result = encodeBitmapToBase64(bitMap);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            BitmapUtils.recycle(bitMap);
        }

        return result;
    }

    //转成base64
    public static String encodeBitmapToBase64(Bitmap bitmap) {
        String result = "";
        ByteArrayOutputStream baos = null;
        try {
            if(bitmap != null) {
                baos = new ByteArrayOutputStream();
                // The image is always re-encoded as JPEG at quality 100, whatever the source
                // format, so any transparency is dropped.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                // NO_WRAP yields a single line with no line breaks.
                result = Base64.encodeToString(bitmapBytes, Base64.NO_WRAP);
            }

        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            try {
                if ( baos != null ) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    //保存缩放后的bitmap
    public synchronized static String saveScaledBitmap(String bitmappath, String savepath, int width,
                                                    Bitmap.CompressFormat format) {
        // The scaled bitmap belongs to this method and is recycled once it has been written, so
        // only the path is handed back.
        Bitmap bitmap = loadScaledBitmap(bitmappath, width);
        String path = saveBitmap(bitmap, format, savepath);
        BitmapUtils.recycle(bitmap);
        return path;
    }

    //保存bitmap
    public synchronized static String saveBitmap(Bitmap bitmap, Bitmap.CompressFormat format,
                                                String savepath) {
        // An existing file is deleted before the validity check, so an invalid bitmap leaves
        // nothing at savepath and the method returns null.
        File fileSavePath = new File(savepath);
        if (fileSavePath.exists()) {
            fileSavePath.delete();
        }
        String path = null;
        if (!BitmapUtils.isInvalid(bitmap)) {
            FileOutputStream out = null;
            try {
                File dir = fileSavePath.getParentFile();
                if (!dir.exists() ) {
                    dir.mkdirs();
                }
                // The missing parent folders are created first, because creating the file fails
                // without them.
                fileSavePath.createNewFile();
                out = new FileOutputStream(fileSavePath);
                bitmap.compress(format, 100, out);
                out.flush();
                // savepath is returned only once compress and flush have run without throwing; on
                // an exception the partial file is removed.
                path = savepath;
            } catch (Exception e) {
                e.printStackTrace();
                fileSavePath.delete();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return path;
    }

    //按目标宽度采样解码图片
    public synchronized static Bitmap decodeSampledBitmap(String path, int need_width) {
        Bitmap bmp = null;
        try {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // This first pass loads no pixels and only fills outWidth and outHeight.
            bmp = NBSBitmapFactoryInstrumentation.decodeFile(path, options);

            // The sample size is the integer ratio of the widths: a 4000 px image with need_width
            // 1080 gives 3, and an image narrower than need_width gives 1. A need_width of 0
            // throws ArithmeticException, which is caught, so the method returns null.
            options.inSampleSize = (options.outWidth / need_width) != 0 ? (options.outWidth / need_width) : 1;
            options.inJustDecodeBounds = false;
            options.inPurgeable = true;
            // RGB_565 stores 2 bytes per pixel instead of 4 and has no alpha channel.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            bmp = NBSBitmapFactoryInstrumentation.decodeFile(path, options);

        } catch (Throwable t) {
            t.printStackTrace();
            BitmapUtils.recycle(bmp);
            bmp = null;
        }

        return bmp;
    }

    //下载图片
    public static Bitmap downloadBitmap(String path) {
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            URL url = new URL(com.valvato.wzhouhui.logic.api.ApiUrls.resolve(path));
            conn = (HttpURLConnection) (!(url instanceof URL)
                    ? NBSInstrumentation.openConnection(url.openConnection())
                    : HttpInstrumentation.openConnection(url));
            // Only a connect timeout is set, so reads use the connection's default timeout. Any
            // status other than 200 returns null.
            conn.setConnectTimeout(10000);
            conn.setRequestMethod("GET");
            if (conn.getResponseCode() == 200) {
                is = conn.getInputStream();
                // The stream is fully decoded before the finally block disconnects and closes it.
                return NBSBitmapFactoryInstrumentation.decodeStream(is);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }


    //缩放bitmap到某个高度
    public synchronized static Bitmap scaleToHeight(Bitmap bitmap_src, int height, boolean recycle) {
        if (BitmapUtils.isInvalid(bitmap_src)) {
            return null;
        }

        Bitmap bitmap_dest = null;
        try {

            int src_height = bitmap_src.getHeight();
            int src_width = bitmap_src.getWidth();
            // A height of 0 keeps the source height.
            height = height != 0 ? height : src_height;
            // At the same height with recycle true, the source itself is returned and is not
            // recycled. With recycle false, a copy is drawn so the caller's bitmap stays
            // independent.
            if (src_height == height && recycle) {
                return bitmap_src;
            } else {

                // The width keeps the aspect ratio: an 800x600 source scaled to height 300 gives
                // 800/600*300 = 400 px wide.
                bitmap_dest = Bitmap.createBitmap((int) ((float) src_width / src_height * height),
                    height, bitmap_src.getConfig());
                final Canvas canvas = new Canvas(bitmap_dest);
                canvas.drawBitmap(bitmap_src, null,
                    new Rect(0, 0, bitmap_dest.getWidth(), bitmap_dest.getHeight()), null);
            }

        } catch (Throwable t) {
            t.printStackTrace();
            BitmapUtils.recycle(bitmap_dest);
        }
        // The source is recycled only after it has been drawn into the new bitmap.
        if (recycle) {
            BitmapUtils.recycle(bitmap_src);
        }
        return bitmap_dest;
    }

    //缩放bitmap到某个宽度
    public synchronized static Bitmap scaleToWidth(Bitmap bitmap_src, int width, boolean recycle, boolean forceScale) {
        if (BitmapUtils.isInvalid(bitmap_src)) {
            return null;
        }
        // Without forceScale this only shrinks. A source already at or below the target width is
        // returned unchanged and is not recycled, even when recycle is true.
        if ( !forceScale && bitmap_src.getWidth() <= width ) {
            return bitmap_src;
        }

        Bitmap bitmap_dest = null;
        try {

            int src_height = bitmap_src.getHeight();
            int src_width = bitmap_src.getWidth();
            // A width of 0 keeps the source width.
            width = width != 0 ? width : src_width;
            if (src_width == width && recycle) {
                return bitmap_src;
            } else {

                // For a 4000x3000 source scaled to width 1080, the height is 3000/4000*1080 = 810.
                bitmap_dest = Bitmap.createBitmap(width, (int) ((float) src_height / src_width * width),
                    bitmap_src.getConfig());
                final Canvas canvas = new Canvas(bitmap_dest);
                canvas.drawBitmap(bitmap_src, null,
                    new Rect(0, 0, bitmap_dest.getWidth(), bitmap_dest.getHeight()), null);
            }

        } catch (Throwable t) {
            t.printStackTrace();
            BitmapUtils.recycle(bitmap_dest);
        }
        if (recycle) {
            BitmapUtils.recycle(bitmap_src);
        }
        return bitmap_dest;
    }

    //加载本地图片并缩放到指定宽度
    public synchronized static Bitmap loadScaledBitmap(String bitmappath, int need_width) {
        Bitmap bmp = null;
        if ( TextUtils.isEmpty(bitmappath) ) {
            return null;
        }

        bitmappath = bitmappath.replace("file://", "");
        File file = new File(bitmappath);
        if ( file.exists() ) {
            // The sampled decode gets close to need_width cheaply. scaleToWidth, with recycle on
            // and force off, then shrinks any remaining excess width to exactly need_width and
            // frees the sampled bitmap when it replaces it.
            Bitmap source = decodeSampledBitmap(bitmappath, need_width);
            if ( !BitmapUtils.isInvalid(source) )
                bmp = scaleToWidth(source, need_width, true, false);
        }
        return bmp;
    }

    //将bitmap旋转90度
    public static Bitmap rotateBitmap90(Bitmap bitmap) {
        Bitmap rotatedBitmap = null;
        try {
            Matrix matrix = new Matrix();
            // The bitmap is rotated about its centre; createBitmap fits the output to the rotated
            // bounds, so an 800x600 bitmap becomes 600x800. A null bitmap or a failure returns
            // null.
            matrix.postRotate(90, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
            rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return rotatedBitmap;
    }

    //下载图片并缓存到本地，有缓存时直接回调
    public static void downloadImage(final Activity activity, final String url, final DownloadCallback callback) {


        // The cache file is keyed by the MD5 of the raw URL, so one URL always maps to one file in
        // storageDir.
        final File file = new File(AppConfig.storageDir, Md5Util.stringMd5(url)+".jpg");
        // An empty file counts as a miss, so a download that broke off and left a zero-length file
        // is retried.
        if ( file.exists() && file.length() > 0) {
            if ( callback != null ) {
                DebugLog.logValue("downloadImage success with cache");
                callback.onSuccess(file.getAbsolutePath());
            }
        } else {
            // Each cache miss starts its own new thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    long beginTime = System.currentTimeMillis();
                    DebugLog.logValue("downloadImage begin url:" + url);
                    HttpURLConnection conn = null;
                    InputStream inputStream = null;
                    FileOutputStream fos = null;
                    Bitmap srcBitmap = null;
                    Bitmap dstBitmap = null;
                    try {
                        URL urlobj = new URL(com.valvato.wzhouhui.logic.api.ApiUrls.resolve(url));
                        conn = (HttpURLConnection) (!(urlobj instanceof URL)
                                ? NBSInstrumentation.openConnection(urlobj.openConnection())
                                : HttpInstrumentation.openConnection(urlobj));
                        // Both the connect and the read are limited to 6 seconds.
                        conn.setConnectTimeout(6 * 1000);
                        conn.setReadTimeout(6 * 1000);
                        conn.setRequestMethod("GET");
                        if (conn.getResponseCode() == 200) {
                            inputStream = conn.getInputStream();
                            srcBitmap = NBSBitmapFactoryInstrumentation.decodeStream(inputStream);
                            // Images wider than 1080 px are shrunk to 1080; narrower ones are
                            // stored at their decoded size. The decoded source is handed over via
                            // recycle true.
                            dstBitmap = scaleToWidth(srcBitmap, 1080, true, false);
                            if( !BitmapUtils.isInvalid(dstBitmap) ) {
                                file.createNewFile();
                                fos = new FileOutputStream(file);
                                dstBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                fos.flush();
                            }
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                        // Any failure deletes the file, so a partly written image cannot later
                        // pass as a cache hit.
                        file.delete();
                    } finally {
                        BitmapUtils.recycle(srcBitmap);
                        BitmapUtils.recycle(dstBitmap);
                        if (conn != null) {
                            conn.disconnect();
                        }
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                    DebugLog.logValue("downloadImage end use time:"+(System.currentTimeMillis()-beginTime));

                    // If the activity is null or finishing, the callback is dropped, but a
                    // successfully written file stays cached for the next call.
                    if ( callback != null && activity != null && !activity.isFinishing() ) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The outcome is judged by the file on disk, so a non-200
                                // response, which writes no file, reports onFailure.
                                if (file.exists() && file.length() > 0) {
                                    DebugLog.logValue("downloadImage success");
                                    callback.onSuccess(file.getAbsolutePath());
                                } else {
                                    DebugLog.logValue("downloadImage failed");
                                    callback.onFailure();
                                }
                            }
                        });
                    }
                }
            }).start();
        }
    }
}
