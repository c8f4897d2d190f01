/*
 * Resolves a domain by racing an HTTP lookup against a system lookup on two threads, with a
 * timeout message on a private HandlerThread. getAddrByName blocks on lock until MainHandler calls
 * notifyAll, either when both tasks have reported or when the timeout fires, then reads the chosen
 * address from dnsCache. init must run first: it sets context, timeout and the static dnsCache,
 * and without it getAddrByName returns null. Finished lookups and cache hits are reported through
 * UserAction.onUserAction.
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
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class MSDKDnsResolver {

	/**
	 * Context
	 */
	private Context context = null;
	private String dnsKey;
	private String dnsId;
	private String isCooperator;
	private HandlerThread handlerThread = null;
	private Runnable httpDnsTask;
	private Runnable localDnsTask;
	private boolean initialized = false;
	/**
	 * timeout
	 */
	int timeout;
	/**
	 * lookup threads
	 */
	Thread localDnsThread;
	Thread httpDnsThread;
	/**
	 * Maps a domain to its DnsInfo; created once by init, and an entry with a non-null hdnsIp
	 * answers later calls without any network request.
	 */
	public static ConcurrentHashMap dnsCache;
	Handler mainHandler;
	Object lock;
	/**
	 * These three flags are written by MainHandler on the handler thread and reset by
	 * getAddrByName before each lookup starts.
	 */
	boolean httpDnsReceived = false;
	boolean localDnsReceived = false;
	boolean timedOut = false;
	/**
	 * MSDKDnsResolver
	 */
	private static volatile MSDKDnsResolver instance = null;

	/**
	 * Double-checked locking on the volatile field builds at most one instance, and with it one
	 * handler thread.
	 */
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
	 * The handler thread is started before its looper is taken, so every task and timeout message
	 * is handled in order on that single thread.
	 */
	private MSDKDnsResolver() {
		handlerThread = new HandlerThread("HandlerThread");
		handlerThread.start();
		lock = new Object();
		mainHandler = new MainHandler(this, handlerThread.getLooper());
	}

	/**
	 * HttpDns request, errors are swallowed and give null
	 */
	public final String requestHttpDns(DnsInfo dnsInfo) {
		String dns = null;
		try {
			dns = fetchHttpDns(dnsInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dns;
	}

	/**
	 * Config values are read again on every call; the method returns null without a request when
	 * IS_COOPERATOR is missing or empty, DNS_KEY is null, or the chosen server value is empty.
	 */
	private String fetchHttpDns(DnsInfo dnsInfo) {

		String dns = null;

		long ttl = 0;

		// response lines: ip;ip|clientip,ttl or ip;ip,ttl

		String clientIp = null;

		isCooperator = AssetConfig.getConfigValue(context,
				AssetConfig.CONFIG_FILE, "IS_COOPERATOR");
		dnsKey = AssetConfig.getConfigValue(context, AssetConfig.CONFIG_FILE,
				"DNS_KEY");
		dnsId = AssetConfig
				.getConfigValue(context, AssetConfig.CONFIG_FILE, "DNS_ID");

		if (isCooperator == null || isCooperator.length() == 0) {
			return null;
		}

		if (dnsKey == null) {
			return null;
		}

		String httpDnsServer = "";
		String param = "";

		// The cooperator request omits clientip=1, so its response lines take the "ips,ttl" form;
		// the other path asks for the "ips|clientip,ttl" form.
		if (isCooperator.equals("true")) { 

			httpDnsServer = AssetConfig.getConfigValue(context,
					AssetConfig.CONFIG_FILE, "HTTP_DNS_COOPERATOR"); 
			param = "&ttl=1&id=" + dnsId;

			String isTest = AssetConfig.getConfigValue(context,
					AssetConfig.CONFIG_FILE, "IS_COOPERATOR_TEST");

			if (null != isTest && isTest.equals("true")) {
				httpDnsServer = AssetConfig.getConfigValue(context,
						AssetConfig.CONFIG_FILE, "HTTP_DNS_COOPERATOR_TEST"); 
			}
		} else { 

			httpDnsServer = AssetConfig.getConfigValue(context,
					AssetConfig.CONFIG_FILE, "HTTP_DNS");
			param = "&clientip=1&ttl=1&id=" + dnsId;
		}

		// The domain is encrypted with dnsKey before it goes into the query, and each response
		// line is decrypted with the same key before parsing.
		String domain = DnsUtils.encrypt(dnsInfo.domain, dnsKey);

		if (httpDnsServer == null || httpDnsServer.length() == 0) {
			return null;
		}

		final String netType = HttpDnsCache.getNetworkType(context);

		dnsInfo.netType = netType;
		BufferedReader input = null;
		try {
			URL url = new URL("http://" + httpDnsServer + "/d?dn=" + domain
					+ param);
			Logger.i("HttpDns URL: " + url);

			URLConnection conn = url.openConnection();

			// Connect and read each use the init timeout, while the separate message 3 posted by
			// getAddrByName can end the caller's wait first.
			conn.setConnectTimeout(timeout); 
			conn.setReadTimeout(timeout); 

			input = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));

			String str;
			// Every line is parsed, so a later valid line overwrites dns and ttl taken from an
			// earlier one.
			while ((str = input.readLine()) != null) {
				str = DnsUtils.decrypt(str, dnsKey);
				Logger.i("HttpDnsServer response ips are " + str);

				if (str.contains("|")) {
					// ips|clientip,ttl

					boolean validData = false;

					String parsedHttpDns = str.substring(0, str.indexOf("|"));
					String string = str.substring(str.indexOf("|") + 1,
							str.length());

					if (parsedHttpDns != null && parsedHttpDns.length() != 0) {
						if (parsedHttpDns.contains(";")) {
							final String[] ips = parsedHttpDns.split(";");
							// every ip has to be valid
							for (int i = 0; i < ips.length; i++) {
								validData = DnsUtils.isIpAddress(ips[i]);
								if (!validData) {
									break;
								}
							}
						} else {
							validData = DnsUtils.isIpAddress(parsedHttpDns);
						}
						if (validData) {
							dns = parsedHttpDns;
							// clientip,ttl
							if (string != null && string.contains(",")) {
								clientIp = string
										.substring(0, string.indexOf(","));
								final String ttlString = string.substring(
										string.indexOf(",") + 1, string.length());
								if (ttlString != null) {
									// A non-numeric ttl throws NumberFormatException, which this
									// method does not catch; requestHttpDns catches it and returns
									// null.
									ttl = Long.valueOf(ttlString);
								}
							}
						}
					}
				} else if (str.contains(",")) {
					// ips,ttl
					boolean validData = false;
					String parsedHttpDns = str.substring(0, str.indexOf(","));
					String ttlString = str.substring(str.indexOf(",") + 1,
							str.length());

					if (parsedHttpDns != null && parsedHttpDns.length() != 0) {
						if (parsedHttpDns.contains(";")) {
							final String[] ips = parsedHttpDns.split(";");
							// every ip has to be valid
							for (int i = 0; i < ips.length; i++) {
								validData = DnsUtils.isIpAddress(ips[i]);
								if (!validData) {
									break;
								}
							}
						} else {
							validData = DnsUtils.isIpAddress(parsedHttpDns);
						}
						if (validData) {
							dns = parsedHttpDns;
							ttl = Long.valueOf(ttlString);
						}
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (input != null) {
					input.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// clientIp and ttl are stored even when no line was valid; a ttl of 0 makes MainHandler
		// schedule no cache clear.
		dnsInfo.clientIp = clientIp;
		dnsInfo.ttl = ttl;
		Logger.i("GetHttpDns network type is " + netType + ",ttl is " + ttl
				+ ",clientip is " + clientIp + ",dns is " + dns);

		return dns;
	}

	/**
	 * Local DNS lookup
	 */
	public static String lookupLocalDns(String domain) {
		InetAddress address = null;
		String ip = null;
		try {
			// Only UnknownHostException is caught here, giving null; other exceptions reach
			// LocalDnsTask, which catches them.
			address = InetAddress.getByName(domain);
			ip = address.getHostAddress();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return ip;
	}

	/**
	 * Reports the lookup to beacon, isCache marks a cache hit
	 */
	public final void reportDnsEvent(DnsInfo dnsInfo, Boolean isCache) {

		// Does nothing until init has set context.
		if (dnsInfo == null || context == null) { 
			return;
		}
		dnsInfo.userId = getImei(); 
		dnsInfo.sdkVersion = AssetConfig.getConfigValue(context,
				AssetConfig.CONFIG_FILE, "VERSION");

		// isCooperator is set only by fetchHttpDns, so before any HTTP lookup this takes the
		// PlatformInfo branch.
		if (isCooperator != null && isCooperator.equals("true")) // cooperator: appId from config
		{
			dnsInfo.appId = AssetConfig.getConfigValue(context,
					AssetConfig.CONFIG_FILE, "COOPERATOR_APPID");
			dnsInfo.openId = "10000";
		} else // appId and openId from the MSDK login record
		{
			PlatformInfo.loadPlatformInfo();
			dnsInfo.appId = PlatformInfo.appId;
			dnsInfo.openId = PlatformInfo.openId;
		}

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("appID", dnsInfo.appId);
		params.put("openID", dnsInfo.openId); 
		params.put("isCache", String.valueOf(isCache)); 
		params.put("dns", dnsInfo.dns); 
		params.put("userID", dnsInfo.userId); 
		params.put("sdk_Version", dnsInfo.sdkVersion); 
		params.put("netType", dnsInfo.netType); 
		params.put("ttl", dnsInfo.ttl + ""); 

		params.put("domain", dnsInfo.domain);
		params.put("hdns_ip", dnsInfo.hdnsIp);
		params.put("ldns_ip", dnsInfo.ldnsIp);
		params.put("clientIP", dnsInfo.clientIp);
		params.put("hdns_time", dnsInfo.hdnsTime + "");
		params.put("ldns_time", dnsInfo.ldnsTime + "");

		for (Object key : params.keySet()) {
			Logger.i(key + " : " + params.get(key));
		}

		// startTime is set by HttpDnsTask, so a cache hit reports the time since the original
		// lookup began: a hit five minutes later reports about 300000 ms.
		final long timestamp = dnsInfo.startTime;

		// elapsed time reported to beacon
		final long elapse = (System.currentTimeMillis() - timestamp);

		Logger.i("WGGetHostByName reportDNSEvent to beacon begin");

		UserAction.onUserAction("WGGetHostByName", true, elapse, -1, params,
				false);
	}

	/**
	 * Drops the thread references and marks the old tasks cancelled; their threads are not
	 * interrupted, but a cancelled task posts no message when it finishes.
	 */
	final void resetTasks() {
		if (httpDnsThread != null) {
			httpDnsThread = null;
		}
		if (localDnsThread != null) {
			localDnsThread = null;
		}
		if (httpDnsTask != null) {
			((HttpDnsTask) httpDnsTask).cancel(false);
		}
		if (localDnsTask != null) {
			((LocalDnsTask) localDnsTask).cancel(false);
		}
	}

	/**
	 * Synchronized, so one lookup runs at a time per instance, and the caller stays blocked until
	 * the handler notifies.
	 */
	public synchronized String getAddrByName(String domain) {

		Logger.i("getAddrByName start domain is " + domain);
		resetTasks();

		DnsInfo dnsInfo = new DnsInfo();

		if (domain == null || dnsCache == null) {
			return null;
		}
		// Only entries with an HTTP address count as hits; an entry holding just a local address
		// is replaced and looked up again.
		if (dnsCache.get(domain) != null
				&& ((DnsInfo) dnsCache.get(domain)).hdnsIp != null) {
			String dns = ((DnsInfo) dnsCache.get(domain)).hdnsIp;
			Logger.d("Get dns from cache are " + dns);
			reportDnsEvent((DnsInfo) dnsCache.get(domain), true); 
			return dns;
		}

		// The entry is stored before the tasks start, and both tasks write into this same object,
		// which is read back from the map after the wait.
		dnsCache.put(domain, dnsInfo);
		((DnsInfo) dnsCache.get(domain)).domain = domain;

		// Starting the threads and posting the timeout while holding lock means the handler's
		// notifyAll, which needs the same lock, cannot run before wait releases it.
		synchronized (lock) {
			// start both lookups and the timeout, then wait for a notify
			Logger.i("getAddrByName mLock");
			{ 
				timedOut = false;
				httpDnsReceived = false;
				localDnsReceived = false;
				httpDnsTask = new HttpDnsTask(this, dnsInfo);
				httpDnsThread = new Thread(httpDnsTask);
				httpDnsThread.start();
				localDnsTask = new LocalDnsTask(this, dnsInfo);
				localDnsThread = new Thread(localDnsTask);
				localDnsThread.start();
				// 3: timeout message
				mainHandler.removeMessages(3);
				Message message = new Message();
				message.what = 3;
				message.obj = dnsInfo;
				mainHandler.sendMessageDelayed(message, timeout);
			}
			try {
				lock.wait(); 
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The map is read again after the wait, and null is returned if the entry is gone.
		if (dnsCache == null || domain == null
				|| dnsCache.get(domain) == null) {
			return null;
		}

		Logger.d("Get dns from network are " + ((DnsInfo) dnsCache.get(domain)).dns
				+ ",hdns is " + ((DnsInfo) dnsCache.get(domain)).hdnsIp + ",localDns is "
				+ ((DnsInfo) dnsCache.get(domain)).ldnsIp + ",domain is "
				+ ((DnsInfo) dnsCache.get(domain)).domain);

		// dns holds the HTTP address when one arrived, otherwise the local address chosen by
		// MainHandler.
		return ((DnsInfo) dnsCache.get(domain)).dns;
	}

	/**
	 * init
	 * 
	 * @param context
	 */
	public void init(Context context) {
		// context is replaced on every call, while the map, timeout and debug flag are set only on
		// the first.
		this.context = context;
		if (!initialized) {
			new HttpDnsCache();
			dnsCache = new ConcurrentHashMap();
			String value = AssetConfig.getConfigValue(context,
					AssetConfig.CONFIG_FILE, "TIME_OUT");
			String isDebug = AssetConfig.getConfigValue(context,
					AssetConfig.CONFIG_FILE, "IS_DEBUG");
			if (value == null || value.length() == 0) {
				// Defaults to 1000 ms; a non-numeric TIME_OUT makes Integer.valueOf throw.
				timeout = 1000;
			} else {
				timeout = Integer.valueOf(value);
			}

			if (isDebug != null && "true".equals(isDebug.trim())) {
				Logger.isDebug = true;
			} else {
				Logger.isDebug = false;
			}
			initialized = true;
		}
	}

	/**
	 * Any exception from the telephony call is logged and the empty string is returned.
	 */
	private String getImei() {
		String imei = "";
		try {
			TelephonyManager tm;
			tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
		} catch (Exception ex) {
			Logger.e("get imei fail, msg:" + ex.getMessage());
		}
		return imei;
	}
}
