/*
 * Robolectric tests for MSDKDnsResolver. Stub HTTP DNS servers on local ports answer with host
 * lists encrypted under a key. Each test checks the address getAddrByName returns and the
 * WGGetHostByName report it leaves in UserAction.events. A lookup combines the HTTP DNS answer
 * with the system resolver under a 2000 ms limit on the shadow clock, and answers are cached in
 * dnsMap. setUp resets the subscriber id, config file, cache, events and login record, because all
 * of them are shared between tests.
 */
package com.tencent.msdk.dns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.tencent.beacon.event.UserAction;
import com.tencent.msdk.WeGame;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.consts.EPlatform;
import com.tencent.msdk.login.LoginManager;
import com.tencent.msdk.login.RealNameAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.HttpDnsServer;

@RunWith(RobolectricTestRunner.class)
public class MSDKDnsResolverTest {
    /**
     * Every stub started by serve; tearDown stops them all.
     */
    private final List<HttpDnsServer> servers = new ArrayList<HttpDnsServer>();
    private final MSDKDnsResolver resolver = MSDKDnsResolver.getInstance();
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The first five digits of this subscriber id become the operator prefix of the network
        // type, giving 46001_2g and so on.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .setSubscriberId("460011234567890");
        ConfigManager.dnsConfigFile = "dnsconfig.ini";
        resolver.init(context);
        MSDKDnsResolver.dnsMap.clear();
        // Reports can be added from the resolver's own threads, so the list is cleared, and later
        // read, under its lock.
        synchronized (UserAction.events) {
            UserAction.events.clear();
        }
        LoginManager.getInstance().loginRecord = null;
    }

    @After
    public void tearDown() {
        for (HttpDnsServer server : servers) {
            server.stop();
        }
    }

    /**
     * Starts a stub with id 17 and key msdkdnskey that answers with the given "ip host" lines and
     * a ttl in seconds.
     */
    private void serve(int port, String hosts, long ttl) throws Exception {
        servers.add(new HttpDnsServer(port, "17", "msdkdnskey", hosts, ttl));
    }

    /** The report of the n-th lookup, which the resolver may send after getAddrByName returns. */
    private static Map<String, String> report(int n) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about 5 s, then fails with "no report n".
        for (int i = 0; i < 500; i++) {
            synchronized (UserAction.events) {
                if (UserAction.events.size() > n) {
                    assertEquals("WGGetHostByName", UserAction.events.get(n).name);
                    return UserAction.events.get(n).params;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no report " + n);
    }

    @Test
    public void httpDnsAnswerWinsWithTtlClientIpAndNetworkType() throws Exception {
        // Both lines match, so both addresses come back joined by a semicolon in order, and the
        // report marks the answer as fresh, not cached.
        serve(18080, "127.0.0.21 localhost\n127.0.0.22 localhost", 60);
        assertEquals("127.0.0.21;127.0.0.22", resolver.getAddrByName("localhost"));
        Map<String, String> report = report(0);
        assertEquals("60", report.get("ttl"));
        assertEquals("127.0.0.1", report.get("clientIP"));
        assertEquals("46001_2g", report.get("netType"));
        assertEquals("127.0.0.1", report.get("ldns_ip"));
        assertEquals("false", report.get("isCache"));
        assertEquals("1.0", report.get("sdk_Version"));
    }

    @Test
    public void answerWithAnInvalidAddressIsNotTaken() throws Exception {
        // A single address out of range, 300, discards the whole HTTP answer, so localhost's
        // system answer is returned and no hdns_ip is reported.
        serve(18080, "127.0.0.21 localhost\n300.0.0.1 localhost", 60);
        assertEquals("127.0.0.1", resolver.getAddrByName("localhost"));
        assertNull(report(0).get("hdns_ip"));
    }

    @Test
    public void cooperatorAsksCooperatorServerOrItsTestServer() throws Exception {
        // The cooperator config reaches the stub on 18081 and its test variant the one on 18082.
        // The report carries the configured app and open ids and no clientIP.
        serve(18081, "127.0.0.31 game.test", 60);
        serve(18082, "127.0.0.32 game.test", 60);
        ConfigManager.dnsConfigFile = "dnsconfig_cooperator.ini";
        assertEquals("127.0.0.31", resolver.getAddrByName("game.test"));
        Map<String, String> report = report(0);
        assertNull(report.get("clientIP"));
        assertEquals("100703379", report.get("appID"));
        assertEquals("10000", report.get("openID"));

        // Cleared so the second lookup cannot be served from the cache.
        MSDKDnsResolver.dnsMap.clear();
        ConfigManager.dnsConfigFile = "dnsconfig_cooperator_test.ini";
        assertEquals("127.0.0.32", resolver.getAddrByName("game.test"));
    }

    @Test
    public void withoutHttpDnsTheSystemAnswerOrNull() throws Exception {
        // No stub runs, so only system answers come back: localhost resolves, while an unknown or
        // null name gives null.
        assertEquals("127.0.0.1", resolver.getAddrByName("localhost"));
        assertNull(resolver.getAddrByName("nosuch.invalid"));
        assertNull(resolver.getAddrByName(null));
        assertNull(report(0).get("hdns_ip"));
    }

    @Test
    public void initReadsDebugAndTimeOutAfterWhichTheAnswerSoFarComes() throws Exception {
        // init already read the debug flag from dnsconfig.ini.
        assertTrue(Logger.isDebug);
        final String[] answer = new String[1];
        // This socket accepts but never answers, so the HTTP DNS lookup stays pending until the
        // timeout.
        ServerSocket silent = new ServerSocket(18080);
        try {
            Thread lookup = new Thread(new Runnable() {
                public void run() {
                    answer[0] = resolver.getAddrByName("localhost");
                }
            });
            lookup.start();
            // At 1999 ms of shadow time the lookup still waits; the last millisecond releases it
            // with the system answer and an hdns_time of 2000.
            Thread.sleep(300);
            ShadowSystemClock.advanceBy(Duration.ofMillis(1999));
            lookup.join(200);
            assertTrue(lookup.isAlive());
            ShadowSystemClock.advanceBy(Duration.ofMillis(1));
            lookup.join(1000);
            assertFalse(lookup.isAlive());
            // an HTTP DNS answer that comes after the timeout is not kept
            Socket late = silent.accept();
            late.getOutputStream().write(("HTTP/1.0 200 OK\r\n\r\n"
                    + HttpDns.encrypt("127.0.0.51,60", "msdkdnskey") + "\n").getBytes());
            late.shutdownOutput();
            // Reads until the client closes its side, so the reply is fully consumed before the
            // socket closes.
            while (late.getInputStream().read() != -1) {
            }
            late.close();
            Thread.sleep(200);
        } finally {
            silent.close();
        }
        assertEquals("127.0.0.1", answer[0]);
        assertEquals("2000", report(0).get("hdns_time"));
        // the next lookup waits for both answers again
        assertEquals("127.0.0.1", resolver.getAddrByName("localhost"));
    }

    @Test
    public void httpDnsAnswerIsCachedUntilThreeQuartersOfItsTtl() throws Exception {
        // A ttl of 4 s keeps an entry for three quarters of it, 3000 ms.
        serve(18080, "127.0.0.41 game.test\n127.0.0.42 other.test", 4);
        assertEquals("127.0.0.41", resolver.getAddrByName("game.test"));
        assertEquals("false", report(0).get("isCache"));
        // another domain's answer keeps this one's drop in place
        assertEquals("127.0.0.42", resolver.getAddrByName("other.test"));
        report(1);
        // With the stub stopped, the next answer can only come from the cache, which the report
        // marks as isCache true.
        servers.get(0).stop();
        assertEquals("127.0.0.41", resolver.getAddrByName("game.test"));
        assertEquals("true", report(2).get("isCache"));

        // At 2999 ms the entry is still there; one more millisecond drops it.
        ShadowSystemClock.advanceBy(Duration.ofMillis(2999));
        Thread.sleep(200);
        assertNotNull(MSDKDnsResolver.dnsMap.get("game.test"));
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        // Removal happens on another thread, so this waits up to about 2 s for the map to empty.
        for (int i = 0; i < 200 && !MSDKDnsResolver.dnsMap.isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertNull(MSDKDnsResolver.dnsMap.get("game.test"));
        assertNull(MSDKDnsResolver.dnsMap.get("other.test"));
    }

    @Test
    public void connectivityChangeClearsTheCache() throws Exception {
        serve(18080, "127.0.0.41 game.test", 60);
        resolver.getAddrByName("game.test");
        assertFalse(MSDKDnsResolver.dnsMap.isEmpty());
        // The broadcast is delivered on the main looper, so idling it runs the receiver that
        // empties dnsMap.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MSDKDnsResolver.dnsMap.isEmpty());
    }

    @Test
    public void reportAndPlatformInfoCarryTheLoginRecord() throws Exception {
        // WGLogin with no platform turns the pending login into the login record, and reSet then
        // clears the pending copy, so the ids below come from the record.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        WGPlatform.WGInit(game, "qq-app", "wx-app");
        RealNameAuth.getInstance().WGStartRealNameAuth(game, "open-9", WeGame.WXPLATID, "nick");
        LoginManager.getInstance().WGLogin(EPlatform.ePlatform_None);
        RealNameAuth.getInstance().reSet();

        resolver.getAddrByName("localhost");
        Map<String, String> report = report(0);
        assertEquals("wx-app", report.get("appID"));
        assertEquals("open-9", report.get("openID"));

        PlatformInfo.loadPlatformInfo();
        assertEquals("wx-app", PlatformInfo.appId);
        assertEquals("open-9", PlatformInfo.openId);
    }

    @Test
    public void networkTypeForWifiMobileGenerationsAndNone() {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // GPRS, HSPA and LTE map to 2g, 3g and 4g after the operator prefix.
        int[] subtypes = { TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_HSPA,
                TelephonyManager.NETWORK_TYPE_LTE };
        String[] types = { "46001_2g", "46001_3g", "46001_4g" };
        for (int i = 0; i < subtypes.length; i++) {
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
                    subtypes[i], true, NetworkInfo.State.CONNECTED));
            assertEquals(types[i], HttpDnsCache.getCurrentNetworkType(context));
        }
        // no readable SIM: the generation without the operator
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .setSubscriberId(null);
        // Without a subscriber id the operator prefix is empty.
        assertEquals("_4g", HttpDnsCache.getCurrentNetworkType(context));

        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("game-wifi");
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED));
        // On wifi the SSID, exactly as WifiInfo returns it, comes before _wifi; with no active
        // network the result is an empty string.
        assertEquals(wifi.getSSID() + "_wifi", HttpDnsCache.getCurrentNetworkType(context));

        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("", HttpDnsCache.getCurrentNetworkType(context));
    }

    @Test
    public void configReadersGiveTrimmedValueOrEmpty() {
        String file = "dnsconfig_cooperator.ini";
        AssetManager assets = context.getAssets();
        // The asset manager's reference count before the reads, compared after them.
        int open = ReflectionHelpers.getField(assets, "mNumRefs");
        assertEquals("100703379", ConfigManager.readValueByKey(context, file, "COOPERATOR_APPID"));
        assertEquals("100703379", DnsConfig.readConfig(context, file, "COOPERATOR_APPID"));
        assertEquals("100703379", AssetConfig.getConfigValue(context, file, "COOPERATOR_APPID"));
        // A missing key or a missing file gives an empty string, not null.
        assertEquals("", ConfigManager.readValueByKey(context, file, "NO_SUCH_KEY"));
        assertEquals("", DnsConfig.readConfig(context, "nosuch.ini", "DNS_ID"));
        assertEquals("", AssetConfig.getConfigValue(context, "nosuch.ini", "DNS_ID"));
        // each reader closes the asset it opened
        assertEquals(open, (int) ReflectionHelpers.getField(assets, "mNumRefs"));
    }
}
