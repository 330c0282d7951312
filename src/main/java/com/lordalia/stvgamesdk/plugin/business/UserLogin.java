/*
 * Takes over the host's login: it records the account in YTSRuntime and in preferences, notes
 * whether the game account is new, and starts the login-limit reporting.
 */
package com.lordalia.stvgamesdk.plugin.business;

import android.app.Activity;

import com.lordalia.stvgamesdk.plugin.YTSRuntime;
import com.lordalia.stvgamesdk.plugin.bean.InitInfo;
import com.lordalia.stvgamesdk.plugin.bean.LoginResult;
import com.lordalia.stvgamesdk.plugin.im.tencent.utils.SPUtils;
import com.lordalia.stvgamesdk.plugin.module.addication.PostStateThread;
import com.lordalia.stvgamesdk.plugin.windows.CertificationDialog;

/**
 * 宿主登录的交接：保存账号并开始防沉迷上报
 */
public class UserLogin {
    private final CertificationDialog certificationDialog;

    public UserLogin(Activity activity) {
        // The dialog is created with the Activity and also serves as the Context source in
        // onLogin.
        certificationDialog = new CertificationDialog(activity);
    }

    public void onLogin(LoginResult result, boolean gameAccountIsNew) {
        YTSRuntime.getInstance().setCurrentLoginAccount(result);
        InitInfo.setXyCloudUsername(certificationDialog.getContext(), result.getXyAccount());
        // 新服提示由游戏消息 type 1 读取
        SPUtils.getInstance().put("GameAccountIsNew", gameAccountIsNew ? result.getGameAccount() : "");
        // Runs after the account is saved, so reporting starts with the current login in place.
        PostStateThread.getInstance().startLoginLimit();
    }

    public CertificationDialog getCertificationDialog() {
        return certificationDialog;
    }
}
