/*
 * Reports whether the login limit is on. It reads a boolean stored under an online-config key, in
 * preferences bound to the launcher's activity, and defaults to off when the key is missing.
 */
package com.lordalia.stvgamesdk.plugin.module.addication;

import com.lordalia.stvgamesdk.plugin.Launcher;
import com.lordalia.stvgamesdk.plugin.utils.OnlineConfigHelper;
import com.lordalia.stvgamesdk.plugin.utils.PreferenceUitl;

/**
 * 防沉迷开关（来自在线参数）
 */
public class CertificationHelper {
    private static CertificationHelper instance;

    /**
     * Lazily created singleton.
     */
    public static CertificationHelper getInstance() {
        if (instance == null) {
            instance = new CertificationHelper();
        }
        return instance;
    }

    public boolean loginLimitOpen() {
        return PreferenceUitl.getInstance(Launcher.activity).getBoolean(OnlineConfigHelper.KEY_LOGIN_LIMIT, false);
    }
}
