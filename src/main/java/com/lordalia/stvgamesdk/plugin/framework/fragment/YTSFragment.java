/*
 * Lightweight page driven by YTSFragmentTransaction. The transaction sets the Context and layout
 * manager, calls onCreateView, and then calls onShow and onHide as visibility changes.
 */
package com.lordalia.stvgamesdk.plugin.framework.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 轻量页面：由 YTSFragmentTransaction 创建视图并加入容器，显示/隐藏时回调 onShow/onHide。
 */
public abstract class YTSFragment {
    protected Context mContext;
    /**
     * Package-private, so only the transaction sets these.
     */
    View mView;
    YTSFragmentLayoutManager mLayoutManager;

    public abstract View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * True once onCreateView has returned a non-null view. A null view leaves the page unadded,
     * and a later add tries again.
     */
    public boolean isAdded() {
        return mView != null;
    }

    public Context getContext() {
        return mContext;
    }

    public View getView() {
        return mView;
    }

    public YTSFragmentLayoutManager getFragmentLayoutManager() {
        return mLayoutManager;
    }

    /** 事务的 focus 参数为 true 时调用 */
    public abstract boolean requestTargetFocus();

    public void onShow() {
    }

    public void onHide() {
    }

    public void onFinish() {
    }
}
