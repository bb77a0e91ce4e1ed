package com.velvitra.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import com.velvitra.app.VelviTraApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Theme packs: installed apps named PACK_PREFIX + something that carry stickers in their assets. */
public class AssetLocator {
    public static final String PACK_PREFIX = "com.velvitra.theme.";

    public static AssetManager getAssetManager(String packageName) {
        try {
            return VelviTraApp.getContext().getPackageManager().getResourcesForApplication(packageName).getAssets();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** A theme sticker's name to its folder in the pack: "Cat Ears" -> "cat_ears". */
    public static String resolveName(String name) {
        return name.trim().toLowerCase(Locale.US).replace(' ', '_');
    }

    public static List<String> listPackages() {
        List<String> names = new ArrayList<>();
        for (PackageInfo p : VelviTraApp.getContext().getPackageManager().getInstalledPackages(0)) {
            if (p.packageName.startsWith(PACK_PREFIX)) {
                names.add(p.packageName);
            }
        }
        return names;
    }

    /** The tab icon of a pack that has none of its own. */
    public static String defaultIcon() {
        return "file:///android_asset/theme_pack.png";
    }
}
