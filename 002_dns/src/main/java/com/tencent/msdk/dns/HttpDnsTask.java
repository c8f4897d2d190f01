/*
 * Runs one HttpDns lookup on its own thread for a record it shares with LocalDnsTask, then posts
 * the filled record to the resolver's handler as message 1. cancel only clears the running flag,
 * which is checked before and after the network call, so a cancelled task still finishes its
 * request but posts nothing.
 */
package com.tencent.msdk.dns;

import android.os.Message;

/**
 * Remote resolution task - HttpDns
 */
final class HttpDnsTask implements Runnable {

    private volatile boolean running;
    private DnsRecord result;
    private MSDKDnsResolver resolver;

    public HttpDnsTask(MSDKDnsResolver resolver, DnsRecord result) {
        this.resolver = resolver;
        this.running = true;
        this.result = result;
    }

    public final void cancel(boolean mayInterruptIfRunning) {
        this.running = false;
    }

    @Override
    public final void run() {
        if (!this.running) {
            return;
        }

        // ResultReporter later uses this start time as the start of the reported cost.
        this.result.hdnsStartTime = System.currentTimeMillis();

        try {
            this.result.hdnsIp = resolver.resolve(result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This check repeats after the blocking call because cancelTasks may have run in the
        // meantime, after a timeout or a settled answer. A cancelled task then posts nothing to
        // the handler.
        if (!this.running)
            return;

        // Only a successful HttpDns answer sets dns. Otherwise dns is left unchanged, and
        // MainHandler falls back to ldnsIp.
        if (null != this.result.hdnsIp) {
            this.result.dns = this.result.hdnsIp;
        }

        long hdnsTime = System.currentTimeMillis()
                - this.result.hdnsStartTime;
        result.hdnsTime = hdnsTime;
        Message message = new Message();
        message.what = 1;
        message.obj = this.result;
        resolver.handler.sendMessage(message);

    }
}
