/*
 * Resolves a domain by running an HTTP DNS lookup and a system lookup on two new threads.
 * getAddrByName waits on mLock until the handler thread sees both results or a timeout, and it
 * prefers the HTTP answer. All messages are handled on one HandlerThread, which owns the response
 * flags, and results are kept per domain in dnsMap. When an HTTP answer carries a TTL, a refresh
 * message is scheduled at three quarters of it. Every lookup and every cache hit is reported
 * through doReport. init must run before getAddrByName, which returns null until dnsMap exists.
 */
package com.tencent.msdk.dns;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.tencent.beacon.event.UserAction;
import com.tencent.msdk.WeGame;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.WGPlatform;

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
 * Use HTTP to resolve Domain Name
 */
public class MSDKDnsResolver {
	/**
	 * volatile is needed so the double-checked locking in getInstance never hands out a partly
	 * built instance.
	 */
	private static volatile MSDKDnsResolver instance = null;
	/**
	 * Set once by initData, so later init calls only swap the context.
	 */
	private boolean isInitialized = false;
	private Context mContext;
	private Handler mHandler;
	private Thread mHDNSThread;
	private Thread mLDNSThread;
	private Runnable mHDNSRunnable;
	private Runnable mLDNSRunnable;
	/**
	 * getAddrByName waits on this monitor, and the handler thread notifies it after both answers
	 * arrive or after the timeout.
	 */
	private Object mLock;
	/**
	 * These three flags are set on the handler thread and reset by getAddrByName before each
	 * network lookup. A result counts only while mTimeOutResponse is false.
	 */
	private boolean mHttpResponse = false;
	private boolean mLocalResponse = false;
	private boolean mTimeOutResponse = false;
	/**
	 * The timeout is in milliseconds and comes from TIME_OUT, defaulting to 1000. It is used as
	 * the connect timeout, the read timeout and the delay of the timeout message.
	 */
	private int mTimeOut;
	public HttpDnsCache mHttpDnsCache;
	/**
	 * This map is static and null until initData. A domain's entry is served from cache only while
	 * its mHttpDns is non-null.
	 */
	public static ConcurrentHashMap<String, DNSRequest> dnsMap;
	private HandlerThread handlerThread;
	private String dns_Key;
	private String dns_id;
	/**
	 * Written on each getHttpDns call and read by doReport, so a report follows the IS_COOPERATOR
	 * value of the last HTTP lookup.
	 */
	private String isCooperator;

	// MSG ids
	private static final int MSG_HTTP_DNS = 1;
	private static final int MSG_LOCAL_DNS = 2;
	private static final int MSG_TIMEOUT = 3;
	private static final int MSG_REFRESH_TTL = 4;

	/**
	 * Constructor
	 */
	private MSDKDnsResolver() {

		// 使用HandlerThread处理消息
		handlerThread = new HandlerThread("HandlerThread");
		// The thread must be started before getLooper, which waits for its looper to be ready.
		handlerThread.start();

		mLock = new Object();
		// Because every message runs on this single looper, the response flags and the results are
		// processed one message at a time.
		mHandler = new MainHandler(handlerThread.getLooper());
	}

	/**
	 * Singleton
	 * 
	 * @return instance of DNSResolver
	 */
	public static MSDKDnsResolver getInstance() {
		if (instance == null) {
			synchronized (MSDKDnsResolver.class) {
				if (instance == null)
					instance = new MSDKDnsResolver();
			}
		}
		return instance;
	}

