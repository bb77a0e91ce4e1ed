/*
 * Runs FaceSDK detection with a chosen alignment method on a frame buffer and returns the faces
 * found.
 */
package com.velvitra.camera.align;

import android.content.Context;

import com.baidu.idl.facesdk.FaceInfo;
import com.baidu.idl.facesdk.FaceSDK;

/** Finds the faces and their 7 landmarks in a tracker image, in preview coordinates. */
public class FaceAligner {
    private FaceSDK.AlignMethodType type = FaceSDK.AlignMethodType.SDM_7PTS;

    public FaceAligner(Context context) {
    }

    /**
     * The only way to pick a method other than SDM_7PTS; context is not kept.
     */
    public static FaceAligner create(Context context, FaceSDK.AlignMethodType type) {
        FaceAligner aligner = new FaceAligner(context);
        aligner.type = type;
        return aligner;
    }

    public FaceInfo[] align(byte[] data, int width, int height) {
        // Passes the buffer and its size straight to FaceSDK.detect.
        return FaceSDK.detect(data, width, height, type);
    }
}
