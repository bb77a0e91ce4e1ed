// Stand-in for the maker's analytics service: each event goes to the log.
package com.velvitra.analytics;

import android.util.Log;

public class Analytics {
    public static void logEvent(String category, String action) {
        Log.i("Analytics", category + " " + action);
    }

    public static void logEvent(String category, String action, String label) {
        Log.i("Analytics", category + " " + action + " " + label);
    }
}
