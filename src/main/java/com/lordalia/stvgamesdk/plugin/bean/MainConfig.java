/*
 * Sidebar entry settings converted from a MainConfigNew entry. number orders the entry, open
 * enables it, and title, describe, downloadUrl and templateIconUrl carry its display data. The
 * four lists hold channel and platform filters. They have getters but no setters, so callers must
 * handle null.
 */
package com.lordalia.stvgamesdk.plugin.bean;

import java.util.List;

/**
 * 主页面（侧边栏）条目配置，由 MainConfigNew 转换而来
 */
public class MainConfig {
    private boolean open;
    /**
     * Plain int, 0 unless set.
     */
    private int number;
    private String title;
    private String describe;
    private String downloadUrl;
    private String templateIconUrl;
    /**
     * A String here, while MainConfigNew keeps status as an int.
     */
    private String status;
    private List<String> allowChannels;
    private List<String> ignoreChannels;
    private List<String> devicePlatform;
    private List<String> systemPlatform;

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setTemplateIconUrl(String templateIconUrl) {
        this.templateIconUrl = templateIconUrl;
    }

    public String getStatus() {
        return status;
    }

    public List<String> getAllowChannels() {
        return allowChannels;
    }

    public List<String> getIgnoreChannels() {
        return ignoreChannels;
    }

    public List<String> getDevicePlatform() {
        return devicePlatform;
    }

    public List<String> getSystemPlatform() {
        return systemPlatform;
    }

    @Override
    public String toString() {
        // Omits the four filter lists; the string fields print as 'null' when unset.
        return "MainConfig{open=" + open + ", number=" + number + ", title='" + title + "', describe='" + describe
                + "', downloadUrl='" + downloadUrl + "', templateIconUrl='" + templateIconUrl + "', status='" + status + "'}";
    }
}
