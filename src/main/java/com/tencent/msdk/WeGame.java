/*
 * Holds the state the game hands in at initialisation: the activity used to open URLs and the two
 * app IDs the DNS report reads.
 */
package com.tencent.msdk;

import android.app.Activity;

/**
 * The core's state that the game hands in when it initialises the core (WGPlatform.WGInit).
 */
public class WeGame {
    /**
     * These are the values that the login record's platform is compared with.
     */
    public static final int WXPLATID = 1;
    public static final int QQPLATID = 2;

    private static final WeGame instance = new WeGame();

    public String qq_appid = "";
    public String wx_appid = "";
    // 游戏的 Activity
    public Activity activity;

    public static WeGame getInstance() {
        return instance;
    }
}
