/*
 * Shows one album's episodes as a vertical feed that snaps one item at a time, with ad items mixed
 * in, plus a five-column grid panel for picking an episode. The caller sets the album id (and
 * optionally a start episode) before the dialog is shown; on show, the view model fetches the
 * episode list and album detail, and their observers fill the adapters and scroll to the start
 * episode. Every route that lands on an item (scroll idle, posted runnables after jumps, ad
 * removal, key presses) ends in applySnapPlayFromFeed, which plays the snapped episode or starts
 * the snapped ad's countdown. Playback callbacks from the feed adapter are forwarded to
 * VideoReportManager only for the snapped position. dispatchKeyEvent routes D-pad, center, menu
 * and arrow keys between the players, the grid panel and feed scrolling, and dismissal releases
 * players and detaches both adapters.
 */
package com.lordalia.stvgamesdk.plugin.module.video;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordalia.stvgamesdk.plugin.R;
import com.lordalia.stvgamesdk.plugin.bean.VideoAlbum;
import com.lordalia.stvgamesdk.plugin.bean.VideoInfo;
import com.lordalia.stvgamesdk.plugin.framework.livedata.Observer;
import com.lordalia.stvgamesdk.plugin.framework.ui.BaseRecyclerAdapter;
import com.lordalia.stvgamesdk.plugin.framework.viewmodel.ViewModelProvider;
import com.lordalia.stvgamesdk.plugin.utils.DensityUtil;
import com.lordalia.stvgamesdk.plugin.utils.DisplayHelper;
import com.lordalia.stvgamesdk.plugin.utils.LOG;
import com.lordalia.stvgamesdk.plugin.utils.PreferenceUitl;
import com.lordalia.stvgamesdk.plugin.utils.ToastUtil;
import com.lordalia.stvgamesdk.plugin.widgets.CustomRelativeLayout;
import com.lordalia.stvgamesdk.plugin.widgets.PercentLinearLayout;
import com.lordalia.stvgamesdk.plugin.windows.BaseDialog;

import java.util.ArrayList;
import java.util.List;

public class DramaListDialog extends BaseDialog {

    /**
     * Label over the feed: the snapped episode's diversity name, or "广告" while an ad item is
     * snapped.
     */
    private TextView tv_drama_index;

    private static final String TAG = "DramaListDialog";

    /**
     * Episode numbers in this class are 1-based seq numbers; any value below 1 given to the
     * setters falls back to this.
     */
    private static final int DEFAULT_PLAYING_EPISODE = 1;
    /**
     * Column count of the episode grid; the grid decoration also uses it to tell the first row
     * from the rest.
     */
    private static final int EPISODE_SPAN_COUNT = 5;

    private DramaVerticalFeedRecyclerView rvVerticalFeed;
    private LinearLayoutManager verticalLayoutManager;
    private PagerSnapHelper verticalSnapHelper;
    private DramaVerticalFeedAdapter verticalFeedAdapter;

    private LinearLayout panelEpisodeSelect;
    private CustomRelativeLayout root_view;
    private PercentLinearLayout ll_guide, ll_back;
    private Button btn_ok;
    private TextView tvDramaTitle;
    private TextView tvEpisodeTotal;
    private TextView tvEpisodeCloseHint;
    private RecyclerView rvEpisodes;
    PercentLinearLayout btn_open_episode_menu;
    private TextView tv_title;
    private PercentLinearLayout llAlbumInfo;

    private DramaEpisodeAdapter episodeAdapter;
    /**
     * Holder most recently told to play; releasePreviousFeedHolder releases it when a different
     * holder starts a new episode, and the dismiss listener clears it.
     */
    private DramaVerticalFeedAdapter.VideoHolder activeFeedHolder;
    /**
     * Ad holder last set counting down by applySnapPlayFromFeed; the center key and
     * canScrollFromCurrentPosition read its countdown state.
     */
    private DramaVerticalFeedAdapter.AdHolder activeAdHolder;
    /**
     * Episode last started with playEpisode; landing again on the same episode resumes instead of
     * restarting. Ad removal sets it to null so the next holder always gets a fresh playEpisode.
     */
    private VideoInfo lastPlayedEpisode;
    /**
     * Loaded is true only after the list observer got a non-empty list; requesting blocks
     * duplicate queries while one is in flight.
     */
    private boolean diversityLoaded;
    private boolean diversityRequesting;
    /**
     * Toggled by the center key to alternate pause and resume; up/down navigation and each show
     * reset it so the next center press pauses.
     */
    private boolean pausedByCenterKey;
    /**
     * Set on dismiss and cleared on show; posted runnables and playback callbacks check it so work
     * queued before dismissal does nothing.
     */
    private boolean isDialogClosing;
    /**
     * Last direction passed to scrollVerticalFeedByDelta (+1 down, -1 up); a failed ad uses it to
     * pick which neighbour to land on.
     */
    private int lastScrollDelta = 0;

    private int totalEpisodes = 0;
    /**
     * 1-based seq number of the episode treated as playing; it drives the grid highlight and the
     * start position.
     */
    private int playingEpisodeIndex = DEFAULT_PLAYING_EPISODE;
    /**
     * Start episode from setStartEpisodeIndex, reapplied when album detail arrives because the
     * feed may have been empty when it was first set.
     */
    private int configuredStartEpisodeIndex = DEFAULT_PLAYING_EPISODE;
    private List<VideoInfo> videoInfoList;

    private String albumId;
    private VideoViewModel videoViewModel;

    /**
     * 上次“已是最后一集”提示的时间，用于限制提示频率。
     */
    private long lastLastEpisodeToastUptimeMs;
    private int playRequestToken;

    private DramaListListener dramaListListener;


