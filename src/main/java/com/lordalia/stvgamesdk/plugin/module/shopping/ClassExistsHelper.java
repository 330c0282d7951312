/*
 * Checks at runtime whether optional classes can be loaded through a Context's class loader, and
 * logs the result for two fixed class names. Separately, it reports whether the current channel's
 * open configuration contains a "shopping" entry. All methods are static and keep no state.
 */
package com.lordalia.stvgamesdk.plugin.module.shopping;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lordalia.stvgamesdk.plugin.bean.MainConfig;
import com.lordalia.stvgamesdk.plugin.manager.online_params.MainConfigManager;

import java.util.Map;

/**
 * 不依赖外部的类是否存在
 */
public class ClassExistsHelper {
    private static final String TAG = "ClassExistsHelper";

    public static boolean isRecyclerViewExists(Context context) {
        boolean exists = isClassExists(context, "android.support.v7.widget.RecyclerView");
        Log.d(TAG, "isRecyclerViewExists: " + exists);
        return exists;
    }

    public static boolean isPlayerExists(Context context) {
        boolean exists = isClassExists(context, "com.tencent.rtmp.ui.TXCloudVideoView");
        Log.d(TAG, "isPlayerExists: " + exists);

        return exists;
    }

    /**
     * Returns false for a null context or an empty name. loadClass only resolves the class without
     * running its static initialiser, and a ClassNotFoundException becomes false.
     */
    public static boolean isClassExists(Context context, String className) {
        if (context == null) {
            return false;
        }

        if (TextUtils.isEmpty(className)) {
            return false;
        }
        try {
            context.getClassLoader().loadClass(className);
            return true;
        } catch (ClassNotFoundException exception) {
            return false;
        }
    }

    /******************************* 业务方法 ****************************************************************/
    public static boolean checkShopping() {
        // Null is passed as the argument, and a null or empty map means shopping is off. The loop
        // returns true only on an exact, case-sensitive key match.
        Map<String, MainConfig> openConfigs = MainConfigManager.getIns().getCurrentChannelOpenConfig(null);
        if (openConfigs == null || openConfigs.isEmpty()) {
            return false;
        }
        for (Map.Entry<String, MainConfig> entry : openConfigs.entrySet()) {
            String key = entry.getKey();
            if (key.equals("shopping")) {
                return true;
            }
        }

        return false;
    }
}
