/*
 * An IOException subtype that carries only a message string.
 */
package com.yj.www.frameworks.codec;

import java.io.IOException;

public class Base64DataException extends IOException {

    public Base64DataException(String s) {
        super(s);
    }
}
