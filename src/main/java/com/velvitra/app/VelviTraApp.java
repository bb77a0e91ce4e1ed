/*
 * Application subclass that, on start, stores itself for static access, reads the lite flag and
 * sets up Glide once with the options from CustomAppGlideModule. The static getters only give
 * useful values after onCreate has run, because instance and lite are set there.
 */
package com.velvitra.app;

import android.app.Application;
import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.camera.bear.sticker.R;
import com.velvitra.sticker.imageloader.CustomAppGlideModule;

public class VelviTraApp extends Application {
    private static VelviTraApp instance;
    private static boolean lite;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The lite build is a build setting: the bool resource "lite".
        lite = getResources().getBoolean(R.bool.lite);
        // Glide is built here, before any screen calls Glide.with, so the module's options apply
        // to every later load.
        GlideBuilder builder = new GlideBuilder();
        new CustomAppGlideModule().applyOptions(this, builder);
        Glide.init(builder.build(this));
    }

    public static VelviTraApp getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    public static boolean isLite() {
        return lite;
    }
}
