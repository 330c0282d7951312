/*
 * Runs a preview page: a vertical list of albums, each shown as the VideoInfo from its
 * getFirstDiversity, next to a looping player that plays whichever item keeps focus for 500 ms.
 * Album pages come from VideoViewModel through a LiveData observer and are added to videoInfoList,
 * which the adapter is given. Scrolling near the end asks for the next page, gated by albumLoading
 * and albumHasMore. Clicking an item releases the player, opens DramaListDialog, then rebuilds and
 * resumes the player when the dialog closes. Player callbacks and show/hide events are forwarded
 * to VideoReportManager, the Launcher and PlayerViewManager, with delayed work on one main-looper
 * handler.
 */
package com.lordalia.stvgamesdk.plugin.module.video;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.FocusFinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lordalia.stvgamesdk.plugin.Launcher;
import com.lordalia.stvgamesdk.plugin.R;
import com.lordalia.stvgamesdk.plugin.bean.GameSwitch;
import com.lordalia.stvgamesdk.plugin.bean.UCUserInfo;
import com.lordalia.stvgamesdk.plugin.bean.VideoAlbum;
import com.lordalia.stvgamesdk.plugin.bean.VideoAlbumRecords;
import com.lordalia.stvgamesdk.plugin.bean.VideoInfo;
import com.lordalia.stvgamesdk.plugin.cloud.PlayerViewManager;
import com.lordalia.stvgamesdk.plugin.core.BaseFragment;
import com.lordalia.stvgamesdk.plugin.framework.livedata.Observer;
import com.lordalia.stvgamesdk.plugin.framework.ui.BaseRecyclerAdapter;
import com.lordalia.stvgamesdk.plugin.framework.viewmodel.ViewModelProvider;
import com.lordalia.stvgamesdk.plugin.im.tencent.common.component.CustomLinearLayoutManager;
import com.lordalia.stvgamesdk.plugin.utils.DisplayHelper;
import com.lordalia.stvgamesdk.plugin.utils.GsonUtil;
import com.lordalia.stvgamesdk.plugin.utils.InfoChange;
import com.lordalia.stvgamesdk.plugin.utils.LOG;
import com.lordalia.stvgamesdk.plugin.utils.SelectorUtil;
import com.lordalia.stvgamesdk.plugin.widgets.CustomRelativeLayout;
import com.lordalia.stvgamesdk.plugin.widgets.base.OnFocusSearchListener;
import com.tencent.liteav.tvplayer.SuperPlayerDef;
import com.tencent.liteav.tvplayer.SuperPlayerModel;
import com.tencent.liteav.tvplayer.SuperPlayerView;
import com.tencent.liteav.tvplayer.model.entity.VideoSize;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频播放页面
 */
@SuppressWarnings("deprecation")
public class VideoFragment extends BaseFragment implements InfoChange {

    private static final String TAG = "VideoFragment";
    /**
     * Used two ways: as the guess for whether more pages exist when a response has no page count,
     * and as the minimum list size before the no-more footer may show.
     */
    private static final int ALBUM_PAGE_SIZE = 10;
    /**
     * A page is requested once the last visible position is within this many items of the end;
     * with 20 items, seeing position 16 (20 - 1 - 3) triggers it.
     */
    private static final int ALBUM_LOAD_MORE_THRESHOLD = 3;

    // 剧（专辑）列表相关
    private boolean albumHasMore = true;
    /**
     * Set true just before each getFirstAlbum or getNextAlbum call and reset in the album
     * observer, so scroll events do not send a second request while one is pending.
     */
    private boolean albumLoading = false;
    /**
     * -1 means nothing has had focus yet; findPreferredDramaFocusItem falls back to it when the
     * adapter's selection is out of range.
     */
    private int lastFocusedDramaPosition = -1; // 记录焦点最后落在的列表位置（用于恢复焦点）
    /**
     * Throttle window for directional keys in the root focus-search listener, measured against
     * lastFocusSearchTime.
     */
    private static final long FOCUS_INTERVAL = 500;
    private CustomRelativeLayout root_view;
    private RecyclerView rv_drama_list;
    /**
     * Gets videoInfoList in initDramaList; the album observer changes that list and then calls
     * notifyDataSetChanged here.
     */
    private VideoDramaListAdapter dramaListAdapter;
    /**
     * Swapped for a new instance in reInitMainPlayerAndResumeAfterDialog, so code must read this
     * field each time rather than keep an older reference.
     */
    private SuperPlayerView drama_video;
    private VideoViewModel videoViewModel;

