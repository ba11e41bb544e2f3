package com.valvato.wzhouhui.modelCart.activity;

import android.graphics.drawable.Animatable;
import android.support.annotation.Nullable;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

/**
 * Fresco listener for the first image. It writes imageUrl to the activity once a final image
 * arrives.
 */
class AddOrEditAddrActivity$1 extends BaseControllerListener {
    final AddOrEditAddrActivity this$0;
    final String val$imageUrl;

    AddOrEditAddrActivity$1(AddOrEditAddrActivity addorEditAddrActivity, String str) {
        this.this$0 = addorEditAddrActivity;
        this.val$imageUrl = str;
    }

    public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable animatable) {
        onImageLoaded(id, (ImageInfo) imageInfo, animatable);
    }

    public void onIntermediateImageSet(String id, @Nullable Object imageInfo) {
        onIntermediateLoaded(id, (ImageInfo) imageInfo);
    }

    public void onImageLoaded(String id, @Nullable ImageInfo image, @Nullable Animatable animat) {
        // Only a final image with info counts. Intermediate images and failures leave
        // firstLoadedImageUrl as it was, so it keeps the last address that loaded.
        if (image != null) {
            this.this$0.firstLoadedImageUrl = this.val$imageUrl;
        }
    }

    public void onIntermediateLoaded(String id, @Nullable ImageInfo image) {
    }

    public void onFailure(String id, Throwable exp) {
    }
}
