/*
 * Clears the shared resolver cache whenever a connectivity-change broadcast arrives, doing nothing
 * while no cache exists.
 */
package com.tencent.msdk.dns;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class HttpDnsCache$ConnectivityChangeReceiver
  extends BroadcastReceiver
{
  public void onReceive(Context context, Intent intent)
  {
    DnsLog.info("Connectivity changed clean cache");
    if (MSDKDnsResolver.cache != null) {
      MSDKDnsResolver.cache.clear();
    }
  }
}
