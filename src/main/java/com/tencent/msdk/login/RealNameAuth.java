/*
 * WGStartRealNameAuth stores the openid, platform and nickname and opens NameAuthActivity. The
 * screen and LoginManager.WGLogin read them back through the getters, and reSet clears them.
 * Because the instance is a singleton, a second start overwrites the first pending login.
 */
package com.tencent.msdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.msdk.NameAuthActivity;

/**
 * Holds the temporary data of a login that waits for real-name verification, while
 * NameAuthActivity runs.
 */
public class RealNameAuth {
    private static final RealNameAuth instance = new RealNameAuth();

    private String mTmpOpenid;
    private int mTmpPlatform;
    private String mTmpNickName;

    public static RealNameAuth getInstance() {
        return instance;
    }

    /**
     * Stores the pending login and opens the real-name screen for it.
     */
    public void WGStartRealNameAuth(Context context, String openid, int platform, String nickName) {
        // The fields are stored before the screen starts, so it can read them as soon as it is
        // created.
        mTmpOpenid = openid;
        mTmpPlatform = platform;
        mTmpNickName = nickName;
        Intent intent = new Intent(context, NameAuthActivity.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public boolean isSetTmp() {
        // A null or empty openid counts as no pending login, and WGLogin then does nothing.
        return !TextUtils.isEmpty(mTmpOpenid);
    }

    public String getTmpOpenid() {
        return mTmpOpenid;
    }

    public int getTmpPlatform() {
        return mTmpPlatform;
    }

    public String getTmpNickName() {
        return mTmpNickName;
    }

    /**
     * After reSet, isSetTmp is false, so a later WGLogin records and reports nothing.
     */
    public void reSet() {
        mTmpOpenid = null;
        mTmpPlatform = 0;
        mTmpNickName = null;
    }
}
