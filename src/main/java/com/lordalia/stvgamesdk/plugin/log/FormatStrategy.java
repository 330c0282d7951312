package com.lordalia.stvgamesdk.plugin.log;

/**
 * Receives one record as an android.util.Log priority, a tag and the message text.
 */
public interface FormatStrategy {
    void log(int priority, String tag, String message);
}
