/*
 * A singleton that writes log entries as "tag: msg" through the core's Logger at debug level.
 */
package com.tencent.msdk.locallog;

import com.tencent.msdk.tools.Logger;

public class SaveLogHelper {
    private static final SaveLogHelper instance = new SaveLogHelper();

    public static SaveLogHelper getInstance() {
        return instance;
    }

    /**
     * Writes the entry to the core's log.
     */
    public void reportLog(String tag, String msg, boolean flag) {
        Logger.d(tag + ": " + msg);
    }
}
