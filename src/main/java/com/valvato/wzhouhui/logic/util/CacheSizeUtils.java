/*
 * Measures how much disk space cached files take and formats the total for display. The app
 * storage folder is always counted; the external cache folder is added only when external storage
 * is mounted. Each folder is summed recursively, and the byte total is shown in KB, MB, GB or TB.
 */
package com.valvato.wzhouhui.logic.util;

import android.content.Context;
import android.os.Environment;

import com.valvato.wzhouhui.logic.config.AppConfig;

import java.io.File;
import java.math.BigDecimal;

public class CacheSizeUtils {
    // 递归方式 计算文件的大小
    public static long calculateDirSize(File dir) throws Exception {
        long fileLength = 0;
        try {

            // If listFiles returns null, because the path is missing or not a folder, the
            // resulting exception is caught and the sum reached so far (0 here) is returned.
            File[] files = dir.listFiles();
            int length = files.length;
            for (int i = 0; i < length; i++) {
                if (files[i].isDirectory()) {
                    fileLength += calculateDirSize(files[i]);
                } else {
                    fileLength += files[i].length();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileLength;
    }

    /**
     * 转换文件大小
     */
    public static String formatSize(double fileS) {
        String fileSizeString = "";
        // Each unit step divides by 1024: for 1536 bytes, kbsize is 1.5 and the result is
        // "1.50KB"; for 5242880 bytes, it is "5.00MB".
        double kbsize = fileS/1024;
        double mbsize = kbsize/1024;
        if (mbsize<1){//M以下，K的表示
            // Passing through Double.toString makes BigDecimal round the printed decimal value,
            // half up, to two places.
            fileSizeString = new BigDecimal(Double.toString(kbsize)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }else {
            double gbsize = mbsize/1024;
            if (gbsize<1){//G以下，M的表示
                fileSizeString = new BigDecimal(Double.toString(mbsize)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
            }else {
                double t = gbsize/1024;
                if(t<1) {//T以下，G的表示
                    fileSizeString = new BigDecimal(Double.toString(gbsize)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
                }else{
                    //T以上，T的表示
                    fileSizeString = new BigDecimal(t).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
                }
            }
        }

        return fileSizeString;
    }

    // 调用此方法来计算缓存目录的大小
    public static String getFormattedCacheSize(Context context) throws Exception {
        long size = 0;
        File filesDir = AppConfig.storageDir;
        size += calculateDirSize(filesDir);

        // The external cache folder is counted only when external storage is mounted.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File cacheDir = context.getExternalCacheDir();
            size += calculateDirSize(cacheDir);
        }

        return formatSize(size);
    }
}
