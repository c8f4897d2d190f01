/*
 * A singleton resolver. getAddrByName answers from the static dnsCache, or on a miss races an
 * HttpDns query against the system resolver on two threads. Both tasks fill one shared DnsRecord
 * and post messages to MainHandler, which runs on a dedicated HandlerThread. The caller blocks on
 * lock until MainHandler sees both tasks finish or handles the timeout, then reads the record's
 * dns back from the cache. init must run first: it sets context, creates the cache and reads the
 * timeout, and without it getAddrByName returns null.
 */
package com.tencent.msdk.dns;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.tencent.beacon.event.UserAction;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Resolves domain names through HttpDns, with the local DNS as a fallback,
 * and caches the resolved IPs.
 * 
 */
public class MSDKDnsResolver {

    /**
     * A Handler associated with a HandlerThread.
     */
    Handler handler;

    /**
     * Resolver instance
     */
    private static volatile MSDKDnsResolver instance = null;

    /**
     * Android context
     */
    Context context;
    /**
     * Runs MainHandler's looper, so task results, timeouts and cache expiry are handled one at a
     * time, away from the calling thread.
     */
    private HandlerThread handlerThread;
    /**
     * These reference the current lookup threads. cancelTasks clears both, and MainHandler clears
     * each one when its result arrives.
     */
    Thread httpDnsThread;
    Thread localDnsThread;
    /**
     * These are stored as Runnable but cast back to HttpDnsTask and LocalDnsTask in cancelTasks,
     * so a previous lookup can be flagged as cancelled.
     */
    private Runnable httpDnsTask;
    private Runnable localDnsTask;
    /**
     * Set from the config on every HttpDns fetch and read by ResultReporter to decide whether to
     * add the cooperator app id.
     */
    String cooperator;
    private String dnsKey;
    private String dnsId;

    /**
     * Connection timeout
     */
    int timeOut;

    /**
     * Lock object about IP acquisition conditions
     */
    Object lock;
    /**
     * Completion state for the current lookup, reset under lock before the tasks start.
     * MainHandler wakes the caller only when both done flags are true and timedOut is false.
     */
    boolean httpDnsDone = false;
    boolean localDnsDone = false;
    boolean timedOut = false;

    /**
     * Thread-safe ConcurrentHashMap Cache resolved IPs
     */
    public static ConcurrentHashMap dnsCache;

    /**
     * The handler thread is started once, here, and the handler is built on its looper, so every
     * message runs on that single thread.
     */
    private MSDKDnsResolver() {
        handlerThread = new HandlerThread("HandlerThread");
        handlerThread.start();
        lock = new Object();
        handler = new MainHandler(this, handlerThread.getLooper());
    }

    /**
     * get an instance of MSDkDnsResolver
     * 
     * @return MSDkDnsResolver instance
     */
    public static MSDKDnsResolver getInstance() {
        // Double-checked locking on the volatile field, so only one resolver, and therefore one
        // handler thread, is created.
        if (null == instance) {
            synchronized (MSDKDnsResolver.class) {
                if (null == instance) {
                    instance = new MSDKDnsResolver();
                }
            }
        }

        return instance;
    }

