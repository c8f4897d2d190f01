/*
 * Keeps the shared lookup cache in MSDKDnsResolver.dnsMap fresh and builds a string key for the
 * current network. The broadcast receiver empties the whole map whenever a connectivity broadcast
 * arrives, while httpDNSRefreshDelay drops the entry of a single domain; both skip the work when
 * the map is null. getCurrentNetworkType turns the active connection into a string built from the
 * Wi-Fi SSID, or from the subscriber prefix plus the radio generation.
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

/**
 * Cache Policy<br>
 * 1. Key = domain<br>
 * 2. When network changed, clean cache<br>
 * 3. Delay mills = ttl * 1000 * 0.75<br>
 */
public class HttpDnsCache {
	public static class ConnectivityChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.d("Connectivity changed clean cache");
			// The null check lets a broadcast arrive before the map is set without failing, and
			// every domain is dropped no matter which network came up.
			if (MSDKDnsResolver.dnsMap != null) {
				MSDKDnsResolver.dnsMap.clear();
			}
		}
	}
	
	/**
	 * getCurrentNetworkType
	 * @param context
	 * @return ssid_wifi, or mcc_mnc with _2g/_3g/_4g, or "" if unknown
	 */
	public static String getCurrentNetworkType(Context context) {
		String networkType="";
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = connMgr.getActiveNetworkInfo();
		// No active network yields an empty string, the same result as an unknown subtype or a
		// connection that is neither Wi-Fi nor mobile.
		if (info == null) {
			networkType = "";
		} else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			String ssid = wifiInfo.getSSID();
			networkType = ssid + "_wifi";
		} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			int subType = info.getSubtype();
			
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String operator = telephonyManager.getSubscriberId();
			// Only the first five characters of the subscriber id are kept, so ids that share that
			// prefix give the same key. A null id gives an empty prefix, and the key becomes just
			// a suffix such as "_4g".
			String mcc_mnc = operator == null ? "" : operator.substring(0, 5);

			if(subType == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
				networkType = "";	
			}else if(subType == TelephonyManager.NETWORK_TYPE_GPRS || //GPRS
					 subType == TelephonyManager.NETWORK_TYPE_EDGE || //EDGE
					 subType == TelephonyManager.NETWORK_TYPE_CDMA || //CDMA
					 subType == TelephonyManager.NETWORK_TYPE_1xRTT || //CDMA
					 subType == TelephonyManager.NETWORK_TYPE_IDEN) {
				networkType = mcc_mnc + "_2g"; //2G
			}else if(subType == TelephonyManager.NETWORK_TYPE_UMTS || //UMTS
					 subType == TelephonyManager.NETWORK_TYPE_EVDO_0 || //CDMA - EvDo rev. 0
					 subType == TelephonyManager.NETWORK_TYPE_EVDO_A || //CDMA - EvDo rev. A
					 subType == TelephonyManager.NETWORK_TYPE_HSDPA || //HSDPA
					 subType == TelephonyManager.NETWORK_TYPE_HSUPA || //HSUPA
					 subType == TelephonyManager.NETWORK_TYPE_HSPA || //HSPA
					 subType == TelephonyManager.NETWORK_TYPE_EVDO_B || //CDMA - EvDo rev. B
					 subType == TelephonyManager.NETWORK_TYPE_EHRPD || //CDMA - eHRPD
					 subType == TelephonyManager.NETWORK_TYPE_HSPAP){ // HSPA+
				networkType = mcc_mnc + "_3g"; //3G
			}else if(subType == TelephonyManager.NETWORK_TYPE_LTE){ // LTE
				// Mobile subtypes that appear in none of these lists leave networkType as the
				// empty string it started with.
				networkType = mcc_mnc + "_4g"; //4G
			}
		}
		return networkType;
	}

	/**
	 * httpDNSRefreshDelay
	 * 
	 * @param domain
	 */
	public static void httpDNSRefreshDelay(String domain) {
		Logger.d("TTL time out refresh cache");
		// Only a present, non-null entry is removed; for a missing domain or a null map the call
		// just logs and returns.
		if (MSDKDnsResolver.dnsMap != null
				&& MSDKDnsResolver.dnsMap.get(domain) != null) {
			MSDKDnsResolver.dnsMap.remove(domain);
		}
	}
}
