/*
 * Behaviour report body filled only through setters; it has no getters, so the field names matter
 * to whatever serializes it.
 */
package com.lordalia.stvgamesdk.plugin.bean;

import java.util.List;

/**
 * 客户端行为上报（商城曝光、声音开关等）
 */
public class ClientBehaviorReport {
    private String deviceId;
    /**
     * appId is a String here, while Launcher keeps the app id as an int.
     */
    private String appId;
    private String channel;
    private String deviceType;
    private String platform;
    private String appVersion;
    private List<ClientBehaviorEvent> events;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * The list is stored by reference and not copied, so later changes to it show in the report.
     */
    public void setEvents(List<ClientBehaviorEvent> events) {
        this.events = events;
    }
}
