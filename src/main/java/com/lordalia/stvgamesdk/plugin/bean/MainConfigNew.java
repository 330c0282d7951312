/*
 * One sidebar entry as it arrives in the online parameters. It is read-only, with getters and no
 * setters, so its values come from deserialization. status is an int where 1 means enabled.
 * MainConfig carries the same data with a String status and a separate open flag.
 */
package com.lordalia.stvgamesdk.plugin.bean;

/**
 * 在线参数中的一个主页面条目（status 1 为开启）
 */
public class MainConfigNew {
    private int status;
    private int templateRank;
    private String templateName;
    private String templateDescription;
    private String linkUrl;
    private String templateIconUrl;
    private String templateKey;

    public int getStatus() {
        return status;
    }

    public int getTemplateRank() {
        return templateRank;
    }

    public String getTemplateName() {
        return templateName;
    }

    public String getTemplateDescription() {
        return templateDescription;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getTemplateIconUrl() {
        return templateIconUrl;
    }

    public String getTemplateKey() {
        return templateKey;
    }
}
