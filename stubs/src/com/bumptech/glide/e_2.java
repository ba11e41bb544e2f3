/* Stand-in for an obfuscated name under which the app calls Glide 3.7.0 (served): Glide itself; a(Context) is Glide.get, a(Activity) and b(Context) are Glide.with, e() clears the memory cache, f() the disk cache (off the main thread). */
package com.bumptech.glide;

import android.app.Activity;
import android.content.Context;

public class e_2 {
    private final Glide glide;

    private e_2(Glide glide) {
        this.glide = glide;
    }

    public static e_2 a(Context context) {
        return new e_2(Glide.get(context));
    }

    public static h_2 a(Activity activity) {
        return new h_2(Glide.with(activity));
    }

    public static h_2 b(Context context) {
        return new h_2(Glide.with(context));
    }

    public void e() {
        glide.clearMemory();
    }

    public void f() {
        glide.clearDiskCache();
    }
}
