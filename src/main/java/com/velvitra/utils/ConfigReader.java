/*
 * Static helpers that read text from the app's assets, a theme pack's assets or a folder. They
 * also check whether a package is installed, read the app's version code, open a package's store
 * page with a web fallback, build store URLs and apply a fade transition. The lookups and
 * startActivity calls use the application context from VelviTraApp, which is why the intents carry
 * FLAG_ACTIVITY_NEW_TASK.
 */
package com.velvitra.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.text.TextUtils;

import com.velvitra.app.VelviTraApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ConfigReader {
    private static final String MARKET_WEB = "https://play.google.com/store/apps";
    private static final String MAIN_PACK = "com.camera.snapfliter";

    /** From the app's assets (empty rootPath), a pack's assets, or the folder rootPath; null when unreadable. */
    public static String readText(String rootPath, String path, boolean isAssetsPath) {
        // For assets, a null or empty rootPath selects the app's own AssetManager; any other
        // rootPath is taken as a package name, and AssetLocator gives null when that package is
        // not installed.
        AssetManager am = !isAssetsPath ? null : TextUtils.isEmpty(rootPath) ? VelviTraApp.getContext().getAssets() : AssetLocator.getAssetManager(rootPath);
        // A missing pack returns null here, before am.open could be reached with a null manager.
        if (isAssetsPath && am == null) {
            return null;
        }
        // For a folder, path is resolved under rootPath; try-with-resources closes whichever
        // stream was opened.
        try (InputStream in = isAssetsPath ? am.open(path) : new FileInputStream(new File(rootPath, path))) {
            return FileUtils.readText(in);
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean isInstalled(String pkg) {
        try {
            VelviTraApp.getContext().getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The version code is 0 when the lookup fails.
            return 0;
        }
    }

    /** The store app's page of pkg, else url in a browser. */
    public static void openMarket(String pkg, String url) {
        Context context = VelviTraApp.getContext();
        try {
            // When no app handles market: links, the ActivityNotFoundException leads to the web
            // url; an exception from that second start reaches the caller.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /** The main pack's web page, tagged with the app that sent the user. */
    public static String getMarketUrl(String appName) {
        // Uri.encode escapes the inner query, so appName "x y" gives
        // "...&referrer=utm_source%3Dx%20y", where '=' becomes %3D and the space becomes %20.
        return MARKET_WEB + "/details?id=" + MAIN_PACK + "&referrer=" + Uri.encode("utm_source=" + appName);
    }

    public static String getDefaultMarketUrl() {
        return MARKET_WEB;
    }

    public static void applyTransition(Activity activity) {
        // Android's built-in fades; this takes effect only when called right after startActivity
        // or finish.
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
