/*
 * Builds a vertical RecyclerView feed that mixes episode items with ad slots, adding one ad slot
 * after every fourth episode unless that episode is the last. Video holders drive a player view
 * and forward its events to the playback listener with the adapter position, pausing at once when
 * the item is less than half on screen. Ad holders request an ad into their container when bound.
 * When asked, they show it and run a five-second countdown on the main thread, then report the end
 * or a failure through the ad listener. The adapter's set of finished ad ids is shared by every ad
 * holder, so a slot that finished or failed is later bound as finished without a new request.
 * Replacing the list clears that set, and removing an ad slot shifts every later item up one
 * position.
 */
package com.lordalia.stvgamesdk.plugin.module.video;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordalia.stvgamesdk.plugin.Launcher;
import com.lordalia.stvgamesdk.plugin.R;
import com.lordalia.stvgamesdk.plugin.ToBIdManager;
import com.lordalia.stvgamesdk.plugin.bean.VideoInfo;
import com.lordalia.stvgamesdk.plugin.utils.LOG;
import com.tencent.liteav.tvplayer.SuperPlayerModel;
import com.tencent.liteav.tvplayer.SuperPlayerView;
import com.tencent.liteav.tvplayer.model.entity.VideoSize;
import com.tencent.liteav.tvplayer.ui.player.OnShowHideListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 沉浸式短剧播放适配器
 * 支持视频和广告混合展示
 * 每播放 VIDEO_COUNT_PER_AD 个视频后，插入一个广告位
 * 这里负责广告容器管理和倒计时显示
 */
