/*
 * Sends a user's real-name details for the pending login to a configured URL and passes the
 * server's answer back. postCertification reads the URL, openid and platform on the calling
 * thread. A new thread then builds a JSON body, POSTs it over HttpURLConnection and parses the
 * JSON reply. The outcome is posted to the main looper, where the listener given to the
 * constructor receives it. Each call starts its own thread, so overlapping calls run independently
 * and each one calls the listener exactly once.
 */
package com.tencent.msdk.request;

import android.os.Handler;
import android.os.Looper;

import com.tencent.msdk.WeGame;
import com.tencent.msdk.api.RealNameAuthInfo;
import com.tencent.msdk.config.ConfigManager;
import com.tencent.msdk.login.RealNameAuth;
import com.tencent.msdk.tools.Logger;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/**
 * Sends the real-name certification to the server that MSDK_REAL_NAME_AUTH_URL names.
 */
public class RealNameAuthMng {

    /**
     * Receives ret, errorCode and msg for one request; ret and errorCode are -1 when the request
     * itself failed.
     */
    public interface OnRealNameAuthListener {
        void onRealNameAuth(int ret, int errorCode, String msg);
    }

    /**
     * Used for both the connect and the read timeout, in milliseconds, so a silent server fails
     * the request after at most 10 s in each phase.
     */
    private static final int TIME_OUT = 10000;

    private final OnRealNameAuthListener mListener;

    public RealNameAuthMng(OnRealNameAuthListener listener) {
        mListener = listener;
    }

    /**
     * Posts the pending login and info off the main thread; the listener hears the server's ret,
     * errcode and msg on the main thread, or -1 and the reason when the request fails.
     */
    public void postCertification(final RealNameAuthInfo info) {
        // The URL, openid and platform are read before the worker starts, so the request carries
        // the pending login as it was at call time.
        final String url = ConfigManager.readValueByKey(WeGame.getInstance().activity,
                "MSDK_REAL_NAME_AUTH_URL");
        final String openid = RealNameAuth.getInstance().getTmpOpenid();
        final int platform = RealNameAuth.getInstance().getTmpPlatform();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                // Both stay -1 unless the reply parses and holds ret; an exception at any earlier
                // step leaves them at -1.
                int ret = -1;
                int errorCode = -1;
                String msg;
                try {
                    JSONObject body = new JSONObject();
                    body.put("openid", openid);
                    body.put("platform", platform);
                    body.put("name", info.name);
                    // The identity type is sent as its enum ordinal, so reordering that enum
                    // changes the numbers the server receives.
                    body.put("identityType", info.identityType.ordinal());
                    body.put("identityNum", info.identityNum);
                    body.put("provinceID", info.provinceID);
                    body.put("city", info.city);
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(TIME_OUT);
                    conn.setReadTimeout(TIME_OUT);
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json");
                    OutputStream out = conn.getOutputStream();
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                    out.close();
                    InputStream in = conn.getInputStream();
                    // With the \\A delimiter, Scanner returns the whole stream as one token; an
                    // empty body makes next() throw, which ends in the failure path.
                    JSONObject answer = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                    in.close();
                    ret = answer.getInt("ret");
                    // errcode and msg are optional and default to 0 and an empty string, while a
                    // missing ret throws and is reported as a failure.
                    errorCode = answer.optInt("errcode");
                    msg = answer.optString("msg");
                } catch (Exception e) {
                    msg = "request fail: " + e.getMessage();
                }
                Logger.d("RealNameAuth ret: " + ret + ", errcode: " + errorCode + ", msg: " + msg);
                // The anonymous Runnable below can only capture final locals, so the results are
                // copied here.
                final int fRet = ret;
                final int fErrorCode = errorCode;
                final String fMsg = msg;
                // Posting through a Handler on the main looper runs the listener on the main
                // thread, where it can update views.
                mainHandler.post(new Runnable() {
                    public void run() {
                        mListener.onRealNameAuth(fRet, fErrorCode, fMsg);
                    }
                });
            }
        }).start();
    }
}