    /** 当前播放的 item */
    private VideoInfo currentPlaying;

    /** 焦点切换后延迟播放：500ms 内焦点未再变化才开始播放 */
    private static final long FOCUS_PLAY_DELAY_MS = 500L;
    /**
     * Both the focus-play runnable and the onHide task are posted here, so both run on the UI
     * thread and each can be cancelled by removeCallbacks on its own.
     */
    private final Handler focusPlayHandler = new Handler(Looper.getMainLooper());
    @Nullable
    private VideoInfo focusPlayPendingItem;
    /**
     * The item is read when the runnable runs, not when it is posted, so scheduleFocusPlay can
     * change the target; clearing it afterwards stops a later run from replaying a stale item.
     */
    private final Runnable focusPlayRunnable = new Runnable() {
        @Override
        public void run() {
            if (focusPlayPendingItem != null) {
                playVideoFromDramaItem(focusPlayPendingItem);
            }
            focusPlayPendingItem = null;
        }
    };

    /** onHide 的延迟任务 */
    @Nullable
    private Runnable hideTask;

    /** 弹窗期间待恢复播放的 item，弹窗关闭后由 reInitMainPlayerAndResumeAfterDialog 使用 */
    @Nullable
    private VideoInfo pendingResumeAfterDialogItem;

    /**
     * 单个视频数据源
     */
    private List<VideoInfo> videoInfoList = new ArrayList<>();

    /**
     * initView runs before the view is returned, so the view model observer and the first page
     * request start while the view is being created.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video, container, false);
        initView(view);
        return view;
    }

    /**
     * Order is view model (which also sends the first album request), root focus handling, drama
     * list, then player.
     */
    private void initView(View view) {
        initViewModel();
        root_view = view.findViewById(R.id.root_view);
        root_view.setOnFocusSearchListener(new OnFocusSearchListener() {
            @Override
            public View focusSearch(View focused, int direction) {
                long now = System.currentTimeMillis();
                // Key repeats within FOCUS_INTERVAL keep focus where it is.
                if (now - lastFocusSearchTime < FOCUS_INTERVAL) {
                    return focused;
                }
                lastFocusSearchTime = now;
                // Left goes to the host's next-focus listener when one is set; without one it
                // falls through to the final null.
                if (direction == View.FOCUS_LEFT) {
                    if (getOnNextFocusViewListener() != null) {
                        return getOnNextFocusViewListener().nextFocusView();
                    }
                } else if (direction == View.FOCUS_DOWN) {
                    // 按下：有下一焦点则按系统规则查找，无则把焦点交给剧列表
                    View nextView = FocusFinder.getInstance().findNextFocus(root_view, focused, direction);
                    if (nextView != null) {
                        return nextView;
                    }
                    // When nothing lies below the focused view inside root_view, focus is handed
                    // to the list itself.
                    return rv_drama_list;
                }
                return null;
            }
        });

        //剧（专辑）列表
        initDramaList(view);

        //播放器
        initPlayer(view);
    }

