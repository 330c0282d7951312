/*
 * Single-method listener that receives a UCUserInfo through onChanged.
 */
package com.lordalia.stvgamesdk.plugin.utils;

import com.lordalia.stvgamesdk.plugin.bean.UCUserInfo;

public interface InfoChange {
    void onChanged(UCUserInfo info);
}
