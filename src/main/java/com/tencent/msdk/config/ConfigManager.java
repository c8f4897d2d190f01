/*
 * Reads the core's own settings by delegating to the DNS package's reader with the core's file
 * name.
 */
package com.tencent.msdk.config;

import android.content.Context;

/**
 * The core's settings, from msdkconfig.ini in assets.
 */
public class ConfigManager {

    public static String msdkConfigFile = "msdkconfig.ini";

    /**
     * @return the real-name switch: 1 logs the player in by itself after verification; 0 when
     *         missing
     */
    public static int isRealNameAuth(Context context) {
        String value = readValueByKey(context, "MSDK_REAL_NAME_AUTH_SWITCH");
        // Only all-digit values are parsed, so "true", "-1" or a missing key all give 0.
        return value.matches("\\d+") ? Integer.parseInt(value) : 0;
    }

    public static String readValueByKey(Context context, String key) {
        return com.tencent.msdk.dns.ConfigManager.readValueByKey(context, msdkConfigFile, key);
    }
}
