/*
 * Preview shape choices, each holding the long-to-short side ratio that CameraController's size
 * score aims at.
 */
package com.velvitra.camera;

public enum AspectRatio {
    RATIO_16_9(16 / 9f), RATIO_4_3(4 / 3f), RATIO_1_1(1f);

    /** Long side over short side of the wanted camera size. */
    final float value;

    AspectRatio(float value) {
        this.value = value;
    }

    /**
     * Names follow declaration order, e.g. index 0 is "RATIO_16_9".
     */
    public static String[] getNames() {
        String[] names = new String[values().length];
        for (int i = 0; i < names.length; i++) {
            names[i] = values()[i].name();
        }
        return names;
    }

    /**
     * valueOf throws IllegalArgumentException for a name that is not one of these constants.
     */
    public static AspectRatio fromName(String name) {
        return valueOf(name);
    }
}
