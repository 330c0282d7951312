/*
 * Cloud game environment: a static current SDK type and a stream-app flag read from a system
 * property. isCloud is true for a stream app or when any SDK type is set.
 */
package com.lordalia.stvgamesdk.plugin.cloud.comment;

import android.text.TextUtils;

/**
 * 云游戏环境：当前云 SDK 类型（hmy/bdy/aly），以及是否为串流包（设置 yts.streamapp=1）。
 */
public class CloudUtil {
    private static String currentSdkType = "";

    public static boolean isStreamApp() {
        return "1".equals(System.getProperty("yts.streamapp", "0"));
    }

    public static boolean isCloud() {
        return isStreamApp() || !TextUtils.isEmpty(currentSdkType);
    }

    public static String getCurrentSdkType() {
        return currentSdkType;
    }

    public static void setCurrentSdkType(String type) {
        // Null is stored as "", so isCloud and getCurrentSdkType never see null.
        currentSdkType = type == null ? "" : type;
    }

    public static void clearSdkType() {
        currentSdkType = "";
    }
}
