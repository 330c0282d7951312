/*
 * Message the game sends to the plugin: an int gameDataType choosing the action, and a configID
 * payload string.
 */
package com.lordalia.stvgamesdk.plugin.business;

/**
 * 游戏传给插件的消息
 */
public class GameDataCallBean {
    private int gameDataType;
    private String configID;

    public int getGameDataType() {
        return gameDataType;
    }

    public String getConfigID() {
        return configID;
    }
}
