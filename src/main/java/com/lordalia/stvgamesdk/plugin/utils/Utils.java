/*
 * Reads the host package's versionCode, returning 0 on any exception, and clears the cloud session
 * id by saving an empty string.
 */
package com.lordalia.stvgamesdk.plugin.utils;

import android.content.Context;

import com.lordalia.stvgamesdk.plugin.cloud.BasePlayerWindow;

public class Utils {

    /** 宿主应用的 versionCode，取不到时为 0 */
    public static int appVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /** 退出登录后清掉云游戏会话号 */
    public static void clearSessionId() {
        BasePlayerWindow.saveCloudSessionId("");
    }
}
