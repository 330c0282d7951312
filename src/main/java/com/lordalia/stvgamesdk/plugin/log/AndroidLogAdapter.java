/*
 * Adds no behaviour of its own; LogAdapter forwards every record to the given strategy.
 */
package com.lordalia.stvgamesdk.plugin.log;

/** 输出到控制台（logcat） */
public class AndroidLogAdapter extends LogAdapter {
    public AndroidLogAdapter(FormatStrategy formatStrategy) {
        super(formatStrategy);
    }
}
