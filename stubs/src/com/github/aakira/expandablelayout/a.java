/* Stand-in for expandable-layout (com.github.aakira.expandablelayout, not on Maven Central; names as the app calls them): the expandable layout; a() toggles it. */
package com.github.aakira.expandablelayout;

public interface a {
    void a();
}
