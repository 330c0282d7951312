/*
 * Callback that supplies the view to receive focus when focus leaves the page.
 */
package com.lordalia.stvgamesdk.plugin.core;

import android.view.View;

/**
 * 焦点离开页面（如按左键回到侧边栏）时要去的视图。
 */
public interface OnNextFocusViewListener {
    View nextFocusView();
}
