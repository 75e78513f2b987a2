/*
 * Holds one target region with the frame it belongs to: its position and size, plus the frame's
 * path, timestamp and pixel size. The constructor sets every field, and the class only reads them
 * afterwards.
 */
package com.quavevex.track;

public class ScrawlBox {

    private float x, y, boxWidth, boxHeight;
    private String framePath;
    private long frameTimeStamp;
    private int frameWidth, frameHeight;

    /**
     * No argument is checked, so a null path or a negative size is stored as given.
     */
    public ScrawlBox(float x, float y, float boxWidth, float boxHeight, String framePath, long frameTimeStamp, int frameWidth, int frameHeight) {
        this.x = x;
        this.y = y;
        this.boxWidth = boxWidth;
        this.boxHeight = boxHeight;
        this.framePath = framePath;
        this.frameTimeStamp = frameTimeStamp;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
    }

    public float getX() { return x; }
    public float getY() { return y; }
    public float getBoxWidth() { return boxWidth; }
    public float getBoxHeight() { return boxHeight; }
    public String getFramePath() { return framePath; }
    public long getFrameTimeStamp() { return frameTimeStamp; }
    public int getFrameWidth() { return frameWidth; }
    public int getFrameHeight() { return frameHeight; }
}
