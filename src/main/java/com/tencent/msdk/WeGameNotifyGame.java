/*
 * Forwards the core's login results to the single observer the game set.
 */
package com.tencent.msdk;

import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.WGPlatformObserver;

/**
 * Passes the core's results to the observer that the game set (WGPlatform.WGSetObserver).
 */
public class WeGameNotifyGame {
    private static final WeGameNotifyGame instance = new WeGameNotifyGame();

    public WGPlatformObserver observer;

    public static WeGameNotifyGame getInstance() {
        return instance;
    }

    public void OnPlatformLoginNotify(LoginRet ret) {
        // With no observer set, the result is dropped silently.
        if (observer != null) {
            observer.OnLoginNotify(ret);
        }
    }
}