public class DramaVerticalFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "DramaVertical";

    /** 每播放多少个视频后显示一个广告 */
    private static final int VIDEO_COUNT_PER_AD = 4;

    /** 广告倒计时秒数（固定5秒） */
    private static final int AD_COUNTDOWN_SECONDS = 5;

    /** 视频类型 */
    private static final int VIEW_TYPE_VIDEO = 0;
    /** 广告类型 */
    private static final int VIEW_TYPE_AD = 1;

    /**
     * Feed 项数据类
     */
    private static class FeedItem {
        /**
         * Decides both the view type reported to RecyclerView and which of videoInfo or adId is
         * set; the constructors always leave the other one null.
         */
        final int type;
        final VideoInfo videoInfo;
        final String adId;

        FeedItem(VideoInfo videoInfo) {
            this.type = VIEW_TYPE_VIDEO;
            this.videoInfo = videoInfo;
            this.adId = null;
        }

        /**
         * Ad slots carry only their id; videoInfo is null, so getEpisode returns null for them.
         */
        FeedItem(String adId) {
            this.type = VIEW_TYPE_AD;
            this.videoInfo = null;
            this.adId = adId;
        }

        boolean isAd() {
            return type == VIEW_TYPE_AD;
        }

        boolean isVideo() {
            return type == VIEW_TYPE_VIDEO;
        }
    }

    /**
     * Positions passed to these callbacks are adapter positions, which count ad slots, not indexes
     * into the episode list; the holder sends them only while its adapter position is known.
     */
    interface OnEpisodePlaybackListener {
        void onEpisodePause(int position, VideoInfo episode);

        void onEpisodePlayBegin(int position, VideoInfo episode);

        void onEpisodePlayProgress(int position, long currentPosition, long duration);

        void onEpisodePlaying(int position, VideoInfo episode);

        void onEpisodeProgressEnd(int position);

        void onShowHide(boolean isShow);
    }

    /**
     * 广告交互监听器 - adId通过ViewHolder传递
     */
    interface OnAdInteractionListener {
        /**
         * 广告加载失败
         * @param position 广告位置
         * @param adId 广告ID
         */
        void onAdLoadFailed(int position, String adId);

        /**
         * 广告倒计时结束
         * @param adId 广告ID
         */
        void onAdCountdownFinished(String adId);

        /**
         * 广告跳过
         */
        void onAdSkipped();
    }

    private final Context context;
    /**
     * Adapter position equals the index in this list, and ad slots take positions of their own:
     * eight episodes give v0..v3, ad_4, v4..v7, nine items in all.
     */
    private final List<FeedItem> feedItems = new ArrayList<>();
    /**
     * Both listeners may be null or set at any time; each call site checks the field when the
     * event happens.
     */
    private OnEpisodePlaybackListener onEpisodePlaybackListener;
    private OnAdInteractionListener onAdInteractionListener;

    /** 已完成倒计时的广告ID集合（防止重复播放） */
    private final Set<String> finishedAdIds = new HashSet<>();

    public DramaVerticalFeedAdapter(Context context) {
        this.context = context;
    }

    /**
     * 设置剧集列表，并在每隔 VIDEO_COUNT_PER_AD 个位置插入广告位
     */
    public void setEpisodes(List<VideoInfo> episodes) {
        feedItems.clear();
        finishedAdIds.clear();
        if (episodes != null) {
            int videoCount = 0;
            for (VideoInfo episode : episodes) {
                feedItems.add(new FeedItem(episode));
                videoCount++;
                
                // The size check keeps an ad slot from trailing the last episode: with 8 episodes
                // ad_4 is inserted but ad_8 is not, and with 5 episodes only ad_4 is inserted.
                if (videoCount % VIDEO_COUNT_PER_AD == 0 && videoCount < episodes.size()) {
                    // The id is built from the video count, so ids are unique within one list.
                    // finishedAdIds is cleared above, so "ad_4" finished under an earlier list
                    // is loaded and shown again under a new one.
                    String adId = "ad_" + videoCount;
                    feedItems.add(new FeedItem(adId));
                }
            }
        }
        // A full refresh is used because every position may differ from the previous list.
        notifyDataSetChanged();
    }

    /**
     * 获取所有视频项
     */
    public List<VideoInfo> getVideoItems() {
        // Returns a new list in feed order with ad slots skipped, so its indexes are episode
        // indexes, not adapter positions.
        List<VideoInfo> videoItems = new ArrayList<>();
        for (FeedItem item : feedItems) {
            if (item.isVideo() && item.videoInfo != null) {
                videoItems.add(item.videoInfo);
            }
        }
        return videoItems;
    }

    /**
     * 判断指定位置是否是广告
     */
    public boolean isAdPosition(int position) {
        // Out-of-range positions count as not an ad instead of throwing.
        if (position < 0 || position >= feedItems.size()) {
            return false;
        }
        return feedItems.get(position).isAd();
    }

    /**
     * 获取指定位置的视频项
     */
    public VideoInfo getEpisode(int position) {
        // Null both for out-of-range positions and for ad slots, so callers must check before use.
        if (position < 0 || position >= feedItems.size()) {
            return null;
        }
        FeedItem item = feedItems.get(position);
        return item.isVideo() ? item.videoInfo : null;
    }

    /**
     * 获取剧集在 RecyclerView 中的位置（跳过广告位）
     * @param videoPosition 剧集列表中的位置
     * @return RecyclerView 中的实际位置
     */
    public int getAdapterPositionForVideoIndex(int videoPosition) {
        // Maps a video index to an adapter position by counting only video items. With ad_4 at
        // index 4, video index 4 maps to position 5. An index past the last video gives NO_POSITION.
        if (videoPosition < 0) {
            return RecyclerView.NO_POSITION;
        }
        int videoIndex = 0;
        for (int i = 0; i < feedItems.size(); i++) {
            FeedItem item = feedItems.get(i);
            if (item.isVideo()) {
                if (videoIndex == videoPosition) {
                    return i;
                }
                videoIndex++;
            }
        }
        return RecyclerView.NO_POSITION;
    }

    public void setOnEpisodePlaybackListener(OnEpisodePlaybackListener listener) {
        this.onEpisodePlaybackListener = listener;
    }

    public void setOnAdInteractionListener(OnAdInteractionListener listener) {
        this.onAdInteractionListener = listener;
    }

    /**
     * 移除指定位置的广告位，让后面的视频前移
     * @param position 广告位的 RecyclerView 位置
     */
    public void removeAdItem(int position) {
        if (position < 0 || position >= feedItems.size()) {
            return;
        }
        FeedItem item = feedItems.get(position);
        // Only ad items are removed; a position holding a video is ignored without any signal.
        if (item.isAd()) {
            finishedAdIds.remove(item.adId);
            feedItems.remove(position);
            // notifyItemRemoved instead of a full refresh lets RecyclerView shift the following
            // items, so every later adapter position drops by one.
            notifyItemRemoved(position);
        }
    }

    /**
     * 移除指定 adId 的广告位，让后面的视频前移
     * @param adId 广告ID
     * @return 被移除广告的位置，-1表示未找到
     */
    public int removeAdItemById(String adId) {
        // A null id returns -1 without scanning.
        if (adId == null) {
            return -1;
        }
        for (int i = 0; i < feedItems.size(); i++) {
            FeedItem item = feedItems.get(i);
            // equals is called on the argument, which is non-null here, because video items hold a
            // null adId.
            if (item.isAd() && adId.equals(item.adId)) {
                finishedAdIds.remove(adId);
                feedItems.remove(i);
                notifyItemRemoved(i);
                // Returns the position as it was before removal; the scan stops at the first
                // match, and ids are unique within one list.
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return feedItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions fall back to the video type.
        if (position < 0 || position >= feedItems.size()) {
            return VIEW_TYPE_VIDEO;
        }
        FeedItem item = feedItems.get(position);
        return item.isAd() ? VIEW_TYPE_AD : VIEW_TYPE_VIDEO;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each view type inflates its own layout; any type other than the ad type gets the video
        // layout.
        if (viewType == VIEW_TYPE_AD) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_drama_ad, parent, false);
            return new AdHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_drama_vertical_feed, parent, false);
            return new VideoHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (position < 0 || position >= feedItems.size()) {
            return;
        }
        
        FeedItem item = feedItems.get(position);
        
        // The holder class and the item kind must both match; a mismatched pair binds nothing.
        if (holder instanceof VideoHolder && item.isVideo()) {
            VideoHolder videoHolder = (VideoHolder) holder;
            videoHolder.bind(item.videoInfo);
        } else if (holder instanceof AdHolder && item.isAd()) {
            // 检查广告是否已完成过
            boolean isFinished = finishedAdIds.contains(item.adId);
            AdHolder adHolder = (AdHolder) holder;
            // The finished flag lets the holder show the end hint instead of requesting a new ad.
            adHolder.bind(position, item.adId, isFinished);
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        // A recycled video holder has its player fully released, while an ad holder only stops its
        // countdown and clears its container; its request id and load flags stay until the next
        // bind.
        if (holder instanceof VideoHolder) {
            ((VideoHolder) holder).releaseFully();
        } else if (holder instanceof AdHolder) {
            ((AdHolder) holder).release();
        }
        super.onViewRecycled(holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        // Detaching only pauses the video and keeps its player, while an ad holder is released the
        // same way as on recycle.
        if (holder instanceof VideoHolder) {
            ((VideoHolder) holder).pauseQuietly();
        } else if (holder instanceof AdHolder) {
            ((AdHolder) holder).release();
        }
        super.onViewDetachedFromWindow(holder);
    }

    public void releaseVisiblePlayers(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }
        // Walks only the children attached to the RecyclerView right now, so holders in the
        // recycled pool are not touched; ad requests are kept, unlike in cancelVisiblePlayers.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
            if (holder instanceof VideoHolder) {
                ((VideoHolder) holder).releaseFully();
            } else if (holder instanceof AdHolder) {
                ((AdHolder) holder).release();
            }
        }
    }

    /**
     * 释放可见的视频播放器，并取消可见广告位的广告请求
     */
    public void cancelVisiblePlayers(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }
        // Same walk as releaseVisiblePlayers, but ad holders also cancel their pending request and
        // reset their load flags.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
            if (holder instanceof VideoHolder) {
                ((VideoHolder) holder).releaseFully();
            } else if (holder instanceof AdHolder) {
                ((AdHolder) holder).cancel();
            }
        }
    }

    /**
     * 统一的 Item ViewHolder，支持视频和广告
     */
    public static class Holder extends RecyclerView.ViewHolder {
        /**
         * Either inner holder may be null; each forwarding method checks before calling.
         */
        private VideoHolder videoHolder;
        private AdHolder adHolder;
        
        public Holder(View itemView) {
            super(itemView);
        }
        
        public void setVideoHolder(VideoHolder videoHolder) {
            this.videoHolder = videoHolder;
        }
        
        public void setAdHolder(AdHolder adHolder) {
            this.adHolder = adHolder;
        }
        
        public VideoHolder getVideoHolder() {
            return videoHolder;
        }
        
        public AdHolder getAdHolder() {
            return adHolder;
        }
        
        /**
         * Counts as an ad item whenever an ad holder is set, even if a video holder is set too.
         */
        public boolean isAdHolder() {
            return adHolder != null;
        }
        
        public void playEpisode(VideoInfo episode) {
            if (videoHolder != null) {
                videoHolder.playEpisode(episode);
            }
        }
        
        public void pauseQuietly() {
            if (videoHolder != null) {
                videoHolder.pauseQuietly();
            }
        }
        
        public void resumeQuietly() {
            if (videoHolder != null) {
                videoHolder.resumeQuietly();
            }
        }
        
        public void showHideView(boolean isShow) {
            if (videoHolder != null) {
                videoHolder.showHideView(isShow);
            }
        }
        
        public boolean dispatchPlayerKeyEvent(KeyEvent event) {
            if (videoHolder != null) {
                return videoHolder.dispatchPlayerKeyEvent(event);
            }
            return false;
        }
        
        /**
         * Releases both inner holders when present; the video side pauses and resets its player
         * rather than fully releasing it.
         */
        public void releaseQuietly() {
            if (videoHolder != null) {
                videoHolder.releaseQuietly();
            }
            if (adHolder != null) {
                adHolder.release();
            }
        }
    }

    /**
     * 广告 ViewHolder
     * 容器管理 + 倒计时显示
     */
    final class AdHolder extends RecyclerView.ViewHolder {
        private final FrameLayout adContainer;
        private final TextView tvCountdownHint;
        private final LinearLayout llBottomHint;
        /**
         * Bound to the main looper, so countdown ticks and their text updates run on the main
         * thread.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        
        /**
         * Seconds still to display; each tick of the runnable decrements it.
         */
        private int countdownSeconds = AD_COUNTDOWN_SECONDS;
        /**
         * True once the countdown reaches zero, after a load failure, or when bound as finished;
         * showAdAndStartCountdown then only shows the ad and starts no countdown.
         */
        private boolean countdownFinished = false;
        /**
         * Set only by the load callback; showAd and showAdAndStartCountdown both need it.
         */
        private boolean adLoaded = false;
        private boolean adLoadFailed = false;
        private boolean adShown = false;
        private boolean countdownStarted = false;  // 防止重复启动倒计时
        /**
         * Position recorded at bind time and passed to the listener on load failure.
         */
        private int currentPosition = -1;
        private String currentAdId = null;

        /**
         * Each tick shows the remaining seconds and reposts itself a second later: starting from 5
         * the text shows 5, 4, 3, 2, 1, and the sixth run, five seconds after the first, marks the
         * ad finished.
         */
        private final Runnable countdownRunnable = new Runnable() {
            @Override
            public void run() {
                if (countdownSeconds > 0) {
                    tvCountdownHint.setText(countdownSeconds + "秒后自动播放下一集");
                    countdownSeconds--;
                    handler.postDelayed(this, 1000);
                } else {
                    countdownFinished = true;
                    tvCountdownHint.setText("继续按下观看短剧");
                    // 标记广告已完成，防止重复播放
                    if (currentAdId != null) {
                        // Recording the id makes a later bind of this slot show the end hint
                        // without loading again.
                        finishedAdIds.add(currentAdId);
                    }
                    if (onAdInteractionListener != null) {
                        // The id passed here is the slot's own id, the same value removeAdItemById
                        // accepts.
                        onAdInteractionListener.onAdCountdownFinished(currentAdId);
                    }
                }
            }
        };

        AdHolder(View itemView) {
            super(itemView);
            adContainer = itemView.findViewById(R.id.ad_container);
            tvCountdownHint = itemView.findViewById(R.id.tv_countdown_hint);
            llBottomHint = itemView.findViewById(R.id.ll_bottom_hint);
        }

        void bind(int position, String adId, boolean isFinished) {
            // Every bind resets the show and countdown guards, so a reused holder can start a
            // fresh countdown for its new slot.
            this.currentPosition = position;
            this.currentAdId = adId;
            this.countdownStarted = false;
            this.adShown = false;
            this.countdownFinished = isFinished;
            
            if (adContainer != null) {
                // Clears any ad view left by the previous slot before either branch runs.
                adContainer.removeAllViews();
            }
            
            if (isFinished) {
                // 已经播放过的广告,显示"继续按下观看短剧"
                countdownSeconds = 0;
                handler.removeCallbacks(countdownRunnable);
                tvCountdownHint.setText("继续按下观看短剧");
            } else {
                // 未播放的广告,加载广告
                adLoaded = false;
                adLoadFailed = false;
                // The holder is reused across ad slots, so the previous slot's request is cancelled
                // and its id dropped here. Otherwise loadAd's guard would skip the request for the
                // new slot.
                ToBIdManager.getInstance().invokeCancelLoadAd(requestId);
                requestId = null;
                loadAd();
            }
        }

        /**
         * 展示广告并开始倒计时
         */
        void showAdAndStartCountdown() {
            // 防止重复调用
            if (countdownStarted) {
                LOG.i(TAG, "showAdAndStartCountdown already started");
                return;
            }
            // The flag is set before any branch, so even a skipped or failed attempt blocks later
            // calls until bind, release or cancel clears it.
            countdownStarted = true;
            
            // 如果已经播放过广告，直接显示
            if (countdownFinished) {
                // A finished slot is shown only if this holder loaded the ad and still holds its
                // request id; no countdown is started.
                LOG.i(TAG, "showAdAndStartCountdown already finished, show ad only");
                showAd();
                return;
            }
            
            if (adLoadFailed) {
                // 广告加载失败，跳过广告，继续下一集
                LOG.i(TAG, "showAdAndStartCountdown adLoadFailed, skip");
                // The failure was already reported when it happened, so nothing more is sent here.
                return;
            }
            
            if (!adLoaded) {
                // 广告还未加载完成，跳过广告，继续下一集
                LOG.i(TAG, "showAdAndStartCountdown ad not loaded, skip ad");
                tvCountdownHint.setText("广告加载中...");
                // A slot that is not ready when shown is treated as failed: it is marked finished,
                // the listener is notified, and the loading hint set just above is replaced by the
                // failure text at once.
                onAdLoadFailed();
                return;
            }
            
            // Showing comes first, but the countdown starts whether or not showAd managed to
            // display the ad.
            showAd();
            startCountdown();
        }

        private void startCountdown() {
            // Restarting resets the seconds and clears any queued tick, so at most one countdown
            // chain runs per holder; the first tick runs on the next pass of the main loop.
            countdownSeconds = AD_COUNTDOWN_SECONDS;
            countdownFinished = false;
            tvCountdownHint.setText(countdownSeconds + "秒后自动播放下一集");
            handler.removeCallbacks(countdownRunnable);
            handler.post(countdownRunnable);
            LOG.i(TAG, "startCountdown: " + AD_COUNTDOWN_SECONDS + " seconds");
        }

        // 广告请求 ID
        private String requestId = null;

        private void loadAd() {
            // An existing id or a loaded ad means a load is already in flight or done, so no
            // second request is made.
            if (adLoaded || requestId != null) {
                return;
            }
            try {
                requestId = ToBIdManager.getInstance().invokeLoadAdDrawConcurrent(
                        Launcher.activity, 
                        adContainer, 
                        new ToBIdManager.AdCallBackListener() {
                            @Override
                            public void onAdLoaded() {
                                LOG.i(TAG, "广告加载成功 requestId: " + requestId);
                                // Only sets the flag; showing waits for showAdAndStartCountdown.
                                adLoaded = true;
                            }

                            @Override
                            public void onAdFailed(String errorMessage) {
                                LOG.i(TAG, "广告加载失败: " + errorMessage);
                                AdHolder.this.onAdLoadFailed();
                            }
                        });
                LOG.i(TAG, "loadAd requestId: " + requestId);
            } catch (Exception e) {
                LOG.e(TAG, "loadAd error: " + e.getMessage());
                // A thrown exception counts as a failed load, so the slot is marked finished and
                // the listener notified, with requestId still null.
                onAdLoadFailed();
            }
        }

        private void showAd() {
            // Needs a loaded ad with a live request id, and shows it at most once until bind,
            // release or cancel clears adShown.
            if (!adLoaded || adShown || requestId == null) {
                LOG.i(TAG, "showAd skip: adLoaded=" + adLoaded + ", adShown=" + adShown + ", requestId=" + requestId);
                return;
            }
            
            try {
                // adShown takes the manager's return value, so a false result lets a later showAd
                // call try again.
                adShown = ToBIdManager.getInstance().invokeShowConcurrentNativeAd(
                        requestId,
                        Launcher.activity,
                        adContainer,
                        new ToBIdManager.AdCallBackListener() {
                            @Override
                            public void onAdShown() {
                                LOG.i(TAG, "广告展示成功");
                            }

                            @Override
                            public void onAdFailed(String errorMessage) {
                                // A show failure is only logged; it does not stop the countdown or
                                // notify any listener.
                                LOG.i(TAG, "广告展示失败: " + errorMessage);
                            }
                        });
                LOG.i(TAG, "showAd result: " + adShown);
            } catch (Exception e) {
                LOG.e(TAG, "showAd error: " + e.getMessage());
            }
        }

        private void onAdLoadFailed() {
            // Runs at most once per load attempt; bind and cancel clear adLoadFailed.
            if (adLoadFailed) {
                return; // 防止重复回调
            }
            adLoadFailed = true;
            // 停掉倒计时防止重复触发 onAdCountdownFinished
            handler.removeCallbacks(countdownRunnable);
            // With the flag set, a later showAdAndStartCountdown takes the finished branch and
            // starts no countdown.
            countdownFinished = true;
            tvCountdownHint.setText("广告加载失败，正在跳过...");
            // 标记广告失败，下次绑定到此位置时视为已完成
            if (currentAdId != null) {
                finishedAdIds.add(currentAdId);
            }
            if (onAdInteractionListener != null) {
                onAdInteractionListener.onAdLoadFailed(currentPosition, currentAdId);
            }
        }

        /**
         * Also true for slots that failed to load or were bound as finished, not only after a
         * completed countdown.
         */
        boolean isCountdownFinished() {
            return countdownFinished;
        }

        boolean isAdLoadFailed() {
            return adLoadFailed;
        }

        boolean isAdLoaded() {
            return adLoaded;
        }

        void release() {
            // Unlike cancel, this keeps requestId and the loaded and failed flags, so a later
            // showAdAndStartCountdown passes the load checks without a new request, though the
            // container's ad view is removed.
            handler.removeCallbacks(countdownRunnable);
            if (adContainer != null) {
                adContainer.removeAllViews();
            }
            adShown = false;
            countdownStarted = false;
        }

        /**
         * 取消广告:停止倒计时、取消广告请求并重置状态
         */
        void cancel() {
            // After cancel requestId is null, so showAd skips until a new load; countdownFinished
            // and countdownSeconds are left as they were.
            handler.removeCallbacks(countdownRunnable);
            // 取消广告请求
            if (requestId != null) {
                ToBIdManager.getInstance().invokeCancelLoadAd(requestId);
                requestId = null;
            }
            if (adContainer != null) {
                adContainer.removeAllViews();
            }
            adLoaded = false;
            adLoadFailed = false;
            adShown = false;
            countdownStarted = false;
        }
    }

    /**
     * 视频 ViewHolder
     */
    final class VideoHolder extends RecyclerView.ViewHolder {
        final SuperPlayerView player;
        VideoInfo episode;
        /**
         * Makes onEpisodeProgressEnd fire at most once per playback; it is reset when playback
         * begins or a new episode is played.
         */
        boolean isPlayingEnd = false;

        VideoHolder(View itemView) {
            super(itemView);
            player = itemView.findViewById(R.id.item_drama_video_player);
            // Player options are set once per holder; the callbacks registered below read the
            // adapter's listener fields at call time, so a listener set later still receives
            // events.
            player.disableGesture(false);
            player.disableBottomProgress(false);
            player.disablePlayOrPause(false);
            player.disableMute(true);

            player.setOnShowHideListener(new OnShowHideListener() {
                @Override
                public void onChange(boolean isShow) {
                    if (onEpisodePlaybackListener != null) {
                        // Forwards control visibility changes without a position, so the listener
                        // gets them even while the holder has no adapter position.
                        onEpisodePlaybackListener.onShowHide(isShow);
                    }
                }
            });

            player.setPlayerViewCallback(new SuperPlayerView.OnSuperPlayerViewCallback() {
                public void onClickFloatCloseBtn() {}
                public void onClickSmallReturnBtn() {}

                public void onError(int code) {
                }

                // Playback can begin after the item has scrolled away; pausing here keeps an
                // off-screen player from playing and skips the begin callback.
                public void onPlayBegin(VideoSize videoSize) {
                    // 检查 view 是否还可见，不可见则立即暂停
                    if (!isViewVisible()) {
                        LOG.i(TAG, "onPlayBegin: view not visible, pause immediately");
                        player.onPause();
                        return;
                    }
                    isPlayingEnd = false;
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && onEpisodePlaybackListener != null) {
                        onEpisodePlaybackListener.onEpisodePlayBegin(position, episode);
                    }
                }

                public void onPlayEnd() {
                }

                public void onPlayProgress(long current, long duration) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && onEpisodePlaybackListener != null) {
                        onEpisodePlaybackListener.onEpisodePlayProgress(position, current, duration);
                    }
                    // The end is detected from progress rather than onPlayEnd: a report of current
                    // 60000 with duration 60000 fires onEpisodeProgressEnd once, while a report
                    // where both are 0 is ignored.
                    if (current == duration && current > 0 && !isPlayingEnd) {
                        isPlayingEnd = true;
                        LOG.i(TAG, "onPlayEnd");
                        if (position != RecyclerView.NO_POSITION && onEpisodePlaybackListener != null) {
                            onEpisodePlaybackListener.onEpisodeProgressEnd(position);
                        }
                    }
                }

                public void onPlaying() {
                    // 检查 view 是否还可见，不可见则立即暂停
                    if (!isViewVisible()) {
                        LOG.i(TAG, "onPlaying: view not visible, pause immediately");
                        player.onPause();
                        return;
                    }
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && onEpisodePlaybackListener != null) {
                        onEpisodePlaybackListener.onEpisodePlaying(position, episode);
                    }
                }

                public void onStartFloatWindowPlay() {}
                public void onStartFullScreenPlay() {}
                public void onStopFullScreenPlay() {}
            });
        }

        /**
         * Only stores the episode; playback starts only through playEpisode.
         */
        void bind(VideoInfo episode) {
            this.episode = episode;
        }

        /**
         * Compares the on-screen area with the full item size: a 1920x1080 item with a 1920x500
         * visible rect gives about 0.46 and counts as not visible, and exactly half fails as well.
         */
        boolean isViewVisible() {
            if (itemView == null) {
                return false;
            }
            // isShown is false if this view or any ancestor is not visible, and the window check
            // covers a hidden window.
            if (!itemView.isShown() || itemView.getWindowVisibility() != View.VISIBLE) {
                return false;
            }
            Rect visible = new Rect();
            // getGlobalVisibleRect returns false when no part of the view is on screen.
            if (!itemView.getGlobalVisibleRect(visible)) {
                return false;
            }
            int width = visible.width();
            int height = visible.height();
            int itemWidth = itemView.getWidth();
            int itemHeight = itemView.getHeight();
            if (itemWidth <= 0 || itemHeight <= 0) {
                return false;
            }
            float visibleRatio = (float) (width * height) / (float) (itemWidth * itemHeight);
            return visibleRatio > 0.5f;
        }

        void playEpisode(VideoInfo episode) {
            if (episode == null) {
                return;
            }
            // 检查 view 是否可见，不可见则跳过播放
            if (!isViewVisible()) {
                LOG.i(TAG, "playEpisode: view not visible, skip play");
                return;
            }
            // The episode is stored only after the visibility check, so an off-screen call leaves
            // the previous episode in place.
            this.episode = episode;
            isPlayingEnd = false;
            String videoUrl = episode.getVideoUrl();
            // An empty URL returns after the episode is stored but before the player is reset or
            // given a model.
            if (TextUtils.isEmpty(videoUrl)) {
                return;
            }
            
            // The player is reset before each new model is played.
            player.resetPlayerInit();
            SuperPlayerModel model = new SuperPlayerModel();
            model.url = videoUrl;
            player.playWithModel(model);
            // Registers this player with VideoReportManager after each start.
            VideoReportManager.getInstance().setDramaVideo(player);
        }

        /**
         * Reports the pause to the listener before pausing the player; any Throwable, including
         * one from the listener, is swallowed.
         */
        void pauseQuietly() {
            try {
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION && onEpisodePlaybackListener != null) {
                    onEpisodePlaybackListener.onEpisodePause(position, episode);
                }
                player.onPause();
            } catch (Throwable ignored) {
            }
        }

        /**
         * Pauses without telling the listener, unlike pauseQuietly.
         */
        void resetPlayer() {
            try {
                player.onPause();
            } catch (Throwable ignored) {
            }
        }

        void resumeQuietly() {
            try {
                player.onResume();
            } catch (Throwable ignored) {
            }
        }

        void showHideView(boolean isShow) {
            player.showHideView(isShow);
        }

        boolean dispatchPlayerKeyEvent(KeyEvent event) {
            return player.handleKeyboardSeekEvent(event);
        }

        /**
         * Reports the pause, then pauses and resets the player so the holder keeps it, unlike
         * releaseFully.
         */
        void releaseQuietly() {
            try {
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION && onEpisodePlaybackListener != null) {
                    onEpisodePlaybackListener.onEpisodePause(position, episode);
                }
                player.onPause();
                player.resetPlayerInit();
            } catch (Throwable ignored) {
            }
        }

        /**
         * Used on recycle and by both visible-player sweeps; the listener hears of the pause
         * first, then the player is released through its own releaseFully.
         */
        void releaseFully() {
            try {
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION && onEpisodePlaybackListener != null) {
                    onEpisodePlaybackListener.onEpisodePause(position, episode);
                }
                player.releaseFully();
            } catch (Throwable ignored) {
            }
        }
    }
}
