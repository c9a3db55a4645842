/*
 * Wraps android.util.Log so every SDK message goes under the tag HAD, which the tests filter by to
 * read request URLs.
 */
package com.selvanex.lib.sdk;

import android.util.Log;

/**
 * SDK log, under one tag
 */
public class HADLog {

    private static final String TAG = "HAD";

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void i(String message) {
        Log.i(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void e(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }
}
