/*
 * Resolves the domain through the system resolver on its own thread, stores the address and
 * elapsed milliseconds in the shared DnsInfo, and posts message 2 to the resolver's handler unless
 * cancelled.
 */
package com.tencent.msdk.dns;

final class LocalDnsTask implements Runnable {
	private volatile boolean mIsAlive = false;
	private MSDKDnsResolver mDnsResolver = null;
	private DnsInfo mDnsInfo = null;

	public LocalDnsTask(MSDKDnsResolver resolver, DnsInfo dnsInfo) {
		mDnsResolver = resolver;
		mIsAlive = true;
		mDnsInfo = dnsInfo;
	}

	public final void cancel(boolean isAlive) {
		mIsAlive = false;
	}

	@Override
	public final void run() {
		if (!mIsAlive) {
			return;
		}
		
		mDnsInfo.localStartTime = System.currentTimeMillis();
		try {
			mDnsInfo.ldnsIp = MSDKDnsResolver.lookupLocalDns(mDnsInfo.domain); 
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Unlike the HTTP task, a cancelled run keeps whatever ldnsIp it set and only skips the
		// timing and the message.
		if (!mIsAlive) {
			return;
		}
		
		final long elapse = System.currentTimeMillis() - mDnsInfo.localStartTime;
		mDnsInfo.ldnsTime = elapse;
		Logger.i("LocalDns is " + mDnsInfo.ldnsIp + ", LocalDns cost time is " + elapse);
		mDnsResolver.mainHandler.obtainMessage(2, mDnsInfo).sendToTarget();
	}
}
