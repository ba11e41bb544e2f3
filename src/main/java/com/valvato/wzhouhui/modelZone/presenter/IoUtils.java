/*
 * Closes any Closeable: null is ignored, and an IOException is logged instead of thrown.
 */
package com.valvato.wzhouhui.modelZone.presenter;

import java.io.Closeable;
import java.io.IOException;

/**
 * 关闭流，关闭时的异常不再抛出
 */
public class IoUtils {
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
