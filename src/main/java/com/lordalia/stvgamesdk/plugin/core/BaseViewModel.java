/*
 * Base view model whose Context stays null until setContext runs.
 */
package com.lordalia.stvgamesdk.plugin.core;

import android.content.Context;

/**
 * 由 ViewModelProvider 创建，mContext 取自所属页面或弹窗。
 */
public class BaseViewModel {
    protected Context mContext;

    public void setContext(Context context) {
        mContext = context;
    }
}
