package com.velvitra.utils;

import android.graphics.Bitmap;

import com.velvitra.app.VelviTraApp;
import com.velvitra.sticker.imageloader.ImageLoader;

import java.io.File;

public class BitmapLoader {
    /** A folder's image goes to ImageLoader as its absolute path, which Glide opens as a file. */
    public static Bitmap loadBitmap(String rootPath, String imgPath, boolean isAssetsPath) {
        return ImageLoader.getInstance(VelviTraApp.getContext()).loadBitmap(rootPath,
                isAssetsPath ? imgPath : new File(rootPath, imgPath).getAbsolutePath(), isAssetsPath);
    }
}
