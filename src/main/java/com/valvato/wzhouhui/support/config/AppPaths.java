/*
 * Points the cache and image folders at the storage folder from AppConfig and creates the image
 * folder when the class loads. It also holds one shared cart list for goods chosen before sign-in.
 */
package com.valvato.wzhouhui.support.config;

import com.valvato.wzhouhui.logic.config.AppConfig;
import com.valvato.wzhouhui.model.cart.bean.CartGoods;

import java.io.File;
import java.util.ArrayList;

/**
 * The app's folders (under {@link AppConfig#storageDir}, whose size the settings screen shows and clears)
 * and the goods put in the cart before sign-in (one list under every name).
 */
public class AppPaths {

    /**
     * The very same File object as AppConfig.storageDir.
     */
    public static final File cacheDir = AppConfig.storageDir;
    public static final File imageDir = new File(cacheDir, "image");
    public static final File IMAGE_DIR = imageDir;
    public static final File IMAGE_CACHE_DIR = imageDir;

    /**
     * One ArrayList under three names, so a change made through any name is seen through all of
     * them.
     */
    public static final ArrayList<CartGoods> cartGoods = new ArrayList<CartGoods>();
    public static final ArrayList<CartGoods> cartGoodsList = cartGoods;
    public static final ArrayList<CartGoods> userCache = cartGoods;

    static {
        // Runs once, the first time the class is used.
        if (!imageDir.exists()) {
            imageDir.mkdirs();
        }
    }
}
