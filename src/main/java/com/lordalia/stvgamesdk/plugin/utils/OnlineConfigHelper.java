/*
 * Fetches online parameters asynchronously on each load call. The config list stays in memory,
 * while the two switches are saved to preferences under the public keys for other code to read.
 * getConfigOnlineParamsData returns null until the first successful response. If an account is
 * already logged in when the response arrives, login-limit reporting starts from here.
 */
package com.lordalia.stvgamesdk.plugin.utils;

import android.content.Context;

import com.lordalia.stvgamesdk.plugin.YTSRuntime;
import com.lordalia.stvgamesdk.plugin.bean.MainConfigNew;
import com.lordalia.stvgamesdk.plugin.bean.OnlineParams;
import com.lordalia.stvgamesdk.plugin.module.addication.PostStateThread;
import com.lordalia.stvgamesdk.plugin.net.Api;
import com.lordalia.stvgamesdk.plugin.net.JsonCallback;

import java.util.List;

/**
 * 启动时从服务器取在线参数：侧边栏条目、广告开关、防沉迷开关
 */
public class OnlineConfigHelper {
    public static final String KEY_ADVERTISING = "isAdvertising";
    public static final String KEY_LOGIN_LIMIT = "loginLimit";
    /**
     * Created on the first getInstance call, without locking.
     */
    private static OnlineConfigHelper instance;
    private List<MainConfigNew> configs;

    public static OnlineConfigHelper getInstance() {
        if (instance == null) {
            instance = new OnlineConfigHelper();
        }
        return instance;
    }

    public List<MainConfigNew> getConfigOnlineParamsData() {
        return configs;
    }

    public void load(final Context context) {
        Api.getOnlineParams(new JsonCallback<OnlineParams>() {
            @Override
            public void onError(Exception e) {
                // Errors are only logged. Earlier configs and saved switches stay as they were.
                LOG.e("OnlineConfigHelper", "getOnlineParams onError: " + e.getMessage());
            }

            @Override
            public void onResponse(OnlineParams params) {
                // A null params means the response had no data. Nothing is replaced in that case.
                if (params == null) {
                    return;
                }
                configs = params.getConfigs();
                PreferenceUitl pref = PreferenceUitl.getInstance(context);
                pref.saveBoolean(KEY_ADVERTISING, params.isAdvertising());
                pref.saveBoolean(KEY_LOGIN_LIMIT, params.isLoginLimit());
                // 登录早于在线参数返回时，此时再开始防沉迷上报
                if (YTSRuntime.getInstance().getCurrentLoginAccount() != null) {
                    // Starts only when a login already exists at response time. If no one is
                    // logged in yet, reporting must start elsewhere.
                    PostStateThread.getInstance().startLoginLimit();
                }
            }
        });
    }
}
