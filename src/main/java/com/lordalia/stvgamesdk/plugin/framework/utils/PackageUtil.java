package com.lordalia.stvgamesdk.plugin.framework.utils;

import android.app.Application;

import com.lordalia.stvgamesdk.plugin.framework.BaseApplication;

public class PackageUtil {

    /** 宿主应用的 versionName，取不到时为 "" */
    public static String getVersionName() {
        // Asks the PackageManager for the host application's own package. A null name, or any
        // exception on the way (including a null application), becomes an empty string.
        try {
            Application app = BaseApplication.getApplicationByReflection();
            String name = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }
}
