/*
 * Opens a camera, picks a preview size for the chosen aspect ratio, streams frames into the view's
 * texture and passes the preview byte buffers to CameraSession.running. Readiness is posted to the
 * view's queue, and only then does info become non-null, which gates delivery in onPreviewFrame;
 * close clears it again. Event listeners hear of a failed open at once, and ready listeners are
 * called once per successful open. focusAt maps a tap on the view to the camera's focus-area
 * coordinates.
 */
package com.velvitra.camera;

import android.app.Activity;
import android.graphics.Rect;
import android.hardware.Camera;

import com.velvitra.frame.FrameData;
import com.velvitra.sticker.view.CameraGLSurfaceView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Opens the camera into the view and hands its frames to the running CameraSession. */
public class CameraController implements Camera.PreviewCallback {
    private final CameraGLSurfaceView view;
    private final List<CameraInfo.EventListener> eventListeners = new ArrayList<>();
    private final List<CameraInfo.ReadyListener> readyListeners = new ArrayList<>();
    private Camera camera;
    private CameraInfo info;
    /**
     * Starts on the front camera at 16:9; a new aspect ratio takes effect at the next setCameraId.
     */
    private int cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
    private AspectRatio aspectRatio = AspectRatio.RATIO_16_9;

    public CameraController(Activity activity, CameraGLSurfaceView view) {
        this.view = view;
    }

    public void addEventListener(CameraInfo.EventListener listener) {
        eventListeners.add(listener);
    }

    public void addReadyListener(CameraInfo.ReadyListener listener) {
        readyListeners.add(listener);
    }

    public int getCameraId() {
        return cameraId;
    }

    public AspectRatio getAspectRatio() {
        return aspectRatio;
    }

    public void setAspectRatio(AspectRatio aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public boolean isReady() {
        return info != null;
    }

    public void setCameraId(int id) {
        // The previous camera is released first, since a device can be held by only one open
        // Camera.
        close();
        cameraId = id;
        CameraInfo ready;
        try {
            camera = Camera.open(id);
            Camera.CameraInfo ci = new Camera.CameraInfo();
            Camera.getCameraInfo(id, ci);
            Camera.Parameters p = camera.getParameters();
            Camera.Size best = null;
            for (Camera.Size s : p.getSupportedPreviewSizes()) {
                // Lowest score wins: at 16:9, 1280x720 scores 0, 1920x1080 scores 640 and 640x480
                // about 5084.
                if (best == null || score(s) < score(best)) {
                    best = s;
                }
            }
            // If the camera lists no sizes, best stays null and the NullPointerException is caught
            // below as an open failure.
            p.setPreviewSize(best.width, best.height);
            camera.setParameters(p);
            for (int i = 0; i < 3; i++) {
                // Each buffer holds one frame at 12 bits per pixel, the default NV21 size, e.g.
                // 1,382,400 bytes at 1280x720. While all three buffers are held, frames are
                // dropped.
                camera.addCallbackBuffer(new byte[best.width * best.height * 3 / 2]);
            }
            camera.setPreviewCallbackWithBuffer(this);
            camera.setPreviewTexture(view.getSurfaceTexture());
            camera.startPreview();
            ready = new CameraInfo(best.width, best.height, ci.facing, aspectRatio);
        } catch (Exception e) {
            close();
            for (CameraInfo.EventListener l : eventListeners) {
                l.onCameraEvent(null, CameraInfo.EVENT_OPEN_FAILED, e);
            }
            return;
        }
        // A later setCameraId or close replaces camera, so the check below skips a stale ready
        // post.
        Camera opened = camera;
        // Posted so that listeners run after the layout; frames are handed on from then.
        view.post(() -> {
            if (camera == opened) {
                info = ready;
                for (CameraInfo.ReadyListener l : readyListeners) {
                    l.onCameraReady(ready);
                }
            }
        });
    }

    /** Focuses on an area around a point of the view, in the camera's -1000..1000 range. */
    public void focusAt(float x, float y, int viewWidth, int viewHeight) {
        Camera.Parameters p = camera.getParameters();
        if (p.getMaxNumFocusAreas() > 0) {
            // The frame lies across the upright view: the view's y runs along the sensor's x.
            int cx = clamp(y / viewHeight * 2000 - 1000), cy = clamp(1000 - x / viewWidth * 2000);
            p.setFocusAreas(Collections.singletonList(new Camera.Area(new Rect(cx - 100, cy - 100, cx + 100, cy + 100), 1000)));
            p.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            camera.setParameters(p);
        }
        // Any focus still running is cancelled before a new one starts, with no callback.
        camera.cancelAutoFocus();
        camera.autoFocus(null);
    }

    // The ratio counts first, then closeness to 1280 wide.
    private float score(Camera.Size s) {
        return Math.abs((float) s.width / s.height - aspectRatio.value) * 10000 + Math.abs(s.width - 1280);
    }

    /**
     * Keeps values within -900..900 so the 200-wide focus square stays inside -1000..1000.
     */
    private static int clamp(float v) {
        return (int) Math.max(-900, Math.min(900, v));
    }

    public void close() {
        // Cleared first so onPreviewFrame hands on no more frames; the callback is removed before
        // the camera is released.
        info = null;
        if (camera != null) {
            camera.setPreviewCallbackWithBuffer(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void release() {
        close();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        CameraSession session = CameraSession.running;
        // With no running session, or before readiness, the buffer goes straight back to the
        // camera; otherwise FrameData carries it and its release returns it.
        if (session != null && info != null) {
            session.deliver(new FrameData(data, camera), view.getTextureId(), info);
        } else {
            camera.addCallbackBuffer(data);
        }
    }
}
