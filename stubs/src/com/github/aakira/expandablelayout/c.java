/* Stand-in for expandable-layout (com.github.aakira.expandablelayout, not on Maven Central; names as the app calls them): the listener; c() is called when the layout has opened, d() when it has closed. */
package com.github.aakira.expandablelayout;

public abstract class c {
    public void c() {
    }

    public void d() {
    }
}
