/*
 * Reads one setting from a properties-format file under the app's assets. The file is reopened and
 * parsed on every lookup, and the result is a trimmed value or an empty string.
 */
package com.tencent.msdk.dns;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ConfigManager {
    public static String dnsConfigFile = "dnsconfig.ini";

    public static String readValueByKey(Context ctx, String filePath, String key) {
        try (InputStream in = ctx.getResources().getAssets().open(filePath)) {
            Properties configFile = new Properties();
            configFile.load(in);
            // Because the default is the empty string, a missing key falls into the empty check,
            // so callers never receive null.
            String value = configFile.getProperty(key, "");
            if (value == null || value.length() == 0) {
                Logger.d("no key: " + key);
                return "";
            }
            return value.trim();
        } catch (IOException e) {
            e.printStackTrace();
            Logger.w("Please check your " + filePath + " file under /assets/");
            return "";
        }
    }
}
