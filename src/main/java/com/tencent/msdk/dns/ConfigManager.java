/*
 * Reads a single key from a properties file in assets, trimmed, and returns "" for a null context,
 * a missing or empty key, or an unreadable file. Every DNS setting and the core's own settings
 * pass through here, and the file is reopened on every call.
 */
package com.tencent.msdk.dns;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 读取配置信息
 */
public class ConfigManager {


	public static String dnsConfigFile = "dnsconfig.ini";
	
	public static String readValueByKey(Context context, String file, String key){
		if(context == null){
			return "";
		}
		// The stream is closed automatically, whether loading succeeds or fails.
		try (InputStream inputStream = context.getResources().getAssets().open(file)) {
			Properties	p = new Properties();
			p.load(inputStream);
			String value = p.getProperty(key, "");
			
			// An absent key and an empty value are both reported at debug level and returned as
			// "".
			if(value == null || value.length() == 0){
				Logger.d("no key: "+key);
				return "";
			}
			else {	 
				return value.trim();
			}
		} catch (IOException e) {
			e.printStackTrace();
			Logger.w("Please check your " + file + " file under /assets/");
			return "";
		}
	}
	
}
