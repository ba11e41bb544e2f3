/* Stand-in for an obfuscated name under which the app calls Glide 3.7.0 (served): the RequestManager that e_2.a(Activity) and e_2.b(Context) hand back (a g_2). */
package com.bumptech.glide;

public class h_2 extends g_2 {
    h_2(RequestManager requestManager) {
        super(requestManager);
    }
}
