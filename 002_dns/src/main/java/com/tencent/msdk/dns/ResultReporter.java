/*
 * Builds a map describing one resolution record and passes it to MSDKDnsResolver.reportDnsEvent.
 * It runs on a short-lived thread, so device and config reads stay off the caller and handler
 * threads. getAddrByName starts it for cache hits with isCache true; MainHandler starts it after a
 * completed or timed-out lookup with false.
 */
package com.tencent.msdk.dns;

import java.util.HashMap;
import java.util.Map;

/**
 * Report the results of resolution to beacon
 * 
 */
final class ResultReporter implements Runnable {
    private DnsRecord result;
    private boolean isCache = false;
    private MSDKDnsResolver resolver;

    public ResultReporter(MSDKDnsResolver mResolver, DnsRecord result,
            Boolean isCache) {
        this.resolver = mResolver;
        this.isCache = false;
        this.result = result;
        this.isCache = isCache;
    }

    @Override
    public final void run() {
        if (null == result) {
            return;
        }

        // These writes change the record itself, which may be the cached entry that later callers
        // read.
        this.result.userId = resolver.getDeviceId();
        this.result.sdkVersion = DnsConfig.readConfig(resolver.context,
                DnsConfig.configFileName, "VERSION");

        // cooperator holds whatever the last fetchHttpDns read. Outside cooperator mode, appId
        // keeps its existing value.
        if (null != resolver.cooperator
                && resolver.cooperator.equals("true")) {
            this.result.appId = DnsConfig.readConfig(resolver.context,
                    DnsConfig.configFileName, "COOPERATOR_APPID");
        }

        Map<String, String> dnsResult = new HashMap<String, String>();

        dnsResult.put("appID", result.appId);
        // openID is always sent as null.
        dnsResult.put("openID", null);
        dnsResult.put("isCache", String.valueOf(this.isCache));
        dnsResult.put("dns", result.dns);
        dnsResult.put("userID", result.userId);
        dnsResult.put("sdk_Version", result.sdkVersion);
        dnsResult.put("netType", result.netType);
        // Numeric fields are sent as decimal text; for example, ttl 600 becomes "600".
        dnsResult.put("ttl", result.ttl + "");
        dnsResult.put("domain", result.domain);
        dnsResult.put("hdns_ip", result.hdnsIp);
        dnsResult.put("ldns_ip", result.ldnsIp);
        dnsResult.put("clientIP", result.clientIp);
        dnsResult.put("hdns_time", result.hdnsTime + "");
        dnsResult.put("ldns_time", result.ldnsTime + "");

        for (Object key : dnsResult.keySet()) {
            Logger.i(key + " : " + dnsResult.get(key));
        }
        // The event is always flagged as successful, with the record's HttpDns start time as the
        // starting point for the cost.
        MSDKDnsResolver.reportDnsEvent(result.hdnsStartTime, true, dnsResult);
    }
}
