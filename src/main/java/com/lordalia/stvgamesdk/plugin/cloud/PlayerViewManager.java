/*
 * Tracks the one cloud game window that is on screen and forwards pause and resume to it. Another
 * page calls onPause while it plays and onResume after it leaves. With no window set, both calls
 * do nothing.
 */
package com.lordalia.stvgamesdk.plugin.cloud;

/**
 * 当前云游戏窗口：其他页面播放时暂停，离开后恢复。
 * 显示中的 BasePlayerWindow 即当前窗口；没有时（仅插件的构建）暂停/恢复不通知任何对象。
 */
public class PlayerViewManager {
    private static final PlayerViewManager INSTANCE = new PlayerViewManager();
    private BasePlayerWindow playerWindow;

    public static PlayerViewManager getInstance() {
        return INSTANCE;
    }

    /**
     * Probes for the cloud SDK by class name. A missing class returns false instead of throwing.
     */
    public static boolean hasYunTianCloudSdk() {
        try {
            Class.forName("com.light.play.sdk.APIFactory");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public void setPlayerWindow(BasePlayerWindow window) {
        playerWindow = window;
    }

    /** 窗口关闭时交回，仍是当前窗口才清除 */
    public void removePlayerWindow(BasePlayerWindow window) {
        // Identity check, so a window that closes after a newer one was set does not clear the
        // newer one.
        if (playerWindow == window) {
            playerWindow = null;
        }
    }

    public void onPause() {
        if (playerWindow != null) {
            playerWindow.onPause();
        }
    }

    public void onResume() {
        if (playerWindow != null) {
            playerWindow.onResume();
        }
    }
}
