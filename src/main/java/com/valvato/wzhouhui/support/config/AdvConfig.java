/*
 * Holds the advert in static fields and writes them to the private "adv_config" preferences on
 * save.
 */
package com.valvato.wzhouhui.support.config;

import android.content.Context;

import com.valvato.wzhouhui.MainApplication;

/**
 * The start advert the server gave last: its image, the page it opens and that page's title.
 */
public class AdvConfig {

    public static String imageUrl;
    public static String clickUrl;
    public static String title;

    /** Keeps the advert for the next launch. */
    public static void save() {
        // apply writes in the background. A null field is stored as a removal of its key, which
        // SharedPreferences treats putString with null as.
        MainApplication.getContext().getSharedPreferences("adv_config", Context.MODE_PRIVATE).edit()
                .putString("imageUrl", imageUrl)
                .putString("clickUrl", clickUrl)
                .putString("title", title)
                .apply();
    }
}
