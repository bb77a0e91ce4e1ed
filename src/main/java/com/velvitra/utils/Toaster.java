/*
 * One shared instance that shows a Toast through the application context, passing duration
 * straight to Toast.makeText.
 */
package com.velvitra.utils;

import android.widget.Toast;

import com.velvitra.app.VelviTraApp;

public class Toaster {
    private static final Toaster instance = new Toaster();

    public static Toaster getInstance() {
        return instance;
    }

    public void show(String text, int duration) {
        Toast.makeText(VelviTraApp.getContext(), text, duration).show();
    }
}
