/*
 * Returns the shared Universal Image Loader instance and initializes it with the default
 * configuration on the first call; later calls skip initialization.
 */
package com.yj.www.frameworks.app;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 第一次使用时初始化图片加载器
 */
public class ImageLoaderHolder {

    public static ImageLoader getImageLoader(Context context) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            // The application context is used so the loader does not hold on to the calling
            // activity.
            imageLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        return imageLoader;
    }
}
