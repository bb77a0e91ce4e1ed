/*
 * Display metrics from the application context: the width in pixels, and dp times density, so 8dp
 * at density 2.0 gives 16px.
 */
package com.velvitra.utils;

import com.velvitra.app.VelviTraApp;

public class ScreenUtils {
    public static int getScreenWidth() {
        return VelviTraApp.getContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static float dpToPx(float dp) {
        return dp * VelviTraApp.getContext().getResources().getDisplayMetrics().density;
    }
}
