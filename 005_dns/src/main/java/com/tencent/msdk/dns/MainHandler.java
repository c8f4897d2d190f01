/*
 * Handles resolver messages on the given looper, each carrying a HostQuery. Codes 1 to 3 go to
 * separate resolver accessors, and code 4, logged as a TTL timeout, removes the host's cache entry
 * if present. After any code, once both lookup flags are set and nothing is reported yet, it
 * copies the local result into the final result when the HTTP one is null. It then wakes lock
 * waiters and reports. A message without a query or host only wakes the waiters.
 */
package com.tencent.msdk.dns;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class MainHandler
  extends Handler
{
  private MSDKDnsResolver resolver;
  
  public MainHandler(MSDKDnsResolver resolver, Looper looper)
  {
    super(looper);
    this.resolver = resolver;
  }
  
  public final void handleMessage(Message message)
  {
    DnsLog.debug("MainHandler receive message " + message.what);
    HostQuery query = (HostQuery)message.obj;
    if ((query != null) && (query.host != null))
    {
      switch (message.what)
      {
      case 1: 
        MSDKDnsResolver.access$200(this.resolver, query);
        break;
      case 2: 
        MSDKDnsResolver.access$300(this.resolver, query);
        break;
      case 3: 
        MSDKDnsResolver.access$400(this.resolver, query);
        break;
      case 4: 
      {
        String host = query.host;
        DnsLog.info("TTL time out refresh cache");
        if ((MSDKDnsResolver.cache != null) && (MSDKDnsResolver.cache.get(host) != null)) {
          MSDKDnsResolver.cache.remove(host);
        }
        break;
      }
      default: 
        break;
      }
      // Report only once both lookups have come back and nothing was reported yet
      if ((this.resolver.httpDnsDone) && (this.resolver.localDnsDone) && (!this.resolver.reported))
      {
        if (query.httpDnsResult == null)
        {
          DnsLog.info("report at hdns is null and ldns back lock notify");
          String localResult = query.localDnsResult;
          query.finalResult = localResult;
          this.resolver.onHttpDnsResultMissing();
        }
        // Drops queued code-3 messages so none is handled for this query after the report.
        this.resolver.handler.removeMessages(3);
        synchronized (this.resolver.lock)
        {
          this.resolver.lock.notifyAll();
          DnsLog.debug("handler mLock notify");
        }
        this.resolver.report(query, Boolean.valueOf(false));
        MSDKDnsResolver.access$900(this.resolver, false);
        MSDKDnsResolver.access$1000(this.resolver, false);
        return;
      }
      return;
    }
    // Waiters are woken even for an unusable message, so a caller blocked on the lock is released.
    synchronized (this.resolver.lock)
    {
      this.resolver.lock.notifyAll();
      DnsLog.debug("handler mLock notify");
    }
  }
}
