/*
 * Typed get and put wrappers over the app's default SharedPreferences, which each call fetches
 * again from the application context. Puts use apply, so memory is updated at once and the disk
 * write follows later.
 */
package com.velvitra.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velvitra.app.VelviTraApp;

public class Prefs {
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(VelviTraApp.getContext());
    }

    public static String getPref(String key, String def) { return prefs().getString(key, def); }

    public static boolean getPref(String key, boolean def) { return prefs().getBoolean(key, def); }

    /**
     * A plain int default binds to the long overload, because widening is tried before boxing;
     * callers pass Integer.valueOf to reach getInt. A null Integer throws on unboxing.
     */
    public static Integer getPref(String key, Integer def) { return prefs().getInt(key, def); }

    public static long getPref(String key, long def) { return prefs().getLong(key, def); }

    public static void putPref(String key, String value) { prefs().edit().putString(key, value).apply(); }

    public static void putPref(String key, boolean value) { prefs().edit().putBoolean(key, value).apply(); }

    public static void putPref(String key, Integer value) { prefs().edit().putInt(key, value).apply(); }

    public static void putPref(String key, long value) { prefs().edit().putLong(key, value).apply(); }
}
