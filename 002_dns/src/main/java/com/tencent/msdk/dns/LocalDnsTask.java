/*
 * Resolves the record's domain through the system resolver on its own thread, running in parallel
 * with HttpDnsTask on the same record. It posts the record to the resolver's handler as message 2.
 * As in HttpDnsTask, cancel only clears a flag that is checked before and after the lookup.
 */
package com.tencent.msdk.dns;

/**
 * local resolution task
 */
final class LocalDnsTask implements Runnable {

    private volatile boolean running;
    private DnsRecord result;
    private MSDKDnsResolver resolver;

    public LocalDnsTask(MSDKDnsResolver resolver, DnsRecord result) {
        this.resolver = resolver;
        this.running = true;
        this.result = result;
    }

    public final void cancel(boolean mayInterruptIfRunning) {
        running = false;
    }

    @Override
    public final void run() {
        if (!running) {
            return;
        }

        this.result.ldnsStartTime = System.currentTimeMillis();

        try {
            // ldnsIp stays null when the lookup fails, because lookupLocalDns returns null on
            // UnknownHostException.
            this.result.ldnsIp = MSDKDnsResolver
                    .lookupLocalDns(result.domain);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A cancel during the lookup skips the timing, the log and the message, so a stale result
        // never reaches the handler.
        if (!running) {
            return;
        }

        long ldnsTime = System.currentTimeMillis() - result.ldnsStartTime;
        result.ldnsTime = ldnsTime;

        Logger.i("LocalDns is " + result.ldnsIp + ", LocalDns cost time is "
                + ldnsTime);

        resolver.handler.obtainMessage(2, result).sendToTarget();
    }
}
