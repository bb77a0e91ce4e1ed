// Stands in for the face SDK's face record (a native library that no registry serves).
package com.baidu.idl.facesdk;

public class FaceInfo {
    public int mCenter_x, mCenter_y, mWidth, mAngle;
    public float mConf;
    /** 7 points as x,y pairs: left eye, right eye, nose tip, mouth left, mouth right, mouth centre, chin. */
    public int[] landmarks;

    public FaceInfo(int width, int angle, int centerX, int centerY, float conf) {
        mWidth = width;
        mAngle = angle;
        mCenter_x = centerX;
        mCenter_y = centerY;
        mConf = conf;
    }
}
