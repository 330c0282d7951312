/*
 * Stream session id kept as static state. It starts as "" and has no setter.
 */
package com.lordalia.stvgamesdk.plugin.cloud.dialog;

/**
 * 云天播放窗口的流会话号（无窗口运行时为 ""）
 */
public class YunTianPlayerWindow {
    private static String flowSessionId = "";

    public static String getFlowSessionId() {
        return flowSessionId;
    }
}
