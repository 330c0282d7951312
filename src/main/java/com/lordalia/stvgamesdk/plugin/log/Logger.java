/*
 * Static logging entry point. t(tag) returns a Printer bound to that tag, and each Printer method
 * maps to a Log priority and sends the record to every registered adapter. The adapter list is
 * copy-on-write, so adapters may be added or cleared while another thread logs; a log call in
 * progress iterates a snapshot. With no adapters registered, records are dropped.
 */
package com.lordalia.stvgamesdk.plugin.log;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 日志入口：每条日志交给所有已添加的 LogAdapter。
 */
public final class Logger {
    private static final List<LogAdapter> adapters = new CopyOnWriteArrayList<>();

    private Logger() {
    }

    public static void addLogAdapter(LogAdapter adapter) {
        adapters.add(adapter);
    }

    public static void clearLogAdapters() {
        adapters.clear();
    }

    public static Printer t(String tag) {
        // A new Printer is created on each call; it keeps only the tag.
        return new Printer(tag);
    }

    public static final class Printer {
        private final String tag;

        Printer(String tag) {
            this.tag = tag;
        }

        public void v(String msg) {
            log(Log.VERBOSE, msg);
        }

        public void d(String msg) {
            log(Log.DEBUG, msg);
        }

        public void i(String msg) {
            log(Log.INFO, msg);
        }

        public void w(String msg) {
            log(Log.WARN, msg);
        }

        public void e(String msg) {
            log(Log.ERROR, msg);
        }

        /** 格式化后按 debug 输出；不是 JSON 时按错误输出原文 */
        public void json(String json) {
            // The input is trimmed first. Objects and arrays are re-serialized with two-space
            // indentation and logged at DEBUG. Anything else, including null, empty or unparsable
            // text, falls through to one ERROR record that contains the original string.
            try {
                String s = json == null ? "" : json.trim();
                if (s.startsWith("{")) {
                    log(Log.DEBUG, new JSONObject(s).toString(2));
                    return;
                }
                if (s.startsWith("[")) {
                    log(Log.DEBUG, new JSONArray(s).toString(2));
                    return;
                }
            } catch (Exception ignored) {
            }
            log(Log.ERROR, "Invalid Json: " + json);
        }

        private void log(int priority, String msg) {
            for (LogAdapter adapter : adapters) {
                // A null message is replaced with the text "null", so strategies can call string
                // methods on it.
                adapter.log(priority, tag, msg == null ? "null" : msg);
            }
        }
    }
}
