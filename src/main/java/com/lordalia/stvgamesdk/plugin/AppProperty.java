/*
 * Reads runtime settings from Java system properties on every call, with nothing cached, so a
 * property set before the call takes effect at once.
 */
package com.lordalia.stvgamesdk.plugin;

/**
 * 运行设置，取自系统属性（测试与示例里设置）。
 */
public class AppProperty {

    /** datlog 设置，"1" 打开日志 */
    public static String initDatLogPro() {
        return System.getProperty("yts.datlog", "0");
    }

    /** 插件服务器地址；没有默认地址，null 或空表示没有服务器 */
    public static String serverUrl() {
        return System.getProperty("yts.server.url");
    }
}
