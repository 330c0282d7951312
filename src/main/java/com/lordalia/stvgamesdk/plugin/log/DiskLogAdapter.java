/*
 * Only passes its strategy to LogAdapter, which forwards every record unchanged.
 */
package com.lordalia.stvgamesdk.plugin.log;

/** 写入日志目录 */
public class DiskLogAdapter extends LogAdapter {
    public DiskLogAdapter(FormatStrategy formatStrategy) {
        super(formatStrategy);
    }
}
