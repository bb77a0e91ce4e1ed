package com.velvitra.tracker;

import android.view.OrientationEventListener;

import com.baidu.idl.facesdk.FaceInfo;

/** Turns NV21 frames upright at preview size, as the view shows them. */
public class FaceTracker {
    private int previewWidth, previewHeight, frameWidth, frameHeight, orientation, frames;
    private boolean mirror;
    private FaceDetectResult last;

    /** mirror flips the preview left to right, like CameraGLSurfaceView.setFrontCamera(true). */
    public void init(int previewHeight, int previewWidth, int frameHeight, int frameWidth, boolean mirror) {
        this.previewHeight = previewHeight;
        this.previewWidth = previewWidth;
        this.frameHeight = frameHeight;
        this.frameWidth = frameWidth;
        this.mirror = mirror;
        last = null;
    }

    /** A lite build detects on every other frame only and repeats the last result in between. */
    public FaceDetectResult detect(byte[] frame, boolean lite) {
        if (lite && last != null && frames++ % 2 == 1) {
            return last;
        }
        byte[] out = new byte[previewWidth * previewHeight];
        for (int y = 0; y < previewHeight; y++) {
            for (int x = 0; x < previewWidth; x++) {
                out[y * previewWidth + x] = frame[(mirror ? x : frameHeight - 1 - x) * frameWidth + y];
            }
        }
        return last = new FaceDetectResult(out, previewWidth, previewHeight);
    }

    /** Gives the aligned faces the device's roll, rounded to a quarter turn. */
    public void setFaces(FaceInfo[] faces) {
        for (FaceInfo f : faces) {
            f.mAngle = orientation;
        }
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation == OrientationEventListener.ORIENTATION_UNKNOWN ? 0 : (orientation + 45) / 90 % 4 * 90;
    }
}
