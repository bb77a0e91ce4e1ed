// Stands in for the native face SDK: finds one face as the region clearly brighter than the image's mean.
package com.baidu.idl.facesdk;

import android.content.Context;

public class FaceSDK {
    public enum AlignMethodType { SDM_7PTS, CDNN }

    // Landmarks as fractions of the face box from its centre, in FaceInfo's order.
    private static final float[] POINTS = {-.2f, -.15f, .2f, -.15f, 0, .05f, -.15f, .25f, .15f, .25f, 0, .25f, 0, .45f};

    public static boolean init(Context context) {
        return true;
    }

    /** Faces in the w x h luma image; empty on a flat image. Both methods give the same 7 points here. */
    public static FaceInfo[] detect(byte[] img, int w, int h, AlignMethodType type) {
        long sum = 0;
        for (byte b : img) {
            sum += b & 255;
        }
        int limit = (int) (sum / img.length) + 40, minX = w, minY = h, maxX = -1, maxY = -1;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if ((img[y * w + x] & 255) > limit) {
                    minX = Math.min(minX, x);
                    maxX = Math.max(maxX, x);
                    minY = Math.min(minY, y);
                    maxY = Math.max(maxY, y);
                }
            }
        }
        if (maxX < 0) {
            return new FaceInfo[0];
        }
        int size = Math.max(maxX - minX, maxY - minY) + 1;
        FaceInfo f = new FaceInfo(size, 0, (minX + maxX) / 2, (minY + maxY) / 2, 1f);
        f.landmarks = new int[POINTS.length];
        for (int i = 0; i < POINTS.length; i++) {
            f.landmarks[i] = Math.round((i % 2 == 0 ? f.mCenter_x : f.mCenter_y) + POINTS[i] * size);
        }
        return new FaceInfo[]{f};
    }
}
