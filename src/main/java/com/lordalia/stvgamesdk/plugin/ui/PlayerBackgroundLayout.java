/*
 * A FrameLayout that adds no behaviour. It gives the player window's background its own type,
 * usable from layout XML or code.
 */
package com.lordalia.stvgamesdk.plugin.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 云游戏播放窗口的背景容器
 */
public class PlayerBackgroundLayout extends FrameLayout {

    public PlayerBackgroundLayout(Context context) {
        super(context);
    }

    public PlayerBackgroundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
