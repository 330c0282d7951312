/*
 * Holds runtime data shared across the plugin: the host's login account, which UserLogin sets and
 * Launcher.init clears, and a device id derived on demand.
 */
package com.lordalia.stvgamesdk.plugin;

import android.provider.Settings;
import android.text.TextUtils;

import com.lordalia.stvgamesdk.plugin.bean.LoginResult;
import com.lordalia.stvgamesdk.plugin.utils.PreferenceUitl;

import java.util.UUID;

/**
 * 运行时数据：宿主交来的登录账号、设备号
 */
public class YTSRuntime {
    private static final String KEY_DEVICE_ID = "yts_device_id";
    private static YTSRuntime instance;
    private LoginResult currentLoginAccount;

    public static YTSRuntime getInstance() {
        if (instance == null) {
            instance = new YTSRuntime();
        }
        return instance;
    }

    public LoginResult getCurrentLoginAccount() {
        return currentLoginAccount;
    }

    public void setCurrentLoginAccount(LoginResult loginResult) {
        this.currentLoginAccount = loginResult;
    }

    /**
     * Needs Launcher.init first, because it reads Launcher.activity. It returns ANDROID_ID when
     * that is non-empty. Otherwise it creates a random UUID once, saves it in preferences and
     * returns the saved value on every later call, so the fallback id stays the same across
     * restarts.
     */
    public String deviceId() {
        String id = Settings.Secure.getString(Launcher.activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        // 取不到 ANDROID_ID 时使用保存的随机号
        PreferenceUitl pref = PreferenceUitl.getInstance(Launcher.activity);
        id = pref.getString(KEY_DEVICE_ID, "");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            pref.saveString(KEY_DEVICE_ID, id);
        }
        return id;
    }
}
