/*
 * Drives the core end to end inside Robolectric. It starts a local HTTP DNS server and a real-name
 * server on the ports named in the shipped asset settings, gives the device a subscriber ID,
 * initialises the core and sets a login observer, resolves each domain argument through
 * MSDKDnsResolver, then starts real-name verification and builds the screen that call launched.
 * The order matters: the resolver's report reads what WGInit stores, and getAddrByName returns
 * null until the resolver is initialised. All output goes to standard out, and both servers are
 * stopped at the end.
 */
package com.tencent.msdk.example;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.tencent.msdk.NameAuthActivity;
import com.tencent.msdk.WeGame;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.api.WGPlatformObserver;
import com.tencent.msdk.config.ConfigManager;
import com.tencent.msdk.dns.MSDKDnsResolver;
import com.tencent.msdk.login.RealNameAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.net.URI;

import stubs.HttpDnsServer;
import stubs.RealNameServer;

/**
 * The game's part, run in Robolectric by the README's example command:
 * -Dargs="domain... openid qq|wx nickname".
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void run() throws Exception {
        // The last three words are openid, platform and nickname, and every word before them is a
        // domain. The default splits into five words: the domains "localhost" and
        // "game.msdk.test", the openid "player-1", the platform "qq" and the nickname "Player".
        String[] args = System.getProperty("args", "localhost game.msdk.test player-1 qq Player").trim()
                .split("\\s+");
        // setup() takes the activity through create, start and resume, so its resources and assets
        // can be read below.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();

        // the two servers, on the loopback ports that the shipped settings name
        String dns = com.tencent.msdk.dns.ConfigManager.dnsConfigFile;
        // HTTP_DNS must hold host:port. Only the part after the colon is parsed as the server's
        // port, so a value without a colon throws on the next line.
        String httpDns = com.tencent.msdk.dns.ConfigManager.readValueByKey(game, dns, "HTTP_DNS");
        HttpDnsServer dnsServer = new HttpDnsServer(Integer.parseInt(httpDns.split(":")[1]),
                com.tencent.msdk.dns.ConfigManager.readValueByKey(game, dns, "DNS_ID"),
                com.tencent.msdk.dns.ConfigManager.readValueByKey(game, dns, "DNS_KEY"),
                "127.0.0.10 game.msdk.test\n127.0.0.11 game.msdk.test", 60);
        // The port comes from the MSDK_REAL_NAME_AUTH_URL entry of msdkconfig.ini, the same entry
        // the core reads.
        RealNameServer realNameServer = new RealNameServer(
                URI.create(ConfigManager.readValueByKey(game, "MSDK_REAL_NAME_AUTH_URL")).getPort());

        // a mobile network with its operator
        TelephonyManager telephony = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
        Shadows.shadowOf(telephony).setSubscriberId("460001234567890");

        // Stores the activity and both app IDs in WeGame. doReport later picks the QQ or WeChat ID
        // from here to match the login record's platform.
        WGPlatform.WGInit(game, "1000001", "wx1000001");
        WGPlatform.WGSetObserver(new WGPlatformObserver() {
            public void OnLoginNotify(LoginRet ret) {
                System.out.println("game heard login: flag=" + ret.flag + " platform=" + ret.platform
                        + " openid=" + ret.open_id + " desc=" + ret.desc);
            }
        });

        MSDKDnsResolver.getInstance().init(game);
        // The bound args.length - 3 leaves out the trailing three words, so the default resolves
        // args[0] and args[1]. Each call blocks until both lookups have answered or TIME_OUT has
        // passed.
        for (int i = 0; i < args.length - 3; i++) {
            System.out.println("getAddrByName(" + args[i] + ") = "
                    + MSDKDnsResolver.getInstance().getAddrByName(args[i]));
        }

        // Any word other than "wx" selects QQPLATID.
        int platform = "wx".equals(args[args.length - 2]) ? WeGame.WXPLATID : WeGame.QQPLATID;
        RealNameAuth.getInstance().WGStartRealNameAuth(game, args[args.length - 3], platform,
                args[args.length - 1]);
        // Under Robolectric, startActivity only records the intent, so it is taken back here and
        // the screen is built from it by hand.
        Intent intent = Shadows.shadowOf(game).getNextStartedActivity();
        NameAuthActivity screen = Robolectric.buildActivity(NameAuthActivity.class, intent).setup().get();
        // The view ID is looked up by name at run time. If the layout lacks it, getIdentifier
        // gives 0, findViewById gives null and getText throws.
        TextView intro = screen.findViewById(screen.getResources().getIdentifier(
                "msdk_name_auth_id_des1", "id", screen.getPackageName()));
        System.out.println("screen intro: " + intro.getText());

        dnsServer.stop();
        realNameServer.stop();
    }
}
