/*
 * A login result that the core passes to the observer and keeps as its login record.
 */
package com.tencent.msdk.api;

/**
 * A login result. flag is 0 for a successful login; a new LoginRet is not a success.
 */
public class LoginRet {
    public int flag = -1;
    public String desc = "";
    public int platform = 0;
    public String open_id = "";
}
