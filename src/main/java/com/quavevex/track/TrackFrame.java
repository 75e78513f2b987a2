/*
 * Holds a frame's integer width and height, with its timestamp kept as text.
 */
package com.quavevex.track;

public class TrackFrame {

    public int width;
    public int height;
    public String timeStamp;

    public TrackFrame(int width, int height, String timeStamp) {
        this.width = width;
        this.height = height;
        this.timeStamp = timeStamp;
    }
}