    /**
     * Any runtime exception from the fetch becomes null here, and HttpDnsTask then leaves the
     * answer to the local lookup.
     */
    public final String resolve(DnsRecord result) {
        String ip = null;
        try {
            ip = fetchHttpDns(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ip;
    }

    /**
     * Reads IS_COOPERATOR, DNS_KEY and DNS_ID on every call. It builds a query URL carrying the
     * encrypted domain, then reads, decrypts and parses the response line by line. Two line
     * formats are accepted: "ips|clientip,ttl" and "ips,ttl". Here ips is one address or several
     * separated by ";", and every one must pass DnsCrypto.isIp. It returns the ips string with its
     * semicolons kept.
     */
    private String fetchHttpDns(DnsRecord result) {
        String dns = null;
        String clientIp = null;
        long ttl = 0;
        cooperator = DnsConfig.readConfig(context, DnsConfig.configFileName,
                "IS_COOPERATOR");
        dnsKey = DnsConfig.readConfig(context, DnsConfig.configFileName,
                "DNS_KEY");
        dnsId = DnsConfig.readConfig(context, DnsConfig.configFileName,
                "DNS_ID");

        // readConfig returns "" for a missing key, so without IS_COOPERATOR no HttpDns request is
        // made and the answer comes from local DNS only.
        if (null == cooperator || cooperator.length() == 0) {
            return null;
        }
        if (null == dnsKey) {
            return null;
        }
        String dnsUrl = null;
        String option = null;
        // Cooperator mode uses HTTP_DNS_COOPERATOR, or the test host when IS_COOPERATOR_TEST is
        // "true", and does not ask for the client IP. Otherwise the HTTP_DNS host is used with
        // clientip=1.
        if (cooperator.equals("true")) {
            dnsUrl = DnsConfig.readConfig(context, DnsConfig.configFileName,
                    "HTTP_DNS_COOPERATOR");
            option = "&ttl=1" + "&id=" + dnsId;
            String isTest = DnsConfig.readConfig(context,
                    DnsConfig.configFileName, "IS_COOPERATOR_TEST");
            if (null != isTest && isTest.equals("true")) {
                dnsUrl = DnsConfig.readConfig(context,
                        DnsConfig.configFileName, "HTTP_DNS_COOPERATOR_TEST");
            }
        } else {
            dnsUrl = DnsConfig.readConfig(context, DnsConfig.configFileName,
                    "HTTP_DNS");
            option = "&clientip=1" + "&ttl=1" + "&id=" + dnsId;
        }

        String encyptDomain = DnsCrypto.encrypt(result.domain, dnsKey);
        if (null == dnsUrl || dnsUrl.length() == 0) {
            return null;
        }
        String netType = HttpDnsCache.getNetworkType(context);
        BufferedReader reader = null;

        try {
            URL dns_url = new URL("http://" + dnsUrl + "/d?dn="
                    + encyptDomain + option);
            Logger.i("HttpDns URL: " + dns_url);

            URLConnection con = dns_url.openConnection();
            // Connect and read each get the same limit as the overall lookup timeout, which is
            // 3000 ms by default.
            con.setConnectTimeout(timeOut);
            con.setReadTimeout(timeOut);
            reader = new BufferedReader(new InputStreamReader(
                    con.getInputStream()));

            String ipStr = null;
            // Each valid line overwrites dns, clientIp and ttl, so the last valid line wins.
            while ((ipStr = reader.readLine()) != null) {

                ipStr = DnsCrypto.decrypt(ipStr, dnsKey);
                Logger.i("HttpDnsServer response ips are " + ipStr);
                if (ipStr.contains("|")) {
                    String ipSet = ipStr.substring(0, ipStr.indexOf("|"));
                    String dnsOption = ipStr.substring(
                            ipStr.indexOf("|") + 1, ipStr.length());
                    boolean isIp = false;
                    if (null != ipSet && ipSet.length() != 0) {
                        if (ipSet.contains(";")) {
                            String[] ipSetStr = ipSet.split(";");
                            // The loop stops at the first entry that fails, so isIp ends true only
                            // when every entry is an address.
                            for (int i = 0; i < ipSetStr.length; i++) {
                                isIp = DnsCrypto.isIp(ipSetStr[i]);
                                if (!isIp) {
                                    break;
                                }
                            }
                        } else {
                            isIp = DnsCrypto.isIp(ipSet);
                        }
                        if (isIp) {
                            dns = ipSet;
                            if (null != dnsOption && dnsOption.contains(",")) {
                                clientIp = dnsOption.substring(0,
                                        dnsOption.indexOf(","));
                                String ttlStr = dnsOption.substring(
                                        dnsOption.indexOf(",") + 1,
                                        dnsOption.length());
                                if (null != ttlStr) {
                                    ttl = Long.valueOf(ttlStr);
                                }
                            }
                        }
                    }

                } else {
                    if (ipStr.contains(",")) {
                        String ipSet = ipStr.substring(0, ipStr.indexOf(","));
                        String ttlStr = ipStr.substring(
                                ipStr.indexOf(",") + 1, ipStr.length());
                        boolean isIp = false;
                        if (null != ipSet && ipSet.length() != 0) {
                            if (ipSet.contains(";")) {
                                String[] ipSetStr = ipSet.split(";");
                                for (int i = 0; i < ipSetStr.length; i++) {
                                    isIp = DnsCrypto.isIp(ipSetStr[i]);
                                    if (!isIp) {
                                        break;
                                    }

                                }
                            } else {
                                isIp = DnsCrypto.isIp(ipSet);
                            }
                            if (isIp) {
                                dns = ipSet;
                                ttl = Long.valueOf(ttlStr);
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != reader) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // These fields are written even when no address was found, leaving clientIp null and ttl
        // 0.
        result.netType = netType;
        result.clientIp = clientIp;
        result.ttl = ttl;
        Logger.i("GetHttpDns network type is " + netType + ",ttl is " + ttl
                + ",clientip is " + clientIp + ",dns is " + dns);
        return dns;
    }

    /**
     * Resolve the domain through the local (system) DNS
     * 
     * @return LDNS addr
     */
    public static String lookupLocalDns(String domain) {
        // Returns the text form of the address that InetAddress.getByName gives, or null when the
        // host is unknown.
        String ip = null;
        try {
            InetAddress iar = InetAddress.getByName(domain);
            ip = iar.getHostAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return ip;
    }

    /**
     * Drop the lookup threads and stop their tasks
     */
    final void cancelTasks() {
        // Clearing the references does not interrupt the threads. The tasks' cancel flags are what
        // stop a previous lookup from posting its result.
        if (null != httpDnsThread) {
            httpDnsThread = null;
        }
        if (null != localDnsThread) {
            localDnsThread = null;
        }
        if (null != httpDnsTask) {
            ((HttpDnsTask) httpDnsTask).cancel(false);
        }
        if (null != localDnsTask) {
            ((LocalDnsTask) localDnsTask).cancel(false);
        }
    }

    /**
     * MSDK DNS entry,the method returns an domain name parsing IP
     * 
     * @param domain
     *            Domain Name
     * @return the resolved IP, null if not found
     */
    public synchronized String getAddrByName(String domain) {
        // Because the method is synchronized, only one lookup at a time uses the shared flags,
        // tasks and lock. cancelTasks first silences any lookup still running from an earlier
        // call.
        Logger.i("getAddrByName start domain is " + domain);
        cancelTasks();

        DnsRecord result = new DnsRecord();
        // Returns null before init, because dnsCache is still null.
        if (null == domain || null == dnsCache) {
            return null;
        }
        // A cache hit needs a record with a non-null dns. A record whose lookup ended without an
        // address is replaced by a fresh one. A hit is reported on a background thread with
        // isCache true.
        if (null != dnsCache.get(domain)) {
            if (null != ((DnsRecord) dnsCache.get(domain)).dns) {
                Logger.d("Get dns from cache are "
                        + ((DnsRecord) dnsCache.get(domain)).dns);
                Thread thread = new Thread(new ResultReporter(this,
                        ((DnsRecord) dnsCache.get(domain)), true));
                thread.start();

                return ((DnsRecord) dnsCache.get(domain)).dns;
            }
        }

        // The new record goes into the cache before the lookup starts, so the tasks and the
        // handler fill the same object the caller reads back afterwards.
        dnsCache.put(domain, result);
        ((DnsRecord) dnsCache.get(domain)).domain = domain;

        synchronized (lock) {
            Logger.i("getAddrByName mLock");
            // Everything is set up while holding lock, and MainHandler must take lock to call
            // notifyAll. So its notify cannot happen until wait below releases the lock, and no
            // wake-up is lost.
            timedOut = false;
            httpDnsDone = false;
            localDnsDone = false;
            httpDnsTask = new HttpDnsTask(this, result);
            httpDnsThread = new Thread(httpDnsTask);
            httpDnsThread.start();
            localDnsTask = new LocalDnsTask(this, result);
            localDnsThread = new Thread(localDnsTask);
            localDnsThread.start();

            // A pending timeout from an earlier lookup is dropped before this one's is posted, to
            // fire after timeOut ms.
            this.handler.removeMessages(3);
            Message msg = new Message();
            msg.what = 3;
            msg.obj = result;
            this.handler.sendMessageDelayed(msg, timeOut);

            try {
                // Blocks until MainHandler notifies, either after both tasks finish or when the
                // timeout is handled.
                lock.wait();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The entry is read again because a refresh or a network change may have removed it
        // meanwhile, in which case the result is null.
        if (null != dnsCache && null != domain) {
            if (null != dnsCache.get(domain)) {
                Logger.d("Get dns from network are "
                        + ((DnsRecord) dnsCache.get(domain)).dns + ",hdns is "
                        + ((DnsRecord) dnsCache.get(domain)).hdnsIp
                        + ",localDns is "
                        + ((DnsRecord) dnsCache.get(domain)).ldnsIp
                        + ",domain is "
                        + ((DnsRecord) dnsCache.get(domain)).domain);
                return ((DnsRecord) dnsCache.get(domain)).dns;
            }
        }

        return null;
    }

    /**
     * MSDKDns init
     * 
     * @param context
     *            Android context
     */
    public void init(Context context) {
        this.context = context;
        new HttpDnsCache();
        // Each init call installs a new empty map, dropping every cached record.
        MSDKDnsResolver.dnsCache = new ConcurrentHashMap();

        String time_out = DnsConfig.readConfig(this.context,
                DnsConfig.configFileName, "TIME_OUT");
        String mIsDebug = DnsConfig.readConfig(this.context,
                DnsConfig.configFileName, "IS_DEBUG");
        // TIME_OUT is in milliseconds and defaults to 3000 when it is missing or empty.
        if (null != time_out && time_out.length() != 0) {
            this.timeOut = Integer
                    .valueOf(time_out);
        } else {
            this.timeOut = 3000;
        }

        // Debug logging is turned on only when IS_DEBUG is exactly "true" after trimming.
        if (null != mIsDebug && "true".equals(mIsDebug.trim())) {
            Logger.isDebug = true;
        } else {
            Logger.isDebug = false;
        }

    }

    /**
     * The device id becomes the userId in each report.
     */
    public final String getDeviceId() {
        TelephonyManager tm = (TelephonyManager) this.context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = tm.getDeviceId();
        return deviceId;
    }

    public static void reportDnsEvent(long start, boolean isNetSuccess, Map dnsResult) {
        // start is the record's HttpDns start time, so the cost includes the caller's wait. For a
        // cache hit, start is when the cached record was first looked up.
        long cost = System.currentTimeMillis() - start;
        Logger.i("WGGetHostByName reportDNSEvent to beacon begin");
        UserAction.onUserAction("WGGetHostByName", isNetSuccess, cost, -1,
                dnsResult, false);
    }

}
