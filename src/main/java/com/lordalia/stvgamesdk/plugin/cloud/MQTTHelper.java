package com.lordalia.stvgamesdk.plugin.cloud;

/**
 * 云游戏消息通道。本构建不建立 MQTT 连接，退出时无需释放。
 */
public class MQTTHelper {
    public static void close() {
    }
}
