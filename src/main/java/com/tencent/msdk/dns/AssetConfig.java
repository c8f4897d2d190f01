/*
 * Reads one trimmed value from a properties file in assets. It returns "" for a null context, a
 * missing or empty key, or a file that cannot be opened or read, so callers never get null.
 */
package com.tencent.msdk.dns;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 有关对assets目录下的配置文件的读取信息
 */
final public class AssetConfig {

	/**
	 * 配置文件的名字
	 */
	public static String CONFIG_FILE = "dnsconfig.ini";

	/****
	 * @param context
	 *            Context
	 * @param fileName
	 *            配置文件名
	 * @param itemName
	 *            元素的名字
	 * @return 所对应的配置项的值
	 * */
	public static String getConfigValue(Context context, String fileName,
			String itemName) {
		// Without a context there is no AssetManager, so this returns early.
		if(context == null){
			return "";
		}
		AssetManager am = context.getResources().getAssets();
		// try-with-resources closes the asset stream on every path, including when load throws.
		try (InputStream inputStream = am.open(fileName)) {
			Properties pro = new Properties();
			pro.load(inputStream);
			String itemValue = pro.getProperty(itemName, "");

			// The default "" already covers a missing key, so a present-but-empty value and an
			// absent one both end up as "".
			if (itemValue == null || itemValue.length() == 0) {
				// 没有这个key
				Logger.d("no key: " + itemName);
				itemValue = "";
			} else {
				// 当从文件中读取配置的时候，去掉前后的空格
				itemValue = itemValue.trim();
			}
			return itemValue;
		} catch (IOException e) {
			e.printStackTrace();
			Logger.w("Please check your " + fileName + " file under /assets/");
			return "";
		}
	}
}
