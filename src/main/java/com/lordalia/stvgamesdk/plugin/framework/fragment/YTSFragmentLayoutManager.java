/*
 * Wraps one container ViewGroup. Each beginTransaction returns a new transaction bound to this
 * manager, and that transaction records the manager on the pages it adds.
 */
package com.lordalia.stvgamesdk.plugin.framework.fragment;

import android.view.ViewGroup;

/**
 * 一个页面容器及其中页面的事务入口。
 */
public class YTSFragmentLayoutManager {
    private final ViewGroup root;

    public YTSFragmentLayoutManager(ViewGroup root) {
        this.root = root;
    }

    public ViewGroup getRoot() {
        return root;
    }

    public YTSFragmentTransaction beginTransaction() {
        return new YTSFragmentTransaction(this);
    }
}
