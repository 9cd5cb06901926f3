package com.lorreno.common.log;

import android.util.Log;

/**
 * Stand-in for the vendor's native logger: lines go to logcat; its log file is not kept.
 */
public class Logger {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void setLogFile(String path, int maxSize, int count) {
    }
}
