/* Stand-in for an obfuscated name under which the app calls Glide 3.7.0 (served): a RequestManager; a(String) starts a load, e() ends its requests as on destroy. The load's a(int) is error, b(int) placeholder, a(int, int) override, a(boolean) skipMemoryCache, a(DiskCacheStrategy) diskCacheStrategy, a(Transformation...) bitmapTransform, a() centerCrop, b() fitCenter, c() crossFade, a(ImageView) into. */
package com.bumptech.glide;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class g_2 {
    private final RequestManager requestManager;

    g_2(RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    public Request a(String url) {
        return new Request(requestManager.load(url));
    }

    public void e() {
        requestManager.onDestroy();
    }

    public static class Request {
        private DrawableRequestBuilder<String> builder;

        Request(DrawableRequestBuilder<String> builder) {
            this.builder = builder;
        }

        @SafeVarargs
        public final Request a(Transformation<Bitmap>... transformations) {
            builder = builder.bitmapTransform(transformations);
            return this;
        }

        public Request a(int errorResourceId) {
            builder = builder.error(errorResourceId);
            return this;
        }

        public Request b(int placeholderResourceId) {
            builder = builder.placeholder(placeholderResourceId);
            return this;
        }

        public Request a(int width, int height) {
            builder = builder.override(width, height);
            return this;
        }

        public Request a(boolean skipMemoryCache) {
            builder = builder.skipMemoryCache(skipMemoryCache);
            return this;
        }

        public Request a(DiskCacheStrategy strategy) {
            builder = builder.diskCacheStrategy(strategy);
            return this;
        }

        public Request a() {
            builder = builder.centerCrop();
            return this;
        }

        public Request b() {
            builder = builder.fitCenter();
            return this;
        }

        public Request c() {
            builder = builder.crossFade();
            return this;
        }

        public void a(ImageView view) {
            builder.into(view);
        }
    }
}
