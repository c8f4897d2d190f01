/*
 * Writes debug messages to the Android log under one fixed tag.
 */
package com.tencent.msdk.tools;

import android.util.Log;

/**
 * The core's log.
 */
public class Logger {
    private static final String TAG = "WeGame";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
