/* Stand-in for the APM trace engine (com.networkbench), which no registry serves: the ANR report upload (a(String, boolean, Context)); it sends nothing. */
package com.networkbench.agent.impl.a;

import android.content.Context;

public class a {
    public static void a(String report, boolean immediately, Context context) {
    }
}
