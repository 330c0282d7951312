/*
 * Wraps PreferenceUitl bound to the host application obtained by reflection, so callers need no
 * Context. A missing string reads back as empty.
 */
package com.lordalia.stvgamesdk.plugin.im.tencent.utils;

import com.lordalia.stvgamesdk.plugin.framework.BaseApplication;
import com.lordalia.stvgamesdk.plugin.utils.PreferenceUitl;

/**
 * 无需 Context 的 PreferenceUitl（取宿主 Application）
 */
public class SPUtils {
    private final PreferenceUitl pref;

    private SPUtils() {
        pref = PreferenceUitl.getInstance(BaseApplication.getApplicationByReflection());
    }

    public static SPUtils getInstance() {
        // Each call builds a new wrapper instead of reusing one.
        return new SPUtils();
    }

    public String getString(String key) {
        return pref.getString(key, "");
    }

    public void put(String key, String value) {
        pref.saveString(key, value);
    }
}
