/*
 * Wraps one private SharedPreferences file with typed get and save helpers. Every write uses
 * apply, so the value is visible in memory at once and is written to disk asynchronously.
 */
package com.lordalia.stvgamesdk.plugin.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 插件本地存储（SharedPreferences）
 */
public class PreferenceUitl {
    private static final String NAME = "yts_plugin";
    private final SharedPreferences sp;

    private PreferenceUitl(Context context) {
        // Uses the application context, so the wrapper does not keep an Activity alive.
        sp = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /** 系统已缓存 SharedPreferences，这里每次包一层即可 */
    public static PreferenceUitl getInstance(Context context) {
        return new PreferenceUitl(context);
    }

    public boolean getBoolean(String key, boolean def) {
        return sp.getBoolean(key, def);
    }

    public void saveBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String def) {
        return sp.getString(key, def);
    }

    public void saveString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public long getLong(String key, long def) {
        return sp.getLong(key, def);
    }

    public void saveLong(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    public void remove(String key) {
        sp.edit().remove(key).apply();
    }
}
