/*
 * Tracks one video episode at a time and reports when it starts and how long it actually played.
 * startEpisode sends a begin report and resets the counters. onEpisodePlaying and onEpisodePause
 * open and close timed playing segments whose lengths add up. finishCurrentEpisode closes any open
 * segment, sends an end report with the total in whole seconds and clears the state. The single
 * shared instance also holds the player view and the current fragment, so onResume and onPause act
 * on playback only while a VideoFragment is current.
 */
package com.lordalia.stvgamesdk.plugin.module.video;

import android.os.SystemClock;

import com.lordalia.stvgamesdk.plugin.bean.VideoInfo;
import com.lordalia.stvgamesdk.plugin.framework.fragment.YTSFragment;
import com.lordalia.stvgamesdk.plugin.net.Api;
import com.lordalia.stvgamesdk.plugin.net.JsonCallback;
import com.lordalia.stvgamesdk.plugin.utils.LOG;
import com.tencent.liteav.tvplayer.SuperPlayerDef;
import com.tencent.liteav.tvplayer.SuperPlayerView;

public class VideoReportManager {

    private static final String TAG = "VideoReport";
    private static final int REPORT_TYPE_PLAY_BEGIN = 1;
    private static final int REPORT_TYPE_PLAY_END = 2;
    private static VideoReportManager instance = new VideoReportManager();

    /**
     * elapsedRealtime() at which the open playing segment began; zero while isPlaying is false.
     */
    private long playingStartElapsedMs;
    /**
     * Sum of closed playing segments in milliseconds; only positive lengths are ever added, so it
     * never goes negative.
     */
    private long playbackDurationMs;
    private long latestProgressMs;
    private boolean isPlaying;
    private VideoInfo currentVideo;
    private SuperPlayerView dramaVideo;
    private YTSFragment currentYTSFragment = null;

    private VideoReportManager() {
    }

    public static VideoReportManager getInstance() {
        return instance;
    }

    public synchronized void startEpisode(VideoInfo videoInfo) {
        if (videoInfo == null) {
            return;
        }
        // Starting the same episode again keeps its counters and sends no second begin report. A
        // different episode replaces the current one without an end report for it, since only
        // finishCurrentEpisode sends that.
        if (isCurrentEpisode(videoInfo)) {
            return;
        }

        currentVideo = videoInfo;
        playbackDurationMs = 0L;
        latestProgressMs = 0L;
        playingStartElapsedMs = 0L;
        isPlaying = false;
        report(videoInfo, REPORT_TYPE_PLAY_BEGIN, 0);
    }

    public synchronized void onEpisodePlaying(VideoInfo videoInfo) {
        if (!isCurrentEpisode(videoInfo)) {
            return;
        }
        // Ignoring a repeated playing event keeps the original start time, so the time already
        // played in this segment is not lost.
        if (isPlaying) {
            return;
        }
        isPlaying = true;
        playingStartElapsedMs = SystemClock.elapsedRealtime();
    }

    public synchronized void onEpisodePause(VideoInfo videoInfo) {
        if (!isCurrentEpisode(videoInfo)) {
            return;
        }
        if (!isPlaying) {
            return;
        }
        // For example, a segment begun at 10,000 ms and paused at 14,500 ms adds 4,500 ms; a zero
        // or negative difference adds nothing.
        long playingElapsedMs = SystemClock.elapsedRealtime() - playingStartElapsedMs;
        if (playingElapsedMs > 0L) {
            playbackDurationMs += playingElapsedMs;
        }
        isPlaying = false;
        playingStartElapsedMs = 0L;
    }

    public synchronized void onEpisodeProgress(VideoInfo videoInfo, long progressMs, long durationMs) {
        if (videoInfo == null) {
            return;
        }
        // Progress below zero or a non-positive duration is dropped, and the last accepted
        // progress is kept.
        if (progressMs < 0 || durationMs <= 0) {
            return;
        }
        if (!isCurrentEpisode(videoInfo)) {
            return;
        }
        latestProgressMs = progressMs;
    }

