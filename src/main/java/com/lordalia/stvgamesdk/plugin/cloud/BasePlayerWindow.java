/*
 * Abstract base for cloud-game player dialogs implemented by subclasses, plus static helpers that
 * identify the running cloud session. show and dismiss register and unregister the window with
 * PlayerViewManager, so only a window that is showing stays registered. repCloudDevices builds a
 * device id from whichever cloud SDK has an active session and sends it to the server. It keeps
 * the returned serial in the static cloudSessionId, which every window shares.
 */
package com.lordalia.stvgamesdk.plugin.cloud;

import android.content.Context;
import android.support.annotation.NonNull;

import com.alibaba.cloudgame.ACGGamePaaSService;
import com.haima.hmcp.HmcpManager;
import com.haima.hmcp.enums.StreamType;
import com.haima.hmcp.listeners.OnSwitchStreamTypeListener;
import com.light.play.sdk.APIFactory;
import com.lordalia.stvgamesdk.plugin.Launcher;
import com.lordalia.stvgamesdk.plugin.ToBIdManager;
import com.lordalia.stvgamesdk.plugin.YTSRuntime;
import com.lordalia.stvgamesdk.plugin.bean.CloudCidBean;
import com.lordalia.stvgamesdk.plugin.bean.LoginResult;
import com.lordalia.stvgamesdk.plugin.cloud.dialog.YunTianPlayerWindow;
import com.lordalia.stvgamesdk.plugin.cloud.presenter.MainPresenter;
import com.lordalia.stvgamesdk.plugin.framework.utils.StringUtil;
import com.lordalia.stvgamesdk.plugin.net.Api;
import com.lordalia.stvgamesdk.plugin.net.JsonCallback;
import com.lordalia.stvgamesdk.plugin.ui.PlayerBackgroundLayout;
import com.lordalia.stvgamesdk.plugin.utils.PreferenceUitl;
import com.lordalia.stvgamesdk.plugin.widgets.PercentFrameLayout;
import com.lordalia.stvgamesdk.plugin.windows.BaseDialog;

public abstract class BasePlayerWindow extends BaseDialog {

    public static final int MSG_GET_GAME_CONFIG_ERR = 0x10;
    public static final int MSG_GET_USER_CONFIG_ERR = 0x11;

    /**
     * Static, so every window shares one value. It stays empty until a repCloudDevices request
     * succeeds and is reset to empty when a request fails.
     */
    public static String cloudSessionId = "";
    public String cloudDeviceId;

    public BasePlayerWindow(@NonNull Context context) {
        super(context);
    }


    /**
     * Subclasses provide stream control, lifecycle hooks and loading or background handling; no
     * method in this class calls any of them.
     */
    public abstract void sendCloudMessage(String message);

    public abstract void switchStreamType(StreamType streamType, OnSwitchStreamTypeListener onSwitchStreamTypeListener);

    public abstract void stopGame();

    public abstract void onPause();

    public abstract void onResume();

    @Override
    public abstract void onStop();

    public abstract void onRestart();

    public abstract boolean isNotOldSdk();

    public abstract PlayerBackgroundLayout getPlayerBackGround();

    public abstract void onStreamStopBackground(boolean isPlaying);

    public abstract void onShowLoading();

    public abstract void onStarted();

    public abstract void switchResolution(int width);

    public abstract void playGame(String cpGameId);


    /** 显示时成为 PlayerViewManager 的当前云游戏窗口，关闭时交回 */
    @Override
    public void show() {
        super.show();
        PlayerViewManager.getInstance().setPlayerWindow(this);
    }

    @Override
    public void dismiss() {
        // The window is removed from PlayerViewManager first and then closed, the reverse of the
        // order in show.
        PlayerViewManager.getInstance().removePlayerWindow(this);
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Calling dismiss explicitly sends the back key through this class's dismiss, so the
        // window is also removed from PlayerViewManager.
        dismiss();
    }

