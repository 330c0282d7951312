/*
 * Measures one play session with the monotonic elapsedRealtime clock. start records a start time
 * only when none is pending; stop reports the whole seconds elapsed since then and clears it. A
 * startMs of -1 means no session, so repeated start calls keep the first time, and a stop without
 * a start reports nothing.
 */
package com.lordalia.stvgamesdk.plugin.manager;

import android.os.SystemClock;

import com.lordalia.stvgamesdk.plugin.net.Api;
import com.lordalia.stvgamesdk.plugin.net.JsonCallback;
import com.lordalia.stvgamesdk.plugin.utils.LOG;

/**
 * 游戏在前台的时长：start 开始计时，stop 上报一次
 */
public class DurationOfPlayManager {
    private static final String TAG = "DurationOfPlay";
    private static DurationOfPlayManager instance;
    private long startMs = -1;

    public static DurationOfPlayManager getInstance() {
        if (instance == null) {
            instance = new DurationOfPlayManager();
        }
        return instance;
    }

    public synchronized void start() {
        if (startMs < 0) {
            startMs = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Reports at most once per start.
     */
    public synchronized void stop() {
        if (startMs < 0) {
            return;
        }
        // Integer division truncates; for example, 59,999 ms is reported as 59 seconds.
        long seconds = (SystemClock.elapsedRealtime() - startMs) / 1000;
        // Cleared before the network call, so a second stop does nothing. A failed report is only
        // logged and is not retried.
        startMs = -1;
        Api.reportPlayDuration(seconds, new JsonCallback<Object>() {
            @Override
            public void onError(Exception e) {
                LOG.e(TAG, "reportPlayDuration onError: " + e.getMessage());
            }

            @Override
            public void onResponse(Object o) {
                LOG.i(TAG, "reportPlayDuration onResponse: " + o);
            }
        });
    }
}
