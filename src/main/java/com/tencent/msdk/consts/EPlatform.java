/*
 * Platforms that can be passed to LoginManager.WGLogin.
 */
package com.tencent.msdk.consts;

public enum EPlatform {
    ePlatform_None
}
