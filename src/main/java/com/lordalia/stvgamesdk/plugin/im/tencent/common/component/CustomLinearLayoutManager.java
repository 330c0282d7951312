/*
 * Keeps the focused item of a RecyclerView centered. Every smooth scroll, every focus change that
 * passes the throttle and every layout pass goes through smoothScrollToCenter. That method starts
 * a CenterScroller, which lines up the target's midpoint with the list's midpoint. The isInLayout
 * and isScrolling flags stop focus and layout callbacks from starting another centering while one
 * of those paths is running.
 */
package com.lordalia.stvgamesdk.plugin.im.tencent.common.component;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class CustomLinearLayoutManager extends LinearLayoutManager {
    private boolean isScrolling;
    private boolean isInLayout;
    /**
     * 两次由焦点触发的居中滚动之间的最小间隔（毫秒）
     */
    private static final long KEY_REPEAT_DELAY = 800;
    /**
     * Time in milliseconds of the last focus change that got past the throttle. It starts at 0, so
     * the first focus change always passes.
     */
    private long mLastKeyTime;
    private Context context;

    public CustomLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        this.context = context;
    }

    public CustomLinearLayoutManager(Context context) {
        super(context);
        this.context = context;

    }

    /**
     * isScrolling is true only while startSmoothScroll runs, so it blocks centering requests made
     * during that call, not for the whole animation.
     */
    public void smoothScrollToCenter(int position) {
        isScrolling = true;
        RecyclerView.SmoothScroller scroller = new CenterScroller(context);
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
        isScrolling = false;
    }

    private class CenterScroller extends LinearSmoothScroller {
        private static final float MILLISECONDS_PER_INCH = 100f;

        public CenterScroller(Context context) {
            super(context);
        }

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // Moves the view's midpoint onto the box's midpoint and ignores snapPreference: for a
            // box 0..1000 and a view 100..300 it returns 500 - 200 = 300.
            return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
        }

        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // At 320 dpi this gives 100 / 320 = 0.3125 ms per pixel, so a 1000-pixel scroll takes
            // about 312 ms.
            return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
        }
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        smoothScrollToCenter(position);
    }

    @Override
    public boolean onRequestChildFocus(RecyclerView parent, View child, View focused) {
        long curTime = System.currentTimeMillis();
        // Focus changes less than 800 ms after the last accepted one are dropped: if one was
        // accepted at 1000, a change at 1500 is ignored and one at 1900 scrolls.
        if (curTime - mLastKeyTime < KEY_REPEAT_DELAY) {
            // Returning true tells RecyclerView the focus request is handled, so its own
            // scroll-into-view is skipped, here and on the path below.
            return true;
        }
        mLastKeyTime = curTime;
        if (!isInLayout && !isScrolling)
            smoothScrollToCenter(getPosition(child));
        return true;
    }


    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        isInLayout = true;
        try {
            super.onLayoutChildren(recycler, state);
            // The count check needs the focused adapter position to be below the number of
            // attached children; with 5 children, a focused position of 7 gives -2 and no
            // recentering.
            if (getFocusedChild() != null && !isScrolling && getChildCount() - getPosition(getFocusedChild()) >= 1) {
                smoothScrollToCenter(getPosition(getFocusedChild()));
            }
        } catch (IndexOutOfBoundsException e) {
            // 忽略布局过程中的越界异常
        }
        // isInLayout is cleared after the try, so an IndexOutOfBoundsException swallowed during
        // layout still leaves focus centering enabled.
        isInLayout = false;
    }
}
