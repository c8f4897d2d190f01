/*
 * Resolves a host name by racing an HTTP DNS query against the system resolver, keeps the outcome
 * per domain, and sends timings and addresses to UserAction. getAddrByName starts one worker
 * thread per lookup method, posts a delayed timeout message, and then blocks on mLock. Each worker
 * posts its result to a single HandlerThread. There MainHandler sets the response flags and wakes
 * the caller once both answers are in or the timeout fires. The caller, the workers and the
 * handler thread share the flags, the thread references and the per-domain map. init must run
 * before any lookup, because it creates the map and sets the timeout.
 */
package com.tencent.msdk.dns;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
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
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This MSDKDnsResolver is a class used to get dns and
 * report dns data.
 */
public class MSDKDnsResolver {
    /**
     * Re-read from config on every HTTP query and kept in a field because the report thread later
     * checks it to choose the app ID.
     */
    private String isCooperator;
    private String keyString;
    private String keyID;

    /**
     * Monitor that getAddrByName waits on; the handler thread calls notifyAll on it when a lookup
     * finishes or times out.
     */
    private Object mLock;

    private Handler mHandler;
    private HandlerThread handlerThread;

    private Thread mHDNSThread;

    private Thread mLDNSThread;

    private Runnable mHDNSRunnable;

    private Runnable mLDNSRunnable;

    /**
     * Milliseconds. Used as the HTTP connect and read timeout, as the delay of the timeout
     * message, and as the time recorded for a side that never answered. initData sets it,
     * defaulting to 3000.
     */
    private int mTimeOut;

    private Context mContext;

    public HttpDnsCache mHttpDnsCache;

    /**
     * Set on the handler thread as each result message arrives. getAddrByName clears it before
     * each network lookup, and the handler clears it after reporting.
     */
    private boolean mHttpResponse = false;

    private boolean mLocalResponse = false;

    /**
     * Once set, the handler's both-answered branch is skipped, so a lookup is finalized and
     * reported only once.
     */
    private boolean mTimeOutResponse = false;

    /**
     * Per-domain requests, keyed by domain name. It is null until init runs, and until then
     * getAddrByName returns null.
     */
    public static ConcurrentHashMap<String, DNSRequest> dnsMap;

    /**
     * Message codes handled by MainHandler; MSG_REFRESH_TTL is scheduled per request at three
     * quarters of its TTL.
     */
    private static final int MSG_HTTP_DNS = 1;

    private static final int MSG_LOCAL_DNS = 2;

    private static final int MSG_TIMEOUT = 3;

    private static final int MSG_REFRESH_TTL = 4;

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile MSDKDnsResolver instance = null;

    /**
     * The handler thread is started before the handler is built on its looper, so all result and
     * timeout messages are processed in order on that one thread.
     */
    private MSDKDnsResolver() {
        handlerThread = new HandlerThread("HandlerThread");
        handlerThread.start();

        mLock = new Object();

        mHandler = new MainHandler(handlerThread.getLooper());
    }

    public static MSDKDnsResolver getInstance() {
        if (instance == null) {
            synchronized (MSDKDnsResolver.class) {
                if (instance == null) {
                    instance = new MSDKDnsResolver();
                }
            }
        }

        return instance;
    }

