/*
 * Keeps the logged-in username in shared preferences under one fixed key. UserLogin writes it on
 * each login.
 */
package com.lordalia.stvgamesdk.plugin.bean;

import android.content.Context;

import com.lordalia.stvgamesdk.plugin.utils.PreferenceUitl;

/**
 * 登录用户名（退出登录上报前检查）
 */
public class InitInfo {
    private static final String KEY_USERNAME = "xy_cloud_username";

    public static String getXyCloudUsername(Context context) {
        // Returns an empty string, never null from the default, when nothing was saved.
        return PreferenceUitl.getInstance(context).getString(KEY_USERNAME, "");
    }

    public static void setXyCloudUsername(Context context, String username) {
        PreferenceUitl.getInstance(context).saveString(KEY_USERNAME, username);
    }
}