    /**
     * Both overloads look up the cloud SDK type with an empty key; this one sends an empty uuid.
     */
    public void report(Context context, boolean isShow) {
        Api.report(context, isShow, MainPresenter.getInstance().getCloudSdkType(""), "");
    }

    public void report(Context context, boolean isShow, String uuid) {
        Api.report(context, isShow, MainPresenter.getInstance().getCloudSdkType(""), uuid);
    }

    public static void repCloudDevices() {
        // The id may be empty when no cloud SDK has a session, and the request is sent anyway.
        String deviceId = getCloudDeviceId(Launcher.activity);

        Api.getCloudInfoReport(deviceId, new JsonCallback<CloudCidBean>() {
            @Override
            public void onError(Exception e) {
                saveCloudSessionId("");
            }

            @Override
            public void onResponse(CloudCidBean response) {
                saveCloudSessionId(response.getSn());
            }
        });

    }


    /**
     * Checks the sources in a fixed order and returns the first match, or an empty string: the
     * Haima cloud id, then a stored cloud_phone_deviceId preference, then an ACG game session,
     * then a YunTian flow session. Each form ends with the SDK type from MainPresenter, so a cloud
     * id abc becomes abc followed by the type returned for hmy.
     */
    private static String getCloudDeviceId(Context context) {
        String deviceId = "";
        //HMY
        if (!StringUtil.isEmpty(HmcpManager.getInstance().getCloudId())) {
            deviceId = HmcpManager.getInstance().getCloudId() + MainPresenter.getInstance().getCloudSdkType("hmy");
        } else if (!StringUtil.isEmpty(PreferenceUitl.getInstance(context).getString("cloud_phone_deviceId", ""))) {//BDY
            deviceId = PreferenceUitl.getInstance(context).getString("cloud_phone_deviceId", "") + MainPresenter.getInstance().getCloudSdkType("bdy");
        } else if (isACGGamePaaSServiceExist() && !StringUtil.isEmpty(ACGGamePaaSService.getInteractManager().getGameSession())) {
            deviceId = ACGGamePaaSService.getInteractManager().getGameSession() + ":version:" + ACGGamePaaSService.getUtilManager().getVersion() + ":" + MainPresenter.getInstance().getCloudSdkType("aly");
        } else if (PlayerViewManager.hasYunTianCloudSdk()) {
            // The id stays empty unless both the light-play version and the flow session are
            // non-empty. The account part is xyAccount plus a colon, or nothing when no one is
            // logged in.
            if (!StringUtil.isEmpty(APIFactory.createILightPlay().getVersion()) && !StringUtil.isEmpty(YunTianPlayerWindow.getFlowSessionId())) {
                LoginResult loginResult = YTSRuntime.getInstance().getCurrentLoginAccount();
                String xyAccount = "";
                if (loginResult != null) {
                    xyAccount = loginResult.getXyAccount() + ":";
                }
                deviceId = YunTianPlayerWindow.getFlowSessionId() + ":" + xyAccount + APIFactory.createILightPlay().getVersion() + MainPresenter.getInstance().getCloudSdkType("aly");
            }

        }
        return deviceId;
    }

    public static String getCloudSessionId() {
        return cloudSessionId;
    }

    public static void saveCloudSessionId(String sessionId) {
        cloudSessionId = sessionId;
    }

    /**
     * Class.forName succeeds only if the optional SDK class is packaged with the app;
     * ClassNotFoundException maps to false.
     */
    public static boolean isACGGamePaaSServiceExist() {
        boolean result;
        try {
            Class.forName("com.alibaba.cloudgame.ACGGamePaaSService");
            result = true;
        } catch (ClassNotFoundException e) {
            result = false;
        }
        return result;
    }

    public void setAd(PercentFrameLayout flCloudBackground) {
        // Passes Launcher.activity rather than this dialog's own context.
        ToBIdManager.getInstance().invokeLoadAdNotice(Launcher.activity,flCloudBackground);
    }
}
