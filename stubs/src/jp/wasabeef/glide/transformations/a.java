/* Stand-in for the obfuscated name (a) under which the app calls glide-transformations' CropCircleTransformation. */
package jp.wasabeef.glide.transformations;

import android.content.Context;

public class a extends CropCircleTransformation {
    public a(Context context) {
        super(context);
    }
}
