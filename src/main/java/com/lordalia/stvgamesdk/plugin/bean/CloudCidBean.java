/*
 * Cloud device report result holding the session number sn, which has a getter but no setter.
 */
package com.lordalia.stvgamesdk.plugin.bean;

/**
 * 云设备上报结果，sn 为会话号
 */
public class CloudCidBean {
    private String sn;

    public String getSn() {
        return sn;
    }
}
