/*
 * Runs on the resolver's HandlerThread and turns messages into the end of a lookup: 1 and 2 record
 * that the HTTP and local results arrived, 3 ends the wait on timeout, and 4 clears a cached
 * domain. After both results or the timeout, it settles dns, wakes getAddrByName through lock and
 * reports the event; the received and timedOut flags live on the resolver.
 */
package com.tencent.msdk.dns;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class MainHandler extends Handler {

    private MSDKDnsResolver resolver = null;

    public MainHandler(MSDKDnsResolver resolver, Looper looper) {
        super(looper);
        this.resolver = resolver;
    }

    public final void handleMessage(Message msg) {
        Logger.i("MainHandler receive message " + msg.what);
        final DnsInfo dnsInfo = (DnsInfo) msg.obj;
        // Messages without a DnsInfo or domain are dropped, and the both-received check below is
        // skipped for them.
        if (dnsInfo != null && dnsInfo.domain != null) {

            switch (msg.what) {
                case 1: // HttpDns result

                    Logger.i("processHttpDnsResult");
                    resolver.httpDnsReceived = true;
                    // 来自于httpdns
                    if (dnsInfo.hdnsIp != null) {
                        Logger.i("processHttpDnsResult lock notify");
                        // ttl is in seconds and the clear is posted at 75% of it: a ttl of 600
                        // gives 450000 ms; the removeMessages call first drops an earlier pending
                        // clear for this DnsInfo.
                        final long httpDNSRefreshInterval = dnsInfo.ttl;
                        Logger.i("httpDNSRefreshDelay clean cache, ttl is " + httpDNSRefreshInterval);
                        resolver.mainHandler
                                .removeMessages(4, dnsInfo);

                        if (httpDNSRefreshInterval != 0) {
                            Message message = Message.obtain();
                            message.what = 4; // 在ttl的75%后清除缓存
                            message.obj = dnsInfo;
                            resolver.mainHandler.sendMessageDelayed(
                                    message,
                                    (long) (httpDNSRefreshInterval * 0.75 * 1000));
                        }
                    }
                    resolver.httpDnsThread = null;
                    break;
                case 2: // local dns result
                    Logger.i("processLocalDnsResult");
                    resolver.localDnsReceived = true;
                    resolver.localDnsThread = null;
                    break;
                case 3: // timeout
                    Logger.i("processTimeout mTimeOut is " + resolver.timeout
                            + " lock notify");

                    // Dropping pending results keeps late task messages from running the
                    // both-received path; timedOut blocks that path as well.
                    resolver.mainHandler.removeMessages(1);
                    resolver.mainHandler
                            .removeMessages(2);
                    resolver.timedOut = true;
                    // A lookup with no address is recorded as having taken the full timeout.
                    if (dnsInfo.hdnsIp == null) {
                        dnsInfo.hdnsTime = resolver.timeout;
                    }
                    if (dnsInfo.ldnsIp == null) {
                        dnsInfo.ldnsTime = resolver.timeout;
                    }

                    if (dnsInfo.hdnsIp != null) {
                        dnsInfo.dns = dnsInfo.hdnsIp;
                    } else {
                        dnsInfo.dns = dnsInfo.ldnsIp;
                    }
                    // Cancels both tasks so neither posts a result after the caller has been
                    // woken.
                    resolver.resetTasks();
                    synchronized (resolver.lock) {
                        Logger.i("process timeout mLock notify");
                        resolver.lock.notifyAll();
                    }
                    resolver.reportDnsEvent(dnsInfo, false);
                    break;
                case 4: // clear cache
                    HttpDnsCache.clearCache(dnsInfo.domain); // 刷新缓存
                    break;
                default:
                    break;
            }
            // 俩个都返回了但是没有超时
            if (resolver.httpDnsReceived && resolver.localDnsReceived
                    && !resolver.timedOut) {
                // report
                if (dnsInfo.hdnsIp == null) {
                    Logger.d("report at hdns is null and ldns back lock notify");
                    dnsInfo.dns = dnsInfo.ldnsIp;
                    resolver.resetTasks();
                }
                // Removing the pending timeout keeps it from waking the caller and reporting a
                // second time.
                resolver.mainHandler.removeMessages(3);
                synchronized (resolver.lock) {
                    resolver.lock.notifyAll();
                    Logger.i("handler mLock notify");
                }
                resolver.reportDnsEvent(dnsInfo, false);
                // Resetting the flags stops a later message from repeating this report; timedOut
                // stays set until the next getAddrByName.
                resolver.httpDnsReceived = false;
                resolver.localDnsReceived = false;
            }
        }
    }
}
