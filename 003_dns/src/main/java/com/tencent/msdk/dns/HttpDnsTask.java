/*
 * Runs one HTTP lookup on its own thread, writes the address and elapsed milliseconds into the
 * shared DnsInfo, and posts message 1 to the resolver's handler unless cancel was called first.
 */
package com.tencent.msdk.dns;

import android.os.Message;

final class HttpDnsTask implements Runnable {
	private volatile boolean mIsAlive = false;
	private MSDKDnsResolver mDnsResolver = null;
	private DnsInfo mDnsInfo = null;

	public HttpDnsTask(MSDKDnsResolver resolver, DnsInfo dnsInfo) {
		mDnsResolver = resolver;
		mIsAlive = true;
		mDnsInfo = dnsInfo;
	}

	public final void cancel(boolean force) {
		mIsAlive = false;
	}

	@Override
	public final void run() {
		if (!mIsAlive) {
			return;
		}
		mDnsInfo.startTime = System.currentTimeMillis();
		try {
			// requestHttpDns already swallows errors and returns null, so a failed request still
			// falls through and is reported with a null hdnsIp.
			mDnsInfo.hdnsIp = mDnsResolver.requestHttpDns(mDnsInfo); 
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A task cancelled while its request ran clears hdnsIp and posts nothing, so the handler
		// never sees its result.
		if (!mIsAlive) {
			mDnsInfo.hdnsIp = null;
			return;
		}
		if (mDnsInfo.hdnsIp != null) {
			mDnsInfo.dns = mDnsInfo.hdnsIp;
		}
		final long elapse = System.currentTimeMillis() - mDnsInfo.startTime;
		mDnsInfo.hdnsTime = elapse;
		// 构造Message 告诉handler请求已结束
		Message msg = new Message();
		msg.what = 1;
		msg.obj = mDnsInfo;
		mDnsResolver.mainHandler.sendMessage(msg);
	}
}
