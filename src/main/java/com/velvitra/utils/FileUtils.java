package com.velvitra.utils;

import android.content.Context;

import com.velvitra.app.VelviTraApp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

public class FileUtils {
    /** The text of one of the app's assets, or null when it cannot be read. */
    public static String readAsset(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } catch (IOException e) {
            return null;
        }
    }

    /** Downloaded stickers: a folder per sticker name, each with its config.txt. */
    public static File getStickerFolder() {
        return new File(VelviTraApp.getContext().getFilesDir(), "stickers");
    }
}
