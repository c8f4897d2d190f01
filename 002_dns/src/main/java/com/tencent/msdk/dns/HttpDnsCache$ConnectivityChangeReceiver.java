package com.tencent.msdk.dns;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * When network changes, it will try to clean the dns cache.
 * 
 */
public class HttpDnsCache$ConnectivityChangeReceiver extends
        BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d("Connectivity changed clean cache");
        if (null != MSDKDnsResolver.dnsCache) {
            MSDKDnsResolver.dnsCache.clear();
        }
    }
}
