/*
 * Online parameters for the current channel: the list of sidebar entries plus advertising and
 * login-limit switches. The fields are read-only, so an unfilled object gives a null list and
 * false for both switches.
 */
package com.lordalia.stvgamesdk.plugin.bean;

import java.util.List;

/**
 * 当前渠道的在线参数：主页面条目、广告开关、防沉迷开关
 */
public class OnlineParams {
    private List<MainConfigNew> configs;
    private boolean advertising;
    private boolean loginLimit;

    public List<MainConfigNew> getConfigs() {
        return configs;
    }

    public boolean isAdvertising() {
        return advertising;
    }

    public boolean isLoginLimit() {
        return loginLimit;
    }
}
