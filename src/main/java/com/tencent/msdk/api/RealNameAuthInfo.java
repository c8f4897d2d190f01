/*
 * A plain holder with no logic for the real-name form's answers.
 */
package com.tencent.msdk.api;

/**
 * What the player fills in on the real-name screen.
 */
public class RealNameAuthInfo {
    public String name;
    public eIDType identityType;
    public String identityNum;
    public int provinceID;
    public String city;
}
