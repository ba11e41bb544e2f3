/* Stand-in for an obfuscated name under which the app calls Glide 3.7.0 (served): its Transformation interface. */
package com.bumptech.glide.load;

public interface f<T> extends Transformation<T> {
}
