/*
 * Immutable description of an opened camera: its sensor frame size, that size turned upright for
 * the preview, its facing and the aspect ratio in use. It also declares the listener types that
 * CameraController calls.
 */
package com.velvitra.camera;

public class CameraInfo {
    /**
     * Sent by CameraController with null info and the exception as data.
     */
    public static final int EVENT_OPEN_FAILED = 1;

    private final int previewWidth, previewHeight, frameWidth, frameHeight, facing;
    private final AspectRatio aspectRatio;

    CameraInfo(int frameWidth, int frameHeight, int facing, AspectRatio aspectRatio) {
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        // The sensor is landscape; the preview is turned upright.
        previewWidth = frameHeight;
        previewHeight = frameWidth;
        this.facing = facing;
        this.aspectRatio = aspectRatio;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public int getFrameHeight() {
        return frameHeight;
    }

    public int getFacing() {
        return facing;
    }

    public AspectRatio getAspectRatio() {
        return aspectRatio;
    }

    public interface ReadyListener {
        void onCameraReady(CameraInfo info);
    }

    public interface EventListener {
        void onCameraEvent(CameraInfo info, int event, Object data);
    }
}
