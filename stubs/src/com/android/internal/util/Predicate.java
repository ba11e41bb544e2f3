/* Stand-in for the platform interface com.android.internal.util.Predicate, which Fresco 0.12's image pipeline uses and which Android 15's class library (the one the tests run on) no longer has. */
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
