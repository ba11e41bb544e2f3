/* Stand-in for the Fabric SDK, which no registry serves: keeps the kits it is started with, sends nothing. */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class Fabric {
    private static Fabric singleton;
    private final List<Object> kits;

    private Fabric(List<Object> kits) {
        this.kits = kits;
    }

    public static Fabric with(Context context, Object... kits) {
        if (singleton == null) {
            // Kits are only kept here; real Fabric initializes each kit, and the context is
            // unused.
            singleton = new Fabric(Arrays.asList(kits));
        }
        return singleton;
    }
}
