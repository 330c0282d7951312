/*
 * Static logging front end over Logger, where every output method writes only while DEBUG is true,
 * using the caller's tag or a fixed one. initLog replaces the build-time DEBUG value with a
 * runtime switch. It also attaches a console adapter and a CSV disk adapter, so it has to run
 * before logging is expected to reach disk.
 */
package com.lordalia.stvgamesdk.plugin.utils;

import android.content.Context;
import android.util.Log;

import com.lordalia.stvgamesdk.plugin.AppProperty;
import com.lordalia.stvgamesdk.plugin.BuildConfig;
import com.lordalia.stvgamesdk.plugin.cloud.comment.CloudUtil;
import com.lordalia.stvgamesdk.plugin.framework.utils.FileUtil;
import com.lordalia.stvgamesdk.plugin.log.AndroidLogAdapter;
import com.lordalia.stvgamesdk.plugin.log.CsvFormatStrategy;
import com.lordalia.stvgamesdk.plugin.log.DiskLogAdapter;
import com.lordalia.stvgamesdk.plugin.log.Logger;
import com.lordalia.stvgamesdk.plugin.log.PrettyFormatStrategy;
import com.lordalia.stvgamesdk.plugin.windows.LogWindow;

/**
 * util for log
 */
public class LOG {
    /**
     * Starts from the build flag and is public and mutable; initLog overwrites it, so after init
     * even a debug build logs only if the runtime switch is on.
     */
    public static boolean DEBUG = BuildConfig.TVDEBUG;
    private static boolean isLogOpen = false;
    private static boolean isCloud = false;
    private static String datlog = "0";

    private LOG() {
    }

    public static void initLog(Context context) {
        datlog = AppProperty.initDatLogPro();
        // Logging is on when the log window reports it open or the property value is exactly "1";
        // any other value leaves the decision to the window.
        isLogOpen = LogWindow.isLogOpen(context) || "1".equals(datlog);
        isCloud = CloudUtil.isCloud();
        DEBUG = isLogOpen;

        Logger.addLogAdapter(new AndroidLogAdapter(
                PrettyFormatStrategy.newBuilder()
                        .showThreadInfo(true)
                        .methodCount(1) // How many method lines to show
                        .methodOffset(1) // Hides internal method calls up to offset
                        .tag("YTS")   // Global tag for every log
                        .build()
        ));

        String logRoot = CsvFormatStrategy.getLogFolder();
        Log.i("LOG", "logRoot:" + logRoot);
        FileUtil.clearDir(logRoot, false);
        Logger.addLogAdapter(new DiskLogAdapter(CsvFormatStrategy.newBuilder()
                .build()));
    }

    public static void all(String msg) {
        if (DEBUG) {
            Logger.t("allChannel").i(msg);
        }
    }

    /**
     * The one-argument form goes through CC, which logs at warn level under the STV_SDK tag rather
     * than at info level.
     */
    public static void i(String msg) {
        CC(msg);
    }

    public static void CC(String msg) {
        if (DEBUG) {
            Logger.t("STV_SDK").w(msg);
        }
    }

    public static void i(String tag, String msg) {
        if (DEBUG) {
            Logger.t(tag).i(msg);
        }
    }

    public static void v(String tag, String msg) {
        if (DEBUG) {
            Logger.t(tag).v(msg);
        }
    }

    public static void d(String tag, String msg) {
        if (DEBUG) {
            Logger.t(tag).d(msg);
        }
    }

    public static void w(String tag, String msg) {
        if (DEBUG) {
            Logger.t(tag).w(msg);
        }
    }

    public static void e(String tag, String msg) {
        if (DEBUG) {
            Logger.t(tag).e(msg);
        }
    }

    /**
     * Only the exception message is logged, without its stack trace.
     */
    public static void e(String tag, Exception e) {
        if (DEBUG) {
            Logger.t(tag).e(e.getMessage());
        }
    }

    public static void json(String json) {
        if (DEBUG) {
            Logger.t("json").json(json);
        }
    }


    /**
     * Always false, whatever tag or level is passed.
     */
    public static boolean isLoggable(String tag, int level) {
        return false;
    }
}
