// Stand-in for the face landmark SDK: 106 points along the diagonal of the box around the pixels
// unlike the top-left one.
package com.quavevex.sdk;

import android.content.Context;

public class Faces {

    private static final Faces INSTANCE = new Faces();

    public static Faces getInstance(Context context) {
        return INSTANCE;
    }

    public float[] detect(byte[] data, int w, int h, int orientation) {
        int x0 = w, y0 = -1, x1 = -1, y1 = -1;
        for (int i = 0; data.length == w * h * 4 && i < data.length; i++)
            if (data[i] != data[i % 4]) {
                x0 = Math.min(x0, i / 4 % w); x1 = Math.max(x1, i / 4 % w);
                y1 = i / 4 / w; if (y0 < 0) y0 = y1;
            }
        if (x1 < 0) return new float[0];
        float[] points = new float[212];
        for (int i = 0; i < 212; i += 2) {
            points[i] = x0 + (x1 - x0) * i / 210f;
            points[i + 1] = y0 + (y1 - y0) * i / 210f;
        }
        return points;
    }
}
