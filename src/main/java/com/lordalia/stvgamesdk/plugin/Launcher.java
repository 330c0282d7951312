/*
 * Entry point that the host game calls in order: init with its Activity, app id, channel and
 * message listener, then login with the host's LoginResult, then showMainWindow. init stores the
 * Activity and ids in static fields that other classes read, such as YTSRuntime.deviceId. It also
 * clears any earlier login, resets logging, registers lifecycle callbacks once per Application and
 * loads the online config. login hands the account to a new UserLogin, which starts the reporting
 * thread that exitGame stops. Plugin messages reach the host as JSON strings through
 * onPluginMessage.
 */
package com.lordalia.stvgamesdk.plugin;

import android.app.Activity;
import android.app.Application;

import com.lordalia.stvgamesdk.plugin.bean.LoginResult;
import com.lordalia.stvgamesdk.plugin.business.UserLogin;
import com.lordalia.stvgamesdk.plugin.interceptor.ActivityLifeCallback;
import com.lordalia.stvgamesdk.plugin.log.Logger;
import com.lordalia.stvgamesdk.plugin.module.addication.AddictionDialog;
import com.lordalia.stvgamesdk.plugin.module.addication.PostStateThread;
import com.lordalia.stvgamesdk.plugin.utils.LOG;
import com.lordalia.stvgamesdk.plugin.utils.OnlineConfigHelper;
import com.lordalia.stvgamesdk.plugin.windows.MainWindow;

/**
 * 插件入口：宿主游戏调用 init → login → showMainWindow，插件消息以 JSON 回传给宿主
 */
public class Launcher {
    /**
     * Static and shared process-wide; it is null until init runs, so anything that reads it needs
     * init first.
     */
    public static Activity activity;
    public static int mAppId;
    public static String mChannel;

    /**
     * Created lazily on first getInstance and then reused, so the listener and login survive
     * between calls.
     */
    private static Launcher instance;
    private PluginListener listener;
    private UserLogin userLogin;
    private Application registeredApplication;

    public interface PluginListener {
        void onPluginMessage(String json);
    }

    public static Launcher getInstance() {
        if (instance == null) {
            instance = new Launcher();
        }
        return instance;
    }

    /**
     * 在游戏 Activity 的 onCreate 中调用：前后台计数从它的第一次 onStart 开始
     */
    public void init(Activity activity, int appId, String channel, PluginListener listener) {
        Launcher.activity = activity;
        mAppId = appId;
        mChannel = channel;
        this.listener = listener;
        // A fresh init drops the previous login, both here and in YTSRuntime, so a restart never
        // reports under the old account.
        userLogin = null;
        YTSRuntime.getInstance().setCurrentLoginAccount(null);
        // 每次启动重新读取日志设置；先移除上次启动添加的日志输出
        Logger.clearLogAdapters();
        LOG.initLog(activity);
        // 生命周期监听每次调用都会再添加一份：每个进程（Application）只注册一次
        if (registeredApplication != activity.getApplication()) {
            registeredApplication = activity.getApplication();
            new ActivityLifeCallback().listenActivityLifeCallback();
        }
        OnlineConfigHelper.getInstance().load(activity);
    }

    /**
     * 宿主登录完成后交给插件
     */
    public void login(LoginResult result, boolean gameAccountIsNew) {
        // Uses the Activity from init, so login must follow init. Each call replaces the previous
        // UserLogin and its dialog.
        userLogin = new UserLogin(activity);
        userLogin.onLogin(result, gameAccountIsNew);
    }

    public UserLogin getUserLogin() {
        return userLogin;
    }

    public void showMainWindow() {
        new MainWindow(activity).show();
    }

    /**
     * 退出确认，确定后上报退出登录并结束游戏
     */
    public void onShowExit(int type) {
        LOG.i("Launcher", "onShowExit:" + type);
        AddictionDialog dialog = new AddictionDialog(activity);
        dialog.setTips(activity.getString(R.string.yts_exit_tips));
        // Set before show, so confirming this dialog ends the game rather than only closing.
        dialog.exitGame = true;
        dialog.show();
    }

    public void exitGame() {
        // The login-limit reporting stops before the Activity finishes; a null Activity, when init
        // never ran, skips only the finish.
        PostStateThread.getInstance().stopLoginLimit();
        if (activity != null) {
            activity.finish();
        }
    }

    public void onPluginMessage(String json) {
        LOG.i("Launcher", "onPluginMessage:" + json);
        // With no listener, messages are logged and then dropped.
        if (listener != null) {
            listener.onPluginMessage(json);
        }
    }
}
