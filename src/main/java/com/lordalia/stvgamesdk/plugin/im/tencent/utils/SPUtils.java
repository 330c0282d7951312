package com.lordalia.stvgamesdk.plugin.im.tencent.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lordalia.stvgamesdk.plugin.framework.BaseApplication;

/**
 * 无需 Context 的 SharedPreferences 存取（取宿主 Application）
 */
public class SPUtils {
    private static final String NAME = "yts_sp";
    private final SharedPreferences sp;

    private SPUtils() {
        sp = BaseApplication.getApplicationByReflection().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static SPUtils getInstance() {
        return new SPUtils();
    }

    public String getString(String key) {
        return sp.getString(key, "");
    }

    public void put(String key, String value) {
        sp.edit().putString(key, value).apply();
    }
}
