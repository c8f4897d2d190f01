/*
 * Derives a network label for resolution records and evicts entries from the shared
 * MSDKDnsResolver.dnsCache map. The broadcast receiver empties the whole map whenever it is
 * notified, while refreshCache drops a single domain. Both do nothing until MSDKDnsResolver.init
 * has created the map. getNetworkType is called by the resolver during each network lookup, and
 * its result is stored in the record's netType.
 */
package com.tencent.msdk.dns;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public class HttpDnsCache {
	/**
	 * When network changes, it will try to clean the dns cache.
	 * 
	 */
	public static class ConnectivityChangeReceiver extends
			BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.d("Connectivity changed clean cache");
			// dnsCache is null until MSDKDnsResolver.init runs, so a broadcast that arrives before
			// init changes nothing.
			if (null != MSDKDnsResolver.dnsCache) {
				MSDKDnsResolver.dnsCache.clear();
			}
		}
	}

	/**
     * 获取当前网络类型
     */
	public static String getNetworkType(Context context) {

		ConnectivityManager conn = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conn.getActiveNetworkInfo();
		String networkType = "";

		// With no active network the label is empty, the same as an unknown mobile subtype.
		if (netInfo == null) {
			networkType = "";
		} else if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			WifiManager wifiMgr = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
			String wifiId = wifiInfo.getSSID();
			// A Wi-Fi label is the SSID followed by "_wifi".
			networkType = wifiId + "_wifi";
		} else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
			int newNetType = netInfo.getSubtype();
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String subscriberId = tm.getSubscriberId();
			// The carrier part is the first five characters of the subscriber ID, or empty when
			// none is returned; for example, subscriber "12345678901" on HSPA gives "12345_3g".
			String newCarrier = null == subscriberId ? "" : subscriberId.substring(0, 5);
			switch (newNetType) {
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				networkType = newCarrier + "_2g";
				break;
			// An unknown subtype gives an empty label. Subtypes not listed here hit the default
			// branch and leave the label empty as well.
			case TelephonyManager.NETWORK_TYPE_UNKNOWN:
				networkType = "";
				break;
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				networkType = newCarrier + "_3g";
				break;
			case TelephonyManager.NETWORK_TYPE_LTE:
				networkType = newCarrier + "_4g";
				break;
			default:
				break;
			}
		}

		return networkType;
	}
	
	/**
	 * refresh cache
	 */
	public static void refreshCache(String domain) {
		Logger.d("TTL time out refresh cache");
		if (null != MSDKDnsResolver.dnsCache) {
			// MainHandler calls this on message 4, once 75% of a record's ttl has passed. A domain
			// that is no longer cached is left alone.
			if (null != MSDKDnsResolver.dnsCache.get(domain)) {
				MSDKDnsResolver.dnsCache.remove(domain);
			}
		}
	}

}