    /**
     * httpDns manager.
     * 
     * @param request The request holding the domain to query.
     *
     * @return The httpDns respond.
     */
    public String doHttpDns(DNSRequest request) {
        // Any runtime failure inside getHttpDns becomes a null result, which the worker treats as
        // no HTTP answer.
        String dns = null;
        try {
            dns = getHttpDns(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dns;
    }

    /**
     * Get the http dns respond.
     * @param request The request holding the domain to query.
     *
     * @return The httpDns respond.
     */
    public String getHttpDns(DNSRequest request) {
        BufferedReader instream = null;
        String ip = null;
        String ipSplit = null;
        String ttl = null;
        String clientIP = null;
        
        long TTL = 0;
        isCooperator = ConfigManager.readValueByKey(
                mContext, ConfigManager.dnsConfigFile, "IS_COOPERATOR");
        keyString = ConfigManager.readValueByKey(
                mContext, ConfigManager.dnsConfigFile, "DNS_KEY");
        keyID = ConfigManager.readValueByKey(mContext,
                ConfigManager.dnsConfigFile, "DNS_ID");
        
        // The stored key and ID are decrypted first; the decrypted key then encrypts the domain in
        // the query and decrypts each response line.
        final String decKey = HttpDns.decrypt(keyString, HttpDns.decKey);
        final String decID = HttpDns.decrypt(keyID, HttpDns.decKey);

        // Without IS_COOPERATOR no query is sent, so the result is null and the local lookup is
        // the only source.
        if (isCooperator == null || isCooperator.length() == 0) {
            return null;
        }

        String httpDnsServerAddr = null;
        String param = null;

        // Cooperator mode uses its own server key, and only the other mode adds clientip=1 to the
        // query.
        if (isCooperator.equals("true")) {
            httpDnsServerAddr = ConfigManager.readValueByKey(mContext,
                    ConfigManager.dnsConfigFile, "HTTP_DNS_COOPERATOR");
            param = "&ttl=1&id=" + decID;
        } else {
            httpDnsServerAddr = ConfigManager.readValueByKey(
                    mContext, ConfigManager.dnsConfigFile, "HTTP_DNS");
            param = "&clientip=1&ttl=1&id=" + decID;
        }

        final String encryptDomain = HttpDns.encrypt(request.domain, decKey);
         
        if (httpDnsServerAddr == null || httpDnsServerAddr.length() == 0) {
            return null;
        }
        
        String client = HttpDnsCache.getCurrentNetworkType(mContext);

        try {
            URL url = new URL("http://" + httpDnsServerAddr + "/d?dn="
                    + encryptDomain + param);
            Logger.i("HttpDns URL: " + url);

            URLConnection conn = url.openConnection();
            // The same mTimeOut bounds both connecting and reading, so a slow server is also cut
            // off by the timeout message at about the same time.
            conn.setConnectTimeout(mTimeOut);
            conn.setReadTimeout(mTimeOut);
            instream = new BufferedReader(new InputStreamReader(
                    conn.getInputStream()));
            String line = null;
            // Every line is parsed, so a later valid line overwrites the ip and TTL taken from an
            // earlier one.
            while ((line = instream.readLine()) != null) {
                line = HttpDns.decrypt(line, decKey);
                Logger.i("HttpDnsServer response ips are " + line);

                if (line.contains("|")) {
                    ipSplit = line.substring(0, line.indexOf("|"));
                    ttl = line.substring(line.indexOf("|") + 1, line.length());

                    if (ipSplit != null && ipSplit.length() != 0) {
                        boolean iPValidity = false;

                        // Every semicolon-separated address must pass isIPValidity. The loop stops
                        // at the first failure, leaving iPValidity false, so the whole line is
                        // ignored.
                        if (ipSplit.contains(";")) {
                            String[] ipSplitArray = ipSplit.split(";");

                            for (int i = 0; i < ipSplitArray.length; i++) {
                                iPValidity = HttpDns
                                        .isIPValidity(ipSplitArray[i]);
                                if (!iPValidity) {
                                    break;
                                }
                            }
                        } else {
                            iPValidity = HttpDns.isIPValidity(ipSplit);
                        }

                        if (iPValidity) {
                            // The whole semicolon-joined list is kept as the answer, not just its
                            // first address.
                            ip = ipSplit;
                            
                            if (ttl != null && ttl.contains(",")) {
                                clientIP = ttl.substring(0, ttl.indexOf(","));
                                
                                String mTTL = ttl.substring(ttl.indexOf(",") + 1, ttl.length());
                                if (mTTL != null) {
                                    // A non-numeric TTL throws NumberFormatException, which the
                                    // IOException handler does not catch, so doHttpDns returns
                                    // null.
                                    TTL = Long.valueOf(mTTL);
                                }
                            }
                        }
                    }
                } else if (line.contains(",")) {
                    ipSplit = line.substring(0, line.indexOf(","));
                    ttl = line.substring(line.indexOf(",") + 1, line.length());

                    if (ipSplit != null && ipSplit.length() != 0) {
                        boolean iPValidity = false;

                        if (ipSplit.contains(";")) {
                            String[] ipSplitArray = ipSplit.split(";");

                            for (int i = 0; i < ipSplitArray.length; i++) {
                                iPValidity = HttpDns
                                        .isIPValidity(ipSplitArray[i]);
                                if (!iPValidity) {
                                    break;
                                }
                            }
                        } else {
                            iPValidity = HttpDns.isIPValidity(ipSplit);
                        }
                        
                        if (iPValidity) {
                            ip = ipSplit;

                            TTL = Long.valueOf(ttl);
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (instream != null) {
                    instream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // These fields are written even when no valid address came back, so a failed query leaves
        // TTL 0 and clientIP null.
        request.setType(client);
        request.mClientIP = clientIP;
        request.setTTL(TTL);
        Logger.i("GetHttpDns network type is " + client + ",ttl is " + TTL
                + ",clientip is " + clientIP + ","
                + "dns is " + ip);
        return ip;
    }

    /**
     * Uses the system resolver and returns only the first address getByName yields, or null when
     * the host is unknown.
     */
    public String doLocalDns(String domain) {
        String dns = null;

        try {
            InetAddress addr = InetAddress.getByName(domain);
            dns = addr.getHostAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

        return dns;
    }

    /**
     * Worker for the HTTP lookup. tryStopThread clears flag, so a result that arrives after a
     * timeout or after a newer lookup is dropped instead of posted.
     */
    class ThreadHttpDns implements Runnable {
        private DNSRequest mHttpDnsRequest;

        private volatile boolean flag = true;

        public ThreadHttpDns(DNSRequest request) {
            mHttpDnsRequest = request;
        }

        public void setFlag(boolean flag) {
            this.flag = flag;
        }

        @Override
        public void run() {
            if (flag) {
                mHttpDnsRequest.mHttpDnsStart = System.currentTimeMillis();
                try {
                    mHttpDnsRequest.mHttpDns = doHttpDns(mHttpDnsRequest);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Checked again because the query may have outlasted the timeout, which would
                // already have finalized this request.
                if (!flag) {
                    return;
                }
                // Only a non-null HTTP answer becomes the chosen address here, which gives it
                // priority over the local one.
                if (mHttpDnsRequest.mHttpDns != null) {
                    mHttpDnsRequest.setDNS(mHttpDnsRequest.mHttpDns);
                }

                long cost = System.currentTimeMillis()
                        - mHttpDnsRequest.mHttpDnsStart;

                mHttpDnsRequest.setHttpDnsTime(cost);

                /* Send dns to the handler thread. */
                Message msg = new Message();
                msg.what = MSG_HTTP_DNS;
                msg.obj = mHttpDnsRequest;
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Worker for the system lookup. Unlike the HTTP worker it never sets the chosen address; the
     * handler or the timeout decides whether the local answer is used.
     */
    class ThreadLocalDns implements Runnable {
        private DNSRequest mLocalDnsRequest;

        private volatile boolean flag = true;

        public ThreadLocalDns(DNSRequest request) {
            mLocalDnsRequest = request;
        }

        public void setFlag(boolean flag) {
            this.flag = flag;
        }

        @Override
        public void run() {
            if (flag) {
                mLocalDnsRequest.mLocalDnsStart = System.currentTimeMillis();

                try {
                    mLocalDnsRequest.mLocalDns = doLocalDns(mLocalDnsRequest
                            .getDomain());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (!flag) {
                    return;
                }

                long cost = System.currentTimeMillis()
                        - mLocalDnsRequest.mLocalDnsStart;
                mLocalDnsRequest.setLocalDnsTime(cost);

                Logger.i("LocalDns is " + mLocalDnsRequest.mLocalDns
                        + ", LocalDns cost time is " + cost);

                mHandler.obtainMessage(MSG_LOCAL_DNS, mLocalDnsRequest)
                        .sendToTarget();
            }
        }
    }

    /**
     * Collects the request's fields into a map and sends them as one event. It runs on a fresh
     * thread so neither the caller nor the handler thread waits on it.
     */
    class ThreadReport implements Runnable {
        private DNSRequest mReportRequest;

        private boolean isCache = false;

        public ThreadReport(DNSRequest request, Boolean isFromCache) {
            mReportRequest = request;
            isCache = isFromCache;
        }

        @Override
        public void run() {
            if (mReportRequest == null) {
                return;
            }

            mReportRequest.imei = getIMEI();

            mReportRequest.version = ConfigManager.readValueByKey(
                    mContext, ConfigManager.dnsConfigFile, "VERSION");

            // Depends on isCooperator as left by the most recent getHttpDns; otherwise the
            // request's own appID is reported.
            if (isCooperator != null && isCooperator.equals("true")) {
                mReportRequest.appID = ConfigManager.readValueByKey(mContext,
                        ConfigManager.dnsConfigFile, "COOPERATOR_APPID");
            }

            final Map<String, String> reportParam = new HashMap<String, String>();
            reportParam.put("appID", mReportRequest.appID);
            reportParam.put("openID", mReportRequest.openID);
            reportParam.put("isCache", String.valueOf(isCache));
            reportParam.put("dns", mReportRequest.getDNS());
            reportParam.put("userID", mReportRequest.imei);
            reportParam.put("sdk_Version", mReportRequest.version);
            reportParam.put("netType", mReportRequest.getType());
            reportParam.put("ttl",
                    "" + mReportRequest.getTTL());
            reportParam.put("domain", mReportRequest.getDomain());

            reportParam.put("hdns_ip", mReportRequest.mHttpDns);
            reportParam.put("ldns_ip", mReportRequest.mLocalDns);

            reportParam.put("clientIP", mReportRequest.mClientIP);

            reportParam.put("hdns_time",
                    "" + mReportRequest.getHttpDnsTime());
            reportParam.put("ldns_time",
                    "" + mReportRequest.getLocalDnsTime());

            for (String key : reportParam.keySet()) {
                Logger.i(key + " : " + reportParam.get(key));
            }

            // Elapsed time is measured from the HTTP worker's start. For a cached request that
            // start belongs to the original lookup, and success is always reported as true.
            reportDNSEvent(mReportRequest.mHttpDnsStart, true,
                    reportParam);
        }
    }

    /**
     * Marks the HTTP side done. If an address came back with a non-zero TTL, any pending refresh
     * for this request is replaced by one due at 75% of the TTL; for example, a TTL of 120 s gives
     * a refresh after 90000 ms.
     */
    private void processHttpDnsResult(DNSRequest request) {
        Logger.i("processHttpDnsResult");
        mHttpResponse = true;

        if (request.mHttpDns != null) {
            Logger.i("processHttpDnsResult lock notify");
            
            long ttl = request.getTTL();
            Logger.i("httpDNSRefreshDelay clean cache, ttl is " + ttl);
            // Matches only refresh messages carrying this same request object, so refreshes for
            // other domains stay queued.
            mHandler.removeMessages(MSG_REFRESH_TTL, request);

            if (ttl != 0) {
                Message m = Message.obtain();
                m.what = MSG_REFRESH_TTL;
                m.obj = request;
                mHandler.sendMessageDelayed(m, (long) (0.75 * ttl * 1000.0));
            }
        }

        mHDNSThread = null;
    }

    /**
     * Only records that the local side answered; the address itself is already stored on the
     * request by the worker.
     */
    private void processLocalDnsResult(DNSRequest request) {
        Logger.i("processLocalDnsResult");

        mLocalResponse = true;

        mLDNSThread = null;
    }

    /**
     * Runs when both answers did not arrive within mTimeOut. It drops queued results, records
     * mTimeOut for any side that is still missing, prefers the HTTP answer over the local one,
     * stops the workers, wakes the caller and reports.
     */
    private void processTimeout(DNSRequest request) {
        Logger.i("processTimeout mTimeOut is " + mTimeOut + " lock notify");
        mHandler.removeMessages(MSG_HTTP_DNS);
        mHandler.removeMessages(MSG_LOCAL_DNS);
        mTimeOutResponse = true;

        // For example, with the default timeout a silent HTTP side is reported as taking 3000 ms.
        if (request.mHttpDns == null) {
            request.setHttpDnsTime(mTimeOut);
        }

        if (request.mLocalDns == null) {
            request.setLocalDnsTime(mTimeOut);
        }

        if (request.mHttpDns != null) {
            request.setDNS(request.mHttpDns);
        } else {
            // If neither side answered this is null, and getAddrByName then returns null.
            request.setDNS(request.mLocalDns);
        }

        tryStopThread();

        synchronized (mLock) {
            Logger.i("process timeout mLock notify");
            mLock.notifyAll();
        }

        new Thread(new ThreadReport(request, false)).start();
    }

    /**
     * Only drops the thread references and clears the workers' flags. The threads are not
     * interrupted, so a blocked lookup runs until its own I/O returns and then exits without
     * posting.
     */
    private void tryStopThread() {
        if (mHDNSThread != null) {
            mHDNSThread = null;
        }

        if (mLDNSThread != null) {
            mLDNSThread = null;
        }

        if (mHDNSRunnable != null) {
            ((ThreadHttpDns) mHDNSRunnable).setFlag(false);
        }

        if (mLDNSRunnable != null) {
            ((ThreadLocalDns) mLDNSRunnable).setFlag(false);
        }
    }
    
    class MainHandler extends Handler {
        public MainHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            Logger.i("MainHandler receive message " + msg.what);

            DNSRequest dnsRequest = (DNSRequest) msg.obj;

            // Messages without a request or domain are ignored, so the both-answered check below
            // also never runs for them.
            if (dnsRequest == null || dnsRequest.domain == null) {
                return;
            }

            switch (msg.what) {
            case MSG_HTTP_DNS:
                processHttpDnsResult(dnsRequest);
                break;
            case MSG_LOCAL_DNS:
                processLocalDnsResult(dnsRequest);
                break;
            case MSG_TIMEOUT:
                processTimeout(dnsRequest);
                break;
            case MSG_REFRESH_TTL:
                // Delegates the TTL-driven refresh for this domain to HttpDnsCache.
                HttpDnsCache.httpDNSRefreshDelay(dnsRequest.domain);
                break;
            default:
                break;
            }

            // Both sides answered before the timeout, so the lookup is finalized here exactly
            // once.
            if (mHttpResponse && mLocalResponse && !mTimeOutResponse) {

                // The HTTP query failed, so the local answer is used.
                if (dnsRequest.mHttpDns == null) {
                    Logger.d("report at hdns is null and ldns back lock notify");
                    dnsRequest.setDNS(dnsRequest.mLocalDns);
                    
                    tryStopThread();
                }

                // The pending timeout is removed so processTimeout cannot finalize and report the
                // same request a second time.
                mHandler.removeMessages(MSG_TIMEOUT);
                synchronized (mLock) {
                    mLock.notifyAll();
                    Logger.i("handler mLock notify");
                }

                new Thread(new ThreadReport(dnsRequest, false)).start();
                
                // mTimeOutResponse is left as is; getAddrByName resets all three flags before the
                // next network lookup.
                mHttpResponse = false;
                mLocalResponse = false;
            }
        }
    }

    /**
     * Resolve a domain, from the cache or by racing http dns and local dns.
     *
     * @param domain Request domain name to query.
     * 
     * @return The dns String.
     */
    public synchronized String getAddrByName(String domain) {
        // Synchronized so only one lookup runs at a time, since the response flags and thread
        // fields are shared across lookups.
        DNSRequest dns = null;
        Logger.i("getAddrByName start domain is " + domain);
        
        // Silences any workers left from an earlier lookup before new ones reuse the fields.
        tryStopThread();

        dns = new DNSRequest();
        
        if (domain == null) {
            return null;
        }

        if (dnsMap == null) {
            return null;
        }

        DNSRequest dnsFromCache = dnsMap.get(domain);

        // A cached entry counts only if it holds an address. An entry whose lookup produced
        // nothing is retried on the next call.
        if (dnsFromCache != null && dnsFromCache.getDNS() != null) {
            Logger.d("Get dns from cache are " + dnsMap.get(domain).getDNS());

            new Thread(new ThreadReport(dnsFromCache, true)).start();
            return dnsFromCache.getDNS();
        }

        // The new request is stored before the workers start, so the workers and the handler fill
        // in the cached object in place.
        dnsMap.put(domain, dns);
        dnsMap.get(domain).setDomain(domain);

        synchronized (mLock) {
            Logger.i("getAddrByName mLock");
            // Reset while holding the lock, before any worker can post a result for this lookup.
            mTimeOutResponse = false;
            mHttpResponse = false;
            mLocalResponse = false;

            mHDNSRunnable = new ThreadHttpDns(dns);
            mHDNSThread = new Thread(mHDNSRunnable);
            mHDNSThread.start();

            mLDNSRunnable = new ThreadLocalDns(dns);
            mLDNSThread = new Thread(mLDNSRunnable);
            mLDNSThread.start();
            Logger.i("getAddrByName start4");

            // Any stale timeout is removed; the new one carries this request so processTimeout
            // finalizes the right object.
            mHandler.removeMessages(MSG_TIMEOUT);
            Message msgTimeout = new Message();
            msgTimeout.what = MSG_TIMEOUT;
            msgTimeout.obj = dns;
            mHandler.sendMessageDelayed(msgTimeout, mTimeOut);
            try {
                // wait releases mLock. Because the workers and the timeout were started while the
                // lock was held, the handler's notifyAll cannot run before this wait begins.
                mLock.wait();
                Logger.i("getAddrByName start5");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Logger.d("Get dns from network are "
                + dnsMap.get(domain).getDNS() + ",hdns is "
                + dnsMap.get(domain).mHttpDns + ",localDns is "
                + dnsMap.get(domain).mLocalDns + ",domain is "
                + dnsMap.get(domain).getDomain());

        // Reads back the request that the workers and the handler filled in.
        return dnsMap.get(domain).getDNS();
    }

    /**
     * Must be called before getAddrByName, which returns null while dnsMap is unset.
     */
    public void init(Context context) {
        mContext = context;
        initData(mContext);
    }
    
    private void initData(Context context) {
        mHttpDnsCache = new HttpDnsCache();

        dnsMap = new ConcurrentHashMap<String, DNSRequest>();
        
        String timeOut = ConfigManager.readValueByKey(mContext,
                ConfigManager.dnsConfigFile, "TIME_OUT");

        String isDebug = ConfigManager.readValueByKey(mContext, 
                ConfigManager.dnsConfigFile, "IS_DEBUG");

        if (timeOut == null || timeOut.length() == 0) {
            this.mTimeOut = 3000;
        } else {
            // A non-numeric TIME_OUT throws NumberFormatException from init.
            this.mTimeOut = Integer.valueOf(timeOut).intValue();
        }

        // Debug logging is on only when IS_DEBUG is exactly "true" after trimming.
        if (isDebug != null && "true".equals(isDebug.trim()) ) {
            Logger.isDebug = true ;
        } else {
            Logger.isDebug = false ;
        }
    }

    /**
     * Get the imei of phone.
     *
     * @return The imei.
     */
    public String getIMEI() {
        TelephonyManager tm = (TelephonyManager) (mContext
                .getSystemService(Context.TELEPHONY_SERVICE));
        // Its value is stored on the request as imei and reported under "userID".
        String imei = tm.getDeviceId();
        return imei;
    }

    /**
     * Report dns event data.
     *
     * @param start
     *            The start time of get dns.
     * @param success
     *            Whether get dns success, true is success or false is failed.
     * @param params
     *            The parameters to report.
     */
    public void reportDNSEvent(long start, boolean success,
            Map<String, String> params) {
        long stop = System.currentTimeMillis();
        // Elapsed milliseconds from the given start to now, passed to UserAction together with the
        // success flag and the map.
        long take = stop - start;
        Logger.i("WGGetHostByName reportDNSEvent to beacon begin");
        UserAction.onUserAction("WGGetHostByName", success, take, -1L, params, false);
    }
}
