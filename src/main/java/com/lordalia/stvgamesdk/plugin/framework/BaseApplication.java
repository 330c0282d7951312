/*
 * Finds the process Application by calling ActivityThread.currentApplication through reflection.
 */
package com.lordalia.stvgamesdk.plugin.framework;

import android.app.Application;

/**
 * 插件没有自己的 Application，通过反射取宿主的。
 */
public class BaseApplication {

    public static Application getApplicationByReflection() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            // Any reflection failure gives null, so callers must check the result.
            return null;
        }
    }
}
