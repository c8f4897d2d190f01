/*
 * Completes a login once real-name verification is done: it turns the pending login held by
 * RealNameAuth into the login record and tells the game's observer.
 */
package com.tencent.msdk.login;

import com.tencent.msdk.WeGameNotifyGame;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.consts.EPlatform;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    /**
     * The last successful login, null before one (WGPlatform.WGGetLoginRecord).
     */
    public LoginRet loginRecord;

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * ePlatform_None logs in with the login that waits in RealNameAuth: it becomes the login
     * record and the game hears a successful login.
     */
    public void WGLogin(EPlatform platform) {
        RealNameAuth auth = RealNameAuth.getInstance();
        // With no pending login, nothing is recorded and the game hears nothing.
        if (!auth.isSetTmp()) {
            return;
        }
        LoginRet ret = new LoginRet();
        ret.flag = 0;
        ret.platform = auth.getTmpPlatform();
        ret.open_id = auth.getTmpOpenid();
        // The record is set before notifying, so an observer calling WGGetLoginRecord already sees
        // this login.
        loginRecord = ret;
        WeGameNotifyGame.getInstance().OnPlatformLoginNotify(ret);
    }
}
