/*
 * The one callback through which the game hears login results.
 */
package com.tencent.msdk.api;

/**
 * Implemented by the game to hear the core's login results.
 */
public interface WGPlatformObserver {
    void OnLoginNotify(LoginRet ret);
}
