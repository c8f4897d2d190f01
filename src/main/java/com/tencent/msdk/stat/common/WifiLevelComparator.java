/*
 * Sorts Wi-Fi scan results in ascending order of the magnitude of their signal level.
 */
package com.tencent.msdk.stat.common;

import android.net.wifi.ScanResult;

import java.util.Comparator;

// Orders scan results by absolute signal level, so the strongest networks come first.
final class WifiLevelComparator implements Comparator {

    @Override
    public final int compare(Object one, Object another) {
        // Any argument that is not a ScanResult makes this cast throw ClassCastException.
        return compareLevel((ScanResult)one, (ScanResult)another);
    }

    public int compareLevel(ScanResult one, ScanResult another) {
        // Levels are negative dBm readings, so -45 becomes 45 and sorts before -80, which becomes
        // 80.
        int levelOne = Math.abs(one.level);
        int levelAnother = Math.abs(another.level);

        if (levelOne > levelAnother) {
            return 1;
        } else if (levelOne == levelAnother) {
            return 0;
        } else {
            return -1;
        }
    }
}
