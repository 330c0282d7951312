/*
 * Account pair that the host game hands over after its own login: the xy account and the game
 * account. Plain setters with no checks, so either value may be null.
 */
package com.lordalia.stvgamesdk.plugin.bean;

import java.io.Serializable;

/**
 * 宿主登录结果（宿主自己的登录，插件只保存）
 */
public class LoginResult implements Serializable {
    private String xyAccount;
    private String gameAccount;

    public String getXyAccount() {
        return xyAccount;
    }

    public void setXyAccount(String xyAccount) {
        this.xyAccount = xyAccount;
    }

    public String getGameAccount() {
        return gameAccount;
    }

    public void setGameAccount(String gameAccount) {
        this.gameAccount = gameAccount;
    }
}
