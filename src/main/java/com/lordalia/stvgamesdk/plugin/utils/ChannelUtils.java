/*
 * Fixes the authentication switch: isCloseAuthentication always returns false.
 */
package com.lordalia.stvgamesdk.plugin.utils;

public class ChannelUtils {

    /** 是否关闭实名/防沉迷；本插件没有关闭的渠道，始终生效 */
    public static boolean isCloseAuthentication() {
        return false;
    }
}
