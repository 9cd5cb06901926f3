/*
 * Sends debug and error lines to logcat under one fixed tag.
 */
package com.lorreno.opensdk.api.utils;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "LCOpenApiClient";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
