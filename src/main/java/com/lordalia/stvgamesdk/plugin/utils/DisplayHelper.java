/*
 * Scales design pixels by the shorter side of the real display. getInstance builds a new instance
 * on each call, so each call measures the display again.
 */
package com.lordalia.stvgamesdk.plugin.utils;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

/**
 * 按 1920x1080 设计稿换算尺寸：以屏幕短边对 1080 的比例缩放。
 */
public class DisplayHelper {
    private static final int DESIGN_MIN_WIDTH = 1080;
    private final int minSide;

    private DisplayHelper(Context context) {
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(size);
        // Using the shorter side gives the same result in portrait and landscape.
        minSide = Math.min(size.x, size.y);
    }

    public static DisplayHelper getInstance(Context context) {
        return new DisplayHelper(context);
    }

    public int getSizeByMinWidth(int designPx) {
        // Example: a 720 px short side and 30 design px give 30 * 720 / 1080 = 20.
        return Math.round(designPx * (float) minSide / DESIGN_MIN_WIDTH);
    }
}
