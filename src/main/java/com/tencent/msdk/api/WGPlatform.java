/*
 * Static entry points that write to and read from the WeGame, WeGameNotifyGame and LoginManager
 * singletons.
 */
package com.tencent.msdk.api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.tencent.msdk.WeGame;
import com.tencent.msdk.WeGameNotifyGame;
import com.tencent.msdk.login.LoginManager;

/**
 * The calls a game makes to the core.
 */
public class WGPlatform {

    /**
     * Called by the game when it initialises the core.
     */
    public static void WGInit(Activity activity, String qqAppId, String wxAppId) {
        WeGame game = WeGame.getInstance();
        game.activity = activity;
        game.qq_appid = qqAppId;
        game.wx_appid = wxAppId;
    }

    public static void WGSetObserver(WGPlatformObserver observer) {
        WeGameNotifyGame.getInstance().observer = observer;
    }

    /**
     * Copies the login record into ret.
     *
     * @return the record's platform, 0 with no record
     */
    public static int WGGetLoginRecord(LoginRet ret) {
        // The record stays null until LoginManager.WGLogin succeeds, so before that ret keeps its
        // defaults and 0 matches neither platform ID.
        LoginRet record = LoginManager.getInstance().loginRecord;
        if (record == null) {
            return 0;
        }
        ret.flag = record.flag;
        ret.desc = record.desc;
        ret.platform = record.platform;
        ret.open_id = record.open_id;
        return record.platform;
    }

    public static void WGOpenUrl(String url) {
        // This needs WGInit to have run first, because activity is null until then.
        WeGame.getInstance().activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
