/*
 * Classifies the device from the configuration's UI mode type: television, or anything else, which
 * isPhone counts as a phone.
 */
package com.lordalia.stvgamesdk.plugin.utils;

import android.content.Context;
import android.content.res.Configuration;

public class DensityUtil {

    /** 电视设备（UI 模式为 television） */
    public static boolean isTvOption(Context context) {
        // The mask keeps only the type bits and drops other bits such as night mode.
        int type = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK;
        return type == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    public static boolean isPhone(Context context) {
        return !isTvOption(context);
    }
}
