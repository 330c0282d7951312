/*
 * Vertical RecyclerView that runs a listener when a forward fling starts while the PagerSnapHelper
 * is settled on the last item, and then still performs the normal fling. The listener fires only
 * when both the snap helper and the listener have been set; without either, flings behave as in a
 * plain RecyclerView.
 */
package com.lordalia.stvgamesdk.plugin.module.video;

import android.content.Context;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * 短剧竖向信息流：向下翻过最后一集时通知外部（触屏滑动）
 */
public class DramaVerticalFeedRecyclerView extends RecyclerView {

    private PagerSnapHelper pagerSnapHelper;
    private Runnable onPullBeyondLastEpisodeListener;

    public DramaVerticalFeedRecyclerView(Context context) {
        super(context);
    }

    public DramaVerticalFeedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DramaVerticalFeedRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPagerSnapHelper(PagerSnapHelper pagerSnapHelper) {
        this.pagerSnapHelper = pagerSnapHelper;
    }

    public void setOnPullBeyondLastEpisodeListener(Runnable listener) {
        this.onPullBeyondLastEpisodeListener = listener;
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // 已吸附在最后一项时继续向下翻
        if (velocityY > 0 && onPullBeyondLastEpisodeListener != null && isSnappedOnLastItem()) {
            // A positive velocityY flings toward later items. The listener runs synchronously,
            // before the fling starts.
            onPullBeyondLastEpisodeListener.run();
        }
        // The fling always proceeds, so the return value is unchanged by the listener.
        return super.fling(velocityX, velocityY);
    }

    private boolean isSnappedOnLastItem() {
        if (pagerSnapHelper == null || getAdapter() == null || getLayoutManager() == null) {
            return false;
        }
        View snap = pagerSnapHelper.findSnapView(getLayoutManager());
        // The snap view is the child the helper would settle on. With 10 items it must be at
        // adapter position 9; with an empty adapter, no snap view is found.
        return snap != null && getChildAdapterPosition(snap) == getAdapter().getItemCount() - 1;
    }
}
