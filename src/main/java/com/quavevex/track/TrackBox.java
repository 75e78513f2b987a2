/*
 * Public mutable holder for a tracked box: its id, position, size and a local path.
 */
package com.quavevex.track;

public class TrackBox {

    public String boxId;

    public float x;

    public float y;

    public float width;

    public float height;

    public String localPath;

    public TrackBox(){
    }

    /**
     * Leaves localPath null, so it must be set through the field.
     */
    public TrackBox(String boxId, float x, float y, float width, float height) {
        this.boxId = boxId;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
