/* Stand-in for expandable-layout (com.github.aakira.expandablelayout, not on Maven Central; names as the app calls them): the expandable layout; toggle() toggles it. */
package com.github.aakira.expandablelayout;

public interface ExpandableLayout {
    void toggle();
}