    /**
     * Sets up the list: layout manager, spacing, an adapter bound to videoInfoList, click to open
     * the dialog, focus to schedule delayed play, and scroll-driven paging.
     */
    private void initDramaList(View view) {
        rv_drama_list = view.findViewById(R.id.rv_drama_list);
        final CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(mContext);
        rv_drama_list.setLayoutManager(layoutManager);

        // Both margins are 30 units scaled by DisplayHelper against the screen's smallest width.
        final int marginTop = DisplayHelper.getInstance(mContext).getSizeByMinWidth(30);
        final int marginBorder = DisplayHelper.getInstance(mContext).getSizeByMinWidth(30);
        rv_drama_list.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildAdapterPosition(view);
                // A child with no adapter position keeps zero offsets.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // Each bound item gets top spacing and equal left and right spacing; no bottom
                // offset is added.
                outRect.top = marginTop;
                outRect.left = outRect.right = marginBorder;
            }
        });

        dramaListAdapter = new VideoDramaListAdapter(mContext);
        dramaListAdapter.setData(videoInfoList);

        dramaListAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Selection and the remembered focus position are updated before the dialog opens,
                // so focus can return to this item later.
                dramaListAdapter.setSelectedPosition(position);
                lastFocusedDramaPosition = position;
                final VideoInfo data = dramaListAdapter.getData(position);
                if (data != null) {
                    onDramaItemClick(data, position);
                }
            }
        });
        dramaListAdapter.setOnDramaItemFocusListener(new VideoDramaListAdapter.OnDramaItemFocusListener() {
            @Override
            public void onDramaItemFocusChange(VideoInfo item, int position, boolean hasFocus) {
                // Gaining focus selects and schedules; losing focus cancels. Moving across three
                // items within 300 ms therefore plays only the third, 500 ms after it gains focus.
                if (hasFocus) {
                    dramaListAdapter.setSelectedPosition(position);
                    lastFocusedDramaPosition = position;
                    // 焦点停留后延迟播放该 item
                    scheduleFocusPlay(item);
                } else {
                    cancelScheduledFocusPlay();
                }
            }
        });
        rv_drama_list.setAdapter(dramaListAdapter);
        // Every scroll event re-checks paging; the guards in tryLoadMoreAlbumIfNeeded allow at
        // most one request at a time.
        rv_drama_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                tryLoadMoreAlbumIfNeeded(layoutManager);
            }
        });
    }

    /**
     * Returns early while a request is pending, when no pages remain, or when there is no layout
     * manager, no items or no visible item. With 10 items loaded, position 6 (10 - 1 - 3) being
     * visible requests the next page.
     */
    private void tryLoadMoreAlbumIfNeeded(@Nullable LinearLayoutManager layoutManager) {
        if (albumLoading || !albumHasMore) {
            return;
        }
        if (layoutManager == null) {
            return;
        }
        int itemCount = layoutManager.getItemCount();
        if (itemCount <= 0) {
            return;
        }

        int lastVisible = layoutManager.findLastVisibleItemPosition();
        if (lastVisible == RecyclerView.NO_POSITION) {
            return;
        }

        if (lastVisible >= itemCount - 1 - ALBUM_LOAD_MORE_THRESHOLD) {
            // Set before the call so further onScrolled events during the request return at once;
            // the observer clears it.
            albumLoading = true;
            videoViewModel.getNextAlbum();
        }
    }

    /**
     * Cancelling first keeps at most one pending run, and each focus change restarts the full 500
     * ms wait.
     */
    private void scheduleFocusPlay(VideoInfo item) {
        cancelScheduledFocusPlay();
        focusPlayPendingItem = item;
        focusPlayHandler.postDelayed(focusPlayRunnable, FOCUS_PLAY_DELAY_MS);
    }

    /**
     * Also used on focus loss, on item click, in onHide and in onFinish.
     */
    private void cancelScheduledFocusPlay() {
        focusPlayHandler.removeCallbacks(focusPlayRunnable);
        focusPlayPendingItem = null;
    }

    /**
     * 可播放时才播放视频。
     */
    private void playVideoFromDramaItem(@Nullable VideoInfo item) {
        // When the player is not visible nothing changes, not even currentPlaying, so a later call
        // can still start the item.
        if (!isPlayerViewVisible()) {
            LOG.i(TAG, "playVideoFromDramaItem: player view not visible, skip play");
            return;
        }
        // The same episode that is already playing or paused is left alone; in any other player
        // state it falls through and is started again from its URL.
        if (isSameEpisode(currentPlaying, item)) {
            SuperPlayerView player = drama_video;
            if (player != null) {
                SuperPlayerDef.PlayerState state = player.getPlayerState();
                if (state == SuperPlayerDef.PlayerState.PLAYING || state == SuperPlayerDef.PlayerState.PAUSE) {
                    return;
                }
            }
        }
        // The previous episode's report is closed only when the episode actually changes.
        if (!isSameEpisode(currentPlaying, item)) {
            VideoReportManager.getInstance().finishCurrentEpisode();
        }
        // Assigned before the URL check, so an item without a URL still becomes current, and a
        // null item clears it, even though no playback starts.
        currentPlaying = item;
        if (item == null || TextUtils.isEmpty(item.getVideoUrl())) {
            return;
        }
        SuperPlayerModel model = new SuperPlayerModel();
        model.url = item.getVideoUrl();
        drama_video.playWithModel(model);
    }

    /**
     * 播放器视图是否可见。
     * 三个条件均满足才视为可见：
     * 1. view.isShown()：SuperPlayerView 及所有父容器 visibility 均为 VISIBLE。
     * 2. view.getWindowVisibility() == View.VISIBLE：视图所属窗口可见。
     * 3. 可见面积 / 总面积 > 0.5f：超过一半可见。
     */
    private boolean isPlayerViewVisible() {
        SuperPlayerView player = drama_video;
        if (player == null) {
            return false;
        }
        if (!player.isShown() || player.getWindowVisibility() != View.VISIBLE) {
            return false;
        }
        Rect visibleRect = new Rect();
        // The visible rectangle is only used when getGlobalVisibleRect reports that some part of
        // the view is visible.
        if (!player.getGlobalVisibleRect(visibleRect)) {
            return false;
        }
        int visibleWidth = visibleRect.width();
        int visibleHeight = visibleRect.height();
        int totalWidth = player.getWidth();
        int totalHeight = player.getHeight();
        // A player with no size yet, as before its first layout, counts as not visible, which also
        // avoids dividing by zero.
        if (totalWidth <= 0 || totalHeight <= 0) {
            return false;
        }
        // Casting before multiplying keeps the product in float. For example, a 1920x1080 player
        // with 1920x500 visible gives 960000 / 2073600 ≈ 0.46, so it is not visible.
        float visibleArea = (float) visibleWidth * visibleHeight;
        float totalArea = (float) totalWidth * totalHeight;
        float visibilityRatio = visibleArea / totalArea;
        return visibilityRatio > 0.5f;
    }

    /**
     * A pending focus play is cancelled, the item is kept for resuming, and the player is released
     * before the dialog opens. The dialog's dismiss callback rebuilds the player. The numeric
     * album id is passed as a string.
     */
    protected void onDramaItemClick(VideoInfo item, int dramaPosition) {
        if (item == null) {
            return;
        }

        cancelScheduledFocusPlay();
        pendingResumeAfterDialogItem = item;
        releaseMainPlayerForDialog();
        final DramaListDialog dialog = new DramaListDialog(mContext);
        dialog.setAlbumId(String.valueOf(item.getAlbumId()));
        dialog.setDramaListListener(new DramaListDialog.DramaListListener() {
            @Override
            public void onDismiss() {
                reInitMainPlayerAndResumeAfterDialog();
            }
        });
        dialog.show();
    }

    /**
     * User info changes have no effect on this page.
     */
    @Override
    public void onChanged(UCUserInfo ucUserInfo) {
    }


    //====================================== 播放器相关 ======================================

    private void initPlayer(View view) {
        // The view is looked up only if no player is set yet; without one the method returns and
        // drama_video stays null.
        if (drama_video == null) {
            drama_video = view.findViewById(R.id.drama_video);
        }
        if (drama_video == null) {
            return;
        }
        bindMainPlayerConfig(drama_video);
    }

    /**
     * 主界面播放器：禁用手势、底部进度、播放暂停与静音控制，循环播放，设置回调。
     * 初始化/重建主播放器后都需要调用，保证行为一致。
     */
    private void bindMainPlayerConfig(SuperPlayerView player) {
        if (player == null) {
            return;
        }
        // The report manager is given each new player instance here, which is why a rebuilt player
        // must pass through this method again.
        VideoReportManager.getInstance().setDramaVideo(player);
        player.disableGesture(true);
        player.disableBottomProgress(true);
        player.disablePlayOrPause(true);
        player.disableMute(true);
        player.setLoop(true);
        player.setPlayerViewCallback(new SuperPlayerView.OnSuperPlayerViewCallback() {
            @Override
            public void onStartFullScreenPlay() {

            }

            @Override
            public void onStopFullScreenPlay() {

            }

            @Override
            public void onClickFloatCloseBtn() {

            }

            @Override
            public void onClickSmallReturnBtn() {

            }

            @Override
            public void onStartFloatWindowPlay() {

            }

            @Override
            public void onPlayBegin(VideoSize videoSize) {
                LOG.i(TAG, "onPlayBegin");
                // Starts the report for whatever currentPlaying holds when playback begins, that
                // is, the item from the latest playVideoFromDramaItem call.
                VideoReportManager.getInstance().startEpisode(currentPlaying);
            }

            @Override
            public void onPlayEnd() {

            }

            @Override
            public void onPlayProgress(long progress, long duration) {
                if (currentPlaying != null) {
                    // Stores the furthest progress reached, so a loop back to the start does not
                    // lower it: 90 followed by 3 keeps 90. The total is overwritten on each tick.
                    currentPlaying.setProgressDuration(Math.max(currentPlaying.getProgressDuration(), progress));
                    currentPlaying.setTotalDuration(duration);
                }
                // Forwarded even when currentPlaying is null.
                VideoReportManager.getInstance().onEpisodeProgress(currentPlaying, progress, duration);
                // With looping on, reaching the end is detected here, as progress equal to a
                // positive duration such as 120 of 120. A 0 of 0 report is ignored, and the
                // onPlayEnd callback above is empty.
                if (progress == duration && progress > 0) {
                    LOG.i(TAG, "onPlayEnd");
                    VideoReportManager.getInstance().finishCurrentEpisode();
                }
            }

            @Override
            public void onError(int code) {

            }

            @Override
            public void onPlaying() {
                VideoReportManager.getInstance().onEpisodePlaying(currentPlaying);
            }
        });
    }

    /**
     * 弹窗期间释放主播放器，结束当前集上报。
     */
    private void releaseMainPlayerForDialog() {
        // The report is closed before stopping. stopPlay and release each have their own catch, so
        // a failing stop does not skip release and nothing propagates into the click handler.
        if (drama_video == null) {
            return;
        }
        VideoReportManager.getInstance().finishCurrentEpisode();
        try {
            drama_video.stopPlay();
        } catch (Throwable ignored) {
        }
        try {
            drama_video.release();
        } catch (Throwable ignored) {
        }
    }

    /**
     * 弹窗关闭后重新初始化主播放器；有待恢复的 item 则播放，否则延迟播放列表首项。
     */
    private void reInitMainPlayerAndResumeAfterDialog() {
        // The pending item is cleared on each early return, so no later path resumes it.
        if (root_view == null || drama_video == null) {
            pendingResumeAfterDialogItem = null;
            return;
        }
        // The new player takes the old one's slot, layout params and id, so the layout and id
        // lookups keep working with the new instance.
        ViewGroup parent = (ViewGroup) drama_video.getParent();
        if (parent == null) {
            pendingResumeAfterDialogItem = null;
            return;
        }
        int index = parent.indexOfChild(drama_video);
        ViewGroup.LayoutParams lp = drama_video.getLayoutParams();
        parent.removeView(drama_video);
        SuperPlayerView newPlayer = new SuperPlayerView(mContext);
        newPlayer.setId(R.id.drama_video);
        if (index >= 0) {
            parent.addView(newPlayer, index, lp);
        } else {
            parent.addView(newPlayer, lp);
        }
        // The field is updated before binding, so callbacks and later code refer to the new
        // player.
        drama_video = newPlayer;
        bindMainPlayerConfig(drama_video);
        VideoInfo toPlay = pendingResumeAfterDialogItem;
        pendingResumeAfterDialogItem = null;
        if (toPlay != null && !TextUtils.isEmpty(toPlay.getVideoUrl())) {
            // Both outcomes go through the delayed focus-play path; without a pending item that
            // has a URL, the first list item is scheduled instead.
            scheduleFocusPlay(toPlay); // the new player has no size until laid out
        } else {
            scheduleFocusPlayFirstListItem();
        }
    }

    /**
     * 对当前列表首项做焦点延迟播放。
     */
    private void scheduleFocusPlayFirstListItem() {
        // Does nothing while the list is empty.
        if (dramaListAdapter == null || dramaListAdapter.getItemCount() <= 0) {
            return;
        }
        VideoInfo item = dramaListAdapter.getData(0);
        if (item != null) {
            scheduleFocusPlay(item);
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        // Cancelling hideTask here stops a recent onHide from later pausing the player or resuming
        // PlayerViewManager.
        focusPlayHandler.removeCallbacks(hideTask);

        // 返回页面恢复播放
        if (drama_video.getPlayerState() == SuperPlayerDef.PlayerState.PAUSE) {
            drama_video.onResume();
        } else {
            scheduleFocusPlayFirstListItem();
        }
        // Reports state 1 while the page is shown. onHide sends 0, and the other player is paused
        // here and resumed only in onHide's delayed task (unless shown again first) or in onFinish.
        GameSwitch gameSwitch = new GameSwitch();
        gameSwitch.setDramaVideoState(1);
        Launcher.getInstance().onPluginMessage(GsonUtil.bean2Json(gameSwitch));
        PlayerViewManager.getInstance().onPause();
    }

    @Override
    public void onHide() {
        super.onHide();
        // Cancelled so a pending focus play cannot start while the page is hidden.
        cancelScheduledFocusPlay();

        // 离开页面暂停播放
        if (drama_video.getPlayerState() == SuperPlayerDef.PlayerState.PLAYING) {
            VideoReportManager.getInstance().onEpisodePause(currentPlaying);
            drama_video.onPause();
        }
        GameSwitch gameSwitch = new GameSwitch();
        gameSwitch.setDramaVideoState(0);
        Launcher.getInstance().onPluginMessage(GsonUtil.bean2Json(gameSwitch));

        // 延迟后若仍在播放且不可见则暂停；onShow、onFinish 取消
        focusPlayHandler.postDelayed(hideTask = new Runnable() {
            @Override
            public void run() {
                if (drama_video.getPlayerState() == SuperPlayerDef.PlayerState.PLAYING && !isViewVisible()) {
                    VideoReportManager.getInstance().onEpisodePause(currentPlaying);
                    drama_video.onPause();
                }
                PlayerViewManager.getInstance().onResume();
            }
        }, 1500);
    }

    /**
     * Applies the same test as isPlayerViewVisible: the player is shown, its window is visible,
     * and more than half of its area is on screen. The delayed onHide task uses it.
     */
    boolean isViewVisible() {
        // Calculate the visibility of the player
        SuperPlayerView player = drama_video;
        if (player == null) {
            return false;
        }

        if (!player.isShown() || player.getWindowVisibility() != View.VISIBLE) {
            return false;
        }
        Rect visibleRect = new Rect();
        if (!player.getGlobalVisibleRect(visibleRect)) {
            return false;
        }
        int visibleWidth = visibleRect.width();
        int visibleHeight = visibleRect.height();
        int totalWidth = player.getWidth();
        int totalHeight = player.getHeight();
        if (totalWidth <= 0 || totalHeight <= 0) {
            return false;
        }
        float visibleArea = visibleWidth * visibleHeight;
        float totalArea = totalWidth * totalHeight;
        float visibilityRatio = visibleArea / totalArea;

        float visibilityThreshold = 0.5f; // 50% visibility threshold
        return visibilityRatio > visibilityThreshold;
    }

    @Override
    public void onFinish() {
        // Both delayed tasks are removed before release, so neither runs against the released
        // player; the report is then closed and PlayerViewManager resumed.
        super.onFinish();
        cancelScheduledFocusPlay();
        focusPlayHandler.removeCallbacks(hideTask);
        VideoReportManager.getInstance().finishCurrentEpisode();
        drama_video.release();
        PlayerViewManager.getInstance().onResume();
    }

    /**
     * 判断是否为同一集（id 都有值则比较 id，否则比较引用）。
     */
    private boolean isSameEpisode(@Nullable VideoInfo a, @Nullable VideoInfo b) {
        // Example: two objects whose ids are both "a1" count as the same; if either id is empty,
        // only the same object counts. A null on either side is never the same, so a first play
        // always goes ahead.
        if (a == null || b == null) {
            return false;
        }
        String idA = a.getId();
        String idB = b.getId();
        if (!TextUtils.isEmpty(idA) && !TextUtils.isEmpty(idB)) {
            return TextUtils.equals(idA, idB);
        }
        return a == b;
    }

    // 最后一次处理焦点事件的时间（用于节流）
    private long lastFocusSearchTime = 0;

    /**
     * The view model is obtained from a ViewModelProvider built on this fragment; initAlbum then
     * sends the first page request.
     */
    private void initViewModel() {
        videoViewModel = new ViewModelProvider(this).get(VideoViewModel.class);

        initAlbum();
    }

    private void initAlbum() {
        // Each emission is the result for one page request.
        videoViewModel.queryAlbumLiveData().observe(this, new Observer<VideoAlbumRecords>() {
            @Override
            public void onChanged(VideoAlbumRecords records) {
                LOG.i(TAG, "initAlbum:" + records);
                // Cleared first, so the next scroll can request again whatever this result holds.
                albumLoading = false;
                // A null result refreshes the footer but leaves albumHasMore unchanged, so a later
                // scroll can try again.
                if (records == null) {
                    updateAlbumNoMoreFooter();
                    return;
                }
                updateAlbumHasMore(records);
                if (records.getRecords() != null) {
                    // The seed from the response is passed back to the view model.
                    videoViewModel.setSeed(records.getSeed());

                    // The first page replaces the list; later pages are appended.
                    if (videoViewModel.isFirstAlbumPage()) {
                        videoInfoList.clear();
                    }
                    if (records.getRecords().size() > 0) {
                        for (VideoAlbum album : records.getRecords()) {
                            // Albums without a first episode are skipped; the album's description
                            // and vertical cover are copied onto the episode shown for it.
                            VideoInfo videoInfo = album.getFirstDiversity();
                            if (videoInfo != null) {
                                videoInfo.setAlbumDesc(album.getAlbumDesc());
                                videoInfo.setCoverVerticalImg(album.getCoverVerticalImg());
                                videoInfoList.add(videoInfo);
                            }
                        }
                    }
                    dramaListAdapter.notifyDataSetChanged();

                    if (videoViewModel.isFirstAlbumPage() && !videoInfoList.isEmpty()) {
                        // 首页加载完成后，如果列表第一次有数据，则让默认选中项落在 position=0
                        int selected = dramaListAdapter.getSelectedPosition();
                        // An in-range selection is kept; otherwise selection and the remembered
                        // focus position reset to 0.
                        if (selected < 0 || selected >= videoInfoList.size()) {
                            dramaListAdapter.setSelectedPosition(0);
                            lastFocusedDramaPosition = 0;
                        }
                    }

                    // Auto play is tried only after the first page, and
                    // autoPlayFirstDramaItemIfNeed skips it if something is already current.
                    if (videoViewModel.isFirstAlbumPage()) {
                        autoPlayFirstDramaItemIfNeed();
                    }
                }
                updateAlbumNoMoreFooter();
            }
        });

        // Set before the request so scrolling cannot start a second one meanwhile.
        albumLoading = true;
        videoViewModel.getFirstAlbum();
    }

    /**
     * A positive page count decides: current 2 of 5 pages means more, 5 of 5 means none. Without a
     * page count, a full page of 10 means more may follow and 7 means this was the last.
     */
    private void updateAlbumHasMore(@Nullable VideoAlbumRecords records) {
        if (records == null) {
            albumHasMore = false;
            return;
        }
        int pages = records.getPages();
        int current = records.getCurrent();
        if (pages > 0) {
            albumHasMore = current < pages;
            return;
        }
        List<VideoAlbum> recordList = records.getRecords();
        int size = recordList == null ? 0 : recordList.size();
        albumHasMore = size >= ALBUM_PAGE_SIZE;
    }

    private void updateAlbumNoMoreFooter() {
        if (dramaListAdapter == null) {
            return;
        }
        // The footer shows only when paging has ended, no request is pending and at least one full
        // page is listed; with 8 items in total it stays hidden.
        boolean show = !albumHasMore && !albumLoading && videoInfoList.size() >= ALBUM_PAGE_SIZE;
        dramaListAdapter.setNoMoreFooterVisible(show);
    }

    /**
     * Plays the first item at once, with no focus delay, and only when nothing is current; it goes
     * through playVideoFromDramaItem, so it is skipped while the player is not visible.
     */
    private void autoPlayFirstDramaItemIfNeed() {
        if (dramaListAdapter == null || dramaListAdapter.getItemCount() <= 0) {
            return;
        }
        if (currentPlaying != null) {
            return;
        }
        VideoInfo item = dramaListAdapter.getData(0);
        if (item != null) {
            playVideoFromDramaItem(item);
        }
    }

    /**
     * ---------------------------------------------------------------------------------------
     * 设置背景
     */
    protected void setLayoutShape(View itemView, int radius, String color) {
        // The radius is scaled by DisplayHelper; Color.parseColor throws IllegalArgumentException
        // for a color string it cannot parse.
        itemView.setBackgroundDrawable(SelectorUtil.getDrawable(DisplayHelper.getInstance(mContext)
                        .getSizeByMinWidth(radius),
                Color.parseColor(color), 0, 0));
    }


    //====================================== 获取焦点 ======================================

    /**
     * 对外提供：打开页面时默认焦点落在剧列表当前选中的 item 上。
     */
    @Override
    public View getFirstFocusView() {
        // Falls back in order: the preferred item view, the list itself, the root view, then null.
        View preferFocusView = findPreferredDramaFocusItem();
        if (preferFocusView != null) {
            return preferFocusView;
        }
        if (rv_drama_list != null && dramaListAdapter != null && dramaListAdapter.getItemCount() > 0) {
            return rv_drama_list;
        }
        if (root_view != null) {
            return root_view;
        }
        return null;
    }

    /**
     * The target is the adapter's selection, else the last focused position, else 0, each checked
     * against videoInfoList. scrollToPosition applies at the next layout, so an item that is not
     * laid out yet has no view holder; this returns null and the caller falls back to the list.
     */
    private View findPreferredDramaFocusItem() {
        if (rv_drama_list == null || dramaListAdapter == null || dramaListAdapter.getItemCount() <= 0) {
            return null;
        }
        int targetPos = dramaListAdapter.getSelectedPosition();
        if (targetPos < 0 || targetPos >= videoInfoList.size()) {
            targetPos = lastFocusedDramaPosition;
        }
        if (targetPos < 0 || targetPos >= videoInfoList.size()) {
            targetPos = 0;
        }
        rv_drama_list.scrollToPosition(targetPos);
        RecyclerView.ViewHolder vh = rv_drama_list.findViewHolderForAdapterPosition(targetPos);
        return vh != null ? vh.itemView : null;
    }

}
