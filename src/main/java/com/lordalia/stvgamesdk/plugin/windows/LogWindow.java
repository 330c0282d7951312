/*
 * Reads the log switch from local preferences under KEY_LOG_OPEN, and reads it as off when nothing
 * was saved.
 */
package com.lordalia.stvgamesdk.plugin.windows;

import android.content.Context;

import com.lordalia.stvgamesdk.plugin.utils.PreferenceUitl;

/**
 * 日志开关（保存在本地）
 */
public class LogWindow {
    public static final String KEY_LOG_OPEN = "isLogOpen";

    public static boolean isLogOpen(Context context) {
        return PreferenceUitl.getInstance(context).getBoolean(KEY_LOG_OPEN, false);
    }
}
