package com.lordalia.stvgamesdk.plugin.cloud;

/**
 * 当前云游戏窗口：其他页面播放时暂停，离开后恢复。
 * 云游戏播放窗口（云 SDK 的渲染器）不在本构建中，所以暂停/恢复没有对象可通知。
 */
public class PlayerViewManager {
    private static final PlayerViewManager INSTANCE = new PlayerViewManager();

    public static PlayerViewManager getInstance() {
        return INSTANCE;
    }

    public static boolean hasYunTianCloudSdk() {
        try {
            Class.forName("com.light.play.sdk.APIFactory");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