	/**
	 * Any exception from getHttpDns, such as a TTL that is not a number, becomes null here. The
	 * caller then treats it as no HTTP answer.
	 */
	public String doHttpDns(DNSRequest mDNSRequest) {
		String httpDns = null;
		try {
			httpDns = getHttpDns(mDNSRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return httpDns;
	}

	/**
	 * Get Http DNS ip<br>
	 * 1.通过http访问dns服务器,返回解析的ip和ttl<br>
	 * 2.解析服务器返回的客户端ip<br>
	 * 3.将客户端ip,ttl,网络类型等信息记录到请求中<br>
	 * 
	 * @return IP addresses separated by ';', or null if not resolvable.
	 */
	public String getHttpDns(DNSRequest mDNSRequest) {

		BufferedReader r = null;
		String strLine = null;
		long ttl = 0;
		String httpdns = null;
		String clientip = null;

		// The settings are read from assets on every lookup, so edits to dnsconfig.ini take effect
		// without a new init.
		isCooperator = ConfigManager.readValueByKey(mContext,
				ConfigManager.dnsConfigFile, "IS_COOPERATOR");
		dns_Key = ConfigManager.readValueByKey(mContext,
				ConfigManager.dnsConfigFile, "DNS_KEY");
		dns_id = ConfigManager.readValueByKey(mContext,
				ConfigManager.dnsConfigFile, "DNS_ID");
		// An empty IS_COOPERATOR means no HTTP lookup is made.
		if (isCooperator == null || isCooperator.length() == 0) {
			return null;
		}
		if (dns_Key == null) {
			return null;
		}

		String httpDnsServer;
		String httpdnsCoop = "";
		// The cooperator branch uses HTTP_DNS_COOPERATOR, or HTTP_DNS_COOPERATOR_TEST when
		// IS_COOPERATOR_TEST is "true", and does not ask for the client IP. Any other value uses
		// HTTP_DNS and adds clientip=1.
		if (isCooperator.equals("true")) {
			// isCooperator:true
			httpDnsServer = ConfigManager.readValueByKey(mContext,
					ConfigManager.dnsConfigFile, "HTTP_DNS_COOPERATOR");
			httpdnsCoop = "&ttl=1&id=" + dns_id;
			String isCooperatorTest = ConfigManager.readValueByKey(mContext,
					ConfigManager.dnsConfigFile, "IS_COOPERATOR_TEST");
			if (isCooperatorTest != null && isCooperatorTest.equals("true")) {
				httpDnsServer = ConfigManager.readValueByKey(mContext,
						ConfigManager.dnsConfigFile, "HTTP_DNS_COOPERATOR_TEST");
			}
		} else {
			// isCooperator:false
			httpDnsServer = ConfigManager.readValueByKey(mContext,
					ConfigManager.dnsConfigFile, "HTTP_DNS");
			httpdnsCoop = "&clientip=1&ttl=1&id=" + dns_id;
		}
		// encrypt domain to ciphertext
		String ciphertext = HttpDns.encrypt(mDNSRequest.domain, dns_Key);

		if (httpDnsServer == null || httpDnsServer.length() == 0) {
			return null;
		}
		// The network type is stored before the request, so the report carries it even when the
		// request fails.
		String type = HttpDnsCache.getCurrentNetworkType(mContext);
		mDNSRequest.setType(type);
		try {
			URL httpDns = new URL("http://" + httpDnsServer
					+ "/d?dn=" + ciphertext + httpdnsCoop);

			Logger.i("HttpDns URL: " + httpDns);
			URLConnection urlConn = httpDns.openConnection();
			// set timeout
			urlConn.setConnectTimeout(mTimeOut);
			urlConn.setReadTimeout(mTimeOut);
			r = new BufferedReader(new InputStreamReader(
					urlConn.getInputStream()));

			// Every line of the body is decrypted and parsed, and each valid line overwrites what
			// earlier lines set.
			while ((strLine = r.readLine()) != null) {
				// decrypt server return result to source value
				strLine = HttpDns.decrypt(strLine, dns_Key);
				Logger.i("HttpDnsServer response ips are" + " " + strLine);
				if (strLine.contains("|")) {
					String strdns = strLine.substring(0, strLine.indexOf("|"));
					String clientipttl = strLine.substring(
							strLine.indexOf("|") + 1, strLine.length());
					boolean isip = false;
					if (strdns != null && strdns.length() != 0) {
						// Every ';'-separated entry must be a valid IPv4 address. The first bad
						// entry stops the loop with isip false, and the whole line is ignored.
						if (strdns.contains(";")) {
							String[] substrdns = strdns.split(";");
							for (int i = 0; i < substrdns.length; i++) {
								isip = HttpDns.isIPValidity(substrdns[i]);
								if (isip == false) {
									break;
								}
							}
						} else {
							isip = HttpDns.isIPValidity(strdns);
						}
						if (isip == true) {
							httpdns = strdns;
							// Without a comma after '|', only the addresses are taken, and the
							// client IP and TTL keep their earlier values.
							if (clientipttl != null
									&& clientipttl.contains(",")) {
								clientip = clientipttl.substring(0,
										clientipttl.indexOf(","));
								String stringTTL = clientipttl.substring(
										clientipttl.indexOf(",") + 1,
										clientipttl.length());
								if (stringTTL != null) {
									ttl = Long.valueOf(stringTTL);
								}
							}
						}
					}
				} else if (strLine.contains(",")) {

					String strdns = strLine.substring(0, strLine.indexOf(","));
					String strttl = strLine.substring(strLine.indexOf(",") + 1,
							strLine.length());
					boolean isip = false;
					if (strdns != null && strdns.length() != 0) {
						if (strdns.contains(";")) {
							String[] substrdns = strdns.split(";");
							for (int i = 0; i < substrdns.length; i++) {
								isip = HttpDns.isIPValidity(substrdns[i]);
								if (isip == false) {
									break;
								}
							}
						} else {
							isip = HttpDns.isIPValidity(strdns);
						}
						if (isip == true) {
							httpdns = strdns;
							ttl = Long.valueOf(strttl);
						}
					}
				}
			}
		} catch (IOException e) {
			// On an I/O error such as a timeout, the method still returns whatever earlier lines
			// produced, or null if nothing was parsed.
			e.printStackTrace();
		} finally {
			try {
				if (r != null) {
					r.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// These values are written even when the lookup fails, giving a null client IP and a TTL
		// of 0. A TTL of 0 later means no refresh is scheduled.
		mDNSRequest.mClientIP = clientip;
		mDNSRequest.setTTL(ttl);
		Logger.i("GetHttpDns network type is " + type + "," + "ttl is " + ttl
				+ "," + "clientip is " + clientip + "," + "dns is " + httpdns);
		return httpdns;
	}

	/**
	 * Returns one textual address from the system resolver, or null when the name cannot be
	 * resolved. Other exceptions reach ThreadLocalDns's catch.
	 */
	public String doLocalDns(String realname) {
		String ipAddr = null;
		try {
			InetAddress ia = InetAddress.getByName(realname);
			ipAddr = ia.getHostAddress();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return ipAddr;
	}

	/**
	 * Runs one HTTP lookup off the handler thread. tryStopThread clears flag so that a superseded
	 * lookup posts nothing; the flag is checked both before and after the blocking call.
	 */
	class ThreadHttpDns implements Runnable {

		private DNSRequest mHttpDnsRequest;
		private volatile boolean flag = true;

		public ThreadHttpDns(DNSRequest domain) {
			this.mHttpDnsRequest = domain;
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

				// A result that arrives after a stop is dropped. Clearing mHttpDns also keeps the
				// entry from counting as a cache hit.
				if (!flag) {
					mHttpDnsRequest.mHttpDns = null;
					return;
				}

				if (mHttpDnsRequest.mHttpDns != null) {
					// The HTTP answer becomes the request's answer at once. The local address is
					// used only when the handler finds no HTTP answer.
					mHttpDnsRequest.setDNS(mHttpDnsRequest.mHttpDns);
				}
				// calculate cost time
				long costTime = System.currentTimeMillis()
						- mHttpDnsRequest.mHttpDnsStart;
				mHttpDnsRequest.setHttpDnsTime(costTime);

				// The result is handed to the handler thread, which sets mHttpResponse there.
				Message msg = new Message();
				msg.what = MSG_HTTP_DNS;
				msg.obj = mHttpDnsRequest;
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Runs the system lookup off the handler thread. If stopped during the call, it keeps
	 * mLocalDns but posts no message.
	 */
	class ThreadLocalDns implements Runnable {

		private DNSRequest mLocalDnsRequest;
		private volatile boolean flag = true;

		public ThreadLocalDns(DNSRequest domain) {
			this.mLocalDnsRequest = domain;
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

				// calculate cost time
				long costTime = System.currentTimeMillis()
						- mLocalDnsRequest.mLocalDnsStart;
				mLocalDnsRequest.setLocalDnsTime(costTime);
				Logger.i("LocalDns is " + mLocalDnsRequest.mLocalDns + ", "
						+ "LocalDns cost time is " + costTime);

				// Posting this message is what lets the handler set mLocalResponse.
				mHandler.obtainMessage(MSG_LOCAL_DNS, mLocalDnsRequest)
						.sendToTarget();
			}
		}
	}

	/**
	 * Fills the request's app ID, openid, IMEI and version, then sends the collected fields as one
	 * event. Cooperator mode uses COOPERATOR_APPID and a fixed openid. Otherwise the app ID
	 * follows the login record's platform.
	 */
	public void doReport(DNSRequest domain, Boolean isCache) {
		if (domain == null || mContext == null) {
			return;
		}
		Map<String, String> reportParam = new HashMap<String, String>();
		domain.imei = getIMEI();
		domain.version = ConfigManager.readValueByKey(mContext,
				ConfigManager.dnsConfigFile, "VERSION");

		// isCooperator is null until some getHttpDns call has run, and then the non-cooperator
		// branch is taken.
		if (isCooperator != null && isCooperator.equals("true")) {
			domain.appID = ConfigManager.readValueByKey(mContext,
					ConfigManager.dnsConfigFile, "COOPERATOR_APPID");
			domain.openID = "10000";

		} else {
			try {
				// get msdk custom appID openID
				LoginRet ret = new LoginRet();
				// Without a login record this returns 0, so appID is not set and openID becomes
				// the empty default of a new LoginRet.
				int platform = WGPlatform.WGGetLoginRecord(ret);
				if (platform == WeGame.WXPLATID) {
					domain.appID = WeGame.getInstance().wx_appid;
				} else if (platform == WeGame.QQPLATID) {
					domain.appID = WeGame.getInstance().qq_appid;
				}
				domain.openID = ret.open_id;
			} catch (Exception e) {
				Logger.e("get msdk api fail, msg:" + e.getMessage());
			}

		}

		reportParam.put("appID", domain.appID);
		reportParam.put("openID", domain.openID);
		reportParam.put("isCache", String.valueOf(isCache));
		reportParam.put("dns", domain.getDNS());
		reportParam.put("userID", domain.imei);
		reportParam.put("sdk_Version", domain.version);
		reportParam.put("netType", domain.getType());
		reportParam.put("ttl", String.valueOf(domain.getTTL()));
		reportParam.put("domain", domain.getDomain());
		reportParam.put("hdns_ip", domain.mHttpDns);
		reportParam.put("ldns_ip", domain.mLocalDns);
		reportParam.put("clientIP", domain.mClientIP);
		reportParam.put("hdns_time", String.valueOf(domain.getHttpDnsTime()));
		reportParam.put("ldns_time", String.valueOf(domain.getLocalDnsTime()));
		for (Object key : reportParam.keySet()) {
			Logger.i(key + " : " + reportParam.get(key));
		}
		// The cost is measured from the HTTP lookup's start. For a cache hit that is the start of
		// the lookup that filled the cache.
		reportDNSEvent(domain.mHttpDnsStart, true, reportParam);
	}

	/**
	 * Main Handler
	 */
	class MainHandler extends Handler {

		public MainHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			Logger.i("MainHandler receive message " + msg.what);

			// Every message carries its DNSRequest, and one without a domain is ignored before any
			// flag changes.
			DNSRequest domain = (DNSRequest) msg.obj;
			if (domain == null || domain.domain == null) {
				return;
			}
			switch (msg.what) {
			case MSG_HTTP_DNS:
				processHttpDnsResult(domain);
				break;
			case MSG_LOCAL_DNS:
				processLocalDnsResult(domain);
				break;
			case MSG_TIMEOUT:
				processTimeout(domain);
				break;
			case MSG_REFRESH_TTL:
				HttpDnsCache.httpDNSRefreshDelay(domain.domain);
			default:
				break;
			}

			// both lookups answered before the timeout: wake the caller and report
			if (mHttpResponse && mLocalResponse && !mTimeOutResponse) {
				// When HTTP gave no answer, the local address becomes the answer, and the HTTP
				// runnable is stopped.
				if (domain.mHttpDns == null) {
					Logger.d("report at hdns is null and ldns back lock notify");
					domain.setDNS(domain.mLocalDns);
					tryStopThread();
				}

				// Removing the pending timeout stops processTimeout from running and reporting a
				// second time after the caller has woken.
				mHandler.removeMessages(MSG_TIMEOUT);
				synchronized (mLock) {
					mLock.notifyAll();
					Logger.i("handler mLock notify");
				}
				doReport(domain, false);
				// Resetting both flags means a later message cannot fire this block again for the
				// same lookup.
				mHttpResponse = false;
				mLocalResponse = false;
			}
		}
	}

	/**
	 * synchronized allows only one lookup at a time, because the response flags, threads and
	 * runnables are shared fields.
	 */
	public synchronized String getAddrByName(String domain) {
		Logger.i("getAddrByName start domain is " + domain);
		DNSRequest mDNSRequest = new DNSRequest();
		String address = null;

		// try stop thread
		tryStopThread();

		// dnsMap is null until init, and a null domain cannot be a key.
		if (domain == null || dnsMap == null) {
			return null;
		}
		// A cached entry counts only when it holds an HTTP answer. Entries that got only a local
		// address are looked up again on every call.
		if (dnsMap.get(domain) == null
				|| dnsMap.get(domain).mHttpDns == null) {
			// The new request is put into the map before the threads start, so the handler and the
			// result reading below work on the same object.
			dnsMap.put(domain, mDNSRequest); // important
			dnsMap.get(domain).setDomain(domain); // important
			// The threads are started while mLock is held, and wait releases it. The handler
			// notifies only while holding mLock, so a notify cannot land before this thread is
			// waiting.
			synchronized (mLock) {
				Logger.i("getAddrByName mLock");
				mTimeOutResponse = false;
				mHttpResponse = false;
				mLocalResponse = false;
				// http dns thread
				mHDNSRunnable = new ThreadHttpDns(mDNSRequest);
				mHDNSThread = new Thread(mHDNSRunnable);
				mHDNSThread.start();

				// local dns thread
				mLDNSRunnable = new ThreadLocalDns(mDNSRequest);
				mLDNSThread = new Thread(mLDNSRunnable);
				mLDNSThread.start();

				// timeout trigger
				mHandler.removeMessages(MSG_TIMEOUT);
				Message msg = new Message();
				msg.what = MSG_TIMEOUT;
				msg.obj = mDNSRequest;
				// This message makes sure the caller is woken after mTimeOut ms even if a lookup
				// never answers.
				mHandler.sendMessageDelayed(msg, mTimeOut);

				// current thread wait notify
				try {
					mLock.wait();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			// Cache hits return the stored HTTP answer straight away and report with isCache true.
			address = dnsMap.get(domain).mHttpDns;
			Logger.d("Get dns from cache are " + address);
			doReport(dnsMap.get(domain), true);
			return address;
		}

		if (dnsMap != null && domain != null
				&& dnsMap.get(domain) != null) {
			Logger.d("Get dns from network are "
					+ dnsMap.get(domain).getDNS() 
					+ ",hdns is "
					+ dnsMap.get(domain).mHttpDns 
					+ ",localDns is "
					+ dnsMap.get(domain).mLocalDns
				    + ",domain is "
				    + dnsMap.get(domain).getDomain());
			// This is the HTTP answer when there was one, otherwise the local address, or null
			// when neither lookup answered before the timeout.
			address = dnsMap.get(domain).getDNS();
		} else {
			address = null;
		}
		return address;
	}

	/**
	 * Marks the HTTP side as answered and, for a successful lookup with a TTL, schedules a
	 * refresh.
	 */
	private void processHttpDnsResult(DNSRequest mDNSRequest) {
		Logger.i("processHttpDnsResult");
		mHttpResponse = true;
		if (mDNSRequest.mHttpDns != null) {
			Logger.i("processHttpDnsResult lock notify");
			// clean cache by ttl
			long ttl = mDNSRequest.getTTL();
			Logger.i("httpDNSRefreshDelay clean cache, ttl is " + ttl);
			// Any earlier refresh for this same request object is dropped, so only one refresh is
			// ever pending per request.
			mHandler.removeMessages(MSDKDnsResolver.MSG_REFRESH_TTL, mDNSRequest);
			// The refresh fires at three quarters of the TTL. A TTL of 60 s schedules it at 45000
			// ms, and a TTL of 0 schedules none.
			if (ttl != 0) {
				Message msg = Message.obtain();
				msg.what = MSDKDnsResolver.MSG_REFRESH_TTL;
				msg.obj = mDNSRequest;
				mHandler.sendMessageDelayed(msg,
						(long) (ttl * 1000 * 0.75));
			}
		}
		mHDNSThread = null;
	}

	private void processLocalDnsResult(DNSRequest dnsRequest) {
		Logger.i("processLocalDnsResult");
		mLocalResponse = true;
		mLDNSThread = null;
	}


	/**
	 * Ends a lookup that has not fully answered: it picks whatever answer exists, stops both
	 * runnables, wakes the caller and reports.
	 */
	private void processTimeout(DNSRequest mDNSRequest) {
		Logger.i("processTimeout mTimeOut is " + mTimeOut + " lock notify");
		// Removing queued results keeps them from running after the timeout.
		mHandler.removeMessages(MSG_HTTP_DNS);
		mHandler.removeMessages(MSG_LOCAL_DNS);
		// Setting this flag keeps the join block in handleMessage from waking and reporting a
		// second time.
		mTimeOutResponse = true;
		// timeout
		if (mDNSRequest.mHttpDns == null) {
			// A side that did not answer is reported as having taken the full timeout.
			mDNSRequest.setHttpDnsTime(mTimeOut);
		}
		if (mDNSRequest.mLocalDns == null) {
			mDNSRequest.setLocalDnsTime(mTimeOut);
		}
		if (mDNSRequest.mHttpDns != null) {
			mDNSRequest.setDNS(mDNSRequest.mHttpDns);
		} else {
			// mLocalDns may also be null here, in which case getAddrByName returns null.
			mDNSRequest.setDNS(mDNSRequest.mLocalDns);
		}

		// if thread not terminate
		tryStopThread();

		synchronized (mLock) {
			Logger.i("process timeout mLock notify");
			mLock.notifyAll();
		}
		doReport(mDNSRequest, false);

	}

	/**
	 * Nothing is interrupted. Only references are dropped and flags cleared, so a blocked lookup
	 * runs to its end but its result is discarded.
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

	/**
	 * The context is replaced on every call, but the settings are read only on the first.
	 */
	public void init(Context context) {
		this.mContext = context;

		if (!isInitialized) {
			initData(this.mContext);
		}
	}

	private void initData(Context context) {
		// Http DNS Cache
		mHttpDnsCache = new HttpDnsCache();
		// DnsMap
		dnsMap = new ConcurrentHashMap<String, DNSRequest>();
		// set timeout
		String timeOut = ConfigManager.readValueByKey(context,
				ConfigManager.dnsConfigFile, "TIME_OUT");
		String isDebug = ConfigManager.readValueByKey(context,
				ConfigManager.dnsConfigFile, "IS_DEBUG");
		if (timeOut != null && timeOut.length() != 0) {
			// A TIME_OUT that is not a number throws NumberFormatException out of init.
			mTimeOut = Integer.valueOf(timeOut);
		}
		else {
			mTimeOut = 1000;
		}
		// Enable debug
		if (isDebug != null && "true".equals(isDebug.trim())) {
			Logger.isDebug = true;
		} else {
			Logger.isDebug = false;
		}
		isInitialized = true;
	}

	/**
	 * Any exception from the telephony service is logged and leaves the result as "".
	 */
	public String getIMEI() {
		String imei = "";
		try {
			TelephonyManager tm = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
		} catch (Exception e) {
			Logger.e("get imei fail, msg:" + e.getMessage());
		}
		return imei;
	}

	/**
	 * The cost is the time from the given start to now, and params travel with the event as its
	 * custom fields.
	 */
	public void reportDNSEvent(long time, boolean result, Map<String, String> params) {
		// 通过时间差计算耗时
		long endTime = System.currentTimeMillis();
		long costTime = endTime - time;

		Logger.i("WGGetHostByName reportDNSEvent to beacon begin");
		// 进行耗时上报，自定义参数放在params
		UserAction.onUserAction("WGGetHostByName", result, costTime, -1, params,
				false);
	}
}