    public synchronized void finishCurrentEpisode() {
        if (currentVideo == null) {
            return;
        }

        // Closes a segment that is still open at finish; otherwise its playing time would be
        // missing from the total.
        if (isPlaying) {
            long playingElapsedMs = SystemClock.elapsedRealtime() - playingStartElapsedMs;
            if (playingElapsedMs > 0L) {
                playbackDurationMs += playingElapsedMs;
            }
            isPlaying = false;
            playingStartElapsedMs = 0L;
        }
        // Integer division drops the remainder: 4,500 ms reports 4 seconds, and anything under
        // 1,000 ms reports 0.
        int durationSec = (int) Math.max(0L, playbackDurationMs / 1000L);
        LOG.i(TAG, "durationSec:" + durationSec);
        report(currentVideo, REPORT_TYPE_PLAY_END, durationSec);
        clearCurrentEpisode();
    }

    /**
     * Not synchronized, and the callbacks only log, so a failed report is not retried.
     */
    public void report(VideoInfo videoInfo, int reportType, int duration) {
        if (videoInfo == null) {
            return;
        }
        LOG.i(TAG, "reportType:" + reportType + " duration:" + duration + " videoInfo:" + videoInfo);
        Api.statReport(videoInfo, reportType, duration, new JsonCallback<Object>() {
            @Override
            public void onError(Exception e) {
                LOG.i(TAG, "report onError");
            }

            @Override
            public void onResponse(Object response) {
                LOG.i(TAG, "report onResponse");
            }
        });
    }

    /**
     * Matches by id when both ids are non-empty, so a different object with the same id still
     * counts as current; if either id is null or empty it falls back to object identity.
     */
    private boolean isCurrentEpisode(VideoInfo videoInfo) {
        if (currentVideo == null || videoInfo == null) {
            return false;
        }
        String currentId = currentVideo.getId();
        String reportId = videoInfo.getId();
        if (currentId == null || currentId.length() <= 0 || reportId == null || reportId.length() <= 0) {
            return currentVideo == videoInfo;
        }
        return currentId.equals(reportId);
    }

    private void clearCurrentEpisode() {
        currentVideo = null;
        playbackDurationMs = 0L;
        latestProgressMs = 0L;
        playingStartElapsedMs = 0L;
        isPlaying = false;
    }


    public void setDramaVideo(SuperPlayerView dramaVideo) {
        this.dramaVideo = dramaVideo;
    }

    public void clearDramaVideo() {
        if (dramaVideo != null) {
            // Any throwable from the release is swallowed so the reference is still cleared below.
            try {
                dramaVideo.releaseFully();
            } catch (Throwable throwable) {
            }
            dramaVideo = null;
        }
    }

    /**
     * Acts only while a VideoFragment is current, and only resumes a paused player, so players
     * in other states are left alone.
     */
    public void onResume() {
        if (currentYTSFragment == null) {
            return;
        }
        if (!(currentYTSFragment instanceof VideoFragment)) {
            return;
        }
        if (dramaVideo == null) {
            return;
        }
        if (dramaVideo.getPlayerState() == SuperPlayerDef.PlayerState.PAUSE) {
            dramaVideo.onResume();
        }
    }

    public void onPause() {
        if (currentYTSFragment == null) {
            return;
        }
        if (!(currentYTSFragment instanceof VideoFragment)) {
            return;
        }
        if (dramaVideo == null) {
            return;
        }
        // Only a playing player is paused; the segment for currentVideo is closed first so its
        // time counts toward the end report.
        if (dramaVideo.getPlayerState() == SuperPlayerDef.PlayerState.PLAYING) {
            onEpisodePause(currentVideo);
            dramaVideo.onPause();
        }
    }

    public void setCurrentYTSFragment(YTSFragment currentYTSFragment) {
        this.currentYTSFragment = currentYTSFragment;
    }
}
