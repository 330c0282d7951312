/*
 * Builds a new rounded-rectangle GradientDrawable on each call from a radius, a fill colour and a
 * stroke.
 */
package com.lordalia.stvgamesdk.plugin.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class SelectorUtil {

    /** 圆角矩形：填充色 + 描边 */
    public static Drawable getDrawable(int radius, int fillColor, int strokeWidth, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        // The radius is in pixels and applies to all four corners.
        drawable.setCornerRadius(radius);
        drawable.setColor(fillColor);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }
}
