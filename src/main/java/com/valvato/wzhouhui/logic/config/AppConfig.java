/*
 * Holds app-wide settings: a bitmap pixel format, a hidden storage directory that is created when
 * the class first loads, a shared cart list and payment channel names.
 */
package com.valvato.wzhouhui.logic.config;

import android.graphics.Bitmap;
import android.os.Environment;

import com.valvato.wzhouhui.modelCart.bean.CartProduct;

import java.io.File;
import java.util.ArrayList;

public class AppConfig {

    /**
     * RGB_565 stores two bytes per pixel and has no alpha channel.
     */
    public static final Bitmap.Config imageConfig = Bitmap.Config.RGB_565;

    public static final File storageDir = new File(Environment.getExternalStorageDirectory(),".wuzhouhui");

    /**
     * A single list shared by every reader of AppConfig, so a change made anywhere is seen
     * everywhere.
     */
    public static ArrayList<CartProduct> cartProducts = new ArrayList<>();

    public static  String paymentAlipay = "alipay";
    public static  String paymentWechat = "wxpay";
    public static  String paymentYiji = "yiji";

    static {
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
    }
}
