/*
 * Holds one result frame's bytes with its width and height; the constructor keeps the array it is
 * given, and getData returns that same array.
 */
package com.velvitra.tracker;

public class FaceDetectResult {
    private final byte[] data;
    private final int width, height;

    FaceDetectResult(byte[] data, int width, int height) {
        this.data = data;
        this.width = width;
        this.height = height;
    }

    public byte[] getData() {
        return data;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
