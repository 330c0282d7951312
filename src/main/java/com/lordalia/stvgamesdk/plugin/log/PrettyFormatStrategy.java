/*
 * Writes one record to logcat as several lines under a single tag. The lines are an optional
 * thread line, up to methodCount stack frames starting at the caller, then the message split on
 * newlines. The tag is the configured one, with the per-call tag appended after a dash when the
 * two differ. All settings are copied from the Builder and fixed after build.
 */
package com.lordalia.stvgamesdk.plugin.log;

import android.util.Log;

/**
 * 控制台格式：线程名、调用方法、消息，逐行输出。
 */
public class PrettyFormatStrategy implements FormatStrategy {
    private final boolean showThreadInfo;
    private final int methodCount;
    private final int methodOffset;
    private final String tag;

    private PrettyFormatStrategy(Builder builder) {
        showThreadInfo = builder.showThreadInfo;
        methodCount = builder.methodCount;
        methodOffset = builder.methodOffset;
        tag = builder.tag;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public void log(int priority, String onceTag, String message) {
        // For example, with the configured tag "PRETTY_LOGGER" and the call tag "Pay", the result
        // is "PRETTY_LOGGER-Pay". A null call tag, or one equal to the configured tag, gives just
        // "PRETTY_LOGGER".
        String logTag = onceTag == null || onceTag.equals(tag) ? tag : tag + "-" + onceTag;
        if (showThreadInfo) {
            Log.println(priority, logTag, "│ Thread: " + Thread.currentThread().getName());
        }
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        // 跳过本日志包内的调用，再跳过 methodOffset 层
        int start = 0;
        for (int i = 0; i < trace.length; i++) {
            if (trace[i].getClassName().startsWith(Logger.class.getPackage().getName())) {
                start = i + 1;
            }
        }
        start += methodOffset;
        // The bound on trace.length means a large offset or count prints fewer frames, or none,
        // rather than failing.
        for (int i = 0; i < methodCount && start + i < trace.length; i++) {
            StackTraceElement e = trace[start + i];
            Log.println(priority, logTag, "│ " + e.getClassName() + "." + e.getMethodName()
                    + " (" + e.getFileName() + ":" + e.getLineNumber() + ")");
        }
        // split drops trailing empty strings, so trailing newlines in a message produce no blank
        // lines.
        for (String line : message.split("\n")) {
            Log.println(priority, logTag, "│ " + line);
        }
    }

    public static class Builder {
        private boolean showThreadInfo = true;
        private int methodCount = 2;
        private int methodOffset = 0;
        private String tag = "PRETTY_LOGGER";

        public Builder showThreadInfo(boolean show) {
            showThreadInfo = show;
            return this;
        }

        public Builder methodCount(int count) {
            methodCount = count;
            return this;
        }

        public Builder methodOffset(int offset) {
            methodOffset = offset;
            return this;
        }

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public PrettyFormatStrategy build() {
            return new PrettyFormatStrategy(this);
        }
    }
}
