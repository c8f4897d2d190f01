/*
 * Checks that WifiLevelComparator sorts scan results by signal level, strongest first, and returns
 * 0 for equal levels.
 */
package com.tencent.msdk.stat.common;

import static org.junit.Assert.assertEquals;

import android.net.wifi.ScanResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowScanResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WifiLevelComparatorTest {

    /**
     * Builds a ScanResult with a fixed BSSID, empty capabilities and one frequency, so only the
     * SSID and level vary.
     */
    private static ScanResult scan(String ssid, int level) {
        return ShadowScanResult.newInstance(ssid, "00:00:00:00:00:00", "", level, 2412);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void sortsStrongestFirstAndEqualLevelsCompareEqual() {
        // Levels are in dBm, so -40 is the strongest and sorts first, then -60, then -80; -55
        // against -55 gives 0.
        List<ScanResult> results = new ArrayList<ScanResult>(
                Arrays.asList(scan("weak", -80), scan("strong", -40), scan("middle", -60)));
        Collections.sort(results, new WifiLevelComparator());
        assertEquals("strong", results.get(0).SSID);
        assertEquals("middle", results.get(1).SSID);
        assertEquals("weak", results.get(2).SSID);
        assertEquals(0, new WifiLevelComparator().compare(scan("a", -55), scan("b", -55)));
    }
}
