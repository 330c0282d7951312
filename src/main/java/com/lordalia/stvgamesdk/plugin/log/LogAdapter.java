package com.lordalia.stvgamesdk.plugin.log;

public interface LogAdapter {
    void log(int priority, String tag, String message);
}