    public DramaListDialog(@NonNull Context context) {
        super(context);
        // Logs every focus change inside the dialog window, which helps trace D-pad focus moving
        // between the feed, the guide and the grid.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {
            @Override
            public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                LOG.i(TAG, "oldFocus:" + oldFocus + " newFocus:" + newFocus);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public int getLayout() {
        return R.layout.layout_drama_list;
    }

    @Override
    public void initView(View view) {
        root_view = (CustomRelativeLayout) view.findViewById(R.id.root_view);
        tv_drama_index = (TextView) view.findViewById(R.id.tv_drama_index);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        llAlbumInfo = (PercentLinearLayout) view.findViewById(R.id.llAlbumInfo);
        ll_back=(PercentLinearLayout) view.findViewById(R.id.ll_back);

        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ll_guide = (PercentLinearLayout) view.findViewById(R.id.ll_guide);
        btn_ok = (Button) view.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestDiversityAndStartIfNeeded();
                ll_guide.setVisibility(View.GONE);
            }
        });
        // The list must exist before the view model observers and adapters get it, and
        // totalEpisodes must be set before initEpisodePanel writes the "全N集" text.
        ensureVideoInfoList();
        initViewModel();  // 立即初始化ViewModel
        ensureEpisodeDefaults();
        initVerticalFeed(view);
        initEpisodePanel(view);
        initEpisodeMenuButton(view);
        // Each show resets the closing and pause flags, then either shows the one-time TV guide or
        // starts loading right away.
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                isDialogClosing = false;

                pausedByCenterKey = false;

                // On TV the guide appears only while the preference is false, and the flag is
                // saved at once, so it shows a single time; its OK button then starts the load.
                boolean videoGuideShow = PreferenceUitl.getInstance(mContext).getBoolean("videoGuideShow", false);
                if (DensityUtil.isTvOption(mContext) && !videoGuideShow){
                    ll_guide.setVisibility(View.VISIBLE);
                    btn_ok.requestFocus();
                    PreferenceUitl.getInstance(mContext).saveBoolean("videoGuideShow",true);
                }else {
                    requestDiversityAndStartIfNeeded();  // 从服务器获取一下
                }

                // The album info row and menu button start hidden; the feed adapter's onShowHide
                // callback and the center key reveal them.
                showHideTitle(false);

            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isDialogClosing = true;


                // The episode being reported is finished before its data is cleared, so the report
                // for it is closed first.
                VideoReportManager.getInstance().finishCurrentEpisode();
                //清理数据
                VideoReportManager.getInstance().clearDramaVideo();
                lastPlayedEpisode = null;

                activeFeedHolder = null;
                activeAdHolder = null;
                releaseCurrentSnapHolderPlayer();  // 先释放当前吸附项，再解绑 adapter
                if (verticalFeedAdapter != null && rvVerticalFeed != null) {
                    verticalFeedAdapter.cancelVisiblePlayers(rvVerticalFeed);
                    // Scroll listeners are removed so that a late idle event cannot call
                    // applySnapPlayFromFeed after the adapter is gone.
                    rvVerticalFeed.clearOnScrollListeners();
                    rvVerticalFeed.setAdapter(null);
                }
                if (rvEpisodes != null) {
                    rvEpisodes.setAdapter(null);
                }
                verticalFeedAdapter = null;
                episodeAdapter = null;
                if (dramaListListener != null) dramaListListener.onDismiss();
                // Cleared so that the next show can send a new request even if the previous one
                // never returned.
                diversityRequesting = false;
            }
        });
    }

    private void initViewModel() {

        videoViewModel =  new ViewModelProvider(this).get(VideoViewModel.class);
        // Episode list result: ends the in-flight request, stores the list and starts playback
        // when it is non-empty.
        videoViewModel.queryDiversityListLiveData().observe(this, new Observer<List<VideoInfo>>() {
            @Override
            public void onChanged(List<VideoInfo> episodes) {
                diversityRequesting = false;
                // Null or empty leaves diversityLoaded false, so the next
                // requestDiversityAndStartIfNeeded queries the server again.
                diversityLoaded = episodes != null && !episodes.isEmpty();
                if (!diversityLoaded) {
                    return;
                }
                setVideoInfoList(episodes);
                start();
            }
        });
        // Album detail result: sets both titles and scrolls again to the configured start episode,
        // which now maps to a real adapter position.
        videoViewModel.queryAlbumDetailLiveData().observe(this, new Observer<VideoAlbum>() {
            @Override
            public void onChanged(VideoAlbum videoAlbum) {
                // Null when the request failed: the title and start episode stay as they are.
                if (videoAlbum == null) return;
                setDramaTitle(videoAlbum.getAlbumName());
                setPlayingEpisodeIndex(configuredStartEpisodeIndex);

            }
        });
    }

    /** 剧集已加载则直接开始播放；否则在未请求中时同时请求剧集列表与专辑详情。 */
    private void requestDiversityAndStartIfNeeded() {
        if (diversityLoaded) {
            start();
            return;
        }
        if (diversityRequesting) {
            return;
        }
        if (videoViewModel == null || albumId == null || albumId.length() == 0) {
            return;
        }
        // The flag is set before both queries start and is cleared only by the list observer or on
        // dismiss.
        diversityRequesting = true;
        videoViewModel.queryDiversityList(albumId);
        videoViewModel.queryAlbumDetail(albumId);
    }

    /**
     * Scrolls the feed to playingEpisodeIndex and, once laid out, plays whatever item snapped.
     */
    private void start() {
        ensureVideoInfoList();
        if (isDialogClosing || !isShowing()) {
            return;
        }
        if (rvVerticalFeed != null) {
            // Treats playingEpisodeIndex as 1-based: episode 3 asks the adapter for video index 2,
            // which it maps to an adapter position that accounts for ad items.
            int anchor = getAdapterPositionForVideoIndex(playingEpisodeIndex - 1);
            if (anchor == RecyclerView.NO_POSITION) {
                anchor = 0;
            }
            int pos = anchor;
            // Clamps to the last item; an anchor of 12 in a feed of 10 items becomes 9.
            if (verticalFeedAdapter != null && verticalFeedAdapter.getItemCount() > 0) {
                pos = Math.min(anchor, verticalFeedAdapter.getItemCount() - 1);
            }
            rvVerticalFeed.scrollToPosition(pos);
            // Posted so the scroll is laid out before findSnapView looks for the snapped child.
            rvVerticalFeed.post(new Runnable() {
                @Override
                public void run() {
                    if (isDialogClosing || !isShowing()) {
                        return;
                    }
                    applySnapPlayFromFeed();
                }
            });
        }
    }

    /** 竖向信息流：单列 + Pager 吸附。 */
    private void initVerticalFeed(View view) {
        rvVerticalFeed = (DramaVerticalFeedRecyclerView) view.findViewById(R.id.rv_vertical_feed);
        if (rvVerticalFeed == null) {
            return;
        }
        verticalLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rvVerticalFeed.setLayoutManager(verticalLayoutManager);

        verticalSnapHelper = new PagerSnapHelper();
        verticalSnapHelper.attachToRecyclerView(rvVerticalFeed);

        rvVerticalFeed.setPagerSnapHelper(verticalSnapHelper);

        verticalFeedAdapter = new DramaVerticalFeedAdapter(getContext());
        verticalFeedAdapter.setEpisodes(videoInfoList);
        // Each callback first checks the dialog is open and that its position equals the snapped
        // position, so holders that are not snapped do not reach the report manager.
        verticalFeedAdapter.setOnEpisodePlaybackListener(new DramaVerticalFeedAdapter.OnEpisodePlaybackListener() {
            @Override
            public void onEpisodePlayBegin(int adapterPosition, VideoInfo episode) {
                if (isDialogClosing || !isShowing()) {
                    return;
                }
                int snapPos = getCurrentSnapAdapterPosition();
                if (snapPos != RecyclerView.NO_POSITION && adapterPosition == snapPos) {
                    VideoReportManager.getInstance().startEpisode(episode);
                }
            }

            @Override
            public void onEpisodePlaying(int adapterPosition, VideoInfo episode) {
                if (isDialogClosing || !isShowing()) {
                    return;
                }
                int snapPos = getCurrentSnapAdapterPosition();
                if (snapPos != RecyclerView.NO_POSITION && adapterPosition == snapPos) {
                    LOG.i(TAG,"onEpisodePlaying");
                    VideoReportManager.getInstance().onEpisodePlaying(episode);
                }
            }

            @Override
            public void onEpisodePause(int adapterPosition, VideoInfo episode) {
                if (isDialogClosing || !isShowing()) {
                    return;
                }
                int snapPos = getCurrentSnapAdapterPosition();
                if (snapPos != RecyclerView.NO_POSITION && adapterPosition == snapPos) {
                    LOG.i(TAG,"onEpisodePause");
                    VideoReportManager.getInstance().onEpisodePause(episode);
                }
            }

            @Override
            public void onEpisodePlayProgress(int adapterPosition, long currentMs, long durationMs) {
                if (isDialogClosing || !isShowing()) {
                    return;
                }
                int snapPos = getCurrentSnapAdapterPosition();
                if (snapPos == RecyclerView.NO_POSITION || adapterPosition != snapPos) {
                    return;
                }
                // The episode is read back from the adapter at that position; null when the
                // adapter is gone.
                VideoInfo cur = verticalFeedAdapter == null ? null : verticalFeedAdapter.getEpisode(adapterPosition);
                //这里是正片的进度监听
                VideoReportManager.getInstance().onEpisodeProgress(cur, currentMs, durationMs);
            }

            @Override
            public void onEpisodeProgressEnd(int adapterPosition) {
                if (isDialogClosing || !isShowing()) {
                    return;
                }
                int snapPos = getCurrentSnapAdapterPosition();
                if (snapPos != RecyclerView.NO_POSITION && adapterPosition == snapPos) {
                    // Closes the report for the finished episode before moving on, then scrolls
                    // down one item, which still honours an ad countdown.
                    VideoReportManager.getInstance().finishCurrentEpisode();

                    scrollVerticalFeedByDelta(1);  // 播放结束时也要检查广告状态
                }
            }

            // Shows or hides the album info row and menu button as the adapter asks.
            @Override
            public void onShowHide(boolean isShow){

                showHideTitle(isShow);

            }

        });

        // Ad callbacks remove the ad item from the feed and re-run playback on the item that takes
        // its place.
        verticalFeedAdapter.setOnAdInteractionListener(new DramaVerticalFeedAdapter.OnAdInteractionListener() {
            @Override
            public void onAdCountdownFinished(String adId) {
                LOG.i(TAG,"onAdCountdownFinished: adId=" + adId);

                lastPlayedEpisode = null;  // 清空,禁用"同剧集复用holder"逻辑，确保新VideoHolder正常播放

                // Posted, then a one-shot layout listener is added before the removal so it
                // catches the layout pass that the removal and scroll trigger, and it plays the
                // new snapped item exactly once.
                rvVerticalFeed.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isDialogClosing || !isShowing() || verticalFeedAdapter == null) {
                            return;
                        }

                        // 用 OnLayoutChangeListener 等待 view 布局完成
                        rvVerticalFeed.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                            @Override
                            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                // 只需要回调一次
                                rvVerticalFeed.removeOnLayoutChangeListener(this);

                                applySnapPlayFromFeed();
                            }
                        });

                        // 删除广告项
                        int nextAdapterPos = verticalFeedAdapter.removeAdItemById(adId);

                        // 定位到下一个 item
                        if (nextAdapterPos >= 0 && nextAdapterPos < verticalFeedAdapter.getItemCount()) {
                            rvVerticalFeed.scrollToPosition(nextAdapterPos);
                        }
                    }
                });
            }

            @Override
            public void onAdSkipped() {
                LOG.i(TAG,"onAdSkipped");
            }
            // A failed ad is removed at once; only when it was the snapped item does the feed
            // re-position and resume play.
            @Override
            public void onAdLoadFailed(int failedAdPosition, String failedAdId) {
                LOG.i(TAG,"onAdLoadFailed: " + failedAdPosition + ", adId: " + failedAdId + ", lastScrollDelta: " + lastScrollDelta + ", 删除广告项");

                // 保存当前滚动方向，用于删除广告后决定定位到哪一项
                int savedScrollDelta = lastScrollDelta;

                lastPlayedEpisode = null;  // 清空，禁用"同剧集复用holder"逻辑，确保新VideoHolder正常播放

                // 直接删除失败的广告项（不管是否是当前项）
                rvVerticalFeed.post(new Runnable() {
                    @Override
                    public void run() {
                        if (verticalFeedAdapter == null) return;

                        // Read before the removal, so it compares against the snap position the
                        // failed ad had.
                        int currentSnapPos = getCurrentSnapAdapterPosition();

                        // 删除广告项
                        verticalFeedAdapter.removeAdItem(failedAdPosition);

                        // 判断：删除的是否是当前显示项
                        if (failedAdPosition != currentSnapPos) {
                            // 删除的不是当前显示项，只需要从列表中移除即可，不需要干扰当前滚动
                            LOG.i(TAG,"广告非当前展示项，仅将广告项从列表中移除，不干扰当前滚动。removedPosition=" + failedAdPosition + ", currentSnapPos=" + currentSnapPos);
                            return;
                        }

                        // 删除的是当前显示项：等列表更新后重新定位并播放
                        rvVerticalFeed.post(new Runnable() {
                            @Override
                            public void run() {
                                if (verticalFeedAdapter == null) return;
                                // Example: ad at 4 fails while moving up (delta -1), target
                                // becomes 3; moving down, target stays 4, which now holds the item
                                // that was at 5.
                                int targetPos;
                                if (savedScrollDelta < 0) {
                                    // 向上滑动 → 回到上一项
                                    targetPos = failedAdPosition - 1;
                                    LOG.i(TAG,"广告移除后向上滚动到位置: " + targetPos);
                                } else {
                                    // 向下滑动 → 停在当前位置（原来的下一个项现在到达这里）
                                    targetPos = failedAdPosition;
                                    LOG.i(TAG,"广告移除后显示当前位置: " + targetPos);
                                }

                                // An out-of-range target, such as -1 when the ad was first, skips
                                // the scroll and re-applies play on whatever is snapped.
                                if (targetPos >= 0 && targetPos < verticalFeedAdapter.getItemCount()) {
                                    rvVerticalFeed.scrollToPosition(targetPos);
                                    rvVerticalFeed.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            applySnapPlayFromFeed();
                                        }
                                    });
                                } else {
                                    // 边界情况：直接进行播放逻辑恢复
                                    applySnapPlayFromFeed();
                                }
                            }
                        });
                    }
                });
            }
        });
        // Fixed size, no item animator and no view cache keep the feed to as few bound holders,
        // and so players, as possible.
        rvVerticalFeed.setAdapter(verticalFeedAdapter);
        rvVerticalFeed.setHasFixedSize(true);
        rvVerticalFeed.setItemAnimator(null);
        // With a view cache of 0, off-screen items go straight to the recycled pool and are
        // rebound when they return.
        rvVerticalFeed.setItemViewCacheSize(0);
        // 按 viewType 限制回收池大小
        RecyclerView.RecycledViewPool recycledPool = rvVerticalFeed.getRecycledViewPool();
        // Caps pooled holders: at most two for view type 0 and one for view type 1.
        recycledPool.setMaxRecycledViews(0, 2);
        recycledPool.setMaxRecycledViews(1, 1);

        // Playback follows the feed only once scrolling settles; mid-scroll positions are ignored.
        rvVerticalFeed.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    applySnapPlayFromFeed();
                }
            }


        });
        // Called by the feed view when the user pulls past the last item; the toast is throttled.
        rvVerticalFeed.setOnPullBeyondLastEpisodeListener(new Runnable() {
            @Override
            public void run() {
                toastAlreadyLastEpisode();
            }
        });

    }

    private void initEpisodePanel(View view) {
        panelEpisodeSelect = view.findViewById(R.id.panel_episode_select);
        tvDramaTitle = view.findViewById(R.id.tv_drama_title);
        tvEpisodeTotal = view.findViewById(R.id.tv_episode_total);
        tvEpisodeCloseHint = view.findViewById(R.id.tv_episode_close_hint);
        rvEpisodes = view.findViewById(R.id.rv_episodes);

        // Uses totalEpisodes from ensureEpisodeDefaults; setVideoInfoList refreshes it later.
        tvEpisodeTotal.setText("全" + totalEpisodes + "集");
        applyEpisodeCloseHintStyle();

        GridLayoutManager itemLayoutManager = new GridLayoutManager(getContext(), EPISODE_SPAN_COUNT, GridLayoutManager.VERTICAL, false);

        rvEpisodes.setLayoutManager(itemLayoutManager);
        // Row gap sized from the screen's minimum width by DisplayHelper.
        int margin16dp = DisplayHelper.getInstance(mContext).getSizeByMinWidth(16);
        rvEpisodes.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildAdapterPosition(view);
                if (position == RecyclerView.NO_POSITION) { // 没有有效位置时不设置间隔
                    return;
                }
                // Positions 0 to 4 make the first row; position 5 begins row two and is the first
                // to get the top gap.
                if (position >= EPISODE_SPAN_COUNT) { // 首行不绘制
                    outRect.top = margin16dp;
                }
            }
        });
        // The grid shares videoInfoList with the feed and highlights the playing seq number.
        episodeAdapter = new DramaEpisodeAdapter(getContext());
        episodeAdapter.setData(videoInfoList);
        episodeAdapter.setPlayingEpisodeIndex(playingEpisodeIndex);
        episodeAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Clicks resolve the episode by grid position, then the feed position comes from
                // its seq number.
                VideoInfo video = episodeAdapter.getData(position);
                if (video != null) {
                    onEpisodeGridItemClick(video);
                }
            }
        });

        rvEpisodes.setAdapter(episodeAdapter);
    }

    private void initEpisodeMenuButton(View view) {
        btn_open_episode_menu = view.findViewById(R.id.btn_open_episode_menu);
        if (btn_open_episode_menu == null) {
            return;
        }
        btn_open_episode_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleEpisodePanel();
            }
        });

    }

    /**
     * Sets the episode count from the list and lifts a non-positive playing index to 1.
     */
    private void ensureEpisodeDefaults() {
        ensureVideoInfoList();
        totalEpisodes = Math.max(videoInfoList.size(), 0);
        if (playingEpisodeIndex < DEFAULT_PLAYING_EPISODE) {
            playingEpisodeIndex = DEFAULT_PLAYING_EPISODE;
        }
    }

    private void toggleEpisodePanel() {
        setEpisodePanelVisible(panelEpisodeSelect.getVisibility() != View.VISIBLE);
    }

    /**
     * Showing the panel posts a focus request for the playing cell so it runs after the panel is
     * laid out.
     */
    private void setEpisodePanelVisible(boolean visible) {
        if (panelEpisodeSelect == null) {
            return;
        }
        panelEpisodeSelect.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            rvEpisodes.post(new Runnable() {
                @Override
                public void run() {
                    focusEpisodeCell(playingEpisodeIndex);
                }
            });
        }
    }

    /**
     * Takes a 1-based episode number and uses it as a grid position: episode 4 focuses cell 3;
     * out-of-range numbers do nothing.
     */
    private void focusEpisodeCell(int episode) {
        if (rvEpisodes == null || episodeAdapter == null) {
            return;
        }
        final int pos = episode - 1;
        if (pos < 0 || pos >= episodeAdapter.getItemCount()) {
            return;
        }
        rvEpisodes.scrollToPosition(pos);
        // The holder only exists after the scroll is laid out, hence the post; a null holder means
        // no focus change.
        rvEpisodes.post(new Runnable() {
            @Override
            public void run() {
                RecyclerView.ViewHolder vh = rvEpisodes.findViewHolderForAdapterPosition(pos);
                if (vh != null) {
                    vh.itemView.requestFocus();
                }
            }
        });
    }

    /**
     * Jumps the feed to the clicked episode and closes the panel; an episode that maps to no feed
     * position leaves the panel open.
     */
    private void onEpisodeGridItemClick(VideoInfo video) {
        if (video == null || rvVerticalFeed == null || verticalFeedAdapter == null) {
            return;
        }
        // Seq number to list index to adapter position: seq 7 at list index 6 may sit at adapter
        // position 8 when two ads come before it.
        int positionBySeqNum = getPositionBySeqNum(video.getSeqNum());
        int target = getAdapterPositionForVideoIndex(positionBySeqNum);
        if (target >= 0 && target < verticalFeedAdapter.getItemCount()) {
            scrollVerticalFeedToAdapterPositionSmart(target);
            setEpisodePanelVisible(false);
        }

    }

    /**
     * Maps a 0-based index in videoInfoList to a feed position via the adapter; NO_POSITION when
     * the adapter is gone.
     */
    private int getAdapterPositionForVideoIndex(int videoIndex) {
        if (verticalFeedAdapter == null) {
            return RecyclerView.NO_POSITION;
        }
        return verticalFeedAdapter.getAdapterPositionForVideoIndex(videoIndex);
    }

    /**
     * Position of the child the pager snap helper rests on, or NO_POSITION when nothing is laid
     * out.
     */
    private int getCurrentSnapAdapterPosition() {
        if (rvVerticalFeed == null || verticalLayoutManager == null || verticalSnapHelper == null) {
            return RecyclerView.NO_POSITION;
        }
        View snapView = verticalSnapHelper.findSnapView(verticalLayoutManager);
        if (snapView == null) {
            return RecyclerView.NO_POSITION;
        }
        return rvVerticalFeed.getChildAdapterPosition(snapView);
    }

    /**
     * Scrolls smoothly to a neighbour, and jumps directly to anything farther.
     */
    private void scrollVerticalFeedToAdapterPositionSmart(int adapterPosition) {
        if (rvVerticalFeed == null || verticalFeedAdapter == null) {
            return;
        }
        if (adapterPosition < 0 || adapterPosition >= verticalFeedAdapter.getItemCount()) {
            return;
        }
        // With no snapped item, distance is measured from position 0.
        int currentPos = getCurrentSnapAdapterPosition();
        if (currentPos == RecyclerView.NO_POSITION) {
            currentPos = 0;
        }
        int delta = Math.abs(adapterPosition - currentPos);
        // A smooth scroll to an adjacent item ends in SCROLL_STATE_IDLE, where the scroll listener
        // starts playback.
        if (delta <= 1) {
            rvVerticalFeed.smoothScrollToPosition(adapterPosition);
            return;
        }
        // An instant jump does not pass through the scroll states, so playback is started by a
        // posted call once the jump is laid out.
        rvVerticalFeed.scrollToPosition(adapterPosition);
        rvVerticalFeed.post(new Runnable() {
            @Override
            public void run() {
                applySnapPlayFromFeed();
            }
        });
    }

    /**
     * 根据当前吸附项处理：广告则显示并开始倒计时，正片则播放。
     */
    private void applySnapPlayFromFeed() {
        // Central play step: finds the snapped item and either starts its ad countdown or plays
        // its episode, and updates the label.
        if (isDialogClosing || !isShowing() || rvVerticalFeed == null || verticalLayoutManager == null || verticalSnapHelper == null) {
            return;
        }
        if (verticalFeedAdapter == null) {
            return;
        }
        View snapView = verticalSnapHelper.findSnapView(verticalLayoutManager);
        if (snapView == null) {
            return;
        }
        int adapterPosition = rvVerticalFeed.getChildAdapterPosition(snapView);
        if (adapterPosition == RecyclerView.NO_POSITION) {
            return;
        }
        // Ad items only switch the label and start the countdown; nothing is played or reported.
        if (verticalFeedAdapter.isAdPosition(adapterPosition)) {
            updateVideoIndexForAd(adapterPosition);
            RecyclerView.ViewHolder vh = rvVerticalFeed.findViewHolderForAdapterPosition(adapterPosition);
            if (vh instanceof DramaVerticalFeedAdapter.AdHolder) {
                activeAdHolder = (DramaVerticalFeedAdapter.AdHolder) vh;
                activeAdHolder.showAdAndStartCountdown();
            }
            return;
        }
        // The episode is played first, then its name shown; a null episode leaves both unchanged.
        VideoInfo episode = verticalFeedAdapter.getEpisode(adapterPosition);
        playSnapEpisode(episode, adapterPosition);
        updateVideoIndex(episode,adapterPosition);
    }

    private void updateVideoIndexForAd(int adapterPosition){

        tv_drama_index.setText("广告");
    }

    private void updateVideoIndex(VideoInfo video,int adapterPosition){

        if (video==null){
            return;
        }

        tv_drama_index.setText(video.getDiversityName());

    }

    /**
     * Records the snapped episode as playing, updates the grid, then plays it on its holder.
     */
    private void playSnapEpisode(VideoInfo episode, int adapterPosition) {
        if (isDialogClosing || !isShowing()) {
            return;
        }
        if (episode == null || rvVerticalFeed == null) {
            return;
        }
        // Uses the seq number when positive, else adapter position plus one: seq 0 at position 6
        // gives 7.
        playingEpisodeIndex = safeSeqNum(episode, adapterPosition);
        if (episodeAdapter != null) {
            episodeAdapter.setPlayingEpisodeIndex(playingEpisodeIndex);
        }

        // Right after a scroll the holder may not be bound yet; in that case play is retried once
        // on the next message loop.
        RecyclerView.ViewHolder holder = rvVerticalFeed.findViewHolderForAdapterPosition(adapterPosition);
        if (!(holder instanceof DramaVerticalFeedAdapter.VideoHolder)) {
            // holder 还未就绪时，等下一次消息循环再尝试播放
            rvVerticalFeed.post(new Runnable() {
                @Override
                public void run() {
                    if (isDialogClosing || !isShowing()) {
                        return;
                    }
                    RecyclerView.ViewHolder postHolder = rvVerticalFeed.findViewHolderForAdapterPosition(adapterPosition);
                    if (!(postHolder instanceof DramaVerticalFeedAdapter.VideoHolder)) {
                        return;
                    }
                    DramaVerticalFeedAdapter.VideoHolder vh = (DramaVerticalFeedAdapter.VideoHolder) postHolder;
                    // Same episode as last started (for example, back from the panel or a
                    // re-snap): resume without closing its report.
                    if (lastPlayedEpisode != null && isSameEpisode(lastPlayedEpisode, episode)) {
                        vh.resumeQuietly();
                    } else {
                        // A new episode closes the previous report, marks this one as last played,
                        // releases the old holder and starts fresh.
                        VideoReportManager.getInstance().finishCurrentEpisode();
                        lastPlayedEpisode=episode;

                        releasePreviousFeedHolder(vh);
                        vh.playEpisode(episode);
                    }
                    activeFeedHolder = vh;
                }
            });
            return;
        }
        DramaVerticalFeedAdapter.VideoHolder vh = (DramaVerticalFeedAdapter.VideoHolder) holder;

        // Same decision as the posted path, for a holder that is already bound.
        if (lastPlayedEpisode != null && isSameEpisode(lastPlayedEpisode, episode)) {
            vh.resumeQuietly();
        }else {
            VideoReportManager.getInstance().finishCurrentEpisode();
            lastPlayedEpisode=episode;
            releasePreviousFeedHolder(vh);
            vh.playEpisode(episode);
        }
        activeFeedHolder = vh;
    }

    /**
     * Skips when there is no previous holder or when the recycled holder is the one being reused.
     */
    private void releasePreviousFeedHolder(DramaVerticalFeedAdapter.VideoHolder current) {
        if (activeFeedHolder == null || activeFeedHolder == current) {
            return;
        }
        activeFeedHolder.releaseQuietly();
    }

    /**
     * 只释放当前吸附项：正片完全释放播放器，广告释放广告资源。
     */
    private void releaseCurrentSnapHolderPlayer() {
        if (rvVerticalFeed == null || verticalLayoutManager == null || verticalSnapHelper == null) {
            return;
        }
        View snapView = verticalSnapHelper.findSnapView(verticalLayoutManager);
        if (snapView == null) {
            return;
        }
        int pos = rvVerticalFeed.getChildAdapterPosition(snapView);
        if (pos == RecyclerView.NO_POSITION) {
            return;
        }
        // Videos release their player fully and ads their ad resources; other holder types are
        // left alone.
        RecyclerView.ViewHolder holder = rvVerticalFeed.findViewHolderForAdapterPosition(pos);
        if (holder instanceof DramaVerticalFeedAdapter.VideoHolder) {
            ((DramaVerticalFeedAdapter.VideoHolder) holder).releaseFully();
        } else if (holder instanceof DramaVerticalFeedAdapter.AdHolder) {
            ((DramaVerticalFeedAdapter.AdHolder) holder).release();
        }
    }


    /**
     * 当前吸附项是否为广告。
     */
    private boolean isCurrentSnapAd() {
        int pos = getCurrentSnapAdapterPosition();
        return pos != RecyclerView.NO_POSITION && verticalFeedAdapter != null && verticalFeedAdapter.isAdPosition(pos);
    }

    /**
     * 检查当前位置是否可以进行滚动跳转
     * - 如果在正片上，始终可以滚动
     * - 如果在广告上，只有倒计时完成才可以滚动
     */
    private boolean canScrollFromCurrentPosition() {
        // On an ad, scrolling is allowed only once its countdown finished, checked on the snapped
        // holder first and then on activeAdHolder.
        if (isCurrentSnapAd()) {
            // 当前在广告上，需要检查倒计时是否完成
            DramaVerticalFeedAdapter.AdHolder adHolder = findCurrentAdHolder();
            if (adHolder != null && adHolder.isCountdownFinished()) {
                return true;
            }
            // 如果通过findCurrentAdHolder找不到，尝试使用activeAdHolder作为备选
            if (activeAdHolder != null && activeAdHolder.isCountdownFinished()) {
                return true;
            }
            return false;
        }
        // 正片上可以滚动
        return true;
    }

    /**
     * 播放结束或方向键：滚动到前一项/下一项；广告倒计时未结束时不允许滚动。
     */
    private void scrollVerticalFeedByDelta(int delta) {
        // 记录滚动方向，用于处理广告加载失败时重新对位
        lastScrollDelta = delta;

        if (rvVerticalFeed == null || verticalFeedAdapter == null) {
            return;
        }
        int itemCount = verticalFeedAdapter.getItemCount();
        if (itemCount <= 0) {
            return;
        }

        // 检查当前位置是否可以滚动
        if (delta != 0 && !canScrollFromCurrentPosition()) {
            // 广告倒计时未完成，不允许滚动
            toastAdCountdownHint();
            return;
        }

        int current = getCurrentSnapAdapterPosition();
        if (current == RecyclerView.NO_POSITION) {
            return;
        }
        // Example: snapped at 4 with delta +1 targets 5; in a 6-item feed that is the last item
        // and scrolls, while from 5 the target 6 is past the end.
        int target = current + delta;
        if (target >= 0 && target < itemCount) {
            // A null episode at the target is an ad item, so only the label changes.
            VideoInfo ep = verticalFeedAdapter.getEpisode(target);
            if (ep != null) {
                // The highlight and index update before the smooth scroll; playback itself starts
                // at scroll idle.
                playingEpisodeIndex = safeSeqNum(ep, target);
                if (episodeAdapter != null) {
                    episodeAdapter.setPlayingEpisodeIndex(playingEpisodeIndex);
                }
            } else {
                updateVideoIndexForAd(target);
            }
            rvVerticalFeed.smoothScrollToPosition(target);
            return;
        }

        // Going down past the end shows the throttled toast; going up from position 0 does
        // nothing.
        if (delta > 0 && target >= itemCount) {
            toastAlreadyLastEpisode();
            return;
        }

    }

    private void toastAdCountdownHint() {
        Context ctx = getContext();
        if (ctx != null) {
            ToastUtil.show(ctx, "广告倒计时结束后可继续观看");
        }
    }

    /**
     * Like getCurrentSnapAdapterPosition but falls back to 0 instead of NO_POSITION when no child
     * has snapped.
     */
    private int getVerticalFeedCurrentAdapterPosition() {
        if (rvVerticalFeed == null || verticalLayoutManager == null || verticalSnapHelper == null) {
            return RecyclerView.NO_POSITION;
        }
        View snap = verticalSnapHelper.findSnapView(verticalLayoutManager);
        if (snap == null) {
            return 0;
        }
        int pos = rvVerticalFeed.getChildAdapterPosition(snap);
        return pos == RecyclerView.NO_POSITION ? 0 : pos;
    }

    /**
     * 提示已是最后一集；1.8 秒内不重复提示。
     */
    private void toastAlreadyLastEpisode() {
        // Example: a toast at 10000 ms suppresses one at 11000 ms (1000 < 1800) but not one at
        // 12000 ms.
        long now = SystemClock.uptimeMillis();
        if (now - lastLastEpisodeToastUptimeMs < 1800L) {
            return;
        }
        lastLastEpisodeToastUptimeMs = now;
        Context ctx = getContext();
        if (ctx != null) {
            ToastUtil.show(ctx, ctx.getString(R.string.drama_already_last_episode));
        }
    }

    /**
     * Sets both the panel title and the top title; either view may be null before initView.
     */
    public void setDramaTitle(String title) {
        if (tvDramaTitle != null) {
            tvDramaTitle.setText(title);
        }
        if (tv_title!=null){
            tv_title.setText(title);
        }
    }

    /**
     * Must be set before show: requestDiversityAndStartIfNeeded returns without a request when it
     * is null or empty, and setVideoInfoList parses it for each episode.
     */
    public void setAlbumId(String albumId){
        this.albumId=albumId;
    }

    public void setStartEpisodeIndex(int episodeIndex) {
        // Non-positive values become episode 1; the value is kept so album detail can reapply it
        // once episodes exist.
        configuredStartEpisodeIndex = episodeIndex > 0 ? episodeIndex : DEFAULT_PLAYING_EPISODE;
        // 同步设置当前播放剧集，确保外部调用设置的起播位置能立即生效
        setPlayingEpisodeIndex(configuredStartEpisodeIndex);
    }

    /**
     * 替换剧集数据，并刷新总集数、选集列表与竖向信息流。
     */
    public void setVideoInfoList(List<VideoInfo> videoInfoList) {
        ensureVideoInfoList();
        // The incoming list is copied into the dialog's own list, so the adapters keep working on
        // one shared instance.
        this.videoInfoList.clear();
        if (videoInfoList != null) {
            // Each episode gets the album id as a long; if albumId does not parse, the exception
            // ends the loop and the episodes are still added.
            try {
                for (VideoInfo videoInfo : videoInfoList) {
                    videoInfo.setAlbumId(Long.parseLong(albumId));
                }
            } catch (Exception e) {
            }
            this.videoInfoList.addAll(videoInfoList);
        }
        totalEpisodes = this.videoInfoList.size();
        if (tvEpisodeTotal != null) {
            tvEpisodeTotal.setText("全" + totalEpisodes + "集");
        }
        if (episodeAdapter != null) {
            episodeAdapter.setData(this.videoInfoList);
            episodeAdapter.setPlayingEpisodeIndex(playingEpisodeIndex);
        }
        if (verticalFeedAdapter != null) {
            verticalFeedAdapter.setEpisodes(this.videoInfoList);
        }
        // The album name of the first episode is used only while the title is still empty, so a
        // title from album detail is kept.
        if (tvDramaTitle != null && !this.videoInfoList.isEmpty() && (tvDramaTitle.length() == 0)) {
            tvDramaTitle.setText(this.videoInfoList.get(0).getAlbumName());
        }
    }

    /**
     * The count is clamped at 0 for the field, while the text shows the value as passed.
     */
    public void setTotalEpisodes(int total) {
        totalEpisodes = Math.max(total, 0);
        if (tvEpisodeTotal != null) {
            tvEpisodeTotal.setText("全" + total + "集");
        }
    }

    /**
     * 定位竖向 feed 到指定剧集，并刷新网格高亮。
     */
    public void setPlayingEpisodeIndex(int episodeIndex) {
        // Stores the seq number (non-positive becomes 1), updates the grid, then jumps the feed
        // there and plays after layout.
        playingEpisodeIndex = episodeIndex > 0 ? episodeIndex : DEFAULT_PLAYING_EPISODE;
        if (episodeAdapter != null) {
            episodeAdapter.setPlayingEpisodeIndex(playingEpisodeIndex);
        }
        if (rvVerticalFeed == null || verticalFeedAdapter == null) {
            return;
        }
        //setPlayingEpisodeIndex这里传入的不是adapter里的Position，而是对应的videoInfo.seq
        int adapterPosition = getAdapterPositionForVideoIndex(getPositionBySeqNum(playingEpisodeIndex));
        // Example: seqs 1, 2, 5 with episodeIndex 5 give list index 2; episodeIndex 4 matches no
        // seq, so list index 3 is tried as a 1-based position.
        if (adapterPosition == RecyclerView.NO_POSITION) {
            adapterPosition = getAdapterPositionForVideoIndex(playingEpisodeIndex - 1);
        }
        // An unmapped position (such as before the list loads) keeps the stored index and does no
        // scroll.
        if (adapterPosition < 0 || adapterPosition >= verticalFeedAdapter.getItemCount()) {

            return;
        }
        rvVerticalFeed.scrollToPosition(adapterPosition);
        rvVerticalFeed.post(new Runnable() {
            @Override
            public void run() {
                applySnapPlayFromFeed();
            }
        });
    }

    /**
     * Compares seq numbers when both are positive; otherwise only the same instance counts as the
     * same episode.
     */
    private boolean isSameEpisode(VideoInfo left, VideoInfo right) {
        if (left == null || right == null) {
            return false;
        }
        if (left.getSeqNum() > 0 && right.getSeqNum() > 0) {
            return left.getSeqNum() == right.getSeqNum();
        }
        return left == right;
    }

    /**
     * Seq number when positive, else the fallback position plus one.
     */
    private int safeSeqNum(VideoInfo episode, int fallback) {
        if (episode != null && episode.getSeqNum() > 0) {
            return episode.getSeqNum();
        }
        return fallback + 1;
    }

    /**
     * Linear scan returning the first list index whose seq matches; non-positive seqs and an empty
     * list give NO_POSITION.
     */
    private int getPositionBySeqNum(int seqNum) {
        ensureVideoInfoList();
        if (seqNum <= 0 || videoInfoList.isEmpty()) {
            return RecyclerView.NO_POSITION;
        }
        for (int i = 0; i < videoInfoList.size(); i++) {
            VideoInfo info = videoInfoList.get(i);
            if (info != null && info.getSeqNum() == seqNum) {
                return i;
            }
        }
        return RecyclerView.NO_POSITION;
    }

    /**
     * Lazily creates the list so the setters and lookups work before initView.
     */
    private void ensureVideoInfoList() {
        if (videoInfoList == null) {
            videoInfoList = new ArrayList<>();
        }
    }

    /** 整段灰字，「【返回键】」深黄。 */
    private void applyEpisodeCloseHintStyle() {
        if (tvEpisodeCloseHint == null) {
            return;
        }
        String segment = "【返回键】";
        String full = "按" + segment + "关闭";
        SpannableString span = new SpannableString(full);
        // The full text is 8 characters, so the gray span covers all of it; the yellow span then
        // overlays the bracketed segment at indices 1 to 6.
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int from = full.indexOf(segment);
        if (from >= 0) {
            span.setSpan(
                    new ForegroundColorSpan(Color.parseColor("#FED731")),
                    from,
                    from + segment.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tvEpisodeCloseHint.setText(span);
    }

    /** child 是否为 ancestor 本身或其子孙视图。 */
    private static boolean isDescendantOf(View child, View ancestor) {
        // Walks up the parents starting from child itself, so child == ancestor counts.
        View v = child;
        while (v != null) {
            if (v == ancestor) {
                return true;
            }
            ViewParent p = v.getParent();
            // The walk stops at the first parent that is not a View, the top of the window's
            // hierarchy.
            if (!(p instanceof View)) {
                break;
            }
            v = (View) p;
        }
        return false;
    }

    /**
     * True only while the grid panel is visible and focus sits inside the grid, so arrow and
     * center keys move grid focus instead of the feed.
     */
    private boolean shouldEpisodeGridConsumeDpad() {
        if (rvEpisodes == null || panelEpisodeSelect == null) {
            return false;
        }
        if (panelEpisodeSelect.getVisibility() != View.VISIBLE) {
            return false;
        }
        View focused = getCurrentFocus();
        return focused != null && isDescendantOf(focused, rvEpisodes);
    }

    /**
     * Holder of the snapped item, or null when the feed, helper or snap view is missing.
     */
    private RecyclerView.ViewHolder findCurrentSnapViewHolder() {
        if (rvVerticalFeed == null || verticalLayoutManager == null || verticalSnapHelper == null) {
            return null;
        }
        View snapView = verticalSnapHelper.findSnapView(verticalLayoutManager);
        if (snapView == null) {
            return null;
        }
        int adapterPos = rvVerticalFeed.getChildAdapterPosition(snapView);
        if (adapterPos == RecyclerView.NO_POSITION) {
            return null;
        }
        return rvVerticalFeed.findViewHolderForAdapterPosition(adapterPos);
    }

    /**
     * Shows or hides the album info row and episode menu button together.
     */
    private void showHideTitle(boolean isShow){

        if (isShow){
            llAlbumInfo.setVisibility(View.VISIBLE);
            btn_open_episode_menu.setVisibility(View.VISIBLE);
        }else {
            llAlbumInfo.setVisibility(View.GONE);
            btn_open_episode_menu.setVisibility(View.GONE);
        }

    }



    /**
     * Routes keys in order: left/right to the player, center/enter to pause or ad skip, menu to
     * the panel, up/down to the feed; anything else goes to the default dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 左右键：交给当前正片的播放器处理
        if (event != null && !shouldEpisodeGridConsumeDpad()
                && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT)
                 ) {
            // While the guide is up, left/right keep default handling so focus stays on its OK
            // button.
            if (ll_guide != null && ll_guide.getVisibility() == View.VISIBLE) {

                return super.dispatchKeyEvent(event);
            }
            // On an ad, left/right are consumed so nothing seeks or moves focus.
            if (isCurrentSnapAd()) {
                return true;
            }
            DramaVerticalFeedAdapter.VideoHolder holder = findCurrentVideoHolder();
            if (holder == null) {
                return super.dispatchKeyEvent(event);
            }
            // Both the down and up events reach the player, which decides on seeking.
            return holder.dispatchPlayerKeyEvent(event);
        }
        // Only ACTION_DOWN counts here, so one press toggles once.
        if (event != null && event.getAction() == KeyEvent.ACTION_DOWN
                && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER
                || event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                || event.getKeyCode() == KeyEvent.KEYCODE_NUMPAD_ENTER)) {
            // The guide and the focused grid keep center for clicking their own views.
            if ((ll_guide!=null&&ll_guide.getVisibility()==View.VISIBLE)||shouldEpisodeGridConsumeDpad()) {
                return super.dispatchKeyEvent(event);
            }
            if (isCurrentSnapAd()) {
                // Center on an ad moves to the next item only after its countdown; before that it
                // is consumed.
                if (activeAdHolder != null && activeAdHolder.isCountdownFinished()) {
                    scrollVerticalFeedByDelta(1);
                }
                return true;
            }
            DramaVerticalFeedAdapter.VideoHolder holder = findCurrentVideoHolder();
            if(holder==null){
                return super.dispatchKeyEvent(event);
            }
            // Resume hides the overlay and titles; pause shows them and the back button.
            if (pausedByCenterKey) {
                holder.resumeQuietly();
                holder.showHideView(false);
                showHideTitle(false);
            } else {
                holder.pauseQuietly();
                holder.showHideView(true);
                showHideTitle(true);
                ll_back.setVisibility(View.VISIBLE);
            }
            // Flipped after each handled press so presses alternate between pause and resume.
            pausedByCenterKey = !pausedByCenterKey;
            return true;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {

            // Menu toggles the grid panel, except on an ad where it is consumed.
            if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                if (isCurrentSnapAd()) {
                    LOG.i(TAG, "当前是广告位置，屏蔽菜单键");
                    return true;
                }
                toggleEpisodePanel();
                return true;
            }

            // When the grid has focus, up/down move inside the grid.
            if (shouldEpisodeGridConsumeDpad()) {
                return super.dispatchKeyEvent(event);
            }

            // Up/down step the feed by one item and reset the pause toggle, since the new episode
            // plays.
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                pausedByCenterKey = false;
                scrollVerticalFeedByDelta(1);
                return true;
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                pausedByCenterKey = false;
                scrollVerticalFeedByDelta(-1);
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Snapped holder when it is a video holder, else null.
     */
    private DramaVerticalFeedAdapter.VideoHolder findCurrentVideoHolder() {
        RecyclerView.ViewHolder holder = findCurrentSnapViewHolder();
        if (holder instanceof DramaVerticalFeedAdapter.VideoHolder) {
            return (DramaVerticalFeedAdapter.VideoHolder) holder;
        }
        return null;
    }

    /**
     * Snapped holder when it is an ad holder, else null.
     */
    private DramaVerticalFeedAdapter.AdHolder findCurrentAdHolder() {
        RecyclerView.ViewHolder holder = findCurrentSnapViewHolder();
        if (holder instanceof DramaVerticalFeedAdapter.AdHolder) {
            return (DramaVerticalFeedAdapter.AdHolder) holder;
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        // Back closes the episode panel first; only a second back closes the dialog.
        if (panelEpisodeSelect != null && panelEpisodeSelect.getVisibility() == View.VISIBLE) {
            setEpisodePanelVisible(false);
            return;
        }
        super.onBackPressed();
        // 确保按返回键也会触发 Dialog 关闭
        dismiss();
    }

    @Override
    public int getBackGroundColor() {
        // Fully transparent, so only the layout's own views are drawn.
        return Color.parseColor("#00000000");
    }

    public void setDramaListListener(DramaListListener dramaListListener) {
        this.dramaListListener = dramaListListener;
    }

    /**
     * Notified from the dismiss listener after players are released and both adapters detached.
     */
    public interface DramaListListener {
        void onDismiss();
    }
}
