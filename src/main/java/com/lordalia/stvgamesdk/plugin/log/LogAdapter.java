/*
 * Holds a single format strategy and passes each record to it unchanged, adding no filtering or
 * formatting.
 */
package com.lordalia.stvgamesdk.plugin.log;

/** 把日志交给它的格式策略输出 */
public class LogAdapter {
    private final FormatStrategy formatStrategy;

    public LogAdapter(FormatStrategy formatStrategy) {
        this.formatStrategy = formatStrategy;
    }

    public void log(int priority, String tag, String message) {
        formatStrategy.log(priority, tag, message);
    }
}
