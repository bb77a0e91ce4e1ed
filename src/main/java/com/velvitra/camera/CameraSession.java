/*
 * Hands each frame from the camera callback to a listener: deliver calls onFrameAvailable at once,
 * then queues processPendingFrame on the session's own HandlerThread. Only the session held in the
 * static running field gets frames, so start must be called before frames flow, and stop or
 * release ends delivery.
 */
package com.velvitra.camera;

import android.opengl.GLES11Ext;
import android.os.Handler;
import android.os.HandlerThread;

import com.velvitra.frame.FrameData;

/** Hands frames to the listener, then has them processed on its own thread. */
public class CameraSession {
    /**
     * Volatile so a write in start or stop is seen by onPreviewFrame on whatever thread runs it.
     */
    static volatile CameraSession running;

    private final Listener listener;
    Handler handler;

    public CameraSession(Listener listener) {
        this.listener = listener;
    }

    public void start() {
        // The thread is created once and kept across stop and start.
        if (handler == null) {
            HandlerThread thread = new HandlerThread("CameraSession");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        running = this;
    }

    public void stop() {
        // A session that is no longer the running one leaves the newer one in place.
        if (running == this) {
            running = null;
        }
    }

    public void release() {
        stop();
        if (handler != null) {
            // quitSafely lets processing already queued run before the thread ends.
            handler.getLooper().quitSafely();
            handler = null;
        }
    }

    void deliver(FrameData frame, int texture, CameraInfo info) {
        listener.onFrameAvailable(frame, texture, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, info);
        handler.post(() -> listener.processPendingFrame(this));
    }

    public interface Listener {
        void onFrameAvailable(FrameData data, int texture, int target, CameraInfo info);

        void processPendingFrame(CameraSession session);
    }
}
