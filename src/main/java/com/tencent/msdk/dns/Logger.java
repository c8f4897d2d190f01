/*
 * Writes the resolver's messages under one tag. Warnings and errors are always written; debug and
 * info depend on the isDebug switch.
 */
package com.tencent.msdk.dns;

import android.util.Log;

/**
 * Log of the DNS resolver. d and i are written only while isDebug, which init sets from IS_DEBUG.
 */
public class Logger {

	/**
	 * initData rewrites this field on the first init only, setting it true only when IS_DEBUG is
	 * exactly "true" after trimming.
	 */
	public static boolean isDebug = false;

	private static final String TAG = "MSDKDns";

	public static void d(String msg) {
		if (isDebug) {
			Log.d(TAG, msg);
		}
	}

	public static void i(String msg) {
		if (isDebug) {
			Log.i(TAG, msg);
		}
	}

	public static void w(String msg) {
		Log.w(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
