/*
 * Appends each log record as one comma-separated line to logs.csv inside a folder under the host
 * application's files directory. The folder is resolved and created once, in the constructor. When
 * no application is available, writes are silently skipped. The log method is synchronized, so
 * concurrent records do not interleave in the file and the non-thread-safe date formatter is used
 * under that lock only.
 */
package com.lordalia.stvgamesdk.plugin.log;

import android.app.Application;
import android.util.Log;

import com.lordalia.stvgamesdk.plugin.framework.BaseApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 磁盘格式：每条日志一行 CSV（时间戳,时间,级别,tag,消息），追加到日志目录下的 logs.csv。
 */
public class CsvFormatStrategy implements FormatStrategy {
    /**
     * Indexed directly by the android.util.Log priority constants, from VERBOSE = 2 up to ASSERT =
     * 7, so indexes 0 and 1 are only placeholders.
     */
    private static final String[] LEVELS = {"", "", "VERBOSE", "DEBUG", "INFO", "WARN", "ERROR", "ASSERT"};
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS", Locale.US);
    private final File dir;

    private CsvFormatStrategy() {
        String folder = getLogFolder();
        // Null when there is no host application, which turns every later log call into a no-op.
        dir = folder == null ? null : new File(folder);
        if (dir != null) {
            dir.mkdirs();
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /** 宿主应用的外部文件目录（没有时用内部目录）下的 yts_logger */
    public static String getLogFolder() {
        Application app = BaseApplication.getApplicationByReflection();
        if (app == null) {
            return null;
        }
        // External storage may be unavailable, in which case the internal files directory is used
        // instead.
        File base = app.getExternalFilesDir(null);
        if (base == null) {
            base = app.getFilesDir();
        }
        return new File(base, "yts_logger").getPath();
    }

    @Override
    public synchronized void log(int priority, String tag, String message) {
        if (dir == null) {
            return;
        }
        long now = System.currentTimeMillis();
        // Newlines become " <br> " and ASCII commas become a full-width comma, so one message
        // stays on one line and in one column.
        String line = now + "," + dateFormat.format(new Date(now)) + "," + LEVELS[priority] + "," + tag + ","
                + message.replace("\n", " <br> ").replace(",", "，") + "\n";
        // The file is opened in append mode on every call and closed by try-with-resources. A
        // failed write only produces a warning in logcat.
        try (FileWriter writer = new FileWriter(new File(dir, "logs.csv"), true)) {
            writer.write(line);
        } catch (IOException e) {
            Log.w("CsvFormatStrategy", "write log failed: " + e.getMessage());
        }
    }

    public static class Builder {
        public CsvFormatStrategy build() {
            return new CsvFormatStrategy();
        }
    }
}
