/*
 * Loads the native gpuimage-library when the class initializes and exposes its conversion of a YUV
 * byte buffer into an int array.
 */
package com.valvato.wzhouhui.support.widget.imggpucolor;

import cn.jiajixin.nuwa.Hack;

public class GPUImageNativeLibrary {

    static {
        System.loadLibrary("gpuimage-library");
    }

    public static native void YUVtoRBGA(byte[] yuv, int width, int height, int[] out);

    static void _yong_ge_inject() {
        System.out.println(Hack.class);
    }
}
