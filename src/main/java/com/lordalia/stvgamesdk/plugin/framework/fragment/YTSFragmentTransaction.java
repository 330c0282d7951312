/*
 * Records add, show and hide as deferred steps and runs them in call order on commit. add creates
 * and attaches the view, while show and hide toggle visibility between VISIBLE and GONE. onShow
 * and onHide fire only on a real state change.
 */
package com.lordalia.stvgamesdk.plugin.framework.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * add/show/hide 先记录，commit 时按顺序执行；focus 为 true 的页面在自己这一步取得焦点。
 */
public class YTSFragmentTransaction {
    private final YTSFragmentLayoutManager manager;
    /**
     * Pending steps; nothing touches views until commit.
     */
    private final List<Runnable> ops = new ArrayList<>();

    YTSFragmentTransaction(YTSFragmentLayoutManager manager) {
        this.manager = manager;
    }

    public YTSFragmentTransaction add(final ViewGroup root, final YTSFragment fragment, final boolean focus) {
        ops.add(new Runnable() {
            @Override
            public void run() {
                // Checked when the step runs, not when it is recorded, so adding the same page
                // twice in one transaction creates its view only once.
                if (fragment.isAdded()) {
                    return;
                }
                // The Context and manager are set before onCreateView, so the page can use them
                // while building its view.
                fragment.mContext = root.getContext();
                fragment.mLayoutManager = manager;
                View view = fragment.onCreateView(LayoutInflater.from(root.getContext()), root, null);
                fragment.mView = view;
                if (view != null) {
                    root.addView(view);
                    fragment.onShow();
                    if (focus) fragment.requestTargetFocus();
                }
            }
        });
        return this;
    }

    public YTSFragmentTransaction show(final YTSFragment fragment, final boolean focus) {
        ops.add(new Runnable() {
            @Override
            public void run() {
                // Fires onShow only when the page goes from hidden to visible, so showing a
                // visible page twice calls onShow once.
                if (fragment.mView != null && fragment.mView.getVisibility() != View.VISIBLE) {
                    fragment.mView.setVisibility(View.VISIBLE);
                    fragment.onShow();
                }
                // Focus is requested even when the page was already visible, as long as it was
                // added.
                if (focus && fragment.isAdded()) fragment.requestTargetFocus();
            }
        });
        return this;
    }

    public YTSFragmentTransaction hide(final YTSFragment fragment) {
        ops.add(new Runnable() {
            @Override
            public void run() {
                // GONE also frees the page's layout space, and onHide fires only when the view was
                // visible.
                if (fragment.mView != null && fragment.mView.getVisibility() == View.VISIBLE) {
                    fragment.mView.setVisibility(View.GONE);
                    fragment.onHide();
                }
            }
        });
        return this;
    }

    public void commit() {
        for (Runnable op : ops) {
            op.run();
        }
        // Cleared so a second commit replays nothing.
        ops.clear();
    }
}
