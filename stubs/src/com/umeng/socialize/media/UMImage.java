/* Stand-in for the Umeng share SDK (com.umeng.socialize), which no registry serves: the picture of a share, as bytes or as an address. */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final byte[] bytes;
    private final String imageUrl;

    public UMImage(Context context, byte[] bytes) {
        this.bytes = bytes;
        this.imageUrl = null;
    }

    public UMImage(Context context, String imageUrl) {
        this.bytes = null;
        this.imageUrl = imageUrl;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
