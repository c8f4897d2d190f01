/*
 * Handles, one at a time on the resolver's handler thread, the messages that drive a lookup: 1 is
 * an HttpDns result, 2 a local result, 3 a timeout and 4 the ttl expiry of a cached domain. After
 * each message it checks whether both tasks finished before a timeout. If so, it settles the
 * record's dns, wakes the caller blocked on the resolver's lock and starts a report. The timeout
 * path does the same work on its own. All completion flags live on the resolver, not here.
 */
package com.tencent.msdk.dns;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Handler dealing with events of MSDKDns
 * 
 */
final class MainHandler extends Handler {

    private MSDKDnsResolver resolver;

    public MainHandler(MSDKDnsResolver resolver, Looper looper) {
        super(looper);
        this.resolver = resolver;
    }

    @Override
    public final void handleMessage(Message msg) {

        // get request data
        Logger.i("MainHandler receive message " + msg.what);
        DnsRecord result = (DnsRecord) msg.obj;
        // A message whose record has no domain is ignored, and so is the completion check below.
        if (null == result || null == result.domain) {
            return;
        }

        switch (msg.what) {

        case 1:
            processHttpDnsResult(result);
            break;

        case 2:
            processLocalDnsResult(result);
            break;

        case 3:
            processTimeout(result);
            break;

        case 4:
            HttpDnsCache.refreshCache(result.domain);
            break;

        default:
            break;

        }

        // This check runs after every message, but both flags are true only once messages 1 and 2
        // have been handled. After a timeout, timedOut keeps a late pair from waking or reporting
        // again.
        if (resolver.httpDnsDone && resolver.localDnsDone) {

            if (!resolver.timedOut) {
                // When HttpDns failed, HttpDnsTask left dns untouched, so the local address
                // becomes the answer. When HttpDns succeeded, dns already holds hdnsIp.
                if (null == result.hdnsIp) {
                    // when hdns is null, but ldns back, in this situation, we
                    // can use ldns for the DOMAIN and notifyAll.
                    Logger.d("report at hdns is null and ldns back lock notify");
                    result.dns = result.ldnsIp;
                    resolver.cancelTasks();
                }

                // Removing the pending timeout keeps the same lookup from being settled and
                // reported a second time.
                resolver.handler.removeMessages(3);

                synchronized (resolver.lock) {
                    resolver.lock.notifyAll();
                    Logger.i("handler mLock notify");
                }

                Thread thread = new Thread(new ResultReporter(resolver, result, false));
                thread.start();
                // The flags are reset so that a later single message cannot pass the completion
                // check again.
                resolver.httpDnsDone = false;
                resolver.localDnsDone = false;
            }
        }
    }

    private void processHttpDnsResult(DnsRecord result) {
        Logger.i("processHttpDnsResult");
        resolver.httpDnsDone = true;
        if (null != result.hdnsIp) {
            Logger.i("processHttpDnsResult lock notify");
            long ttl = result.ttl;

            Logger.i("httpDNSRefreshDelay clean cache, ttl is " + ttl);
            // removeMessages matches by record object, so only an earlier expiry scheduled for
            // this same record is replaced.
            resolver.handler.removeMessages(4, result);
            if (ttl != 0) {
                /*
                 * Drop the cached record after 75% of the ttl, so that the
                 * next query resolves it again before the record expires
                 */
                Message message = Message.obtain();
                message.what = 4;
                message.obj = result;
                // For example, a ttl of 600 s schedules message 4 after 450000 ms, and that
                // message removes the domain from the cache.
                resolver.handler.sendMessageDelayed(message,
                        (long) (ttl * 0.75 * 1000));
            }
        }

        resolver.httpDnsThread = null;
    }

    private void processLocalDnsResult(DnsRecord result) {
        Logger.i("processLocalDnsResult");
        resolver.localDnsDone = true;
        resolver.localDnsThread = null;
    }

    private void processTimeout(DnsRecord result) {
        Logger.i("processTimeout mTimeOut is " + resolver.timeOut
                + " lock notify");
        // Queued result messages are discarded, but the record keeps whatever fields the tasks had
        // already written.
        resolver.handler.removeMessages(1);
        resolver.handler.removeMessages(2);
        resolver.timedOut = true;
        if (null == result.hdnsIp) {
            // A side that produced no address is reported with a time equal to the full timeout.
            result.hdnsTime = resolver.timeOut;
        }
        if (null == result.ldnsIp) {
            result.ldnsTime = resolver.timeOut;
        }
        // HttpDns is preferred; the local address is used only when hdnsIp is null.
        if (null != result.hdnsIp) {
            // prefer the HttpDns result, fall back to the local one
            result.dns = result.hdnsIp;
        } else {
            result.dns = result.ldnsIp;
        }
        // cancelTasks keeps tasks that are still running from posting results later.
        resolver.cancelTasks();

        synchronized (resolver.lock) {
            Logger.i("process timeout mLock notify");
            resolver.lock.notifyAll();
        }
        Thread thread = new Thread(new ResultReporter(resolver, result, false));
        thread.start();
    }

}
