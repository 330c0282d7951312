/*
 * Response model holding a login status code, the remaining play time and a message. The class has
 * only getters; toString prints all three fields for logging.
 */
package com.lordalia.stvgamesdk.plugin.module.addication.bean;

/**
 * 防沉迷状态上报的返回：status 2/3 禁止游戏，4 剩余可玩时间（秒）
 */
public class LoginState {
    private int userLoginStatus;
    private int remainPlayTime;
    private String message;

    public int getUserLoginStatus() {
        return userLoginStatus;
    }

    public int getRemainPlayTime() {
        return remainPlayTime;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "LoginState{userLoginStatus=" + userLoginStatus + ", remainPlayTime=" + remainPlayTime + ", message='" + message + "'}";
    }
}
