package com.velvitra.frame;

import android.hardware.Camera;

public class FrameData {
    private final byte[] bytes;
    private final Camera camera;

    public FrameData(byte[] bytes, Camera camera) {
        this.bytes = bytes;
        this.camera = camera;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public void release() {
        try {
            camera.addCallbackBuffer(bytes);
        } catch (RuntimeException e) {
            // the camera was closed meanwhile: the buffer is dropped with it
        }
    }
}
