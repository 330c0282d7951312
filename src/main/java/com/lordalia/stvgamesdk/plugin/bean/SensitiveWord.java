/*
 * Serializable answer to a sensitive-word check. wordCheck turns it into JSON for
 * Launcher.onPluginMessage and builds one with -1 itself when the request fails.
 */
package com.lordalia.stvgamesdk.plugin.bean;

import java.io.Serializable;

public class SensitiveWord implements Serializable {
    /**
     * 是否包含敏感词，查询失败时为-1
     */
    private int isContainsSw;

    public int getIsContainsSw() {
        return isContainsSw;
    }

    public void setIsContainsSw(int isContainsSw) {
        this.isContainsSw = isContainsSw;
    }

}
