/*
 * Loads three native libraries, then offers a native BGRA-to-YUV conversion of a w-by-h buffer.
 */
package com.quavevex.track;

public class YUVUtils {

    static {
        System.loadLibrary("vmatch");
        System.loadLibrary("opencv_java3");
        System.loadLibrary("ijkffmpeg");
    }

    public static native byte[] BgraToYuv(byte[] bgraBuf, int w, int h);
}
