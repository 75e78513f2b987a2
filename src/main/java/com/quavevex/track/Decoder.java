/*
 * Loads three native libraries when the class loads, then exposes static native decode and cancel
 * calls.
 */
package com.quavevex.track;

import java.util.ArrayList;

public class Decoder {

    static {
        System.loadLibrary("ijkffmpeg");
        System.loadLibrary("opencv_java3");
        System.loadLibrary("vmatch");
    }

    public static native ArrayList<String> decode(String path, String savePath);

    public static native void cancel();

}
