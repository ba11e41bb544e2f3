/*
 * Gives the screens fixed names for values held in AppConfig: three names that all hold one cart
 * list, two for the bitmap format, one for the storage folder, and the pay-method codes.
 */
package com.valvato.wzhouhui.logic.api;

import android.graphics.Bitmap;

import com.valvato.wzhouhui.logic.config.AppConfig;
import com.valvato.wzhouhui.modelCart.bean.CartProduct;

import java.io.File;
import java.util.ArrayList;

/**
 * The screens' names for the app-wide values of {@link AppConfig}: the goods put in the cart before
 * sign-in (one list under every name), the picture folder and settings, and the pay methods.
 */
public class CartCache extends AppConfig {

    /**
     * Same list object as AppConfig.cartProducts at load time, so an item added through one name
     * is seen through all of them.
     */
    public static final ArrayList<CartProduct> items = cartProducts;
    public static final ArrayList<CartProduct> localCart = cartProducts;
    public static final ArrayList<CartProduct> localGoods = cartProducts;

    public static final Bitmap.Config bitmapConfig = imageConfig;
    public static final Bitmap.Config BITMAP_CONFIG = imageConfig;

    public static final File IMAGE_DIR = storageDir;

    public static final String PAY_ALIPAY = paymentAlipay;
    public static final String PAY_WXPAY = paymentWechat;
    public static final String PAY_YIJI = paymentYiji;
    public static final String PAY_FUYOU = "fuyou";
}
