/* Stand-in for expandable-layout (com.github.aakira.expandablelayout, not on Maven Central; names as the app calls them): the listener; onPreOpen() is called here when the layout has opened, onPreClose() when it has closed. */
package com.github.aakira.expandablelayout;

public abstract class ExpandableLayoutListenerAdapter {
    public void onPreOpen() {
    }

    public void onPreClose() {
    }
}
