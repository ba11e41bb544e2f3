/* Stand-in for the Nuwa hot patch loader, which no registry serves: dex patches can't be loaded on this host, so a patch file that is there is refused, a missing one is skipped. */
package cn.jiajixin.nuwa;

import android.content.Context;

import java.io.File;

public class Nuwa {
    public static void init(Context context) {
    }

    public static void loadPatch(Context context, String dexPath) {
        if (dexPath == null || !new File(dexPath).exists()) {
            return;
        }
        // Nuwa itself loads such a patch; this stub throws.
        throw new IllegalStateException("patch can't be loaded on this host: " + dexPath);
    }
}
