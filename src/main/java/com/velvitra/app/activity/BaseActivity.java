/*
 * Shared base for the app's activities; it adds no behaviour of its own.
 */
package com.velvitra.app.activity;

import android.app.Activity;

public class BaseActivity extends Activity {
}
