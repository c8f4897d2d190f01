/*
 * Reads one key from a properties file in the app's assets, opening and parsing the whole file on
 * every call. A missing key, an empty value or an unreadable file all give "", so the result is
 * never null.
 */
package com.tencent.msdk.dns;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * DnsConfig reads settings from the properties file under assets.
 * 
 */
public final class DnsConfig {
    public static String configFileName = "dnsconfig.ini";

    public static String readConfig(Context context, String configFile,
            String key) {
        Properties pro = null;
        AssetManager am = context.getResources().getAssets();
        // try-with-resources closes the asset stream on every path, including the early return.
        try (InputStream is = am.open(configFile)) {
            pro = new Properties();
            pro.load(is);

            String value = pro.getProperty(key, "");

            if (null == value || value.length() == 0) {
                Logger.d("no key: " + key);
                return "";
            }
            // Values are returned trimmed; for example, "3000 " becomes "3000".
            return value.trim();
        } catch (IOException e) {
            e.printStackTrace();
            // Only an IOException from opening or parsing the file reaches here, and it also
            // yields "".
            Logger.w("Please check your " + configFile
                    + " file under /assets/");
        }
        return "";
    }
}
