/*
 * Holds the record of one domain lookup as a plain mutable bean. Its public fields carry the
 * domain, network type, chosen IP, TTL, local and HttpDns results, client IP, caller identifiers
 * and timings, and the accessors only read or overwrite them with no checks. Nothing here sets a
 * value on its own, so every field stays null or zero until a caller fills it.
 */
package com.tencent.msdk.dns;

/**
 * 用于纪录每次域名解析的情况<br>
 * 1. 纪录域名解析请求的客户端IP等信息<br>
 * 2. 纪录域名解析的DNS,TTL,域名等信息<br>
 * 3. 纪录域名解析的消耗时间,请求结果等统计信息.<br>
 */
public class DNSRequest{
	/**
	 * host domain name
	 */
	public String domain; // 域名
	/**
	 * 当前的网络类型
	 */
	public String mType;
	/**
	 * 本次请求最终返回的ip
	 */
	public String mDns;
	/**
	 * HttpDns 返回的ttl
	 */
	public long ttl;
	/**
	 * 本地dns返回的ip
	 */
	public String mLocalDns;
	
	/**
	 * HttpDns 服务器返回的客户端ip
	 */
	public String mClientIP;
	
	public long mHttpDnsTime; // http 服务器返回花费的时间
	public String mHttpDns; // http 返回的IP
	public long mLocalDnsTime; // local dns 服务器返回花费的时间
	/**
	 * Start stamps are kept beside the durations, but no method here reads them or derives a
	 * duration from them, so callers must fill the start and time fields separately and keep them
	 * consistent.
	 */
	public long mHttpDnsStart;
	public long mLocalDnsStart;
	
	public String lastDomain;
	public String appID = null; // appID
	public String openID = null; // openID
	/**
	 * 	网络请求设备的imei号
	 */
	public String imei; // device imei
	
	public String version; // sdk version
	
	/**
	 * 设置要解析的域名
	 * @param domain 要解析的域名
	 */
	public void setDomain(String domain){
		this.domain=domain;
	}
	
	/**
	 * 获取解析域名
	 * 
	 * @return 域名地址
	 */
	public String getDomain(){
		return this.domain;
	}
	
	/**
	 * 设置当前网络类型
	 * 
	 * @param type 网络类型
	 */
	public void setType(String type){
		this.mType=type;
	}
	
	/**
	 * 获得当前网络类型
	 * 
	 * @return 网络类型
	 */
	public String getType(){
		return this.mType;
	}
	
	/**
	 * 设置本次请求返回的DNS
	 * 
	 * @param dns
	 */
	public void setDNS(String dns){
		this.mDns = dns;
	}
	
	/**
	 * 返回本次请求的DNS
	 * 
	 * @return 本次请求返回的DNS
	 */
	public String getDNS(){
		return this.mDns;
	}
	
	/**
	 * 设置TTL值
	 * 
	 * @param ttl
	 */
	public void setTTL(long ttl){
		// Stored as given: zero or negative TTLs are not rejected or adjusted here.
		this.ttl = ttl;
	}
	
	/**
	 * 返回本次请求的TTL
	 * 
	 * @return 本次请求的TTL
	 */
	public long getTTL(){
		return this.ttl;
	}
	
	/**
	 * 设置 HttpDns 消耗时间，单位毫秒
	 * @param ms 花费的时间，单位毫秒
	 */
	public void setHttpDnsTime(long ms){
		this.mHttpDnsTime=ms;
	}
	
	/**
	 * 返回 HttpDns 消耗的时间，单位毫秒
	 * @return 消耗的时间，单位毫秒
	 */
	public long getHttpDnsTime(){
		return this.mHttpDnsTime;
	}
	
	/**
	 * 设置本地DNS消耗时间，单位毫秒
	 * @param ms 花费的时间，单位毫秒
	 */
	public void setLocalDnsTime(long ms){
		this.mLocalDnsTime=ms;
	}
	
	/**
	 * 返回 本地DNS 消耗的时间，单位毫秒
	 * @return 消耗的时间，单位毫秒
	 */
	public long getLocalDnsTime(){
		return this.mLocalDnsTime;
	}
}
