/*
 * Builds a beacon event named MSDKRealNameAuth from the openid, platform id and operate code and
 * passes it to UserAction.onUserAction.
 */
package com.tencent.msdk.request;

import com.tencent.beacon.event.UserAction;

import java.util.HashMap;
import java.util.Map;

public class MsdkDataReport {

    /**
     * Reports a real-name screen event: 3 shown, 4 verified, 1 or 2 left without verification.
     */
    public void reportData(String openid, int platid, int operate) {
        // The event map holds only strings, so the two ints go in as their decimal text.
        Map<String, String> params = new HashMap<String, String>();
        params.put("openid", openid);
        params.put("platid", String.valueOf(platid));
        params.put("operate", String.valueOf(operate));
        UserAction.onUserAction("MSDKRealNameAuth", true, 0, 0, params, true);
    }
}
