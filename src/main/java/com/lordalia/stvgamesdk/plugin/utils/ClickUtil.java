/*
 * Debounces clicks with one process-wide timestamp. synchronized so that callers on any thread
 * share it.
 */
package com.lordalia.stvgamesdk.plugin.utils;

import android.os.SystemClock;

public class ClickUtil {
    private static final long MIN_INTERVAL_MS = 1000;
    /**
     * -1 lets the very first call pass.
     */
    private static long lastClickTime = -1;

    /** 距上次有效点击不足 1 秒为快速点击 */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime >= 0 && now - lastClickTime < MIN_INTERVAL_MS) {
            return true;
        }
        // Only accepted clicks move the timestamp, so rapid taps do not extend the window. Clicks
        // at 0, 600 and 1000 ms give false, true, false.
        lastClickTime = now;
        return false;
    }
}
